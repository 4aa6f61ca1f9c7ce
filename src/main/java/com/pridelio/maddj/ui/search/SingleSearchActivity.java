/*
 * Hosts a search screen that shows either a YouTube or a Spotify result list, chosen by the
 * SEARCH_TYPE_EXTRA string of the starting intent. onCreate sets up fade transitions, the toolbar
 * and the search box, and on first creation puts the matching fragment into searchContent.
 * onAttachFragment records the attached fragment in one of two fields, and a submitted query goes
 * to whichever of them is set. Result clicks come back through the two adapter listener methods,
 * which start DataReceiver for a result with the clicked item's id.
 */
package com.pridelio.maddj.ui.search;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.view.MenuItem;
import android.view.Window;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridelio.maddj.BaseActivity;
import com.pridelio.maddj.Configs;
import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.SpotifySearchAdapter;
import com.pridelio.maddj.adapter.YoutubeSearchAdapter;
import com.pridelio.maddj.external.DataReceiver;
import com.pridelio.maddj.models.spotify.Track;
import com.pridelio.maddj.util.LogUtils;

public class SingleSearchActivity extends BaseActivity implements YoutubeSearchAdapter.VideoEventListener, SpotifySearchAdapter.TrackEventListener {

    /**
     * Intent extra key whose value is compared case-insensitively with YouTube; any other value
     * picks the Spotify list. It must be present when there is no saved state, because its value
     * is dereferenced there.
     */
    public static final String SEARCH_TYPE_EXTRA = "SEARCH_TYPE_EXTRA";
    private static final String TAG = LogUtils.makeLogTag(SingleSearchActivity.class);
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.searchView)
    SearchView searchView;
    /**
     * Filled in by onAttachFragment and null until the matching fragment attaches; onCreate adds
     * only one of the two kinds.
     */
    private YoutubeSearchFragment ytSearchFrag;
    private SpotifySearchFragment spotifySearchFragment;

    public SingleSearchActivity() {
        setSubClassName(SingleSearchActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate and setContentView install
        // the content, so this block runs first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            getWindow().setAllowEnterTransitionOverlap(false);
            getWindow().setAllowReturnTransitionOverlap(false);
            getWindow().setEnterTransition(new Fade());
            getWindow().setReturnTransition(new Fade());
            getWindow().setReenterTransition(new Fade());
            getWindow().setExitTransition(new Fade());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_search);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The fragment is reached later through onAttachFragment, not through the instance built
        // here. A recreated activity keeps the fragment restored with it.
        if (savedInstanceState == null) {
            // Matches youtube in any letter case, such as youtube or YOUTUBE; any other text shows
            // the Spotify fragment.
            if (getIntent().getStringExtra(SEARCH_TYPE_EXTRA).equalsIgnoreCase("YouTube")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.searchContent, YoutubeSearchFragment.getInstance(), YoutubeSearchFragment.FRAGMENT_TAG).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.searchContent, SpotifySearchFragment.getInstance(), SpotifySearchFragment.FRAGMENT_TAG).commit();
            }
        }

        // Registered after ButterKnife.bind, since searchView is null until then.
        searchView.setOnQueryTextListener(queryTextListener);

    }

    /**
     * Kept as a field initializer, so the listener already exists when onCreate registers it.
     */
    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            searchView.clearFocus();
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

    @Override
    protected void disconnectApiClientOnPause() {
        super.disconnectApiClientOnPause();
        disconnectApiClient();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof YoutubeSearchFragment) {
            ytSearchFrag = (YoutubeSearchFragment) fragment;
        } else if (fragment instanceof SpotifySearchFragment) {
            spotifySearchFragment = (SpotifySearchFragment) fragment;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            supportFinishAfterTransition();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void trackClick(Track track) {
        Intent i = new Intent(this, DataReceiver.class);
        Bundle extras = new Bundle();
        extras.putString(DataReceiver.INTERNAL_TRACK_ID_EXTRA, track.getId());
        i.putExtras(extras);
        // Request code REQUEST_SHARE_CODE is shared with videoClick, so a result alone does not
        // tell which kind of item started it.
        startActivityForResult(i, Configs.REQUEST_SHARE_CODE);
    }

    @Override
    public void videoClick(String videoId) {
        Intent i = new Intent(this, DataReceiver.class);
        Bundle extras = new Bundle();
        extras.putString(DataReceiver.INTERNAL_VIDEO_ID_EXTRA, videoId);
        i.putExtras(extras);
        startActivityForResult(i, Configs.REQUEST_SHARE_CODE);
    }
}
