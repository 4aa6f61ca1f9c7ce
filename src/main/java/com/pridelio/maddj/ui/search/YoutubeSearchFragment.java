/*
 * Shows YouTube video search results in a list and fetches further pages by page token as the user
 * nears the end. searchVideos asks for the first page with an empty token and replaces the list,
 * while the scroll listener calls loadMoreVideos, which appends the page named by the stored
 * token. The loading flag, previousTotal and ytCurrentPageToken are shared by the listener and
 * both search methods; the flag keeps scrolling from starting a second page request while one is
 * pending, and paging stops once no next token comes back. The API helper and adapter are made in
 * onViewCreated, so searches need the view first.
 */
package com.pridelio.maddj.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridelio.maddj.LoggingSupportFragment;
import com.pridelio.maddj.R;
import com.pridelio.maddj.YoutubeApiHelper;
import com.pridelio.maddj.adapter.YoutubeSearchAdapter;
import com.pridelio.maddj.util.LogUtils;
import com.google.api.services.youtube.model.SearchResult;

import java.util.ArrayList;

public class YoutubeSearchFragment extends LoggingSupportFragment {

    public static final String FRAGMENT_TAG = LogUtils.makeLogTag(YoutubeSearchFragment.class);
    private static final String TAG = LogUtils.makeLogTag(YoutubeSearchFragment.class);
    @Bind(R.id.progress)
    ContentLoadingProgressBar progress;
    /**
     * True while a request is pending; the scroll listener starts no page request until it clears.
     */
    private boolean loading = false;
    /**
     * Item count when the last page request began; a larger count means the page arrived.
     */
    private int previousTotal = 0;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    private int visibleThreshold = 2;
    private YoutubeApiHelper ytApiHelper;
    private YoutubeSearchAdapter adapter;
    /**
     * Next-page token from the last answer. TextUtils.isEmpty treats both empty and null as no
     * further page.
     */
    private String ytCurrentPageToken = "";
    /**
     * Query set by the latest searchVideos call; page callbacks compare their own query against
     * it.
     */
    private String currentQuery = "";

    public YoutubeSearchFragment() {
        setSubClassName(YoutubeSearchFragment.class);
    }

    public static YoutubeSearchFragment getInstance() {
        return new YoutubeSearchFragment();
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
        // The list is found directly rather than through a bound field, so only this method, its
        // listener and the adapter reach it.
        final RecyclerView rv = (RecyclerView) view.findViewById(R.id.list);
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

                // Clears loading once the item count exceeds the count recorded when the request
                // began.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Only when the last answer named a next page. Example: 20 items, 6 visible,
                // first visible at 12. 20 - 6 = 14 <= 12 + 2, so the next page loads.
                if (!loading && !TextUtils.isEmpty(ytCurrentPageToken)
                        && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    //load more videos
                    previousTotal = totalItemCount;
                    loadMoreVideos();
                }
            }

        });

        adapter = new YoutubeSearchAdapter();
        rv.setAdapter(adapter);

        //init youtube api
        ytApiHelper = new YoutubeApiHelper(getContext());
    }

    public void searchVideos(String sq) {
        currentQuery = sq;
        loading = true;
        showLoading(true);
        // An empty token asks for the first page. On a null answer the list and token stay as they
        // were, but loading and the progress bar still clear.
        ytApiHelper.searchVideos(currentQuery, "", searchResults -> {
            if (searchResults != null) {
                updateData(new ArrayList<SearchResult>(searchResults.getItems()));
                ytCurrentPageToken = searchResults.getNextPageToken();
            } else {
                LogUtils.LOGI(TAG, "Search error!");
            }
            loading = false;
            showLoading(false);
        });
    }

    public void loadMoreVideos() {
        loading = true;
        final String query = currentQuery;
        ytApiHelper.searchVideos(query, ytCurrentPageToken, searchResults -> {
            // A page of an earlier query is dropped; the new query's search sets the list.
            if (!query.equals(currentQuery)) {
                return;
            }
            if (searchResults != null) {
                addData(new ArrayList<SearchResult>(searchResults.getItems()));
                // Stores the next token; if the answer gives none, the listener stops paging.
                ytCurrentPageToken = searchResults.getNextPageToken();
            } else {
                LogUtils.LOGI(TAG, "Search error!");
            }
            // Cleared after a failure too, so the next scroll near the end retries with the same
            // token.
            loading = false;
        });
    }

    private void showLoading(boolean show) {
        if (show) {
            progress.show();
        } else {
            progress.hide();
        }
    }

    /**
     * Replaces all rows, whereas addData appends after the earlier pages.
     */
    public void updateData(ArrayList<SearchResult> data) {
        adapter.updateData(data);
    }

    public void addData(ArrayList<SearchResult> data) {
        adapter.addData(data);
    }

}
