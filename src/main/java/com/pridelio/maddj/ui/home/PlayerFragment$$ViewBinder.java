/*
 * Connects PlayerFragment's view fields to the views of an inflated layout and later releases
 * them. bind looks up each id in source through the Finder, casts the view to the field's type
 * where needed, and assigns it on the target. unbind sets the same fourteen fields back to null so
 * the fragment no longer holds views once its layout is gone. The fields assigned in bind, the
 * fields cleared in unbind and the @Bind annotations on PlayerFragment must all name the same set.
 */
package com.pridelio.maddj.ui.home;

import android.view.View;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

public class PlayerFragment$$ViewBinder<T extends PlayerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is not in source, so
    // every one of these ids must exist in the fragment's layout. castView then converts the view
    // to the type of the field it is assigned to.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.pinSwitch, "field 'pinSwitch'");
    target.pinSwitch = finder.castView(view, R.id.pinSwitch, "field 'pinSwitch'");
    view = finder.findRequiredView(source, R.id.identificationSwitch, "field 'identificationSwitch'");
    target.identificationSwitch = finder.castView(view, R.id.identificationSwitch, "field 'identificationSwitch'");
    view = finder.findRequiredView(source, R.id.mediaControlSwitch, "field 'mediaControlSwitch'");
    target.mediaControlSwitch = finder.castView(view, R.id.mediaControlSwitch, "field 'mediaControlSwitch'");
    view = finder.findRequiredView(source, R.id.jukeboxPlay, "field 'jukeboxPlay'");
    target.jukeboxPlay = finder.castView(view, R.id.jukeboxPlay, "field 'jukeboxPlay'");
    view = finder.findRequiredView(source, R.id.queueModeSpinner, "field 'queueModeSpinner'");
    target.queueModeSpinner = finder.castView(view, R.id.queueModeSpinner, "field 'queueModeSpinner'");
    view = finder.findRequiredView(source, R.id.providerSpinner, "field 'providerSpinner'");
    target.providerSpinner = finder.castView(view, R.id.providerSpinner, "field 'providerSpinner'");
    view = finder.findRequiredView(source, R.id.providerImage, "field 'providerImage'");
    target.providerImage = finder.castView(view, R.id.providerImage, "field 'providerImage'");
    view = finder.findRequiredView(source, R.id.backdrop, "field 'backdrop'");
    target.backdrop = finder.castView(view, R.id.backdrop, "field 'backdrop'");
    // The three container fields are declared as plain View, so the found view is assigned without
    // a cast.
    view = finder.findRequiredView(source, R.id.pinAccessContainer, "field 'pinAccessContainer'");
    target.pinAccessContainer = view;
    view = finder.findRequiredView(source, R.id.authAccessContainer, "field 'authAccessContainer'");
    target.authAccessContainer = view;
    view = finder.findRequiredView(source, R.id.mediaControlAccessContainer, "field 'mediaControlAccessContainer'");
    target.mediaControlAccessContainer = view;
    view = finder.findRequiredView(source, R.id.pinButton, "field 'pinButton'");
    target.pinButton = finder.castView(view, R.id.pinButton, "field 'pinButton'");
    view = finder.findRequiredView(source, R.id.jukeboxTitle, "field 'jukeboxTitle'");
    target.jukeboxTitle = finder.castView(view, R.id.jukeboxTitle, "field 'jukeboxTitle'");
  }

  /**
   * After this runs, every one of these fields on PlayerFragment is null until bind runs again, so
   * no listener may touch them in between.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.pinSwitch = null;
    target.identificationSwitch = null;
    target.mediaControlSwitch = null;
    target.jukeboxPlay = null;
    target.queueModeSpinner = null;
    target.providerSpinner = null;
    target.providerImage = null;
    target.backdrop = null;
    target.pinAccessContainer = null;
    target.authAccessContainer = null;
    target.mediaControlAccessContainer = null;
    target.pinButton = null;
    target.jukeboxTitle = null;
  }
}
