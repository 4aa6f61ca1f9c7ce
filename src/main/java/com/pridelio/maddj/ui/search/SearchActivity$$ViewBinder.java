/*
 * Connects SearchActivity's four @Bind fields to views found by id in the given source, casting
 * each one to its field's type. unbind sets the same fields back to null.
 */
package com.pridelio.maddj.ui.search;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

public class SearchActivity$$ViewBinder<T extends com.pridelio.maddj.ui.search.SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    // The tabContainer id fills the tabLayout field, so the id and the field name differ here.
    view = finder.findRequiredView(source, R.id.tabContainer, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabContainer, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.searchView, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.searchView, "field 'searchView'");
  }

  /**
   * Clearing the fields means the activity holds no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.searchView = null;
  }
}
