/*
 * Looks up the activity's root coordinator layout, navigation view and drawer by id and assigns
 * them to the matching fields of the target activity. unbind clears the same fields again.
 */
package com.pridelio.maddj;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

/**
 * <p/>
 * Class to setup butterKnife view injection.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each view is required: if the id is not found in the source, the finder fails and names the
     * quoted field in its message. castView then casts the view to the field's declared type.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.main, "field 'rootLayout'");
        target.rootLayout = finder.castView(view, R.id.main, "field 'rootLayout'");
        view = (View) finder.findRequiredView(source, R.id.nav_view, "field 'navigationView'");
        target.navigationView = finder.castView(view, R.id.nav_view, "field 'navigationView'");
        view = (View) finder.findRequiredView(source, R.id.drawer_layout, "field 'drawer'");
        target.drawer = finder.castView(view, R.id.drawer_layout, "field 'drawer'");
    }

    /**
     * Nulls all three fields so the activity keeps no reference to the views after unbinding.
     */
    @Override
    public void unbind(T target) {
        target.rootLayout = null;
        target.navigationView = null;
        target.drawer = null;
    }
}
