package com.pridelio.maddj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pridelio.maddj.ui.music.MusicPendingRequestFragment;
import com.pridelio.maddj.ui.music.MusicPlaylistFragment;

/**
 * Pages of the music playlist screen: 0 the playlist, 1 the pending requests. The fragments are
 * made once, so getItem always returns the same instances.
 */
public class MusicPlaylistViewPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments = {
            MusicPlaylistFragment.getInstance(),
            MusicPendingRequestFragment.getInstance()
    };
    private final String[] titles = {"PLAYLIST", "REQUESTS"};

    public MusicPlaylistViewPagerAdapter(FragmentManager fm) {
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
