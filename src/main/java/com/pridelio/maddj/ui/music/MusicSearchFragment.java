/*
 * Runs a paged track search and shows the results in a list that loads the next page as the user
 * scrolls near its end. searchTracks starts a new query and replaces the list. The scroll listener
 * calls loadMoreTracks, which asks for the page after the last one received and appends it. The
 * loading flag, previousTotal and spotifyPageOffset are shared by the listener and both search
 * callbacks, and they keep a second page request from going out while one is outstanding. The view
 * must exist before searchTracks is called, since the helper and adapter are built in
 * onViewCreated.
 */
package com.pridelio.maddj.ui.music;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridelio.maddj.LoggingSupportFragment;
import com.pridelio.maddj.R;
import com.pridelio.maddj.SpotifyApiHelper;
import com.pridelio.maddj.adapter.MusicSearchAdapter;
import com.pridelio.maddj.models.spotify.Track;
import com.pridelio.maddj.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicSearchFragment extends LoggingSupportFragment {
    private static final String TAG = LogUtils.makeLogTag(MusicSearchFragment.class);
    /**
     * Page size used between requests: each further page is asked for at the last received offset
     * plus 25.
     */
    private static final int SEARCH_LIMIT = 25;
    /**
     * Whether a search or a page load is currently in progress
     */
    private boolean loading = false;
    /**
     * Item count recorded when the last page was requested; a larger count later means that page
     * has arrived.
     */
    private int previousTotal = 0;
    /**
     * How close to the end of the list, in rows, a further page is requested.
     */
    private int visibleThreshold = 2;
    private int totalItemCount;
    private int visibleItemCount;
    private int firstVisibleItem;

    private SpotifyApiHelper spotifyApiHelper;
    private MusicSearchAdapter adapter;
    private String currentQuery = "";
    private int spotifyPageOffset = 0;

    public MusicSearchFragment() {
        setSubClassName(MusicSearchFragment.class);
    }

    public static MusicSearchFragment getInstance() {
        return new MusicSearchFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_youtube_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.list);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);
        rv.setHasFixedSize(false);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // These counts are refreshed on every scroll event before being compared.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                // While a request is outstanding, a total above previousTotal means new rows have
                // landed, so loading is cleared and the new total is recorded.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Trace: 25 rows, 8 on screen and first visible row 15 give 25 - 8 = 17 <= 15 + 2
                // = 17, so the next page is requested.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached; the flag clears once the list grows past this count
                    previousTotal = totalItemCount;
                    loadMoreTracks();
                }
            }
        });
        adapter = new MusicSearchAdapter();
        rv.setAdapter(adapter);
        spotifyApiHelper = new SpotifyApiHelper(getContext());
    }

    public void searchTracks(String query) {
        currentQuery = query;
        // A new query restarts paging at offset 0 and forgets the previous total. loading is set
        // before the request, so scrolling cannot ask for another page before the first one
        // arrives.
        spotifyPageOffset = 0;
        previousTotal = 0;
        loading = true;
        showLoading(true);
        spotifyApiHelper.searchTracks(currentQuery, 0, result -> {
            // The first page replaces the list rather than appending to it.
            updateData(new ArrayList<Track>(result.items));
            loading = false;
            showLoading(false);
        });
    }

    public void loadMoreTracks() {
        loading = true;
        final String query = currentQuery;
        // With the first page at offset 0 this asks for offset 25; once that answer reports offset
        // 25, the next call asks for 50.
        spotifyApiHelper.searchTracks(query, spotifyPageOffset + SEARCH_LIMIT, result -> {
            // A page of an earlier query is dropped; the new query's search sets the list.
            if (!query.equals(currentQuery)) {
                return;
            }
            // The offset reported by the response, not the one requested, becomes the base for the
            // next page.
            spotifyPageOffset = result.offset;
            addData(new ArrayList<Track>(result.items));
            loading = false;
        });
    }

    private void showLoading(boolean show) {
        // Skips the bar when the fragment has no view at the moment the callback runs.
        if (getView() != null) {
            if (show) {
                ((ContentLoadingProgressBar) getView().findViewById(R.id.progress)).show();
            } else {
                ((ContentLoadingProgressBar) getView().findViewById(R.id.progress)).hide();
            }
        }
    }

    public void updateData(List<Track> newData) {
        adapter.updateData(newData);
    }

    public void addData(List<Track> newData) {
        adapter.addData(newData);
    }
}
