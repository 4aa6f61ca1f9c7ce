/*
 * Shows Spotify track search results in a list and loads more pages as the user nears its end.
 * searchTracks starts a fresh query at offset 0 and replaces the list, while a scroll listener
 * calls loadMoreTracks, which appends the next page. The loading flag, previousTotal and
 * spotifyPageOffset are shared by the listener and both search methods, and the flag keeps
 * scrolling from starting a second page request while one is pending. The API helper is made in
 * onCreate and the adapter in onViewCreated, so searches need the view to exist.
 */
package com.pridelio.maddj.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridelio.maddj.LoggingSupportFragment;
import com.pridelio.maddj.R;
import com.pridelio.maddj.SpotifyApiHelper;
import com.pridelio.maddj.adapter.SpotifySearchAdapter;
import com.pridelio.maddj.models.spotify.Track;
import com.pridelio.maddj.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SpotifySearchFragment extends LoggingSupportFragment {

    public static final String FRAGMENT_TAG = LogUtils.makeLogTag(SpotifySearchFragment.class);
    private static final String TAG = LogUtils.makeLogTag(SpotifySearchFragment.class);
    /**
     * Page step: each further request starts SEARCH_LIMIT past the offset of the last page
     * received.
     */
    private static final int SEARCH_LIMIT = 25;
    @Bind(R.id.list)
    RecyclerView rv;
    @Bind(R.id.progress)
    ContentLoadingProgressBar progress;
    /**
     * True while a request is pending; scroll events start no new page request until it clears.
     */
    private boolean loading = false;
    /**
     * Item count when the last page request began; a larger count means the page has arrived.
     */
    private int previousTotal = 0;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    /**
     * How close, in items, the first visible row may come to the end before another page is
     * requested.
     */
    private int visibleThreshold = 2;
    private SpotifyApiHelper spotifyApiHelper;
    private SpotifySearchAdapter adapter;
    private int spotifyPageOffset = 0;
    private String currentQuery = "";

    public SpotifySearchFragment() {
        setSubClassName(SpotifySearchFragment.class);
    }

    public static SpotifySearchFragment getInstance() {
        return new SpotifySearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here, before the view, so it is ready for the first searchTracks call.
        spotifyApiHelper = new SpotifyApiHelper(getContext());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_youtube_search, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);
        rv.setHasFixedSize(false);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                visibleItemCount = rv.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                // While loading, the flag clears once the adapter holds more items than when the
                // request began.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: 25 items, 8 rows on screen, first visible at 15. 25 - 8 = 17 <= 15 + 2,
                // so another page is requested.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    //load more tracks
                    previousTotal = totalItemCount;
                    loadMoreTracks();
                }
            }

        });

        adapter = new SpotifySearchAdapter();
        rv.setAdapter(adapter);
    }

    public void searchTracks(String sq) {
        currentQuery = sq;
        // Reset so the first later page asks for offset 0 + 25 = 25.
        spotifyPageOffset = 0;
        loading = true;
        showLoading(true);
        // The callback replaces the whole list with a copy of the first page and then hides the
        // progress bar.
        spotifyApiHelper.searchTracks(currentQuery, 0, pager -> {
            updateData(new ArrayList<>(pager.items));
            loading = false;
            showLoading(false);
        });
    }

    public void loadMoreTracks() {
        loading = true;
        // Captured so the callback can tell whether a newer query replaced this one while the
        // request was out.
        final String query = currentQuery;
        // Example: after the first page the request asks for 0 + 25 = 25; if the answer's offset
        // is 25 it is stored, and the next call asks for 50.
        spotifyApiHelper.searchTracks(query, spotifyPageOffset + SEARCH_LIMIT, pager -> {
            // A page of an earlier query is dropped; the new query's search sets the list.
            if (!query.equals(currentQuery)) {
                return;
            }
            spotifyPageOffset = pager.offset;
            addData(new ArrayList<>(pager.items));
            loading = false;
        });
    }

    /**
     * ContentLoadingProgressBar may delay showing, or skip it, when a load finishes quickly.
     */
    private void showLoading(boolean show) {
        if (show) {
            progress.show();
        } else {
            progress.hide();
        }
    }

    /**
     * Replaces all rows, whereas addData appends and keeps earlier pages.
     */
    public void updateData(List<Track> data) {
        adapter.updateData(data);
    }

    public void addData(List<Track> data) {
        adapter.addData(data);
    }

}
