/*
 * Lists the user's YouTube playlists in a single-choice dialog, then turns the chosen playlist's
 * items into RealmableVideo objects for the host activity. setUpView starts an asynchronous
 * playlist lookup that fills two index-aligned lists, the Playlist objects and their titles, and
 * only the titles go to the adapter. A row tap records the playlist at that position. Pressing
 * Confirm fetches that playlist's items, drops placeholder entries through createVideo, and passes
 * the rest to an activity implementing YoutubePlaylistPicker before closing.
 */
package com.pridelio.maddj.ui.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pridelio.maddj.R;
import com.pridelio.maddj.YoutubeApiHelper;
import com.pridelio.maddj.models.db.RealmableVideo;
import com.pridelio.maddj.util.LogUtils;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlaylistPickerDialog extends DialogFragment  implements View.OnClickListener{

  public static final String FRAGMENT_TAG = LogUtils.makeLogTag(YouTubePlaylistPickerDialog.class);
  /**
   * Holds the same order as simpleData, so a row position in the list is also an index into this
   * list.
   */
  private List<Playlist> data;
  private List<String> simpleData;
  /**
   * Stays null until a row is tapped; Confirm with nothing chosen just closes the dialog.
   */
  private Playlist selectedItem;
  private ArrayAdapter<String> adapter;
  private View dialogCustomView;
  private YoutubeApiHelper ytHelper;


  public static YouTubePlaylistPickerDialog getInstance() {
    return new YouTubePlaylistPickerDialog();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Must be created before setUpView, which calls the helper at once to start the playlist
    // lookup.
    ytHelper = new YoutubeApiHelper(getContext());
    dialogCustomView = View.inflate(getContext(),
        R.layout.dialog_youtube_playlist_picker, null);
    setUpView(dialogCustomView);
    AlertDialog mDialog = new AlertDialog.Builder(getContext())
        .setView(dialogCustomView)
        .setTitle("Pick a playlist to import")
        .setPositiveButton("Confirm", null)
        .setNegativeButton("Cancel", null)
        .create();

    // The buttons exist only once the dialog is shown, so their listeners are replaced here; this
    // keeps Confirm from closing the dialog before the playlist videos have loaded.
    mDialog.setOnShowListener(di -> {
      mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
      mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> YouTubePlaylistPickerDialog.this.dismiss());
    });
    return mDialog;
  }

  private void setUpView(View view){
    ListView listview = (ListView) view.findViewById(R.id.list);
    listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // Rows exist only after the lookup fills data, so a tap cannot run ahead of it; position 2
    // picks data.get(2), the playlist whose title is in row 2.
    listview.setOnItemClickListener((parent, view1, position, id) -> selectedItem = data.get(position));
    showLoading(true);
    // If the lookup returns null, the list stays empty and the progress bar keeps showing. A dialog
    // closed before the answer has no context left to show it in.
    ytHelper.lookupUserPlaylists(playlists -> {
      if(null!= playlists && getContext() != null){
        data = playlists;
        simpleData = new ArrayList<>();
        for (Playlist item : playlists) simpleData.add(item.getSnippet().getTitle());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice,simpleData);
        // Found again from the view passed to setUpView, because the local list view is not
        // visible inside this callback.
        ListView listView= (ListView)view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        showLoading(false);
      }
    });
  }

  @Override
  public void onClick(View v) {
    // A host activity that does not implement the interface gets nothing, and the dialog stays
    // open.
    if (getActivity() instanceof YoutubePlaylistPicker) {
      if(null== selectedItem){
         dismiss();
      }else {
        // we got the selected item
        // so lookup the videos

        LogUtils.LOGI("Youtube Playlist picker", "Do something here?" + selectedItem.getId());

        ytHelper.getVideosFromPlaylist(selectedItem.getId(),items -> {
          // A dialog cancelled before the videos arrive has no activity left to take them.
          if (getActivity() == null) {
            return;
          }
          List<RealmableVideo> videos = new ArrayList<>();
          // Skipped entries give null and are dropped, so five items with one private and one
          // deleted video hand over three videos.
          for (int i = 0; i < items.size(); i++) {
            RealmableVideo video = createVideo(items.get(i));
            if (video != null) {
              videos.add(video);
            }
          }
          ((YoutubePlaylistPicker) getActivity()).onPlaylistSelected(videos);
          // Closes only after the activity has the videos, so a slow fetch leaves the dialog open
          // until then.
          dismiss();
        });
      }
    }
  }

  public interface YoutubePlaylistPicker {
    void onPlaylistSelected(List<RealmableVideo> videos);
  }

  private void showLoading(boolean show) {
    if (show) {
      ((ContentLoadingProgressBar) dialogCustomView.findViewById(R.id.progress)).show();
    } else {
      ((ContentLoadingProgressBar) dialogCustomView.findViewById(R.id.progress)).hide();
    }
  }

  /**
   * Returns null for items titled "private video" or "deleted video" in any letter case; otherwise
   * copies id, thumbnails, title, channel and description. The duration is not read from the item
   * and gets fixed text, the timestamp is the import time, and _id is built from the video id.
   */
  private RealmableVideo createVideo(PlaylistItem video) {
    RealmableVideo mVideo;
    // private and deleted videos are skipped
    if (video.getSnippet().getTitle().equalsIgnoreCase("private video")
        || video.getSnippet().getTitle().equalsIgnoreCase("deleted video")) {
      mVideo = null;
    } else {
      String videoId = video.getContentDetails().getVideoId();
      mVideo = new RealmableVideo();
      mVideo.setVideoId(videoId);
      mVideo.setImage(video.getSnippet().getThumbnails().getMedium().getUrl());
      mVideo.setImageHD(video.getSnippet().getThumbnails().getHigh().getUrl());
      mVideo.setName(video.getSnippet().getTitle());
      mVideo.setDuration("Unknown");
      mVideo.setTimestamp(System.currentTimeMillis());
      mVideo.setChannel(video.getSnippet().getChannelTitle());
      mVideo.setDescription(video.getSnippet().getDescription());
      mVideo.set_id(RealmableVideo.createId(videoId));
    }

    return mVideo;
  }
}
