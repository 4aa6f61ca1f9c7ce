/*
 * Shows a list of pending requests held by PendingRequestAdapter and handles touches on it through
 * ItemTouchHelperCallback. An empty placeholder appears when the list has no rows, and the count
 * is mirrored into the second tab of the host activity's TabLayout. The view is inflated first,
 * then the adapter and touch helper are rebuilt on each onStart, and onResume reloads the data and
 * relabels the tab. The public methods all work on the adapter, so every one of them except
 * notifyDataChange needs onStart to have run.
 */
package com.pridelio.maddj.ui.music;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridelio.maddj.LoggingSupportFragment;
import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.PendingRequestAdapter;
import com.pridelio.maddj.adapter.helper.ItemTouchHelperCallback;
import com.pridelio.maddj.models.db.RealmablePendingRequest;
import com.pridelio.maddj.util.LogUtils;

public class MusicPendingRequestFragment extends LoggingSupportFragment {
    public static final String TAG = LogUtils.makeLogTag(MusicPendingRequestFragment.class);
    /**
     * Rebuilt on every onStart and null before the first one, which is why notifyDataChange checks
     * it.
     */
    private PendingRequestAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;
    private RecyclerView rv;

    public MusicPendingRequestFragment() {
        setSubClassName(MusicPendingRequestFragment.class);
    }

    public static MusicPendingRequestFragment getInstance() {
        return new MusicPendingRequestFragment();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pending_request, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        rv = (RecyclerView) view.findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter = new PendingRequestAdapter(getContext());
        // Only onChanged is overridden, so the placeholder follows full data-set notifications;
        // range inserts or removals on their own leave it as it was.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showEmptyView(getView(), adapter.getItemCount());
            }
        });
        rv.setAdapter(adapter);
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter);
        // The helper of an earlier start lets go of the list before a new one takes it.
        if (mItemTouchHelper != null) {
            mItemTouchHelper.attachToRecyclerView(null);
        }
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv);
        // Sets the placeholder from the new adapter's initial count, since no change notification
        // has fired yet.
        showEmptyView(getView(), adapter.getItemCount());
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.updateData(getContext());
        // Relabels tab index 1. The activity must have a TabLayout with id tabContainer and at
        // least two tabs, or the label update gets no tab to work on.
        TabLayout tabContainer = (TabLayout) getActivity().findViewById(R.id.tabContainer);
        TabLayout.Tab tab = tabContainer.getTabAt(1);
        updatePending(tab);
    }

    private void showEmptyView(View container, int dataSize) {
        // Zero rows shows the empty view; any other count hides it with GONE, so it takes no
        // layout space.
        int visibility = (dataSize == 0) ? View.VISIBLE : View.GONE;
        container.findViewById(R.id.empty).setVisibility(visibility);
    }

    /**
     * Appends it to the end of the list
     * @param pendingRequest Pending entry to be added to list
     */
    public void addPendingRequest(RealmablePendingRequest pendingRequest) {
        // Needs onStart to have created the adapter.
        adapter.appendData(getContext(), pendingRequest);
    }

    /**
     * The label follows the adapter's current count: 0 gives REQUESTS, 1 gives 1 PENDING and 3
     * gives 3 PENDINGS.
     */
    public void updatePending(TabLayout.Tab tab) {
        int count = adapter.getItemCount();
        if (count == 0) {
            tab.setText("REQUESTS");
        } else if (count == 1) {
            tab.setText(count + " PENDING");
        } else {
            tab.setText(count + " PENDINGS");
        }
    }

    /**
     * Does nothing while no adapter exists, that is, before the first onStart.
     */
    public void notifyDataChange() {
        if (adapter != null) {
            adapter.updateData(getContext());

        }
    }
}
