/*
 * Collects a title, description, privacy status and a duplicate-removal checkbox, then uploads
 * every locally stored video as a new YouTube playlist. The fields are checked in a fixed order,
 * and the first one that fails gets focus while the dialog stays open. When every check passes,
 * the video IDs are read from Realm sorted by "index", and the helper creates the playlist
 * asynchronously. The dialog closes right after the request starts, and the result is shown later
 * as a toast through a weakly held context.
 */
package com.pridelio.maddj.ui.video;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.pridelio.maddj.YoutubeApiHelper;
import com.pridelio.maddj.models.db.RealmableVideo;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.RealmUtils;
import com.google.api.services.youtube.model.Playlist;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class YoutubePlaylistSaveDialog extends DialogFragment implements View.OnClickListener {
  public static final String FRAGMENT_TAG = LogUtils.makeLogTag(YoutubePlaylistSaveDialog.class);
  private View dialogCustomView;
  private YoutubeApiHelper ytHelper;

  public static YoutubePlaylistSaveDialog getInstance() {
    return new YoutubePlaylistSaveDialog();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ytHelper = new YoutubeApiHelper(getContext());
    dialogCustomView = View.inflate(getContext(),
        R.layout.dialog_youtube_playlist_save_edit, null);
    setUpView(dialogCustomView);
    AlertDialog mDialog = new AlertDialog.Builder(getContext()).setView(dialogCustomView)
        .setTitle("Playlist Information").setPositiveButton("Confirm", null).setNegativeButton("Cancel", null)
        .create();

    // Listeners are attached after show so a failed check does not let the AlertDialog close
    // itself.
    mDialog.setOnShowListener(di -> {
      mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
      mDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
          .setOnClickListener(v -> YoutubePlaylistSaveDialog.this.dismiss());
    });
    return mDialog;
  }

  /**
   * The default title is "MadDJ (" plus a US-locale MM-dd-yyyy date and ")", which makes 18
   * characters and fits the 30-character title limit.
   */
  private void setUpView(View view){
    // get today's date
    DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
    Date date = new Date();
    // set default value
    String tempTitle = "MadDJ ("+dateFormat.format(date) + ")";
    ((TextInputLayout) view.findViewById(R.id.title)).getEditText().setText(tempTitle);
  }

  @Override
  public void onClick(View v) {
    String title = ((TextInputLayout) dialogCustomView.findViewById(R.id.title)).getEditText().getText().toString();
    String description = ((TextInputLayout) dialogCustomView.findViewById(R.id.description)).getEditText().getText().toString();
    boolean allowRemoveDuplicate = ((AppCompatCheckBox)dialogCustomView.findViewById(R.id.removeDuplicateCheckbox)).isChecked();
    // The spinner's entries must be Strings, or this cast fails.
    String status = (String) ((AppCompatSpinner)dialogCustomView.findViewById(R.id.statusSpinner)).getSelectedItem();

    // The title must be 1 to 30 characters, so a 31-character title only moves focus back to the
    // title field.
    if (TextUtils.isEmpty(title) || title.length() > 30) {
      ((TextInputLayout) dialogCustomView.findViewById(R.id.title)).getEditText().requestFocus();
    } else {
      if (description.length() > 100) {
        ((TextInputLayout) dialogCustomView.findViewById(R.id.description)).getEditText().requestFocus();
      } else {
        if (TextUtils.isEmpty(status)) {
          dialogCustomView.findViewById(R.id.statusSpinner).requestFocus();
        } else {
          // Saving goes on only when the checkbox is ticked; otherwise a toast explains why
          // nothing happened.
          if (!allowRemoveDuplicate) {
            Toast.makeText(getContext(), "You must remove duplicate videos before saving", Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(getContext(), "Playlist is being saved", Toast.LENGTH_SHORT).show();
            // create the playlist
            Realm realm = RealmUtils.getRealmInstance(getContext());
            List<String> videosIds = new ArrayList<>();
            // Sorting by "index" ascending makes the YouTube playlist follow the stored order of
            // the videos.
            RealmResults<RealmableVideo> results = realm.where(RealmableVideo.class)
                .findAllSorted("index", Sort.ASCENDING);
            for (RealmableVideo result : results) {
              videosIds.add(result.getVideoId());
            }

            // Holding the context weakly keeps the pending request from keeping it alive; once it
            // is gone, the callback shows no toast.
            WeakReference<Context> mContext = new WeakReference<Context>(getContext());
            ytHelper.createYouTubePlaylistWithVideos(title, description, status,videosIds, playlist -> {
              if (mContext.get() != null) {
                // The helper reports failure with a null playlist, which gets the error toast.
                if (playlist == null) {
                  Toast.makeText(mContext.get(), "Error saving playlist", Toast.LENGTH_SHORT).show();
                } else {
                  Toast.makeText(mContext.get(), "Playlist is saved successfully", Toast.LENGTH_SHORT).show();

                }
                YoutubePlaylistSaveDialog.this.dismiss();
              }
            });
            // Closes at once instead of waiting for the upload, so the outcome reaches the user
            // only through the toasts above.
            dismiss();
          }
        }
      }
    }
  }
}
