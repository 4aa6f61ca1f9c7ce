/*
 * Shows Spotify track search results in a list, one row per Track with album art, title, first
 * artist and length. Callers fill it through updateData or addData, and RecyclerView then creates
 * and binds rows from that list. Row taps and the per-row popup menu are passed to the host
 * activity, which must implement TrackEventListener or TrackMenuEventListener. The context
 * captured when rows are created is checked for those interfaces at click time, and taps are
 * dropped when it does not implement them.
 */
package com.pridelio.maddj.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridelio.maddj.R;
import com.pridelio.maddj.models.spotify.Track;
import com.pridelio.maddj.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicSearchAdapter extends RecyclerView.Adapter<MusicSearchAdapter.ViewHolder> {
    private static final String TAG = LogUtils.makeLogTag(MusicSearchAdapter.class);

    /**
     * Holds the list last passed to updateData by reference, so addData appends into that same
     * list object.
     */
    private List<Track> results = new ArrayList<>();
    /**
     * Set from the parent in onCreateViewHolder; it is both the listener target for clicks and the
     * popup menu's context.
     */
    private Context mContext;

    /**
     * Implemented by the host activity to react to a tap on a whole row.
     */
    public interface TrackEventListener {
        void trackClick(Track track);
    }

    /**
     * Implemented by the host activity for the three popup menu actions; without it the menu
     * button does nothing.
     */
    public interface TrackMenuEventListener {
        void trackPlayNext(Track track);
        void trackQueue(Track track);
        void trackGetMix(Track track);
    }

    public MusicSearchAdapter() {        
    }

    /**
     * Replaces the list and redraws every row; a null argument is ignored and the current results
     * stay on screen.
     */
    public void updateData(List<Track> newData) {
        if (newData != null) {
            results = newData;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends further results to the end; null is ignored.
     */
    public void addData(List<Track> newData) {
        if (newData != null) {
            results.addAll(newData);
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView duration;
        public TextView artist;
        public ImageButton menu;
        public View container;

        public ViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.trackImage);
            title = (TextView) itemView.findViewById(R.id.trackTitle);
            duration = (TextView) itemView.findViewById(R.id.trackLength);
            artist = (TextView) itemView.findViewById(R.id.trackArtist);
            menu = (ImageButton) itemView.findViewById(R.id.trackMenu);

            container = itemView.findViewById(R.id.content);
        }
    }

    @Override
    public MusicSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_search_result_music_item_dark, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MusicSearchAdapter.ViewHolder holder, int position) {
        final Track data = results.get(position);

        // Only the album's first image is loaded, with a placeholder shown while it arrives.
        if (data.getAlbum().getImages().size() > 0) {
            Glide.with(holder.itemView.getContext())
                    .load(data.getAlbum().getImages().get(0).getUrl())
                    .placeholder(R.drawable.record_image)
                    .centerCrop()
                    .into(holder.image);
        }

        if (data.getArtists().size() > 0) {
            holder.artist.setText(data.getArtists().get(0).getName());
        }

        holder.title.setText(data.getName());
        // Milliseconds are cut to whole seconds before formatting, e.g. 215400 ms becomes 215 s
        // and is shown as 3:35.
        holder.duration.setText(
                DateUtils.formatElapsedTime(data.getDurationMs().intValue() / 1000));

        // The lambda captures this row's Track, so a tap reports the item bound here without
        // looking the position up again.
        holder.container.setOnClickListener(v -> {
            LogUtils.LOGI(TAG, "Track Click");
            if (mContext instanceof TrackEventListener) {
                ((TrackEventListener) mContext).trackClick(data);
            }
        });

        // Initialize menu button
        holder.menu.setOnClickListener(v -> {
            LogUtils.LOGI(TAG, "Track share");
            // The menu is only built when the host can handle its actions, and each tap inflates a
            // fresh PopupMenu anchored to the button.
            if (mContext instanceof TrackMenuEventListener) {
                PopupMenu menu = new PopupMenu(mContext, v, Gravity.CENTER);
                menu.inflate(R.menu.menu_view_video_search);
                menu.setOnMenuItemClickListener((MenuItem item) -> {
                    switch (item.getItemId()) {
                        case R.id.action_play_next:
                            ((TrackMenuEventListener) mContext).trackPlayNext(data);
                            break;
                        case R.id.action_add_to_queue:
                            ((TrackMenuEventListener) mContext).trackQueue(data);
                            break;
                        case R.id.action_get_mix:
                            ((TrackMenuEventListener) mContext).trackGetMix(data);
                            break;
                        default:
                            // Unknown item ids report the click as unhandled; the three known ids
                            // report it as handled.
                            return false;
                    }
                    return true;
                });
                menu.show();
            }
        });
    }


    @Override
    public int getItemCount() {
        return results.size();
    }
}
