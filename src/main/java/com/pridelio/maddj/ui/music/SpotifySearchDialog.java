/*
 * Shows a dialog that searches Spotify tracks through SpotifyApiHelper, lists the results and
 * loads further pages as the user scrolls. onCreateDialog creates the helper and the view, and
 * setupView wires the back button, the scroll listener and the search box. Submitting a query
 * calls searchTracks, which restarts paging and replaces the adapter's list. Scrolling near the
 * end calls loadMoreTracks, which asks for the next offset and appends the results. The loading
 * flag and previousTotal are shared by the scroll listener and both search methods, and they stop
 * the listener from asking for another page while one is pending.
 */
package com.pridelio.maddj.ui.music;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.pridelio.maddj.R;
import com.pridelio.maddj.SpotifyApiHelper;
import com.pridelio.maddj.adapter.MusicSearchAdapter;
import com.pridelio.maddj.models.spotify.Track;
import com.pridelio.maddj.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SpotifySearchDialog extends DialogFragment {

    public static final String FRAGMENT_TAG = LogUtils.makeLogTag(SpotifySearchDialog.class);
    private static final String TAG = LogUtils.makeLogTag(MusicSearchFragment.class);

    private MusicSearchAdapter adapter;
    private SearchView searchView;
    private View dialogCustomView;

    /**
     * The scroll listener refreshes these three counts on every scroll event and reads them at
     * once; they hold no meaning between events.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    /**
     * Set when a search or a page is requested and cleared when its items arrive; while it is true
     * the scroll listener requests nothing.
     */
    private boolean loading = false;
    /**
     * Item count recorded when the last page was requested, so a later larger count shows that
     * page has landed.
     */
    private int previousTotal = 0;
    /**
     * Number of items the last visible row may sit above the end before the next page is fetched.
     */
    private int visibleThreshold = 2;
    /**
     * Page size; loadMoreTracks adds it to the current offset to get the next page's start.
     */
    private static final int SEARCH_LIMIT = 25;
    /**
     * Start offset of the newest page, taken from the API result and reset to 0 by each new
     * search.
     */
    private int spotifyPageOffset = 0;

    private String currentQuery = "";

    private SpotifyApiHelper spotifyApiHelper;

    public SpotifySearchDialog() {
        //required default constructor.
    }

    public static SpotifySearchDialog getInstance() {
        return new SpotifySearchDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // searchTracks and loadMoreTracks use spotifyApiHelper, so they need this method to have
        // run first.
        spotifyApiHelper = new SpotifyApiHelper(getContext());
        dialogCustomView = View.inflate(getContext(), R.layout.dialog_search_music, null);
        setupView(dialogCustomView);

        Dialog mDialog = new Dialog(getContext(), R.style.SearchDialog);
        // A window feature must be requested before setContentView, so this order is required.
        mDialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        mDialog.setContentView(dialogCustomView);

        return mDialog;
    }

    private void setupView(View view) {
        //setup back button
        view.findViewById(R.id.backBtn).setOnClickListener(v -> dismiss());
        //setup search recyclerview
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);
        rv.setHasFixedSize(false);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The child count covers only the rows laid out on screen, while getItemCount
                // covers every row in the adapter.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                // A pending page counts as delivered once the adapter holds more items than when
                // it was requested.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // Example: 25 items, 6 on screen, first visible 17 gives 25 - 6 = 19 <= 17 + 2 =
                // 19, so the next page is fetched.
                if (!loading &&
                        (totalItemCount - visibleItemCount) <=
                        (firstVisibleItem + visibleThreshold)) {
                    //need loading when user is approaching the bottom of the RV.
                    previousTotal = totalItemCount;
                    loadMoreTracks();
                }
            }
        });
        adapter = new MusicSearchAdapter();

        //setup search view
        searchView = (SearchView) view.findViewById(R.id.searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                searchTracks(searchView.getQuery().toString());
                // Returning true marks the submit as handled, and the change handler below returns
                // false, so only a submit starts a search.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                //show keyboard
                view.postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view.findFocus(), 0);
                }, 200);
            }
        });

        rv.setAdapter(adapter);
    }

    public void searchTracks(String query) {
        this.currentQuery = query;
        // A new query restarts paging, so the next loadMoreTracks asks for offset 25 again.
        spotifyPageOffset = 0;
        loading = true;
        showLoading(true);
        // The first page is fetched at offset 0, and its items replace the whole list rather than
        // being added to it.
        spotifyApiHelper.searchTracks(currentQuery, 0, result -> {
            updateData(new ArrayList<>(result.items));
            loading = false;
            showLoading(false);
        });
    }

    public void loadMoreTracks() {
        loading = true;
        // The query is captured so the callback can compare it with currentQuery at the time the
        // page arrives.
        final String query = currentQuery;
        // Example: after the first page spotifyPageOffset is 0, so this asks for offset 25, and if
        // the result reports 25 the next call asks for 50.
        spotifyApiHelper.searchTracks(query, spotifyPageOffset + SEARCH_LIMIT, result -> {
            // A page of an earlier query is dropped; the new query's search sets the list.
            if (!query.equals(currentQuery)) {
                return;
            }
            spotifyPageOffset = result.offset;
            addData(new ArrayList<>(result.items));
            loading = false;
        });
    }

    private void showLoading(boolean show) {
        // dialogCustomView is null until onCreateDialog runs, and in that case the spinner is left
        // alone.
        if (dialogCustomView != null) {
            if (show) {
                ((ContentLoadingProgressBar) dialogCustomView.findViewById(R.id.progress)).show();
            } else {
                ((ContentLoadingProgressBar) dialogCustomView.findViewById(R.id.progress)).hide();
            }
        }
    }

    /**
     * Replaces every item in the adapter; used for the first page of a query.
     */
    public void updateData(List<Track> newData) {
        adapter.updateData(newData);
    }

    /**
     * Appends items after the existing ones; used for each later page.
     */
    public void addData(List<Track> newData) {
        adapter.addData(newData);
    }

}
