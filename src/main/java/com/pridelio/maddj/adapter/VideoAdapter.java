/*
 * Shows a playlist of RealmableVideo rows and keeps their stored order in Realm in step with what
 * is on screen. The list holds detached copies loaded by updateData in ascending "index" order.
 * Each insert, removal, move or shift edits the list, rewrites every moved item's index, writes it
 * back with copyToRealmOrUpdate, and tells the RecyclerView what changed. selectedPos marks the
 * current row: toggle, getNext and getPrevious move it, and onBindViewHolder draws it. Clicks and
 * menu picks are passed to the hosting Context when it implements VideoEventListener or
 * VideoMenuEventListener.
 */
package com.pridelio.maddj.adapter;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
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
import com.pridelio.maddj.models.db.RealmableVideo;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.RealmUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder>
        implements Dismissable, Reorderable, Undoable {

    private static final String TAG = LogUtils.makeLogTag(VideoAdapter.class);
    /**
     * Position in this list is the play order; updateIndexes copies each position into the item's
     * index field before saving.
     */
    private List<RealmableVideo> videos = new ArrayList<>();
    /**
     * Holds RecyclerView.NO_POSITION (-1) when nothing is selected.
     */
    private int selectedPos = RecyclerView.NO_POSITION;
    /**
     * Only onCreateViewHolder assigns this, while the dismiss, move and undo callbacks read it, so
     * those callbacks rely on at least one row having been created.
     */
    private Context context;

    public VideoAdapter(Context context) {
        // The context is used here only to open Realm and is not stored in the field.
        updateData(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_playlist_item, parent, false);

        context = parent.getContext();

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listeners below capture this item, not the position, so a click acts on the video
        // that was bound even if rows shift later.
        final RealmableVideo data = videos.get(position);
        Glide.with(holder.itemView.getContext())
                .load(data.getImage())
                .dontAnimate()
                .centerCrop()
                .into(holder.image);
        holder.title.setText(data.getName());
        holder.channel.setText(data.getChannel());

        holder.menu.setOnClickListener(view -> {
            LogUtils.LOGI(TAG, "Video menu");
            if (context instanceof VideoMenuEventListener) {
                PopupMenu menu = new PopupMenu(context, view, Gravity.CENTER);
                menu.inflate(R.menu.menu_view_video_playlist);
                menu.setOnMenuItemClickListener(item -> {
                    boolean ret = false;
                    switch (item.getItemId()) {
                        case R.id.video_get_mix:
                            ((VideoMenuEventListener) context).videoGetMix(data);
                            ret = true;
                            break;
                        case R.id.video_play_next:
                            ((VideoMenuEventListener) context).videoPlayNext(this, data);
                            ret = true;
                            break;
                        default:
                            break;
                    }
                    return ret;
                });

                menu.show();
            }
        });

        holder.content.setOnClickListener(view -> {
            if (context instanceof VideoEventListener) {
                ((VideoEventListener) context).videoClick(this, data, holder.getAdapterPosition());
            }
        });

        // Rows are recycled, so the selected state must be set both ways; otherwise a reused view
        // would keep an old highlight.
        if (selectedPos == holder.getAdapterPosition()) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder vh, int pos) {
        // Only an exact match is cleared, so when a row above the selection is removed,
        // selectedPos is not moved up to follow it.
        if (selectedPos == pos) {
            selectedPos = RecyclerView.NO_POSITION;
        }
        Realm realm = RealmUtils.getRealmInstance(context);

        RealmableVideo item;
        // A managed object would become unusable once deleted below, so it is copied out first to
        // stay usable for the listener and for undo.
        if (videos.get(pos).isManaged() && videos.get(pos).isValid()) {
            item = realm.copyFromRealm(videos.get(pos));
        } else {
            item = videos.get(pos);
        }

        videos.remove(pos);
        notifyItemRemoved(pos);

        realm.beginTransaction();
        // Every record with this _id is deleted, then the remaining rows are renumbered so the
        // indexes have no gap.
        realm.where(RealmableVideo.class).equalTo("_id", item.get_id()).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        updateIndexes(context);

        if (context instanceof VideoEventListener) {
            ((VideoEventListener) context).videoRemoved(item);
        }

        // Undo puts the saved copy back at its old position through insertData, which renumbers
        // and saves again.
        Snackbar.make(vh.itemView, "Item is removed", Snackbar.LENGTH_SHORT)
                .setAction("Undo", view -> onItemUndo(item, pos))
                .show();
    }

    @Override
    public void onItemMove(int from_position, int to_position) {
        LogUtils.LOGI(TAG, "Item move from " + from_position + " to " + to_position);
        // Two entries swap places rather than one sliding along. For example, dragging from 2 to 3
        // in [A,B,C,D] gives [A,B,D,C], and only those two items need new indexes.
        Collections.swap(videos, from_position, to_position);

        // The selection follows the moved item; if the item it trades places with was selected,
        // that selection moves to the other slot.
        if (selectedPos == from_position) {
            selectedPos = to_position;
        } else if (selectedPos == to_position) {
            selectedPos = from_position;
        }

        notifyItemMoved(from_position, to_position);

        Realm realm = RealmUtils.getRealmInstance(context);
        realm.beginTransaction();

        videos.get(to_position).setIndex(to_position);
        videos.get(from_position).setIndex(from_position);

        realm.copyToRealmOrUpdate(videos.get(to_position));
        realm.copyToRealmOrUpdate(videos.get(from_position));

        realm.commitTransaction();
    }

    @Override
    public void onItemUndo(Object removed, int position) {
        insertData(context, ((RealmableVideo) removed), position);
    }

    /**
     * Renumbers the items in memory only, with no Realm write, and returns the adapter's own list
     * rather than a copy.
     */
    public List<RealmableVideo> getRealmableData() {
        for (int x = 0; x < videos.size(); ++x) {
            videos.get(x).setIndex(x);
        }

        return videos;
    }

    /**
     * Removes the entry at pos, then inserts the given video at des in the shortened list. For
     * example, with [A,B,C,D], pos 3, des 1 and D, the result is [A,D,B,C]. selectedPos is not
     * changed.
     */
    public void swapAndShift(Context context, RealmableVideo video, int pos, int des) {
        videos.remove(pos);
        videos.add(des, video);
        notifyItemRemoved(pos);
        updateIndexes(context);
        notifyDataSetChanged();
    }

    /**
     * Like swapAndShift, but the video is appended after the remaining items instead of inserted.
     */
    public void swapToEnd(Context context, RealmableVideo video, int pos) {
        videos.remove(pos);
        videos.add(video);
        notifyItemRemoved(pos);
        updateIndexes(context);
        notifyDataSetChanged();
    }

    /**
     * Both the old and the new row are redrawn, so the old highlight is cleared and the new one
     * drawn; calling with the current position does nothing.
     */
    public void toggle(int position) {
        if (position != selectedPos) {
            int previousSelectedPos = selectedPos;
            selectedPos = position;

            notifyItemChanged(previousSelectedPos);
            notifyItemChanged(position);
        }
    }

    /**
     * @param index Position of the video.
     */
    public void insertData(Context context, RealmableVideo video, int index) {
        // On an empty list, any requested index is replaced by 0. Otherwise, an index above the
        // list size makes List.add throw.
        if (videos.isEmpty()) {
            index = 0;
            videos.add(0, video);
        } else {
            videos.add(index, video);
        }

        updateIndexes(context);
        notifyItemInserted(index);
    }

    public void appendData(Context context, RealmableVideo video) {
        videos.add(video);
        updateIndexes(context);
        notifyDataSetChanged();
    }

    /**
     * Selects and returns the next video, wrapping to the first. With three items and selectedPos
     * 2, it returns item 0. With nothing selected, it also starts at 0. It returns null on an
     * empty list.
     */
    public RealmableVideo getNext() {
        RealmableVideo ret;

        if (videos.size() == 0) {
            ret = null;
        } else if (selectedPos == RecyclerView.NO_POSITION) {
            ret = videos.get(0);
            toggle(0);
        } else if (selectedPos >= videos.size() - 1) {
            ret = videos.get(0);
            toggle(0);
        } else {
            ret = videos.get(selectedPos+1);
            toggle(selectedPos+1);
        }

        return ret;
    }

    /**
     * Selects and returns the previous video. For example, with four items and selectedPos 0, it
     * returns and selects item 3.
     */
    public RealmableVideo getPrevious() {
        RealmableVideo ret;

        if (videos.size() == 0) {
            ret = null;
        } else {
            int lastIndex = videos.size() - 1;

            // Nothing selected or first item selected: wrap around to the last one
            if (selectedPos <= 0) {
                ret = videos.get(lastIndex);
                toggle(lastIndex);
            } else {
                ret = videos.get(selectedPos-1);
                toggle(selectedPos-1);
            }
        }

        return ret;
    }

    /**
     * All indexes are rewritten in a single transaction, so Realm matches the list order even
     * after several positions change at once.
     */
    public void updateIndexes(Context context) {
        Realm realm = RealmUtils.getRealmInstance(context);
        realm.beginTransaction();

        for (int x = 0; x < videos.size(); ++x) {
            videos.get(x).setIndex(x);
        }

        realm.copyToRealmOrUpdate(videos);
        realm.commitTransaction();
    }

    public void updateData(Context context) {
        Realm realm = RealmUtils.getRealmInstance(context);
        // Rows are read in their saved order and detached by copyFromRealm, so later edits to the
        // list change Realm only when updateIndexes or onItemMove writes them.
        RealmResults<RealmableVideo> videoRealmList = realm.where(RealmableVideo.class)
                .findAllSorted("index", Sort.ASCENDING);

        videos.clear();
        if (videoRealmList.size() > 0) {
            videos = realm.copyFromRealm(videoRealmList);
        }

        // Renumbering closes gaps in the stored order; for example, saved indexes 0, 2 and 5
        // become 0, 1 and 2.
        updateIndexes(context);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public TextView channel;
        public TextView duration;
        public ImageButton menu;
        public View content;

        public ViewHolder(View itemView) {
            super(itemView);
            image = ((ImageView) itemView.findViewById(R.id.videoImage));
            title = ((TextView) itemView.findViewById(R.id.videoTitle));
            channel = ((TextView) itemView.findViewById(R.id.videoChannel));
            duration = ((TextView) itemView.findViewById(R.id.videoLength));
            menu = ((ImageButton) itemView.findViewById(R.id.videoMenu));
            content = itemView.findViewById(R.id.content);
        }
    }

    /**
     * Implemented by the Context to react to a row click or a removal; the adapter passes itself
     * so the listener can call toggle or other methods back.
     */
    public interface VideoEventListener {
        void videoClick(VideoAdapter adapter, RealmableVideo video, int position);

        void videoRemoved(RealmableVideo removed);
    }

    public interface VideoMenuEventListener {
        void videoPlayNext(VideoAdapter adapter, RealmableVideo video);

        void videoGetMix(RealmableVideo video);
    }
}
