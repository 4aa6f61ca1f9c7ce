/*
 * Shows the play queue of RealmableMusic tracks through MusicAdapter, with an empty placeholder
 * and an ItemTouchHelper built on ItemTouchHelperCallback. The adapter is created once in
 * onViewCreated and reloaded on every onResume. Its rows are written to Realm on every onPause, so
 * the list's current contents are stored whenever the fragment leaves the foreground. The public
 * methods let the host insert, append, clear and highlight tracks, and scroll a track into view.
 * All of them except toggleTrack and notifyDataChange need the view to have been created.
 */
package com.pridelio.maddj.ui.music;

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
import com.pridelio.maddj.adapter.MusicAdapter;
import com.pridelio.maddj.adapter.helper.ItemTouchHelperCallback;
import com.pridelio.maddj.adapter.helper.MediaQueueHelper;
import com.pridelio.maddj.models.db.RealmableMusic;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.RealmUtils;

import io.realm.Realm;

public class MusicPlaylistFragment extends LoggingSupportFragment {
    private static final String TAG = LogUtils.makeLogTag(MusicPlaylistFragment.class);
    private RecyclerView rv;
    private MusicAdapter adapter;

    public MusicPlaylistFragment() {
        setSubClassName(MusicPlaylistFragment.class);
    }

    public static MusicPlaylistFragment getInstance() {
        return new MusicPlaylistFragment();
    }


    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlist_spotify, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new MusicAdapter(getContext());
        // Only full data-set change notifications update the placeholder; range notifications
        // alone do not reach this observer.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                showEmptyView(getView(), adapter.getItemCount());
            }
        });
        rv = (RecyclerView) view.findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv);
        // Sets the placeholder from the initial count, as no change notification has fired yet.
        showEmptyView(getView(), adapter.getItemCount());
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.updateData(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the adapter's rows in one transaction. copyToRealmOrUpdate inserts objects whose
        // primary key is new and overwrites those already stored.
        Realm r = RealmUtils.getRealmInstance(getContext());
        r.beginTransaction();
        r.copyToRealmOrUpdate(adapter.getRealmableData());
        r.commitTransaction();
    }

    private void showEmptyView(View container, int dataSize) {
        // Zero rows shows the empty view; any other count hides it with GONE.
        if (dataSize == 0) {
            container.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.empty).setVisibility(View.GONE);
        }
    }

    public void clearPlaylist() {
        // Deletes every stored RealmableMusic, clears the highlight with -1, and then reloads the
        // adapter so it shows the now empty queue.
        MediaQueueHelper.removeAll(getContext(), RealmableMusic.class);
        adapter.toggle(-1);
        notifyDataChange();
    }

    /**
     * Scrolls only when the row is not fully on screen. With rows 3 to 8 fully visible, position
     * 10 scrolls and position 5 does not. When no row is fully visible, both finders return -1, so
     * any position of 0 or more scrolls.
     */
    public void makeSelectedTrackVisible(int currentPosition) {
        int lastPosition = ((LinearLayoutManager)rv.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        int firstPosition = ((LinearLayoutManager)rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        if (currentPosition < firstPosition || currentPosition > lastPosition) {
            rv.getLayoutManager().scrollToPosition(currentPosition);
        }
    }

    public void insertNextTrack(// No track playing mean 0
                                @Nullable RealmableMusic currentTrack, RealmableMusic track) {
        // With no current track the new one goes to position 0. If the current track has index 4,
        // the new one goes to position 5, right after it.
        if (currentTrack == null) {
            adapter.insertData(getContext(), track, 0);
        } else {
            adapter.insertData(getContext(), track, currentTrack.getIndex() + 1);
        }
    }

    public void addTrack(RealmableMusic track) {
        adapter.appendData(getContext(), track);
    }

    public void toggleTrack(RealmableMusic track) {
        // Before onViewCreated this only logs. A null track clears the highlight with -1;
        // otherwise the track's stored index is passed as the row to highlight.
        if (adapter == null) {
            LogUtils.LOGI(TAG, "Adapter null");
        } else if (track == null) {
            adapter.toggle(-1);
        } else {
            adapter.toggle(track.getIndex());
        }
    }

    public void notifyDataChange() {
        // Does nothing until onViewCreated has created the adapter.
        if (adapter != null) {
            adapter.updateData(getContext());
        }
    }
}
