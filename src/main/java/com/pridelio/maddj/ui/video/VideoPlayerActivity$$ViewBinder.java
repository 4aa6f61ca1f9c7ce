/*
 * Binds the six view fields of a VideoPlayerActivity to views in its layout and later clears them.
 * bind looks up each view by resource id through the finder and casts it to the field's type.
 * unbind sets the same six fields back to null.
 */
package com.pridelio.maddj.ui.video;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

/**
 * Obtain Butter Knife View Binding
 */
public class VideoPlayerActivity$$ViewBinder<T extends VideoPlayerActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each pair of lines finds a view in source by id and then casts it into the target field.
        // The quoted text names the field for error messages. Two ids differ from their fields:
        // tabContainer fills tabLayout and settingMenu fills spinner.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");

        view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");

        view = finder.findRequiredView(source, R.id.tabContainer, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tabContainer, "field 'tabLayout'");

        view = finder.findRequiredView(source, R.id.settingMenu, "field 'spinner'");
        target.spinner = finder.castView(view, R.id.settingMenu, "field 'spinner'");

        view = finder.findRequiredView(source, R.id.nearbyToggleBtn, "field 'nearbyToggleBtn'");
        target.nearbyToggleBtn = finder.castView(view, R.id.nearbyToggleBtn, "field 'nearbyToggleBtn'");

        view = finder.findRequiredView(source, R.id.repeatBtn, "field 'repeatBtn'");
        target.repeatBtn = finder.castView(view, R.id.repeatBtn, "field 'repeatBtn'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the fields that bind sets, so a field added to bind needs a matching null
        // here.
        target.toolbar = null;
        target.viewPager = null;
        target.tabLayout = null;
        target.spinner = null;
        target.nearbyToggleBtn = null;
        target.repeatBtn = null;
    }
}
