/*
 * Connects a YoutubeSearchFragment's progress field to the view with id progress in source and
 * clears it on unbind; the fragment finds its list itself.
 */
package com.pridelio.maddj.ui.search;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

public class YoutubeSearchFragment$$ViewBinder<T extends com.pridelio.maddj.ui.search.YoutubeSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
  }

  @Override
  public void unbind(T target) {
    target.progress = null;
  }
}
