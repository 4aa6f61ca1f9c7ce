/*
 * Shows a dialog that lists the signed-in user's Spotify playlists and hands the chosen playlist's
 * tracks, converted to RealmableMusic, to the host activity when it implements
 * SpotifyPlaylistPicker. onCreateDialog creates the SpotifyApiHelper and the custom view.
 * setUpView then starts an asynchronous fetch that fills a single-choice list, and tapping a row
 * stores its Playlist in selectedItem. Confirm runs onClick, which fetches that playlist's tracks,
 * converts them, delivers them and closes the dialog.
 */
package com.pridelio.maddj.ui.music;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.pridelio.maddj.R;
import com.pridelio.maddj.SpotifyApiHelper;
import com.pridelio.maddj.models.db.RealmableMusic;
import com.pridelio.maddj.models.spotify.Playlist;
import com.pridelio.maddj.models.spotify.Track;
import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SpotifyPlaylistPickerDialog extends DialogFragment
        implements View.OnClickListener {

    /**
     * The host activity implements this to receive the imported tracks, each carrying its position
     * in the fetched track list as its index.
     */
    public interface SpotifyPlaylistPicker {
        void onPlaylistSelected(List<RealmableMusic> playlist);
    }

    public static final String FRAGMENT_TAG = LogUtils.makeLogTag(SpotifyPlaylistPickerDialog.class);

    private ArrayAdapter<String> adapter;

    private List<String> simpleData;
    /**
     * Parallel to simpleData, which holds the names shown in the list in the same order, so a list
     * position indexes this list directly.
     */
    private List<Playlist> data;
    private View dialogCustomView;
    private SpotifyApiHelper spotifyApiHelper;
    /**
     * Stays null until a row is tapped; pressing Confirm with nothing selected just dismisses the
     * dialog.
     */
    private Playlist selectedItem;

    public SpotifyPlaylistPickerDialog() {}

    public static SpotifyPlaylistPickerDialog getInstance() {
        return new SpotifyPlaylistPickerDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This must be set before setUpView runs, because setUpView uses it to request the
        // playlists.
        spotifyApiHelper = new SpotifyApiHelper(getContext());

        dialogCustomView = View.inflate(getContext(), R.layout.dialog_youtube_playlist_picker, null);
        setUpView(dialogCustomView);

        final AlertDialog mDialog = new AlertDialog.Builder(getContext())
                .setView(dialogCustomView)
                .setTitle("Pick a playlist to import")
                .setPositiveButton("Confirm", null)
                .setNegativeButton("Cancel", null)
                .create();
        // Button views exist only once the dialog is shown, so listeners are attached here;
        // replacing the builder's handlers removes the default dismiss-on-click, which keeps the
        // dialog open while Confirm loads tracks.
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(SpotifyPlaylistPickerDialog.this);
                Button c = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                c.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        });

        return mDialog;
    }

    private void setUpView(View view) {
        // use ArrayAdapter and ListView
        final ListView listview = (ListView) view.findViewById(R.id.list);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The position matches data because the adapter was built from simpleData in the
                // same order as data.
                selectedItem = data.get(position);
            }
        });

        showLoading(true);
        // The pending callback holds the context only weakly; if it is gone when results arrive,
        // the list is not filled.
        final WeakReference<Context> mContext = new WeakReference<Context>(getContext());
        int playlistLimit = 50;
        int offset = 0;
        String accessCode = AccountUtils.getUserSpotifyAuthToken(view.getContext());
        // Requests at most 50 playlists starting at offset 0, so only that first page is offered.
        spotifyApiHelper.getUserPlaylist(accessCode, playlistLimit, offset, null, new SpotifyApiHelper.UserPlaylistCallback() {
            @Override
            public void onResult(List<Playlist> list) {
                // On a null result the loading indicator stays visible and the list stays empty.
                if (list != null) {
                    SpotifyPlaylistPickerDialog.this.data = list;
                    simpleData = new ArrayList<String>();
                    for (Playlist mItem : list) {
                        simpleData.add(mItem.getName());
                    }
                    if (mContext.get() != null) {
                        adapter = new ArrayAdapter<String>(
                                mContext.get(),
                                android.R.layout.simple_list_item_single_choice,
                                simpleData);
                        ListView listView = (ListView)view.findViewById(R.id.list);
                        listView.setAdapter(adapter);

                        showLoading(false);
                    }
                }
            }
        });


    }

    @Override
    public void onClick(View v) {

        // If the host activity does not implement SpotifyPlaylistPicker, Confirm does nothing and
        // the dialog stays open.
        if (getActivity() instanceof SpotifyPlaylistPicker) {
            if (selectedItem == null) {
                dismiss();
            } else {
                LogUtils.LOGI("Youtube Playlist picker", "Do something here?" + selectedItem.getId());
                String accessCode = AccountUtils.getUserSpotifyAuthToken(v.getContext());
                // The track lookup is addressed by both the playlist owner's id and the playlist
                // id.
                spotifyApiHelper.getTracksFromPlaylist(accessCode, selectedItem.getOwner().getId(), selectedItem.getId(), new SpotifyApiHelper.TracksFromPlaylistCallback() {
                    @Override
                    public void onResult(List<Track> tracks) {
                        // A failed lookup gives null, and a dialog cancelled meanwhile has no
                        // activity left to take the tracks.
                        if (tracks == null || getActivity() == null) {
                            return;
                        }
                        List<RealmableMusic> mTracks = new ArrayList<RealmableMusic>();
                        for (int i = 0; i < tracks.size(); i++) {
                            RealmableMusic mTrack = convertTrack(tracks.get(i));
                            if (mTrack != null) {
                                // The index comes from the original position, so in a list of a,
                                // null, c the dropped null leaves c with index 2.
                                mTrack.setIndex(i);
                                mTracks.add(mTrack);
                            }
                        }
                        ((SpotifyPlaylistPicker) getActivity()).onPlaylistSelected(mTracks);
                        // Dismissal happens only after delivery, so the dialog stays up until the
                        // tracks are loaded.
                        dismiss();
                    }
                });


            }
        }
    }

    private void showLoading(boolean show) {
        if (show) {
            ((ContentLoadingProgressBar)dialogCustomView.findViewById(R.id.progress)).show();
        } else {
            ((ContentLoadingProgressBar)dialogCustomView.findViewById(R.id.progress)).hide();
        }
    }


    /**
     * Returns null for a null track. Otherwise the second album image becomes the regular image
     * and the first becomes the HD one, so an album with one image sets only the HD image, and an
     * album with none sets neither.
     */
    private RealmableMusic convertTrack(Track track) {

        RealmableMusic mTrack = new RealmableMusic();
        if (track == null) {
            mTrack = null;
        } else {
            mTrack.setTrackId(track.getId());
            if (track.getAlbum().getImages().size() > 1) {
                mTrack.setImage(track.getAlbum().getImages().get(1).getUrl());
            }
            if (track.getAlbum().getImages().size() > 0) {
                mTrack.setImageHD(track.getAlbum().getImages().get(0).getUrl());
            }
            mTrack.setName(track.getName());
            mTrack.setDuration(track.getDurationMs());
            mTrack.setAlbum(track.getAlbum().getName());
            // Only the first listed artist is kept.
            mTrack.setArtist(track.getArtists().get(0).getName());
            // The timestamp records when the conversion happened, not anything taken from Spotify.
            mTrack.setTimestamp(System.currentTimeMillis());
            mTrack.setDescription("");
            mTrack.set_id(RealmableMusic.createId(track.getId()));
        }
        return mTrack;
    }

}
