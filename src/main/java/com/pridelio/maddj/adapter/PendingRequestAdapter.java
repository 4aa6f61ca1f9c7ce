/*
 * Lists the pending song requests for one provider: YouTube when hosted by a VideoBaseActivity and
 * Spotify when hosted by a MusicBaseActivity. Rows start as detached copies of the stored
 * requests, read from Realm oldest first. Each later add or removal changes the in-memory list,
 * notifies RecyclerView and mirrors the change through PendingQueueHelper. Accepting a request
 * with the row's button, or declining it by dismissal, removes the row and then reports to the
 * host activity through PendingRequestEventListener, if the host implements it.
 */
package com.pridelio.maddj.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.helper.Dismissable;
import com.pridelio.maddj.adapter.helper.PendingQueueHelper;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.models.db.RealmablePendingRequest;
import com.pridelio.maddj.ui.music.MusicBaseActivity;
import com.pridelio.maddj.ui.video.VideoBaseActivity;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.RealmUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class PendingRequestAdapter extends RecyclerView.Adapter<PendingRequestAdapter.ViewHolder>
        implements Dismissable {
    private static final String TAG = LogUtils.makeLogTag(PendingRequestAdapter.class);

    /**
     * Provider matched against incoming requests. It is -1 when the host is neither activity type,
     * so appendData then accepts only requests whose provider is also -1.
     */
    private int provider;
    private List<RealmablePendingRequest> data;
    /**
     * Only assigned in onCreateViewHolder, so removals that use it rely on a row having been
     * created; the constructor's argument is not stored here.
     */
    private Context context;

    public interface PendingRequestEventListener {
        /**
         * position is the index the accepted row had before it was removed.
         */
        void requestAccepted(String mediaId, int position);
        void requestDeclined(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView image;
        public TextView title;
        public TextView content;
        public TextView extraContent;
        public ImageButton positiveBtn;
        public View container;

        public ViewHolder(View itemView) {
            super(itemView);

            image = (CircleImageView) itemView.findViewById(R.id.userImage);
            title = (TextView) itemView.findViewById(R.id.cardTitle);
            content = (TextView) itemView.findViewById(R.id.cardContent);
            extraContent = (TextView) itemView.findViewById(R.id.cardExtraContent);
            positiveBtn = (ImageButton) itemView.findViewById(R.id.positiveButton);

            container = itemView.findViewById(R.id.content);
        }
    }

    public PendingRequestAdapter(Context context) {
        if (context instanceof VideoBaseActivity) {
            provider = Jukebox.PROVIDER_YOUTUBE;
        } else if (context instanceof MusicBaseActivity) {
            provider = Jukebox.PROVIDER_SPOTIFY;
        } else {
            provider = -1;
        }
        // The list must exist before updateData runs, because updateData clears it.
        data = new ArrayList<>();
        updateData(context);
    }

    @Override
    public PendingRequestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_pending_request_item, parent, false);
        context = parent.getContext();
        return new PendingRequestAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PendingRequestAdapter.ViewHolder holder, int position) {
        final RealmablePendingRequest request = data.get(position);
        
        holder.image.setImageURI(Uri.parse(request.getSenderImage()));
        Glide.with(holder.itemView.getContext())
                .load(request.getSenderImage())
                .placeholder(R.drawable.material_music_3)
                .dontAnimate()
                .into(holder.image);
        holder.title.setText(request.getAction());
        holder.content.setText(request.getContent());
        holder.extraContent.setText(request.getExtraContent());

        holder.positiveBtn.setOnClickListener(v -> {
            // The position is read at tap time because earlier removals shift rows and make the
            // bind-time position stale.
            int currentPos = holder.getAdapterPosition();
            LogUtils.LOGI(TAG, "Positive clicked position:" + currentPos);
            // A row already on its way out (a second tap, or during its removal) has no position.
            if (currentPos == RecyclerView.NO_POSITION) {
                return;
            }
            if (context instanceof PendingRequestEventListener) {
                // The row is removed before the listener runs, so the host sees a list that no
                // longer holds the accepted request.
                removeData(currentPos);
                ((PendingRequestEventListener) context).requestAccepted(
                        request.getMediaId(), currentPos);
            } else {
                LogUtils.LOGI(TAG, "Context is not from PendingRequestEventListener");
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Called when a row is swiped away to decline it. It removes the row and the stored request,
     * then tells the host which index was declined.
     */
    @Override
    public void onItemDismiss(RecyclerView.ViewHolder viewHolder, int pos) {
        LogUtils.LOGI(TAG, "onItemDismiss pos: " + pos + ", size: "+data.size());

        Snackbar.make(viewHolder.itemView, "Request is declined", Snackbar.LENGTH_SHORT).show();

        // A position past the end, e.g. pos 3 with 3 items, is only reported in a toast and
        // changes nothing.
        if (pos > data.size() - 1) {
            LogUtils.sendToast(viewHolder.itemView.getContext(),
                    "Index out of bound: "+pos+", size: "+data.size());
            return;
        }
        RealmablePendingRequest removedRequest = data.remove(pos);
        notifyItemRemoved(pos);
        PendingQueueHelper.removeRequest(context, removedRequest);
        if (context instanceof PendingRequestEventListener) {
            ((PendingRequestEventListener) context).requestDeclined(pos);
        }
    }

    /**
     * Append a newly added request to the queue. Requests from another provider
     * than this adapter's are ignored.
     *
     * @param context   activity context.
     * @param request request object to append.
     */
    public void appendData(Context context, RealmablePendingRequest request) {
        // A matching request is stored through PendingQueueHelper first and then appended after
        // the older, timestamp-ordered rows.
        if (provider == request.getProvider()) {
            PendingQueueHelper.appendRequest(context, request);
            data.add(request);
            notifyDataSetChanged();
        }
    }

    /**
     * Remove request from queue.
     *
     * @param pos index of the item.
     */
    public void removeData(int pos) {
        // pos must be a current index of the list. The row is removed from memory, then from
        // storage.
        RealmablePendingRequest removedRequest = data.remove(pos);
        notifyItemRemoved(pos);
        PendingQueueHelper.removeRequest(context, removedRequest);
    }

    /**
     * Reloads the list from Realm for the provider implied by the given context, oldest timestamp
     * first; for any other context the list ends up empty.
     */
    public void updateData(Context context) {
        Realm realm = RealmUtils.getRealmInstance(context);
        RealmResults<RealmablePendingRequest> queue = null;
        if (context instanceof VideoBaseActivity) {
            queue = realm.where(RealmablePendingRequest.class)
                    .equalTo("provider", Jukebox.PROVIDER_YOUTUBE)
                    .findAllSorted("timestamp", Sort.ASCENDING);
        } else if (context instanceof MusicBaseActivity) {
            queue = realm.where(RealmablePendingRequest.class)
                    .equalTo("provider", Jukebox.PROVIDER_SPOTIFY)
                    .findAllSorted("timestamp", Sort.ASCENDING);
        }

        data.clear();
        if (queue != null && queue.size() > 0) {
            // copyFromRealm returns unmanaged copies, so edits to this list do not touch the
            // database; removals reach storage only through PendingQueueHelper.
            data = realm.copyFromRealm(queue);
        }
        notifyDataSetChanged();
    }

}
