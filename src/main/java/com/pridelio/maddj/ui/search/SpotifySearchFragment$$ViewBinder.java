/*
 * Connects a SpotifySearchFragment's progress and rv fields to the views with ids progress and
 * list in source, and sets both to null on unbind.
 */
package com.pridelio.maddj.ui.search;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

public class SpotifySearchFragment$$ViewBinder<T extends com.pridelio.maddj.ui.search.SpotifySearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.list, "field 'rv'");
    target.rv = finder.castView(view, R.id.list, "field 'rv'");
  }

  @Override
  public void unbind(T target) {
    target.progress = null;
    target.rv = null;
  }
}
