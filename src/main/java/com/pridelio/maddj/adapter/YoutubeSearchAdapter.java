/*
 * Feeds YouTube search results into a RecyclerView list. Each row shows the result's default
 * thumbnail via Glide, its title and its channel title. A tap on a row passes the video id to the
 * hosting context if that context implements VideoEventListener. updateData replaces the list and
 * addData appends to it; both ignore null and redraw the whole list. The context saved in
 * onCreateViewHolder is later used by onBindViewHolder.
 */
package com.pridelio.maddj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridelio.maddj.R;
import com.pridelio.maddj.util.LogUtils;
import com.google.api.services.youtube.model.SearchResult;

import java.util.ArrayList;

public class YoutubeSearchAdapter extends RecyclerView.Adapter<YoutubeSearchAdapter.ViewHolder> {
    private static final String TAG = LogUtils.makeLogTag(YoutubeSearchAdapter.class);

    /**
     * A tap is delivered only if the context that inflated the rows implements this; otherwise the
     * tap is only logged.
     */
    public interface VideoEventListener {
        void videoClick(String videoId);
    }

    private ArrayList<SearchResult> results;
    private Context mContext;

    public YoutubeSearchAdapter() {
        this.results = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself, so later addData calls append into that same list.
     */
    public void updateData(ArrayList<SearchResult> newData) {
        if (newData != null) {
            results = newData;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to whatever list is current, in the given order.
     */
    public void addData(ArrayList<SearchResult> newData) {
        if (newData != null) {
            results.addAll(newData);
            notifyDataSetChanged();
        }
    }

    /**
     * Saves the parent's context for the Glide loads and click dispatch. Inflates with
     * attachToRoot false because RecyclerView attaches rows itself.
     */
    @Override
    public YoutubeSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        this.mContext = parent.getContext();

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_search_result_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(YoutubeSearchAdapter.ViewHolder holder, int position) {
        final SearchResult data = results.get(position);

        // The placeholder shows until the thumbnail loads, and dontAnimate turns off Glide's
        // transition.
        Glide.with(mContext)
                .load(data.getSnippet().getThumbnails().getDefault().getUrl())
                .placeholder(R.drawable.material_music_2)
                .centerCrop()
                .dontAnimate()
                .into(holder.image);

        holder.title.setText(data.getSnippet().getTitle());
        holder.artist.setText(data.getSnippet().getChannelTitle());


        // The result is captured at bind time, so each rebind replaces the listener with one
        // holding the current row's id.
        holder.container.setOnClickListener(view -> {
            LogUtils.LOGI(TAG, "Video Click");

            if (mContext instanceof VideoEventListener) {
                ((VideoEventListener) mContext).videoClick(data.getId().getVideoId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView artist;
        public View container;

        public ViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once per holder, so each bind reuses them.
            image =  (ImageView) itemView.findViewById(R.id.videoImage);
            title = (TextView) itemView.findViewById(R.id.videoTitle);
            artist = (TextView) itemView.findViewById(R.id.videoChannel);
            container = itemView.findViewById(R.id.content);
        }

    }
}
