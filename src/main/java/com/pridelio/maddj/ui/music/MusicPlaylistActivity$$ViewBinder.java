/*
 * Connects the playlist activity's annotated view fields to views in its layout. bind looks up
 * each required id in the source through the finder and stores the result on the target, casting
 * it to the field's type where needed. unbind clears those same fields. bind must run before the
 * activity uses any of these fields. After unbind, every field is null again.
 */
package com.pridelio.maddj.ui.music;

import android.view.View;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

public class MusicPlaylistActivity$$ViewBinder<T extends com.pridelio.maddj.ui.music.MusicPlaylistActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup uses findRequiredView, so a missing id fails at once and the quoted field
     * description names the field. Seventeen fields are filled, one pair of calls each.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.appBar, "field 'appBar'");
        target.appBar = finder.castView(view, R.id.appBar, "field 'appBar'");
        view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
        // The layout id and the field name differ here: the tabContainer id fills tabLayout, and
        // below, settingMenu fills menu. The description string always names the field.
        view = finder.findRequiredView(source, R.id.tabContainer, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tabContainer, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.settingMenu, "field 'menu'");
        target.menu = finder.castView(view, R.id.settingMenu, "field 'menu'");
        view = finder.findRequiredView(source, R.id.trackInfoBarDuration, "field 'trackInfoBarDuration'");
        target.trackInfoBarDuration = finder.castView(view, R.id.trackInfoBarDuration, "field 'trackInfoBarDuration'");
        // Fields declared as plain View need no cast, so the found view is stored directly. The
        // same holds for trackInfoBarInfoContainer, trackInfoBar and mediaControlView.
        view = finder.findRequiredView(source, R.id.trackInfoBarPlayPauseBtn, "field 'playPauseBtn'");
        target.playPauseBtn = view;
        view = finder.findRequiredView(source, R.id.trackInfoBarPlayPauseIcon, "field 'playPauseBtnIcon'");
        target.playPauseBtnIcon = finder.castView(view, R.id.trackInfoBarPlayPauseIcon, "field 'playPauseBtnIcon'");
        view = finder.findRequiredView(source, R.id.nearbyToggleBtn, "field 'nearbyToggleBtn'");
        target.nearbyToggleBtn = finder.castView(view, R.id.nearbyToggleBtn, "field 'nearbyToggleBtn'");
        view = finder.findRequiredView(source, R.id.trackInfoBarInfoContainer, "field 'trackInfoBarInfoContainer'");
        target.trackInfoBarInfoContainer = view;
        view = finder.findRequiredView(source, R.id.trackInfoBar, "field 'trackInfoBar'");
        target.trackInfoBar = view;
        view = finder.findRequiredView(source, R.id.mediaControlView, "field 'mediaControlView'");
        target.mediaControlView = view;
        view = finder.findRequiredView(source, R.id.repeatBtn, "field 'repeatBtn'");
        target.repeatBtn = finder.castView(view, R.id.repeatBtn, "field 'repeatBtn'");
        view = finder.findRequiredView(source, R.id.trackInfoBarArtist, "field 'trackInfoBarArtist'");
        target.trackInfoBarArtist = finder.castView(view, R.id.trackInfoBarArtist, "field 'trackInfoBarArtist'");
        view = finder.findRequiredView(source, R.id.trackInfoBarAlbum, "field 'trackInfoBarAlbum'");
        target.trackInfoBarAlbum = finder.castView(view, R.id.trackInfoBarAlbum, "field 'trackInfoBarAlbum'");
        view = finder.findRequiredView(source, R.id.trackInfoBarTitle, "field 'trackInfoBarTitle'");
        target.trackInfoBarTitle = finder.castView(view, R.id.trackInfoBarTitle, "field 'trackInfoBarTitle'");
        view = finder.findRequiredView(source, R.id.trackInfoBarImage, "field 'trackInfoBarImage'");
        target.trackInfoBarImage = finder.castView(view, R.id.trackInfoBarImage, "field 'trackInfoBarImage'");
    }

    /**
     * Sets to null each of the seventeen fields that bind assigned, so the target holds no view
     * references after unbinding.
     */
    @Override public void unbind(T target) {
        target.appBar = null;
        target.viewPager = null;
        target.tabLayout = null;
        target.toolbar = null;
        target.menu = null;
        target.trackInfoBarDuration = null;
        target.playPauseBtn = null;
        target.playPauseBtnIcon = null;
        target.nearbyToggleBtn = null;
        target.trackInfoBarInfoContainer = null;
        target.trackInfoBar = null;
        target.mediaControlView = null;
        target.repeatBtn = null;
        target.trackInfoBarArtist = null;
        target.trackInfoBarAlbum = null;
        target.trackInfoBarTitle = null;
        target.trackInfoBarImage = null;
    }
}
