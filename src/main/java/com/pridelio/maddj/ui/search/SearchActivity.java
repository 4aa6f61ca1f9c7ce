/*
 * Hosts a two-page search screen, with YouTube videos on page 0 and Spotify tracks on page 1,
 * inside a ViewPager under tabs. One toolbar SearchView sends each submitted query to every search
 * fragment that has attached; the fragments are recorded in onAttachFragment. onCreate sets fade
 * transitions, binds the views, builds the pager and the tabs, and then installs the page listener
 * and the query listener. The selected tab shows an accent icon. A track or video click starts
 * DataReceiver for a result, passing only the item's id.
 */
package com.pridelio.maddj.ui.search;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.view.MenuItem;
import android.view.Window;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridelio.maddj.BaseActivity;
import com.pridelio.maddj.Configs;
import com.pridelio.maddj.R;
import com.pridelio.maddj.SimpleTransitionListener;
import com.pridelio.maddj.adapter.SearchViewPagerAdapter;
import com.pridelio.maddj.adapter.SpotifySearchAdapter;
import com.pridelio.maddj.adapter.YoutubeSearchAdapter;
import com.pridelio.maddj.external.DataReceiver;
import com.pridelio.maddj.models.spotify.Track;
import com.pridelio.maddj.util.LogUtils;

public class SearchActivity extends BaseActivity implements
        YoutubeSearchAdapter.VideoEventListener,
        SpotifySearchAdapter.TrackEventListener {

    private static final String TAG = LogUtils.makeLogTag(SearchActivity.class);

    @Bind(R.id.tabContainer)
    TabLayout tabLayout;
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.searchView)
    SearchView searchView;
    /**
     * Both fragment references stay null until onAttachFragment sees the matching fragment, so
     * every use checks for null.
     */
    private YoutubeSearchFragment ytSearchFrag;
    private SpotifySearchFragment spotifySearchFragment;
    /**
     * Plain icons, indexed in tab order: 0 for YouTube and 1 for Spotify.
     */
    private int[] tabIcons = {
            R.drawable.youtube_play,
            R.drawable.spotify
    };
    private ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Example: position 1 gives the plain YouTube icon and the accent Spotify
                    // icon, and position 0 gives the reverse.
                    youtubeSearchTab.setIcon(position == 0 ? R.drawable.youtube_play_accent : R.drawable.youtube_play);
                    spotifySearchTab.setIcon(position == 1 ? R.drawable.spotify_accent : R.drawable.spotify);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // no op
                }
            };
    /**
     * Assigned in onCreate before the page listener is added or called, because that listener uses
     * both tabs.
     */
    TabLayout.Tab youtubeSearchTab;
    TabLayout.Tab spotifySearchTab;

    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            searchView.clearFocus();
            // The same query text goes to each attached fragment, so both result lists follow the
            // latest submit.
            if (ytSearchFrag != null) {
                ytSearchFrag.searchVideos(searchView.getQuery().toString());
            }
            if (spotifySearchFragment != null) {
                spotifySearchFragment.searchTracks(searchView.getQuery().toString());
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    public SearchActivity() {
        setSubClassName(SearchActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this block comes before
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            // With overlap off, the enter and return fades wait for the other activity's
            // transition to finish instead of running alongside it.
            getWindow().setAllowEnterTransitionOverlap(false);
            getWindow().setAllowReturnTransitionOverlap(false);
            getWindow().setEnterTransition(new Fade());
            getWindow().setReturnTransition(new Fade());
            getWindow().setReenterTransition(new Fade());
            getWindow().setExitTransition(new Fade());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Binding has to follow setContentView, because the bound views are found in that layout.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Hides the tabs and the search box while the shared element moves in, then fades them
            // back to full opacity when it ends.
            getWindow().getSharedElementEnterTransition().addListener(new SimpleTransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    tabLayout.animate().alpha(1.0f);
                    searchView.animate().alpha(1.0f);
                }

                @Override
                public void onTransitionStart(Transition transition) {
                    tabLayout.setAlpha(0.0f);
                    searchView.setAlpha(0.0f);
                }
            });
        }
        SearchViewPagerAdapter viewPagerAdapter = new SearchViewPagerAdapter(getSupportFragmentManager());
        //setup view pager
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 1 on a two-page pager keeps the page that is not shown alive, so both
        // fragments stay attached to receive queries.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        // The tabs are created by setupWithViewPager, so they can only be fetched after that call.
        youtubeSearchTab = tabLayout.getTabAt(0);
        spotifySearchTab = tabLayout.getTabAt(1);
        // Sets both plain icons; the manual onPageSelected(0) call below then switches tab 0 to
        // its accent icon.
        setupTabIcons();
        viewPager.addOnPageChangeListener(pageChangeListener);
        // ViewPager does not report the initial page to a listener, so the first selection is
        // applied by hand.
        pageChangeListener.onPageSelected(0); //default select tab 0
        searchView.setOnQueryTextListener(queryTextListener);
    }

    @Override
    protected void disconnectApiClientOnPause() {
        super.disconnectApiClientOnPause();
        disconnectApiClient();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fragments of any other type are ignored, and a later attach of the same type replaces
        // the stored reference.
        if (fragment instanceof YoutubeSearchFragment) {
            ytSearchFrag = (YoutubeSearchFragment) fragment;
        } else if (fragment instanceof SpotifySearchFragment) {
            spotifySearchFragment = (SpotifySearchFragment) fragment;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toRet;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing after the transition plays the return fade set in onCreate instead of
                // closing at once.
                supportFinishAfterTransition();
                toRet = true;
                break;
            default:
                toRet = super.onOptionsItemSelected(item);
        }
        return toRet;
    }

    private void setupTabIcons() {
        youtubeSearchTab.setIcon(tabIcons[0]);
        spotifySearchTab.setIcon(tabIcons[1]);
    }

    @Override
    public void trackClick(Track track) {
        // The track's id is the only extra the receiver gets from a track click.
        Intent intent = new Intent(this, DataReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putString(DataReceiver.INTERNAL_TRACK_ID_EXTRA, track.getId());
        intent.putExtras(bundle);
        // Track and video clicks share request code REQUEST_SHARE_CODE and differ only in the extra
        // key.
        startActivityForResult(intent, Configs.REQUEST_SHARE_CODE);
    }

    @Override
    public void videoClick(String id) {
        // Works like trackClick, but the id is stored under the video extra key.
        Intent intent = new Intent(this, DataReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putString(DataReceiver.INTERNAL_VIDEO_ID_EXTRA, id);
        intent.putExtras(bundle);
        startActivityForResult(intent, Configs.REQUEST_SHARE_CODE);
    }
}
