/*
 * Attaches the music detail screen's views to the matching fields of a MusicDetailActivity and
 * detaches them again, one pair of lines per field, in the same order in bind and unbind.
 */
package com.pridelio.maddj.ui.music;

import android.view.View;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

public class MusicDetailActivity$$ViewBinder<T extends com.pridelio.maddj.ui.music.MusicDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each field takes two steps: findRequiredView looks the id up in source and fails with an
     * error naming the field when it is absent, then castView converts the view to the field's
     * declared type and fails, again naming the field, when it does not match. The layout must
     * therefore hold all thirteen ids, each with a fitting view class.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Reused for each lookup; it only carries the found view into the following cast.
        View view;
        view = finder.findRequiredView(source, R.id.appBar, "field 'appBar'");
        target.appBar = finder.castView(view, R.id.appBar, "field 'appBar'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.requestCount, "field 'requestCount'");
        target.requestCount = finder.castView(view, R.id.requestCount, "field 'requestCount'");
        view = finder.findRequiredView(source, R.id.trackDuration, "field 'trackDuration'");
        target.trackDuration = finder.castView(view, R.id.trackDuration, "field 'trackDuration'");
        view = finder.findRequiredView(source, R.id.nearbyToggleBtn, "field 'nearbyToggleBtn'");
        target.nearbyToggleBtn = finder.castView(view, R.id.nearbyToggleBtn, "field 'nearbyToggleBtn'");
        view = finder.findRequiredView(source, R.id.recordViewPager, "field 'recordViewPager'");
        target.recordViewPager = finder.castView(view, R.id.recordViewPager, "field 'recordViewPager'");
        view = finder.findRequiredView(source, R.id.repeatBtn, "field 'repeatBtn'");
        target.repeatBtn = finder.castView(view, R.id.repeatBtn, "field 'repeatBtn'");
        view = finder.findRequiredView(source, R.id.trackPlayPauseBtn, "field 'trackPlayPauseBtn'");
        target.trackPlayPauseBtn = finder.castView(view, R.id.trackPlayPauseBtn, "field 'trackPlayPauseBtn'");
        view = finder.findRequiredView(source, R.id.trackDurationText, "field 'trackDurationText'");
        target.trackDurationText = finder.castView(view, R.id.trackDurationText, "field 'trackDurationText'");
        view = finder.findRequiredView(source, R.id.trackTotalDurationText, "field 'trackTotalDurationText'");
        target.trackTotalDurationText = finder.castView(view, R.id.trackTotalDurationText, "field 'trackTotalDurationText'");
        view = finder.findRequiredView(source, R.id.trackArtist, "field 'trackArtist'");
        target.trackArtist = finder.castView(view, R.id.trackArtist, "field 'trackArtist'");
        view = finder.findRequiredView(source, R.id.trackAlbum, "field 'trackAlbum'");
        target.trackAlbum = finder.castView(view, R.id.trackAlbum, "field 'trackAlbum'");
        view = finder.findRequiredView(source, R.id.trackTitle, "field 'trackTitle'");
        // Each lookup is independent of the others, so the order of the pairs has no effect on the
        // result.
        target.trackTitle = finder.castView(view, R.id.trackTitle, "field 'trackTitle'");
    }

    /**
     * Clears every field set by bind so the target no longer holds its views; a field added to
     * bind must be cleared here too.
     */
    @Override public void unbind(T target) {
        target.appBar = null;
        target.toolbar = null;
        target.requestCount = null;
        target.trackDuration = null;
        target.nearbyToggleBtn = null;
        target.recordViewPager = null;
        target.repeatBtn = null;
        target.trackPlayPauseBtn = null;
        target.trackDurationText = null;
        target.trackTotalDurationText = null;
        target.trackArtist = null;
        target.trackAlbum = null;
        target.trackTitle = null;
    }
}
