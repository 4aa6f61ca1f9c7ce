/*
 * Wires a NearbyJukeboxFragment to its layout. bind looks up the title and count text views, the
 * menu icon button and the clear button by resource id and assigns them to the fragment's fields.
 * unbind sets those same fields back to null.
 */
package com.pridelio.maddj.ui.home;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

public class NearbyJukeboxFragment$$ViewBinder<T extends com.pridelio.maddj.ui.home.NearbyJukeboxFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout lacking one of these ids fails at bind time with a
    // message naming the field.
    view = finder.findRequiredView(source, R.id.toolbarTitle, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbarTitle, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.toolbarCount, "field 'toolbarCount'");
    target.toolbarCount = finder.castView(view, R.id.toolbarCount, "field 'toolbarCount'");
    view = finder.findRequiredView(source, R.id.nearbyMenuIcon, "field 'menuBtn'");
    target.menuBtn = finder.castView(view, R.id.nearbyMenuIcon, "field 'menuBtn'");
    view = finder.findRequiredView(source, R.id.clearBtn, "field 'clearBtn'");
    target.clearBtn = finder.castView(view, R.id.clearBtn, "field 'clearBtn'");
  }

  @Override public void unbind(T target) {
    target.toolbarTitle = null;
    target.toolbarCount = null;
    target.menuBtn = null;
    target.clearBtn = null;
  }
}
