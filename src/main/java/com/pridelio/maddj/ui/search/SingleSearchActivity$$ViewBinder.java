/*
 * Connects the toolbar and searchView fields of a SingleSearchActivity to the views with the
 * matching ids in source, and sets both back to null on unbind.
 */
package com.pridelio.maddj.ui.search;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

public class SingleSearchActivity$$ViewBinder<T extends com.pridelio.maddj.ui.search.SingleSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.searchView, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.searchView, "field 'searchView'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.searchView = null;
  }
}
