/*
 * Shows Spotify track search results as rows with album art, title, first artist and length, fed
 * by updateData and addData. A tap on a row is passed to the host activity when it implements
 * TrackEventListener. The context used for that check and for Glide comes from the parent in
 * onCreateViewHolder.
 */
package com.pridelio.maddj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridelio.maddj.R;
import com.pridelio.maddj.models.spotify.Track;
import com.pridelio.maddj.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SpotifySearchAdapter extends RecyclerView.Adapter<SpotifySearchAdapter.ViewHolder> {
    private static final String TAG = LogUtils.makeLogTag(SpotifySearchAdapter.class);

    /**
     * After updateData this is the caller's own list, so addData and a null updateData change that
     * list object itself.
     */
    private List<Track> results = new ArrayList<>();
    private Context mContext;

    public interface TrackEventListener {
        void trackClick(Track track);
    }

    public SpotifySearchAdapter() {        
    }

    /**
     * A null argument clears the current results instead of keeping them, and the view is notified
     * in both cases.
     */
    public void updateData(List<Track> newData) {
        if (newData != null) {
            results = newData;
        } else {
            results.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Null adds nothing but still triggers a full redraw.
     */
    public void addData(List<Track> newData) {
        if (newData != null) {
            results.addAll(newData);
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView artist;
        public TextView duration;
        public View container;

        public ViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.trackImage);
            title = (TextView) itemView.findViewById(R.id.trackTitle);
            artist = (TextView) itemView.findViewById(R.id.trackArtist);
            duration = (TextView) itemView.findViewById(R.id.trackLength);

            container = itemView.findViewById(R.id.content);
        }
    }

    @Override
    public SpotifySearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_search_result_music_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SpotifySearchAdapter.ViewHolder holder, int position) {
        final Track data = results.get(position);

        if (data.getAlbum().getImages().size() > 0) {
            // mContext is set by onCreateViewHolder, which RecyclerView runs before binding any
            // holder.
            Glide.with(mContext)
                    .load(data.getAlbum().getImages().get(0).getUrl())
                    .placeholder(R.drawable.material_music_2)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.image);
        }

        if (data.getArtists().size() > 0) {
            holder.artist.setText(data.getArtists().get(0).getName());
        }

        holder.title.setText(data.getName());
        // Whole seconds are formatted, e.g. 61999 ms gives 61 s, shown as 1:01.
        holder.duration.setText(
                DateUtils.formatElapsedTime(data.getDurationMs().intValue() / 1000));

        // When the host does not implement TrackEventListener, the tap is ignored.
        holder.container.setOnClickListener(v -> {
            if (mContext instanceof TrackEventListener) {
                ((TrackEventListener) mContext).trackClick(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
