package com.pridelio.maddj.adapter;

import android.support.v4.app.FragmentManager;

import com.pridelio.maddj.ui.video.VideoPendingRequestFragment;
import com.pridelio.maddj.ui.video.VideoPlaylistFragment;

/**
 * Pages of the video player: 0 the playlist, 1 the pending requests. The activity reaches the
 * fragments through getItem, which always returns the same instances.
 */
public class VideoPlayerViewPagerAdapter extends MusicPlaylistViewPagerAdapter {

    public VideoPlayerViewPagerAdapter(FragmentManager fm) {
        super(fm, VideoPlaylistFragment.getInstance(), VideoPendingRequestFragment.getInstance());
    }
}
