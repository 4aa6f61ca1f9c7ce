/*
 * Collects a playlist title, a public or private status and a duplicate-removal choice, then saves
 * the locally stored tracks as a new Spotify playlist. onCreateDialog builds the form and prefills
 * the title, and onClick validates the input before anything closes the dialog. On valid input,
 * onClick reads the stored tracks from Realm ordered by index. It then chains three asynchronous
 * helper calls: fetch the user, create the playlist, add the tracks, with toasts reporting the
 * outcome.
 */
package com.pridelio.maddj.ui.music;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pridelio.maddj.R;
import com.pridelio.maddj.SpotifyApiHelper;
import com.pridelio.maddj.models.db.RealmableMusic;
import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.RealmUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SpotifyPlaylistSaveDialog extends DialogFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = LogUtils.makeLogTag(SpotifyPlaylistSaveDialog.class);

    /**
     * Created in onCreateDialog, so onClick depends on that having run first.
     */
    private SpotifyApiHelper spotifyApiHelper;
    /**
     * Kept so onClick can read the title, checkbox and spinner values after the dialog is built.
     */
    private View dialogCustomView;

    public static SpotifyPlaylistSaveDialog getInstance() {
        return new SpotifyPlaylistSaveDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        spotifyApiHelper = new SpotifyApiHelper(getContext());

        dialogCustomView = View.inflate(getContext(), R.layout.dialog_spotify_playlist_save_edit, null);
        setUpView(dialogCustomView);

        // The positive button gets a null listener here; its real listener is attached in the show
        // listener, so failed validation can leave the dialog open.
        final AlertDialog mDialog = new AlertDialog.Builder(getContext())
                .setView(dialogCustomView)
                .setTitle("Playlist Information")
                .setPositiveButton("Confirm", null)
                .setNegativeButton("Cancel", null)
                .create();

        // Buttons can only be fetched once the dialog is shown, which is why the listeners are
        // attached here rather than on the builder.
        mDialog.setOnShowListener(dialogInterface -> {
            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
            mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view -> dismiss());
        });
        return mDialog;
    }

    private void setUpView(View view) {
        // Default title text is "MadDJ (current date)"
        DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        Date date = new Date();
        // The prefilled title always has 18 characters (7 + 10 date digits and dashes + 1), which
        // is under the 30-character limit checked in onClick.
        String tempTitle = "MadDJ (" + dateFormat.format(date) + ")";
        ((TextInputLayout)view.findViewById(R.id.title)).getEditText().setText(tempTitle);
    }

    @Override
    public void onClick(View view) {
        String title = ((TextInputLayout)dialogCustomView.findViewById(R.id.title)).getEditText().getText().toString();
        boolean allowRemoveDuplicate = ((AppCompatCheckBox)dialogCustomView.findViewById(R.id.removeDuplicateCheckbox)).isChecked();
        String status = (String) ((AppCompatSpinner) dialogCustomView.findViewById(R.id.statusSpinner)).getSelectedItem();

        // An empty title or one over 30 characters only moves focus back to the title field, and
        // the dialog stays open.
        if (TextUtils.isEmpty(title) || title.length() > 30) {
            ((TextInputLayout)dialogCustomView.findViewById(R.id.title)).getEditText().requestFocus();
        } else if (TextUtils.isEmpty(status)) {
            dialogCustomView.findViewById(R.id.statusSpinner).requestFocus();
        } else {
            Toast.makeText(getContext(), "Playlist is being saved", Toast.LENGTH_SHORT).show();

            Realm realm = RealmUtils.getRealmInstance(getContext());
            // The asynchronous callbacks below read the context through this reference, so get()
            // may return null once the context has been collected.
            WeakReference<Context> mContext = new WeakReference<>(getContext());

            RealmResults<RealmableMusic> results;

            // If the remove-duplicate checkbox is checked, get the distinct tracks and put them into the results.
            if (allowRemoveDuplicate) {
                // Keeps one row per distinct trackId value.
                results = realm.distinct(RealmableMusic.class, "trackId");
                results.sort("index", Sort.ASCENDING);
            } else {
                results = realm.where(RealmableMusic.class).findAllSorted("index", Sort.ASCENDING);
            }

            // Any status other than "public", in any letter case, creates a private playlist.
            boolean isPublic = status.equalsIgnoreCase("public");
            // This token is read once and reused for both the create and the add calls.
            String accessCode = AccountUtils.getUserSpotifyAuthToken(mContext.get());

            // The calls are nested because creating the playlist needs the user id, and adding
            // tracks needs the new playlist id.
            spotifyApiHelper.getUserInfo(AccountUtils.getUserSpotifyAuthToken(mContext.get()), user -> {
                if (user != null) {
                    // Now make the playlist and get the playlist id.
                    spotifyApiHelper.makePlaylist(user.getId(), title, isPublic, accessCode, playlist -> {
                        if (playlist != null) {
                            // Now add the tracks to the playlist.
                            spotifyApiHelper.addTracksToPlaylist(results, user.getId(), playlist.getId(), accessCode, success -> {
                                if (success) {
                                    Toast.makeText(mContext.get(), "Playlist saved.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext.get(), "Error saving playlist", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(mContext.get(), "Error creating playlist", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            // Runs as soon as the requests are started, without waiting for the callbacks, which
            // report through toasts.
            dismiss();
        }
    }

}
