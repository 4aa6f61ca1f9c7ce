package com.pridelio.maddj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pridelio.maddj.ui.music.MusicPendingRequestFragment;
import com.pridelio.maddj.ui.music.MusicPlaylistFragment;

/**
 * Pages of the music playlist screen (and, through VideoPlayerViewPagerAdapter, the video
 * player): 0 the playlist, 1 the pending requests. The fragments are made once, so getItem always
 * returns the same instances.
 */
public class MusicPlaylistViewPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;
    private final String[] titles = {"PLAYLIST", "REQUESTS"};

    public MusicPlaylistViewPagerAdapter(FragmentManager fm) {
        this(fm, MusicPlaylistFragment.getInstance(), MusicPendingRequestFragment.getInstance());
    }

    protected MusicPlaylistViewPagerAdapter(FragmentManager fm, Fragment playlist, Fragment requests) {
        super(fm);
        fragments = new Fragment[]{playlist, requests};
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
