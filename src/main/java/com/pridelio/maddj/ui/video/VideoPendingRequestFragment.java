/*
 * Shows pending requests in a RecyclerView and mirrors their count into the host activity's tab
 * bar. The adapter is created in onCreate, bound to the list with an ItemTouchHelper in
 * onViewCreated, and reloaded in onResume, after which the tab label is refreshed. A data observer
 * switches the empty view on full data changes. addPendingRequest appends through the adapter but
 * leaves the tab label alone, so callers refresh it with updatePending. Two static builders
 * produce test RequestMessage objects.
 */
package com.pridelio.maddj.ui.video;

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
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.models.db.RealmablePendingRequest;
import com.pridelio.maddj.models.neaby.RequestMessage;
import com.pridelio.maddj.util.RequestMessageUtils;

public class VideoPendingRequestFragment extends LoggingSupportFragment {

    /**
     * Created in onCreate so it outlives view recreation; each new view rebinds to it in
     * onViewCreated.
     */
    private PendingRequestAdapter adapter;

    public VideoPendingRequestFragment() {
        super();
        setSubClassName(VideoPendingRequestFragment.class);
    }

    public static VideoPendingRequestFragment getInstance() {
        return new VideoPendingRequestFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PendingRequestAdapter(getContext());
        // onChanged only fires for whole-set changes, not per-item insert or remove notifications,
        // so those do not update the empty view.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                showEmptyView(getView(), adapter.getItemCount());
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pending_request, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        // Declares that content changes never resize the RecyclerView itself, so it can skip a
        // full relayout on updates.
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded before the count is read so the tab label matches the fresh data.
        adapter.updateData(getContext());
        TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tabContainer);
        // The requests tab is position 1, the second tab of the activity's tabContainer TabLayout.
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        updatePending(tab);
    }

    /**
     * The empty view is visible only at zero items and hidden otherwise.
     */
    private void showEmptyView(View container, int dataSize) {
        if (dataSize == 0) {
            container.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.empty).setVisibility(View.GONE);
        }
    }

    public void addPendingRequest(RealmablePendingRequest request) {
        adapter.appendData(getContext(), request);
    }

    /**
     * Example: 0 gives "REQUESTS", 1 gives "1 PENDING", and 3 gives "3 PENDINGS".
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
     * Builds a test request. It differs from buildMockMusicRM only in provider: PROVIDER_YOUTUBE
     * here, PROVIDER_SPOTIFY there.
     */
    public static RequestMessage buildMockVideoRM(String id) {
        RequestMessage rm = new RequestMessage();
        rm.setName("Test User");
        rm.setEmail("test.user@example.com");

        rm.setImage("https://i.ytimg.com/vi/A0f3vH3BNvc/maxresdefault.jpg");
        rm.setJukeboxId("jukebox@example.com");
        rm.setPin("12345");
        rm.setId(id);
        rm.setContent("");
        rm.setProvider(Jukebox.PROVIDER_YOUTUBE);
        rm.setAction(RequestMessageUtils.ACTION_PLAY_MEDIA);
        rm.setTimestamp(System.currentTimeMillis());

        return rm;
    }

    /**
     * Fields are fixed apart from the given id and the timestamp, which is taken at call time;
     * content is left empty.
     */
    public static RequestMessage buildMockMusicRM(String id) {
        RequestMessage rm = new RequestMessage();
        rm.setName("Test User");
        rm.setEmail("test.user@example.com");
        rm.setImage("https://i.ytimg.com/vi/A0f3vH3BNvc/maxresdefault.jpg");
        rm.setJukeboxId("jukebox@example.com");
        rm.setPin("12345");
        rm.setId(id);
        rm.setContent("");
        rm.setProvider(Jukebox.PROVIDER_SPOTIFY);
        rm.setAction(RequestMessageUtils.ACTION_PLAY_MEDIA);
        rm.setTimestamp(System.currentTimeMillis());

        return rm;
    }
}
