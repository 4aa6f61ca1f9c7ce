/*
 * Lists YouTube search results, each with its default thumbnail, title and channel. Each row's
 * click and popup-menu choices send the result's video id to the hosting Context when it
 * implements VideoEventListener or VideoMenuEventListener. Results are replaced with updateData or
 * extended with addData, and each change redraws the whole list.
 */
package com.pridelio.maddj.adapter;

import android.content.Context;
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
import com.pridelio.maddj.util.LogUtils;
import com.google.api.services.youtube.model.SearchResult;

import java.util.ArrayList;

public class VideoSearchAdapter extends RecyclerView.Adapter<VideoSearchAdapter.ViewHolder> {

    private static final String TAG = LogUtils.makeLogTag(VideoSearchAdapter.class);
    /**
     * Set when a row view is created and then used for image loading, popup menus and listener
     * checks.
     */
    private Context mContext;
    private ArrayList<SearchResult> results;

    /**
     * A non-null list becomes the adapter's backing list itself, so a later addData adds to the
     * caller's object. A null list clears the current results.
     */
    public void updateData(ArrayList<SearchResult> data) {
        if (data != null) {
            results = data;
        } else {
            results.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * New results go after the existing ones, for example one page after another; a null list only
     * triggers a redraw.
     */
    public void addData(ArrayList<SearchResult> data) {
        if (data != null) {
            results.addAll(data);
        }
        notifyDataSetChanged();
    }

    public VideoSearchAdapter() {
        results = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_search_result_item_dark, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SearchResult data = results.get(position);
        // The thumbnail URL is read through snippet, thumbnails and default without null checks,
        // so each result needs all of these set; the placeholder shows while the image loads.
        Glide.with(mContext)
                .load(data.getSnippet().getThumbnails().getDefault().getUrl())
                .placeholder(R.drawable.material_music_2)
                .centerCrop()
                .dontAnimate()
                .into(holder.image);
        holder.title.setText(data.getSnippet().getTitle());
        holder.artist.setText(data.getSnippet().getChannelTitle());

        holder.container.setOnClickListener(view -> {
            LogUtils.LOGI(TAG, "Video Click");
            // Only the video id is passed on, so the listener must fetch any other details it
            // needs itself.
            if (mContext instanceof VideoEventListener) {
                ((VideoEventListener) mContext).videoClick(
                        data.getId().getVideoId());
            }
        });

        holder.menu.setOnClickListener(view -> {
            LogUtils.LOGI(TAG, "Video menu");
            if (mContext instanceof VideoMenuEventListener) {
                PopupMenu menu = new PopupMenu(mContext, view, Gravity.CENTER);
                menu.inflate(R.menu.menu_view_video_search);
                // Returning true marks the choice as handled; ids not in the switch return false.
                menu.setOnMenuItemClickListener(item -> {
                    boolean ret = false;
                    switch (item.getItemId()) {
                        case R.id.action_get_mix:
                            ((VideoMenuEventListener) mContext).videoMenuGetMixClick(
                                    data.getId().getVideoId());
                            ret = true;
                            break;
                        case R.id.action_add_to_queue:
                            ((VideoMenuEventListener) mContext).videoMenuAddQueueClick(
                                    data.getId().getVideoId());
                            ret = true;
                            break;
                        case R.id.action_play_next:
                            ((VideoMenuEventListener) mContext).videoMenuPlayNextClick(
                                    data.getId().getVideoId());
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
    }

    @Override
    public int getItemCount() {
        return results.size();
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
            image = (ImageView) itemView.findViewById(R.id.videoImage);
            title = ((TextView) itemView.findViewById(R.id.videoTitle));
            duration = ((TextView) itemView.findViewById(R.id.videoLength));
            artist = ((TextView) itemView.findViewById(R.id.videoChannel));
            menu = ((ImageButton) itemView.findViewById(R.id.videoMenu));
            container = itemView.findViewById(R.id.content);
        }
    }

    /**
     * Implemented by the hosting Context to receive the video id of a tapped result.
     */
    public interface VideoEventListener {
        void videoClick(String videoId);
    }

    /**
     * Implemented by the hosting Context to receive the video id for each of the three row-menu
     * actions.
     */
    public interface VideoMenuEventListener {
        void videoMenuGetMixClick(String videoId);

        void videoMenuAddQueueClick(String videoId);

        void videoMenuPlayNextClick(String videoId);
    }
}
