/*
 * Shows nearby jukeboxes as cards in a RecyclerView and opens a detail screen when one is tapped.
 * updateData swaps in the list to show. onBindViewHolder fills each card from a RealmableJukebox:
 * the provider label, a lock badge and an image loaded through Glide. The tap handler serialises
 * the jukebox to JSON and starts NearbyJukeboxDetailActivity with a shared-element transition. The
 * context for that launch is captured when view holders are created.
 */
package com.pridelio.maddj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridelio.maddj.R;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.models.db.RealmableJukebox;
import com.pridelio.maddj.ui.NearbyJukeboxDetailActivity;
import com.pridelio.maddj.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class JukeboxAdapter extends RecyclerView.Adapter<JukeboxAdapter.ViewHolder> {

    /**
     * Captured from the parent in onCreateViewHolder and later cast to Activity by the click
     * handler, so the RecyclerView must live in an Activity context.
     */
    private Context context;

    private List<RealmableJukebox> jukeboxes = new ArrayList<>();

    /**
     * A non-null list is kept by reference, not copied, so later changes to it show up here. Null
     * empties the current list instead of storing null, so getItemCount never sees a null list.
     */
    public void updateData(List<RealmableJukebox> jukeboxes) {
        if (jukeboxes != null) {
            this.jukeboxes = jukeboxes;
        } else {
            this.jukeboxes.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public JukeboxAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_jukebox_item, parent, false);
        this.context = parent.getContext();
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(JukeboxAdapter.ViewHolder holder, int position) {
        final RealmableJukebox data = jukeboxes.get(position);

        // Any provider other than Spotify is labelled as YouTube.
        if (data.getProvider() == Jukebox.PROVIDER_SPOTIFY) {
            holder.type.setText("Listening to Spotify");
        } else {
            holder.type.setText("Listening to YouTube");
        }

        // A PIN-protected jukebox gets a closed lock on the "bad" circle; an open one gets an open
        // lock on the "good" circle.
        if (data.isRequirePin()) {
            holder.pin.setImageResource(R.drawable.ic_lock_outline_black_24dp);
            holder.pin.setBackgroundResource(R.drawable.circular_background_bad);
        } else {
            holder.pin.setImageResource(R.drawable.ic_lock_open_black_24dp);
            holder.pin.setBackgroundResource(R.drawable.circular_background_good);

        }
        // Tints the lock icon opaque white whichever background was chosen.
        holder.pin.setColorFilter(Color.parseColor("#FFFFFFFF"));


        Glide.with(holder.image.getContext())
                .load(data.getImageUrl())
                .placeholder(R.drawable.material_music_3)
                .dontAnimate()
                .into(holder.image);

        // Computed at bind time from the holder's position, so the card at position 3 gets
        // "image3". The detail screen receives the same name to match the shared element.
        final String transitionName = "image" + holder.getAdapterPosition();

        holder.name.setText(data.getName());
        holder.email.setText(data.getEmail());

        holder.container.setOnClickListener(view -> {
            // The jukebox is passed to the detail screen as a JSON string using the Realm-aware
            // Gson, not as a Parcelable.
            final String jsonString = JsonUtils.getRealmableGson().toJson(data);

            final Intent intent = new Intent(context, NearbyJukeboxDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(NearbyJukeboxDetailActivity.EXTRA_JUKEBOX_INFO, jsonString);
            bundle.putString(NearbyJukeboxDetailActivity.EXTRA_TRANSITION_NAME, transitionName);
            intent.putExtras(bundle);

            // The scene-transition options need an Activity, so the cast fails if the adapter was
            // created under a non-Activity context.
            context.startActivity(intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context).toBundle());
        });
    }

    @Override
    public int getItemCount() {
        return jukeboxes.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView type;
        public TextView email;
        public TextView name;
        public ImageView pin;
        public View container;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.jukeboxImage);
            type = (TextView) itemView.findViewById(R.id.jukeboxType);
            email = (TextView) itemView.findViewById(R.id.jukeboxOwner);
            name = (TextView) itemView.findViewById(R.id.jukeboxName);
            pin = (ImageView) itemView.findViewById(R.id.jukeboxPin);
            container = itemView.findViewById(R.id.cardContent);
        }
    }
}
