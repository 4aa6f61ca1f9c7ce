/*
 * Backs a reorderable, swipe-dismissable play queue of RealmableMusic tracks kept in step with
 * Realm. The adapter holds detached copies of the stored tracks in list order. After each insert,
 * append or reload, it rewrites every track's index field to match its list position. Dismissing a
 * track removes it from the list right away but deletes it from Realm only if the Snackbar closes
 * without Undo. Row taps and popup-menu choices go to the Context when it implements
 * TrackEventListener or TrackMenuEventListener.
 */
package com.pridelio.maddj.adapter;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.helper.Dismissable;
import com.pridelio.maddj.adapter.helper.Reorderable;
import com.pridelio.maddj.adapter.helper.Undoable;
import com.pridelio.maddj.models.db.RealmableMusic;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.RealmUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder>
        implements Dismissable, Reorderable, Undoable {

    private static final String TAG = LogUtils.makeLogTag(VideoAdapter.class);

    /**
     * Position of the highlighted row, or NO_POSITION when none is highlighted. Toggle, move and
     * dismiss keep it in step with the list.
     */
    private int selectedPos = RecyclerView.NO_POSITION;

    /**
     * Set only in onCreateViewHolder. The constructor's argument is not stored, so moves and
     * dismissals that use Realm need a view holder to have been created first.
     */
    private Context context;

    private List<RealmableMusic> tracks = new ArrayList<>();

    /**
     * Loads the queue straight away, so the list is filled before the first layout.
     */
    public MusicAdapter(Context context) {
        updateData(context);
    }

    @Override
    public MusicAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_playlist_music_item, parent, false);
        this.context = parent.getContext();

        return new MusicAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MusicAdapter.ViewHolder holder, int position) {
        final RealmableMusic data = tracks.get(position);

        Glide.with(holder.itemView.getContext())
                .load(data.getImage())
                .placeholder(R.drawable.record_image)
                .centerCrop()
                .into(holder.image);

        holder.title.setText(data.getName());
        holder.artist.setText(data.getArtist());
        // The duration is stored in milliseconds and the formatter takes seconds, so 215000
        // becomes 215 and is shown as minutes and seconds.
        holder.duration.setText(
                DateUtils.formatElapsedTime(data.getDuration() / 1000));

        holder.menu.setOnClickListener(view -> {
            LogUtils.LOGI(TAG, "Track menu");
            // The popup is built only when the Context implements TrackMenuEventListener;
            // otherwise the tap just logs.
            if (context instanceof TrackMenuEventListener) {
                final PopupMenu menu = new PopupMenu(context, view, Gravity.CENTER);
                menu.inflate(R.menu.menu_view_music_playlist);
                menu.setOnMenuItemClickListener(item -> {
                    boolean result = false;

                    switch (item.getItemId()) {
                        case R.id.track_play_next:
                            ((TrackMenuEventListener) context).trackPlayNext(data);
                            result = true;
                            break;
                        case R.id.track_get_mix:
                            ((TrackMenuEventListener) context).trackGetMix(data);
                            result = true;
                            break;
                    }
                    // Menu ids other than the two handled cases report false, so the event is left
                    // unconsumed.
                    return result;
                });
                menu.show();
            }
        });

        holder.content.setOnClickListener(view -> {
            if (context instanceof TrackEventListener) {
                ((TrackEventListener) context).trackClick(data);
            }
        });

        // Bound rows are recycled, so selection must be set or cleared explicitly on every bind.
        if (selectedPos == holder.getAdapterPosition()) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder vh, final int pos) {
        // Dismissing the highlighted row clears the highlight rather than letting it move to the
        // next row.
        if (selectedPos == pos) {
            selectedPos = RecyclerView.NO_POSITION;
        }

        final RealmableMusic item = tracks.get(pos);
        if (context instanceof TrackEventListener) {
            ((TrackEventListener) context).trackRemoved(item);
        }
        // The row leaves the list at once, but the Realm row stays until the Snackbar is
        // dismissed.
        tracks.remove(pos);
        notifyItemRemoved(pos);

        Snackbar.make(vh.itemView, "Item is removed", Snackbar.LENGTH_SHORT)
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);

                        // Only delete from the database when the removal was not undone
                        if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                            final Realm realm = RealmUtils.getRealmInstance(context);
                            realm.beginTransaction();
                            realm.where(RealmableMusic.class)
                                    .equalTo("_id", item.get_id())
                                    .findAll()
                                    .deleteAllFromRealm();
                            realm.commitTransaction();

                            updateIndexes(context);
                        }
                    }
                })
                .setAction("Undo", view -> onItemUndo(item, pos)).show();
    }

    @Override
    public void onItemMove(int from, int to) {
        LogUtils.LOGI(TAG, "Item move from " + from + " to " + to);
        // The two items are swapped rather than shifted, so the selection follows them: with row 2
        // selected, a move from 2 to 3 selects row 3, and one from 3 to 2 selects row 3.
        Collections.swap(tracks, from, to);
        if (selectedPos == from) {
            selectedPos = to;
        } else if (selectedPos == to) {
            selectedPos = from;
        }
        notifyItemMoved(from, to);

        final Realm realm = RealmUtils.getRealmInstance(context);
        realm.beginTransaction();
        // Only the two swapped tracks get new indexes and are written back, in one transaction.
        tracks.get(to).setIndex(to);
        tracks.get(from).setIndex(from);
        realm.copyToRealmOrUpdate(tracks.get(to));
        realm.copyToRealmOrUpdate(tracks.get(from));
        realm.commitTransaction();
    }

    @Override
    public void onItemUndo(Object item, int position) {
        insertData(context, (RealmableMusic) item, position);
    }

    /**
     * Renumbers the in-memory copies without a Realm transaction and returns the adapter's own
     * list, not a copy.
     */
    public List<RealmableMusic> getRealmableData() {
        for (int i = 0; i < tracks.size(); i++) {
            tracks.get(i).setIndex(i);
        }

        return tracks;
    }

    public void toggle(int pos) {
        // Re-selecting the current row does nothing. Otherwise both the old and new rows are
        // redrawn; the old one may be NO_POSITION.
        if (pos != selectedPos) {
            int previous = selectedPos;
            selectedPos = pos;
            notifyItemChanged(previous);
            notifyItemChanged(pos);
        }
    }

    public void insertData(Context context, RealmableMusic track, int pos) {
        // On an empty list the track is appended whatever pos is, which avoids an out-of-range
        // insert.
        if (tracks.isEmpty()) {
            tracks.add(track);
        } else {
            tracks.add(pos, track);
        }
        updateIndexes(context);
        notifyDataSetChanged();
    }

    public void appendData(Context context, RealmableMusic track) {
        tracks.add(track);
        updateIndexes(context);
        notifyDataSetChanged();
    }

    /**
     * Makes the stored index equal the list position and upserts the whole list. Stored indexes 0,
     * 2, 5 become 0, 1, 2.
     */
    public void updateIndexes(Context context) {
        final Realm realm = RealmUtils.getRealmInstance(context);
        realm.beginTransaction();
        for (int i = 0; i < tracks.size(); i++) {
            tracks.get(i).setIndex(i);
        }
        realm.copyToRealmOrUpdate(tracks);
        realm.commitTransaction();
    }

    public void updateData(Context context) {
        final Realm realm = RealmUtils.getRealmInstance(context);
        // Reading sorted by index restores the order that updateIndexes last saved.
        final RealmResults<RealmableMusic> queue = realm
                .where(RealmableMusic.class)
                .findAllSorted("index", Sort.ASCENDING);

        tracks.clear();
        if (queue.size() > 0) {
            // copyFromRealm gives unmanaged objects, so the list can be reordered and edited
            // outside transactions until updateIndexes writes it back. An empty result leaves the
            // cleared list in place.
            tracks = realm.copyFromRealm(queue);
        }
        updateIndexes(context);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView duration;
        public TextView artist;
        public ImageButton menu;
        public View content;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.trackImage);
            title = (TextView) itemView.findViewById(R.id.trackTitle);
            duration = (TextView) itemView.findViewById(R.id.trackLength);
            artist = (TextView) itemView.findViewById(R.id.trackArtist);
            menu = (ImageButton) itemView.findViewById(R.id.trackMenu);
            content = itemView.findViewById(R.id.content);
        }
    }

    /**
     * Put on the hosting Context to receive row taps and removals; the adapter checks for it with
     * instanceof before each call.
     */
    public interface TrackEventListener {
        void trackClick(RealmableMusic track);
        void trackRemoved(RealmableMusic track);
    }

    /**
     * Optional on the Context; without it the per-track popup menu never opens.
     */
    public interface TrackMenuEventListener {
        void trackPlayNext(RealmableMusic track);
        void trackGetMix(RealmableMusic track);
    }
}
