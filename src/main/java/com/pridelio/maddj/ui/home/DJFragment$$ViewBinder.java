/*
 * Connects DJFragment's view fields to the views of an inflated layout and releases them again.
 * bind looks up each layout id in the source view through the ButterKnife finder. Where the
 * field's declared type is narrower than View, it casts the view with castView; then it stores the
 * view on the target. unbind sets the same twenty fields back to null. bind must run before the
 * fragment reads any of these fields.
 */
package com.pridelio.maddj.ui.home;

import android.view.View;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

public class DJFragment$$ViewBinder<T extends DJFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: findRequiredView raises an exception naming the field when the id is
   * missing from the layout. The quoted description string is used only in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbarTitle, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbarTitle, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.toolbarCount, "field 'toolbarCount'");
    target.toolbarCount = finder.castView(view, R.id.toolbarCount, "field 'toolbarCount'");
    view = finder.findRequiredView(source, R.id.nearbyMenuIcon, "field 'nearbyMenuIcon'");
    target.nearbyMenuIcon = finder.castView(view, R.id.nearbyMenuIcon, "field 'nearbyMenuIcon'");
    view = finder.findRequiredView(source, R.id.clearBtn, "field 'clearBtn'");
    target.clearBtn = finder.castView(view, R.id.clearBtn, "field 'clearBtn'");
    view = finder.findRequiredView(source, R.id.bottomSheetToolbar, "field 'bottomSheetToolbar'");
    // bottomSheetToolbar is declared as plain View, so the found view is stored without a cast.
    // The same holds for every other direct assignment below.
    target.bottomSheetToolbar = view;
    view = finder.findRequiredView(source, R.id.bottomSheetAppBar, "field 'bottomSheetAppBar'");
    target.bottomSheetAppBar = finder.castView(view, R.id.bottomSheetAppBar, "field 'bottomSheetAppBar'");
    // The id is R.id.list while the field is rv, and the description names the field, so a failure
    // message points at rv rather than at the id.
    view = finder.findRequiredView(source, R.id.list, "field 'rv'");
    target.rv = finder.castView(view, R.id.list, "field 'rv'");
    view = finder.findRequiredView(source, R.id.bottomSheet, "field 'bottomSheet'");
    target.bottomSheet = view;
    view = finder.findRequiredView(source, R.id.djMenuBtn, "field 'djMenuBtn'");
    target.djMenuBtn = view;
    view = finder.findRequiredView(source, R.id.play_pause, "field 'playPauseBtn'");
    target.playPauseBtn = view;
    view = finder.findRequiredView(source, R.id.previous, "field 'previousBtn'");
    target.previousBtn = view;
    view = finder.findRequiredView(source, R.id.next, "field 'nextBtn'");
    target.nextBtn = view;
    view = finder.findRequiredView(source, R.id.searchNearbyButton, "field 'searchNearbyButton'");
    target.searchNearbyButton = view;
    view = finder.findRequiredView(source, R.id.mediaSearchButton, "field 'mediaSearchButton'");
    target.mediaSearchButton = view;
    view = finder.findRequiredView(source, R.id.scanningBar, "field 'scanningBar'");
    target.scanningBar = view;
    view = finder.findRequiredView(source, R.id.mediaControlBar, "field 'mediaControlBar'");
    target.mediaControlBar = view;
    view = finder.findRequiredView(source, R.id.jukeboxPanelPin, "field 'jukeboxPanelPin'");
    target.jukeboxPanelPin = finder.castView(view, R.id.jukeboxPanelPin, "field 'jukeboxPanelPin'");
    view = finder.findRequiredView(source, R.id.scanningIcon, "field 'scanningIcon'");
    target.scanningIcon = view;
    view = finder.findRequiredView(source, R.id.jukeboxPinBtn, "field 'jukeboxPinBtn'");
    target.jukeboxPinBtn = view;
    view = finder.findRequiredView(source, R.id.appBar, "field 'appBar'");
    target.appBar = finder.castView(view, R.id.appBar, "field 'appBar'");
  }

  /**
   * Clears every field that bind set, in the same order, so the fragment keeps no references to
   * the views of a discarded layout. The fields read as null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.toolbarTitle = null;
    target.toolbarCount = null;
    target.nearbyMenuIcon = null;
    target.clearBtn = null;
    target.bottomSheetToolbar = null;
    target.bottomSheetAppBar = null;
    target.rv = null;
    target.bottomSheet = null;
    target.djMenuBtn = null;
    target.playPauseBtn = null;
    target.previousBtn = null;
    target.nextBtn = null;
    target.searchNearbyButton = null;
    target.mediaSearchButton = null;
    target.scanningBar = null;
    target.mediaControlBar = null;
    target.jukeboxPanelPin = null;
    target.scanningIcon = null;
    target.jukeboxPinBtn = null;
    target.appBar = null;
  }
}
