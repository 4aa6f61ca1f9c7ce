/*
 * Fills each view field of NearbyJukeboxDetailActivity from the view with the matching layout id
 * found through the finder in source, and sets the same fields back to null on unbind. bind looks
 * up every id with findRequiredView, then uses castView for fields declared narrower than View and
 * assigns plain View fields directly. The source must already hold the inflated layout when bind
 * runs. The fields are written directly, so they must stay non-private in this package for the
 * assignments to compile.
 */
package com.pridelio.maddj.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

/**
 * T is bounded by the activity so that the same binder also serves its subclasses and every
 * assignment below can reach the activity's fields.
 */
public class NearbyJukeboxDetailActivity$$ViewBinder<T extends NearbyJukeboxDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // One local is reused for every lookup; it only carries the found view from
        // findRequiredView into the cast or the assignment.
        View view;
        // findRequiredView fails when the id is absent from source, and the quoted text names the
        // field in that failure, so a layout missing any of these ids stops binding at the first
        // missing one.
        view = finder.findRequiredView(source, R.id.jukeboxImage, "field 'jukeboxImage'");
        // castView converts the found view to the field's declared type, ImageView here, and
        // reports a wrong widget type in the layout using the same field description.
        target.jukeboxImage = finder.castView(view, R.id.jukeboxImage, "field 'jukeboxImage'");
        view = finder.findRequiredView(source, R.id.jukeboxOwnerImage, "field 'jukeboxOwnerImage'");
        target.jukeboxOwnerImage = finder.castView(view, R.id.jukeboxOwnerImage, "field 'jukeboxOwnerImage'");
        view = finder.findRequiredView(source, R.id.jukeboxTitle, "field 'jukeboxTitle'");
        target.jukeboxTitle = finder.castView(view, R.id.jukeboxTitle, "field 'jukeboxTitle'");
        view = finder.findRequiredView(source, R.id.jukeboxDescription, "field 'jukeboxDescription'");
        target.jukeboxDescription = finder.castView(view, R.id.jukeboxDescription, "field 'jukeboxDescription'");
        view = finder.findRequiredView(source, R.id.jukeboxEmail, "field 'jukeboxEmail'");
        target.jukeboxEmail = finder.castView(view, R.id.jukeboxEmail, "field 'jukeboxEmail'");
        view = finder.findRequiredView(source, R.id.jukeboxMediaControl, "field 'jukeboxMediaControl'");
        target.jukeboxMediaControl = finder.castView(view, R.id.jukeboxMediaControl, "field 'jukeboxMediaControl'");
        view = finder.findRequiredView(source, R.id.jukeboxPin, "field 'jukeboxPin'");
        target.jukeboxPin = finder.castView(view, R.id.jukeboxPin, "field 'jukeboxPin'");
        view = finder.findRequiredView(source, R.id.jukeboxVerify, "field 'jukeboxVerify'");
        target.jukeboxVerify = finder.castView(view, R.id.jukeboxVerify, "field 'jukeboxVerify'");
        view = finder.findRequiredView(source, R.id.jukeboxQueueMode, "field 'jukeboxQueueMode'");
        target.jukeboxQueueMode = finder.castView(view, R.id.jukeboxQueueMode, "field 'jukeboxQueueMode'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        // The layout id and the field name differ here (collapsing_toolbar and collapsingToolbar);
        // the description always uses the field name so errors point at the Java field.
        view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
        target.collapsingToolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
        view = finder.findRequiredView(source, R.id.collapsed_profile_view, "field 'smallUserProfile'");
        // smallUserProfile is declared as a plain View, so the found view is assigned without a
        // cast; findMediaBtn, jukeboxType and the four Info rows follow the same pattern.
        target.smallUserProfile = view;
        view = finder.findRequiredView(source, R.id.findMediaBtn, "field 'findMediaBtn'");
        target.findMediaBtn = view;
        view = finder.findRequiredView(source, R.id.appbar, "field 'appBar'");
        target.appBar = finder.castView(view, R.id.appbar, "field 'appBar'");
        view = finder.findRequiredView(source, R.id.jukeboxType, "field 'jukeboxType'");
        target.jukeboxType = view;
        view = finder.findRequiredView(source, R.id.jukeboxTypeIcon, "field 'jukeboxTypeIcon'");
        target.jukeboxTypeIcon = finder.castView(view, R.id.jukeboxTypeIcon, "field 'jukeboxTypeIcon'");
        view = finder.findRequiredView(source, R.id.jukeboxTypeDescription, "field 'jukeboxTypeDescription'");
        target.jukeboxTypeDescription = finder.castView(view, R.id.jukeboxTypeDescription, "field 'jukeboxTypeDescription'");
        view = finder.findRequiredView(source, R.id.jukeboxPinInfo, "field 'jukeboxPinInfo'");
        target.jukeboxPinInfo = view;
        view = finder.findRequiredView(source, R.id.jukeboxPinIssue, "field 'jukeboxPinIssue'");
        target.jukeboxPinIssue = finder.castView(view, R.id.jukeboxPinIssue, "field 'jukeboxPinIssue'");
        view = finder.findRequiredView(source, R.id.jukeboxVerifyInfo, "field 'jukeboxVerifyInfo'");
        target.jukeboxVerifyInfo = view;
        view = finder.findRequiredView(source, R.id.jukeboxVerifyIssue, "field 'jukeboxVerifyIssue'");
        target.jukeboxVerifyIssue = finder.castView(view, R.id.jukeboxVerifyIssue, "field 'jukeboxVerifyIssue'");
        view = finder.findRequiredView(source, R.id.jukeboxMediaControlInfo, "field 'jukeboxMediaControlInfo'");
        target.jukeboxMediaControlInfo = view;
        view = finder.findRequiredView(source, R.id.jukeboxMediaControlIssue, "field 'jukeboxMediaControlIssue'");
        target.jukeboxMediaControlIssue = finder.castView(view, R.id.jukeboxMediaControlIssue, "field 'jukeboxMediaControlIssue'");
        view = finder.findRequiredView(source, R.id.jukeboxQueueModeInfo, "field 'jukeboxQueueModeInfo'");
        target.jukeboxQueueModeInfo = view;
    }

    /**
     * Clears the same 24 fields that bind sets, in the same order, so the activity stops
     * referencing the views; a field added to bind needs a matching line here.
     */
    @Override
    public void unbind(T target) {
        target.jukeboxImage = null;
        target.jukeboxOwnerImage = null;
        target.jukeboxTitle = null;
        target.jukeboxDescription = null;
        target.jukeboxEmail = null;
        target.jukeboxMediaControl = null;
        target.jukeboxPin = null;
        target.jukeboxVerify = null;
        target.jukeboxQueueMode = null;
        target.toolbar = null;
        target.collapsingToolbar = null;
        target.smallUserProfile = null;
        target.findMediaBtn = null;
        target.appBar = null;
        target.jukeboxType = null;
        target.jukeboxTypeIcon = null;
        target.jukeboxTypeDescription = null;
        target.jukeboxPinInfo = null;
        target.jukeboxPinIssue = null;
        target.jukeboxVerifyInfo = null;
        target.jukeboxVerifyIssue = null;
        target.jukeboxMediaControlInfo = null;
        target.jukeboxMediaControlIssue = null;
        target.jukeboxQueueModeInfo = null;
    }
}
