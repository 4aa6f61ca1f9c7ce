/*
 * Supplies shared playback plumbing for a Spotify-backed service: broadcast Intents for player and
 * login events, media-style notifications with transport buttons, and cover-art loading. onCreate
 * must run first, because it builds the notification actions and the launch PendingIntent that
 * createMediaNotification reads. Art is fetched asynchronously with Glide into a GlideTarget,
 * whose callback hands the bitmap, or null on failure, either to updateMetaData or to a lambda
 * that reposts the foreground notification. Every button sends an Intent back to SpotifyService,
 * carrying one of the action strings below.
 */
package com.pridelio.maddj.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pridelio.maddj.R;
import com.pridelio.maddj.models.db.RealmableMusic;
import com.pridelio.maddj.ui.music.MusicDetailActivity;
import com.pridelio.maddj.util.LogUtils;

public abstract class SpotifyServiceBase extends LoggingSupportService {

  public static final String SPOTIFY_GENERAL_EVENT_KEY = "spotify-event";
  public static final String SPOTIFY_PLAYER_EVENT_KEY = "spotify-player";
  /**
   * Receives the decoded bitmap, or null when loading failed, so implementations must handle null.
   */
  public interface ImageDownloadCallback {
    public void onReady(@Nullable Bitmap bitmap);
  }

  /**
   * Action strings set on the Intents that notification buttons and the cancel/delete gesture send
   * back to SpotifyService.
   */
  protected static final String REMOVE_SERVICE = "REMOVE_SERVICE";

  protected static final String PLAY_ACTION = "PLAY_ACTION";

  protected static final String PAUSE_ACTION = "PAUSE_ACTION";

  protected static final String SKIP_PREVIOUS_ACTION = "SKIP_PREVIOUS_ACTION";

  protected static final String SKIP_NEXT_ACTION = "SKIP_NEXT_ACTION";


  // Spotify Playback event constants
  public static final String SPOTIFY_EVENT_EXTRA = "event";
  /**
   * Player event Intents all share one action string and differ only in the SPOTIFY_EVENT_EXTRA
   * value set in the static block; being static, they are shared by every instance.
   */
  protected static Intent trackErrorIntent = new Intent(SPOTIFY_PLAYER_EVENT_KEY);
  protected static Intent trackUnavailableIntent = new Intent(SPOTIFY_PLAYER_EVENT_KEY);
  protected static Intent trackUnknownIntent = new Intent(SPOTIFY_PLAYER_EVENT_KEY);
  protected static Intent trackEndIntent = new Intent(SPOTIFY_PLAYER_EVENT_KEY);
  protected static Intent trackStartIntent = new Intent(SPOTIFY_PLAYER_EVENT_KEY);
  protected static Intent trackStopIntent = new Intent(SPOTIFY_PLAYER_EVENT_KEY);
  protected static Intent trackPlayIntent = new Intent(SPOTIFY_PLAYER_EVENT_KEY);
  protected static Intent trackPauseIntent = new Intent(SPOTIFY_PLAYER_EVENT_KEY);
  protected static Intent trackAudioIntent = new Intent(SPOTIFY_PLAYER_EVENT_KEY);
  protected static Intent trackShuffleIntent = new Intent(SPOTIFY_PLAYER_EVENT_KEY);

  // Spotify login event constants
  protected static Intent playerLoginFailed;
  protected static Intent playerLoginExpired;
  protected static Intent playerLogin;
  protected static Intent playerLogout;

  private NotificationCompat.Action play;
  private NotificationCompat.Action pause;
  private NotificationCompat.Action next;
  private NotificationCompat.Action prev;
  /**
   * Opens MusicDetailActivity with its parent stack when the notification body is tapped; assigned
   * in onCreate.
   */
  private PendingIntent removePendingIntent = null;
  private PendingIntent launchApp = null;

  static {
    // Tags each shared Intent with its event name once, at class load; receivers tell the events
    // apart by this extra.
    trackUnknownIntent.putExtra(SPOTIFY_EVENT_EXTRA, "track-unknown");
    trackErrorIntent.putExtra(SPOTIFY_EVENT_EXTRA, "track-error");
    trackUnavailableIntent.putExtra(SPOTIFY_EVENT_EXTRA, "track-unavailable");
    trackEndIntent.putExtra(SPOTIFY_EVENT_EXTRA, "track-end");
    trackStartIntent.putExtra(SPOTIFY_EVENT_EXTRA, "track-start");
    trackStopIntent.putExtra(SPOTIFY_EVENT_EXTRA, "track-stop");
    trackPauseIntent.putExtra(SPOTIFY_EVENT_EXTRA, "track-pause");
    trackPlayIntent.putExtra(SPOTIFY_EVENT_EXTRA, "track-play");
    trackAudioIntent.putExtra(SPOTIFY_EVENT_EXTRA, "track-audio");
    trackShuffleIntent.putExtra(SPOTIFY_EVENT_EXTRA, "track-shuffle");

    // Login Intents use the general event action rather than the player one, so a receiver
    // registered for only one action sees only that group.
    playerLoginFailed = new Intent(SPOTIFY_GENERAL_EVENT_KEY);
    playerLoginExpired = new Intent(SPOTIFY_GENERAL_EVENT_KEY);
    playerLogin = new Intent(SPOTIFY_GENERAL_EVENT_KEY);
    playerLogout = new Intent(SPOTIFY_GENERAL_EVENT_KEY);
    playerLoginFailed.putExtra(SPOTIFY_EVENT_EXTRA, "login-failed");
    playerLoginExpired.putExtra(SPOTIFY_EVENT_EXTRA, "login-expired");
    playerLogin.putExtra(SPOTIFY_EVENT_EXTRA, "logged-in");
    playerLogout.putExtra(SPOTIFY_EVENT_EXTRA, "logged-out");
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // This local Intent shadows the field; the field receives the PendingIntent built from it.
    Intent launchApp = new Intent(this, MusicDetailActivity.class);
    this.launchApp = TaskStackBuilder.create(this)
        .addNextIntentWithParentStack(launchApp)
        .getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

    play = new NotificationCompat.Action.Builder(R.drawable.ic_play_notify, "play", buildPendingIntent(PLAY_ACTION))
        .build();

    pause = new NotificationCompat.Action.Builder(R.drawable.ic_pause_notify, "pause", buildPendingIntent(PAUSE_ACTION))
        .build();

    next = new NotificationCompat.Action.Builder(R.drawable.ic_next_notify, "next", buildPendingIntent(SKIP_NEXT_ACTION))
        .build();

    prev = new NotificationCompat.Action.Builder(R.drawable.ic_previous_notify, "previous", buildPendingIntent(SKIP_PREVIOUS_ACTION))
        .build();
  }


  /**
   * Every call uses request code 1 and flags 0, yet the PendingIntents stay distinct because
   * Intent matching compares the action: PLAY_ACTION and PAUSE_ACTION yield different ones, while
   * two calls with the same action return the same one.
   */
  private PendingIntent buildPendingIntent(String action) {
    Intent intent = new Intent(this, SpotifyService.class);
    intent.setAction(action);
    return PendingIntent.getService(this, 1, intent, 0);
  }

  /**
   * The compact view shows action indexes 1 and 2. createMediaNotification adds prev, then play or
   * pause, then next, so the collapsed notification shows play-or-pause and next but not previous.
   */
  protected NotificationCompat.Style getNotificationStyle(MediaSessionCompat.Token token) {
    return new android.support.v7.app.NotificationCompat.MediaStyle()
        .setCancelButtonIntent(buildPendingIntent(REMOVE_SERVICE))
        .setShowActionsInCompactView(1, 2)
        .setMediaSession(token)
        .setShowCancelButton(true);

  }

  /**
   * Requires onCreate to have run and currentTrack to be non-null, since its name, artist and
   * album are read directly. Returns the builder without posting it; updateNotifcationArt takes
   * such a builder, sets its large icon and posts it.
   */
  protected android.support.v7.app.NotificationCompat.Builder createMediaNotification(MediaSessionCompat.Token token,
                                                                                      boolean isPlaying,
                                                                                      RealmableMusic currentTrack) {
    android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(this);
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

    builder.setSmallIcon(R.drawable.ic_music_notify)
        .setContentTitle(currentTrack.getName())
        .setContentText(currentTrack.getArtist())
        .setSubText(currentTrack.getAlbum())
        .setDeleteIntent(buildPendingIntent(REMOVE_SERVICE))
        .setContentIntent(launchApp)
        .setStyle(getNotificationStyle(token));

    // Exactly one of pause or play sits at index 1, so that button matches the state: while
    // playing it shows pause, while paused it shows play.
    if (isPlaying) {
      builder.addAction(prev)
          .addAction(pause)
          .addAction(next);
    } else {
      builder.addAction(prev)
          .addAction(play)
          .addAction(next);
    }
    return builder;
  }

  /**
   * Loads the HD image and, once Glide delivers it or fails, passes the bitmap or null to
   * updateMetaData, which falls back to the placeholder. The session is updated later, not before
   * this method returns.
   */
  protected void updateMetaDataArt(RealmableMusic currentTrack, final MediaSessionCompat mSession) {
    Glide.with(this)
        .load(currentTrack.getImageHD())
        .asBitmap()
        .placeholder(R.drawable.material_music_3)
        .into(new GlideTarget(bitmap -> updateMetaData(mSession, bitmap, currentTrack)));
  }

  /**
   * Converts dp to pixels using the screen density and truncates the result; for example, 256 dp
   * at density 2.75 gives 704.
   */
  private int dpToPx(int dp) {
    float density = getResources().getDisplayMetrics().density;
    return (int)(dp * density);
  }

  protected void updateNotifcationArt(int notificationID, RealmableMusic currentTrack,
                                      android.support.v7.app.NotificationCompat.Builder builder) {
    // Uses the regular-size image, fitted to 256 dp square, whereas the metadata art uses the HD
    // image.
    Glide.with(this)
        .load(currentTrack.getImage())
        .asBitmap()
        .override(dpToPx(256), dpToPx(256))
        .placeholder(R.drawable.material_music_3)
        .into(new GlideTarget(bitmap -> {
          // A null builder makes the load a no-op; otherwise the notification is rebuilt with the
          // art, or with the placeholder on failure, and posted again.
          if (builder != null) {
            if (bitmap != null) {
              builder.setLargeIcon(bitmap);
            } else {
              Bitmap placeHolderBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.material_music_3);
              builder.setLargeIcon(placeHolderBitMap);
            }
            // Posting again with the same id through startForeground replaces the visible
            // notification and keeps the service in the foreground.
            startForeground(notificationID, builder.build());
          }

        }));
  }

  /**
   * A null track leaves the session metadata untouched; otherwise each call replaces the whole
   * metadata, so any key not put here is dropped.
   */
  protected void updateMetaData(MediaSessionCompat mSession,
                                @Nullable Bitmap bitmap,
                                @Nullable RealmableMusic currentTrack) {
    if (currentTrack != null) {
      MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
      metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, currentTrack.getName());
      metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, currentTrack.getArtist());
      metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, currentTrack.getAlbum());
      metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTrack.getName());
      metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentTrack.getAlbum());
      metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentTrack.getArtist());
      metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, currentTrack.getDuration());

      // A recycled bitmap cannot be drawn, so both a recycled and a null bitmap are replaced by
      // the decoded placeholder drawable.
      if (bitmap != null) {
        if (!bitmap.isRecycled()) {
          LogUtils.LOGI(subClassName, "updateMetaData Bitmap !recycled");
          metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
        } else {
          LogUtils.LOGE(subClassName, "updateMetaData Bitmap recycled");
          Bitmap placeHolderBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.material_music_3);
          metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, placeHolderBitMap);
        }
      } else {
        LogUtils.LOGI(subClassName, "updateMetaData bitmap == null, use placeHolder");
        Bitmap placeHolderBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.material_music_3);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, placeHolderBitMap);
      }
      mSession.setMetadata(metadataBuilder.build());
    }
  }

  /**
   * Adapts Glide's target callbacks to ImageDownloadCallback, calling onReady with the resource on
   * success and with null on failure.
   */
  private static class GlideTarget extends SimpleTarget<Bitmap> {
    private ImageDownloadCallback callback;
    public GlideTarget(ImageDownloadCallback callback) {
      this.callback = callback;
    }
    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
      LogUtils.LOGI("GlideTarget - Done", "resource: " + resource);
      if (resource != null) {
        if (resource.isRecycled()){
          LogUtils.LOGE("GlideTarget - Done", "resource recycled?: " + resource.isRecycled());
        } else {
          LogUtils.LOGI("GlideTarget - Done", "resource recycled?: " + resource.isRecycled());
        }
      } else {
        LogUtils.LOGE("GlideTarget - Done", "resource is null");
      }

      callback.onReady(resource);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
      // Calls the superclass first, then reports null so that callers fall back to the
      // placeholder.
      super.onLoadFailed(e, errorDrawable);
      LogUtils.LOGE("GlideTarget - Error", "Serious error: ", e);
      callback.onReady(null);
    }
  }
}
