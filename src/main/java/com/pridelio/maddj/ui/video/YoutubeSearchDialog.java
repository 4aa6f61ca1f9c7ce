/*
 * Runs a video search dialog: a submitted query goes to YoutubeApiHelper, and the returned items
 * fill a RecyclerView through VideoSearchAdapter. More pages load as the list nears its end.
 * onCreateDialog must run before any search, since it creates the helper and inflates the layout,
 * and setupView builds the adapter and listeners. Submitting calls searchVideos, which replaces
 * the list; the scroll listener calls loadMoreVideos, which appends. Both share currentQuery,
 * ytCurrentPageToken, loading and previousTotal, which decide when another page may be requested.
 */
package com.pridelio.maddj.ui.video;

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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.pridelio.maddj.R;
import com.pridelio.maddj.YoutubeApiHelper;
import com.pridelio.maddj.adapter.VideoSearchAdapter;
import com.pridelio.maddj.util.LogUtils;

import java.util.ArrayList;

public class YoutubeSearchDialog extends DialogFragment {

    public static final String FRAGMENT_TAG = LogUtils.makeLogTag(YoutubeSearchDialog.class);

    private VideoSearchAdapter adapter;
    private SearchView searchView;
    private YoutubeApiHelper ytApiHelper;

    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;

    /**
     * True while a request is out, which blocks further page requests; a completed search callback
     * clears it, and so does the scroll listener once the item count grows.
     */
    private boolean loading = false;
    private int previousTotal = 0;
    private int visibleThreshold = 2;

    /**
     * Next-page token from the latest response; while it is empty, including before the first
     * search, scrolling requests nothing.
     */
    private String ytCurrentPageToken = "";
    private String currentQuery = "";

    /**
     * Kept for showLoading, which does nothing while this is still null before onCreateDialog.
     */
    private View dialogCustomView;

    public static YoutubeSearchDialog getInstance() {
        return new YoutubeSearchDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //Initialize YouTube API Helper
        ytApiHelper = new YoutubeApiHelper(getContext());

        //Setup View
        dialogCustomView = View.inflate(getContext(), R.layout.dialog_search_video, null);
        setupView(dialogCustomView);

        Dialog mDialog = new Dialog(getContext(), R.style.SearchDialog);
        // A window feature has to be requested before setContentView, so these two calls must stay
        // in this order.
        mDialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        mDialog.setContentView(dialogCustomView);
        return mDialog;
    }

    private void setupView(View view) {
        view.findViewById(R.id.backBtn).setOnClickListener(v -> dismiss());

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);
        rv.setHasFixedSize(false);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                // A page request made at 20 items sets previousTotal to 20; once 40 items are
                // counted, 40 > 20 ends the wait even before the callback runs.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // Pages only when the last answer named a next page and at most visibleThreshold
                // items remain below the visible window: with 20 items, 8 visible and the first
                // visible at 10, 20 - 8 = 12 <= 10 + 2, so another page is requested.
                if (!loading && !TextUtils.isEmpty(ytCurrentPageToken)
                        && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // Recording the count before the request lets the growth check above see when
                    // the new page has arrived.
                    previousTotal = totalItemCount;
                    loadMoreVideos();
                }
            }
        });

        adapter = new VideoSearchAdapter();

        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                searchVideos(searchView.getQuery().toString());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false keeps the default handling, so searches run only on submit and
                // not on each keystroke.
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                view.postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view.findFocus(), 0);
                }, 200);
            }
        });

        rv.setAdapter(adapter);
    }

    /**
     * Starts a fresh search with an empty page token. A result replaces the adapter's data and
     * stores the next token. A null result is only logged and leaves the list as it was. Either
     * way the spinner hides and loading clears.
     */
    public void searchVideos(String query) {
        currentQuery = query;
        loading = true;
        showLoading(true);
        ytApiHelper.searchVideos(currentQuery, "", result -> {
            if (result != null) {
                adapter.updateData(new ArrayList<>(result.getItems()));
                ytCurrentPageToken = result.getNextPageToken();
            } else {
                LogUtils.LOGI(TAG, "Search error!");
            }
            loading = false;
            showLoading(false);
        });
    }

    /**
     * Requests the page named by ytCurrentPageToken for the query current at call time and appends
     * it, without the spinner; a null result clears loading but keeps the token, so the next
     * qualifying scroll asks for the same page again.
     */
    public void loadMoreVideos() {
        loading = true;
        final String query = currentQuery;
        ytApiHelper.searchVideos(query, ytCurrentPageToken, result -> {
            // A page of an earlier query is dropped; the new query's search sets the list.
            if (!query.equals(currentQuery)) {
                // A dropped page leaves loading as the newer search set it; that search's callback
                // clears it.
                return;
            }
            if (result != null) {
                adapter.addData(new ArrayList<>(result.getItems()));
                ytCurrentPageToken = result.getNextPageToken();
            }
            loading = false;
        });
    }

    /**
     * Looks the progress bar up in the inflated layout on each call rather than holding a
     * reference.
     */
    private void showLoading(boolean show) {
        if (dialogCustomView != null) {
            if (show)
                ((ContentLoadingProgressBar) dialogCustomView.findViewById(R.id.progress)).show();
            else
                ((ContentLoadingProgressBar) dialogCustomView.findViewById(R.id.progress)).hide();
        }
    }

    private static final String TAG = LogUtils.makeLogTag(YoutubeSearchDialog.class);
}
