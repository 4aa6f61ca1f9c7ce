/*
 * Lists the video queue in a RecyclerView backed by VideoAdapter, with an ItemTouchHelper
 * attached. The list reloads in onResume, and in onPause the adapter's items are written back to
 * Realm. The host drives the fragment through clearPlaylist, toggleVideo, makeSelectedVideoVisible
 * and notifyDataChange; the selection is keyed by a video's index field, with -1 meaning none.
 */
package com.pridelio.maddj.ui.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridelio.maddj.LoggingSupportFragment;
import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.VideoAdapter;
import com.pridelio.maddj.adapter.helper.ItemTouchHelperCallback;
import com.pridelio.maddj.adapter.helper.MediaQueueHelper;
import com.pridelio.maddj.models.db.RealmableVideo;
import com.pridelio.maddj.util.RealmUtils;

import io.realm.Realm;

public class VideoPlaylistFragment extends LoggingSupportFragment {

    private VideoAdapter adapter;
    /**
     * Kept so makeSelectedVideoVisible can scroll it; null until onViewCreated.
     */
    private RecyclerView rv;

    public VideoPlaylistFragment() {
        super();
        setSubClassName(VideoPlaylistFragment.class);
    }

    public static VideoPlaylistFragment getInstance() {
        return new VideoPlaylistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new VideoAdapter(getContext());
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
        return inflater.inflate(R.layout.fragment_playlist_youtube, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rv = (RecyclerView) view.findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv);

        // Sets the initial empty state, since the observer only reacts to later full data changes.
        showEmptyView(getView(), adapter.getItemCount());
    }

    private void showEmptyView(View container, int dataSize) {
        if (dataSize == 0) {
            container.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.empty).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.updateData(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment holds no Realm, so a short-lived instance writes all adapter items in one
        // transaction; copyToRealmOrUpdate overwrites rows with a matching primary key instead of
        // adding duplicates.
        Realm realm = RealmUtils.getRealmInstance(getContext());
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(adapter.getRealmableData());
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Rows are removed before the adapter reloads so the reload sees the empty queue, and the
     * selection is cleared with -1.
     */
    public void clearPlaylist() {
        MediaQueueHelper.removeAll(getContext(), RealmableVideo.class);
        adapter.toggle(-1);
        notifyDataChange();
    }

    /**
     * Scrolls only when the position is not completely visible. Example: visible 4 to 9 and
     * position 12 scrolls, while 6 does nothing. With no item completely visible, both bounds are
     * -1, so any position of 0 or more scrolls.
     */
    public void makeSelectedVideoVisible(int currentPosition) {
        int lastVisiblePos = ((LinearLayoutManager) rv.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        int firstVisiblePos = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

        if (currentPosition < firstVisiblePos || currentPosition > lastVisiblePos) {
            rv.getLayoutManager().scrollToPosition(currentPosition);
        }
    }

    /**
     * A null video clears the selection; this does nothing before onCreate has created the
     * adapter.
     */
    public void toggleVideo(RealmableVideo video) {
        if (adapter != null) {
            if (video == null) {
                adapter.toggle(-1);
            } else {
                adapter.toggle(video.getIndex());
            }
        }
    }

    /**
     * The null check lets the host call this before onCreate without a crash.
     */
    public void notifyDataChange() {
        if (adapter != null)
            adapter.updateData(getContext());
    }
}
