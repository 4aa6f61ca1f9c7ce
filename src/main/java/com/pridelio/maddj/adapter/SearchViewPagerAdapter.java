package com.pridelio.maddj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pridelio.maddj.ui.search.SpotifySearchFragment;
import com.pridelio.maddj.ui.search.YoutubeSearchFragment;

/**
 * Pages of the search screen: 0 YouTube search, 1 Spotify search. The tabs show icons, set by
 * the activity, so the pages have no titles.
 */
public class SearchViewPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 2;

    public SearchViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? YoutubeSearchFragment.getInstance() : SpotifySearchFragment.getInstance();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
