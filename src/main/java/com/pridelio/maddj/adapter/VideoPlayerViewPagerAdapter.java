package com.pridelio.maddj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pridelio.maddj.ui.video.VideoPendingRequestFragment;
import com.pridelio.maddj.ui.video.VideoPlaylistFragment;

/**
 * Pages of the video player: 0 the playlist, 1 the pending requests. The fragments are made once,
 * so getItem always returns the same instances and the activity reaches them through it.
 */
public class VideoPlayerViewPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments = {
            VideoPlaylistFragment.getInstance(),
            VideoPendingRequestFragment.getInstance()
    };
    private final String[] titles = {"PLAYLIST", "REQUESTS"};

    public VideoPlayerViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
