/*
 * Starts and binds a background music service, passes its local broadcasts on to overridable
 * hooks, and runs the Spotify code login and token refresh. onCreate starts the service, onStart
 * binds it and onStop unbinds it, while onResume and onPause register and unregister two
 * receivers, so hooks fire only while the activity is in the foreground. A login-failed or
 * login-expired event leads to getSpotifyAuthCode or refreshAccessCode. The auth result returns
 * through onActivityResult, loginSpotify exchanges the code, the tokens are stored through
 * AccountUtils, and login hands the access token to the service. Every player helper first checks
 * mService and mBound, and only logs when the service is not connected.
 */
package com.pridelio.maddj.ui.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pridelio.maddj.Configs;
import com.pridelio.maddj.R;
import com.pridelio.maddj.SpotifyApiHelper;
import com.pridelio.maddj.SpotifyApiHelper.SpotifyAuthRefreshResponse;
import com.pridelio.maddj.SpotifyApiHelper.SpotifyAuthResponse;
import com.pridelio.maddj.models.db.RealmableMusic;
import com.pridelio.maddj.service.SpotifyService;
import com.pridelio.maddj.service.SpotifyServiceBase;
import com.pridelio.maddj.ui.MediaBaseActivity;
import com.pridelio.maddj.util.AccountUtils;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.spotify.sdk.android.player.Player;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.pridelio.maddj.util.LogUtils.LOGE;
import static com.pridelio.maddj.util.LogUtils.LOGI;

/**
 * Silences the lint check for activities missing from the manifest, since this class is abstract
 * and only its subclasses are launched.
 */
@SuppressLint("Registered")
public abstract class MusicBaseActivity extends MediaBaseActivity {
  /**
   * Scopes sent with the code request in getSpotifyAuthCode; they decide what the issued tokens
   * may do.
   */
  private static final String[] spotifyScopes = { //
      "user-read-private",      //
      "streaming",              //
      "playlist-modify-public", //
      "playlist-modify-private", //
      "playlist-read-private"    //
  };

  /**
   * Request code that ties the login activity's result back to onActivityResult; it must differ
   * from the other request codes checked there.
   */
  private static final int SPOTIFY_AUTH_CODE = 333;

  protected SpotifyApiHelper apiHelper;
  /**
   * Set in onServiceConnected and nulled in onDestroy; the helpers use it only while mBound is
   * also true.
   */
  protected SpotifyService mService;
  protected boolean mBound = false;
  // True from a bindService that went through until its unbind, connected or not.
  private boolean bindRequested;

  /**
   * The cast to SpotifyService.LocalBinder only works for an in-process bind to SpotifyService, as
   * onStart does.
   */
  protected ServiceConnection mConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      SpotifyService.LocalBinder binder = (SpotifyService.LocalBinder) service;
      mService = binder.getService();
      mBound = true;
      // The fields are set before the hook runs, so a subclass can call playTrack and the other
      // helpers from inside it.
      MusicBaseActivity.this.onServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // mService keeps its reference here, but clearing mBound is enough to stop the helpers from
      // using it.
      mBound = false;
      MusicBaseActivity.this.onServiceDisconnected();
    }
  };

  /**
   * Each broadcast must carry the event extra, because a switch on a null String throws
   * NullPointerException.
   */
  protected BroadcastReceiver mMessageEventReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // Get extra data included in the Intent
      LOGI(subClassName, "Got message: Spotify Event ?");
      String message = intent.getStringExtra(SpotifyServiceBase.SPOTIFY_EVENT_EXTRA);
      switch (message) {
        case "logged-out":
          onLoggedOut();
          break;

        case "logged-in":
          onLoggedIn();
          break;

        case "login-failed":
          onLoginFailed();
          break;

        case "login-expired":
          onLoginExpired();
          break;
      }
      // Runs after the specific hook for every message, including strings that match no case.
      onSpotifyEventFired();
    }
  };

  /**
   * The event strings are distinct, so at most one of these checks matches; like the general
   * receiver, it needs the extra to be present.
   */
  private BroadcastReceiver mMessagePlayerReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // Get extra data included in the Intent
      LOGI(subClassName, "Got message: Spotify Player ?");
      String message = intent.getStringExtra(SpotifyServiceBase.SPOTIFY_EVENT_EXTRA);
      if (message.equals("track-end")) {
        LOGI(subClassName, "Got message: Spotify Player: Track end");
        onTrackEnd();
      }
      if (message.equals("track-start")) {
        LOGI(subClassName, "Got message: Spotify Player: Track start");
        onTrackStart();
      }
      if (message.equals("track-pause")) {
        LOGI(subClassName, "Got message: Spotify Player: Track pause");
        onTrackPause();
      }
      if (message.equals("track-play")) {
        LOGI(subClassName, "Got message: Spotify Player: Track play");
        onTrackPlay();
      }
      if (message.equals("track-audio")) {
        LOGI(subClassName, "Got message: Spotify Player: Track change");
        onTrackAudioFlush();
      }
      if (message.equals("track-shuffle")) {
        LOGI(subClassName, "Got message: Spotify Player: Track shuffle");
        onTrackShuffle();
      }
      if (message.equals("track-stop")) {
        LOGI(subClassName, "Got message: Spotify Player: Track stop");
        onTrackStop();
      }
      onPlayerEventFired();
    }
  };

  /**
   * subClassName is the log tag here; a subclass constructor runs after this one, so it can set
   * its own.
   */
  public MusicBaseActivity() {
    setSubClassName(MusicBaseActivity.class);
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    apiHelper = new SpotifyApiHelper(this);
    Intent mIntent = new Intent(this, SpotifyService.class);
    // Starting the service as well as binding it keeps the service running after onStop unbinds,
    // until something stops it.
    startService(mIntent);
  }

  @Override protected void onStart() {
    super.onStart();
    Intent intent = new Intent(this, SpotifyService.class);
    // BIND_AUTO_CREATE creates the service if needed; bindRequested records whether the bind went
    // through, so onStop only unbinds a real bind.
    bindRequested = bindService(intent, mConnection, Context.BIND_ADJUST_WITH_ACTIVITY | Context.BIND_AUTO_CREATE );
  }

  /**
   * Events broadcast while the activity is paused are not received, so a subclass should query
   * current state through getCurrentTrack or getCurrentPlayer when it resumes.
   */
  @Override protected void onResume() {
    super.onResume();
    // Register the Spotify event receiver.
    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageEventReceiver, new IntentFilter(SpotifyServiceBase.SPOTIFY_GENERAL_EVENT_KEY));
    // Register the Spotify player receiver.
    LocalBroadcastManager.getInstance(this).registerReceiver(mMessagePlayerReceiver, new IntentFilter(SpotifyServiceBase.SPOTIFY_PLAYER_EVENT_KEY));
  }

  @Override protected void onPause() {
    super.onPause();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageEventReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessagePlayerReceiver);
  }

  @Override protected void onStop() {
    super.onStop();
    // Unbinds whatever onStart bound, even before the connection arrived, and clears the flags so
    // the helpers stop using mService.
    if (bindRequested) {
      unbindService(mConnection);
      bindRequested = false;
      mBound = false;
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // onStop has already unbound by now; afterwards the helpers always log, because mService is
    // null.
    mService = null;
    mConnection = null;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == SPOTIFY_AUTH_CODE) {
      AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, data);

      // Only whether a code or token arrived is logged, never the values themselves.
      LOGI(subClassName, "Spotify Result Error: " + response.getError() + "\n"
          + "Spotify Result Code: " + (TextUtils.isEmpty(response.getCode()) ? "empty" : "received") + "\n"
          + "Spotify Result State: " + response.getState() + "\n"
          + "Spotify Result Expire In: " + response.getExpiresIn() + "\n"
          + "Spotify Result Type: " + response.getType().toString() + "\n"
          + "Spotify Result getAccessToken?: " + (TextUtils.isEmpty(response.getAccessToken()) ? "empty" : "received"));

      // Only a CODE response with a non-empty code goes on to the exchange; a TOKEN response, or a
      // CODE response with no code, is just logged and the activity stays open.
      if (response.getType() == AuthenticationResponse.Type.CODE && !TextUtils.isEmpty(response.getCode())) {
        loginSpotify(response.getCode());
      } else {
        switch (response.getType()) {
          // Response was successful and contains auth token
          case TOKEN:
            LOGI(subClassName, "Spotify Result Type: " + response.getType().toString());
            break;

          case CODE:
            LOGI(subClassName, "Spotify Result Type: " + response.getType().toString());
            break;

          // No response
          case EMPTY:
            LOGI(subClassName, "Spotify Result Type: " + response.getType().toString());
            // A response with nothing in it closes the activity.
            finish();
            break;

          // Auth flow returned an error
          case ERROR:
            LOGI(subClassName, "Spotify Result Type: " + response.getType().toString());
            // A not-logged-in error keeps the activity open and offers to open the Spotify app;
            // every other error closes the activity.
            if (response.getError().equalsIgnoreCase("NOT_LOGGED_IN")) {
              hasSpotifyApp(this);
            } else {
              finish();
            }
            break;

          case UNKNOWN:
            LOGI(subClassName, "Spotify Result Type: " + response.getType().toString());
            finish();
            break;
        }
      }
    }

    // Request code GOOGLE_LOGOUT_CODE: returning from the settings screen
    if (requestCode == Configs.GOOGLE_LOGOUT_CODE && resultCode == Activity.RESULT_OK) {
      // This check runs separately from the Spotify branch: an OK result from the settings request
      // also finishes this activity.
      LOGI(subClassName, "Loggout from setting screen BRUH");
      finish();
    }
  }

  /**
   * The snackbar appears only when the Spotify app is installed; otherwise nothing is shown and
   * the activity stays open.
   */
  private void hasSpotifyApp(final Context context) {
    final String spotifyPackageName = getResources().getString(R.string.spotify_package_name);
    boolean installed = isPackageInstalled(spotifyPackageName, context);

    if (installed) {
      Snackbar.make(findViewById(android.R.id.content), "Must login via Spotify App",
          Snackbar.LENGTH_LONG)
          .setAction("Open App", v -> {
            Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(spotifyPackageName);
            startActivity(LaunchIntent);
          })
          .show();
    }
  }

  /**
   * Presence is judged by whether the lookup throws NameNotFoundException; the returned package
   * info is discarded.
   */
  private boolean isPackageInstalled(String packagename, Context context) {
    boolean result = true;
    PackageManager packageManager = context.getPackageManager();
    try {
      packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      result = false;
    }
    return result;
  }

  /**
   * Trades a stored refresh token for a new access token, stores it with its expiry, then starts
   * the player; the stored refresh token itself is left as it was.
   */
  protected void refreshAccessCode(String refreshToken) {
    apiHelper.refresh(refreshToken, new Callback<SpotifyAuthRefreshResponse>() {
      @Override public void onResponse(Call<SpotifyAuthRefreshResponse> call, Response<SpotifyAuthRefreshResponse> response) {
        // An error status, such as a revoked refresh token, has no body and is told as a failure.
        if (!response.isSuccess()) {
          // The failure path then logs a null throwable next to the toast.
          onFailure(call, null);
        } else if (!TextUtils.isEmpty(response.body().access_token)) {
          AccountUtils.setUserSpotifyAuthToken(MusicBaseActivity.this, response.body().access_token);
          // Expiry is stored as absolute milliseconds, so an expires_in of 3600 seconds is stored
          // as the current time plus 3,600,000.
          AccountUtils.setUserSpotifyExpireTime(MusicBaseActivity.this, System.currentTimeMillis() + response.body().expires_in * 1000);
          // If the service is not bound yet, the token stays stored but login only logs, and the
          // player is not started.
          login(response.body().access_token);
        }
      }

      @Override public void onFailure(Call<SpotifyAuthRefreshResponse> call, Throwable t) {
        Toast.makeText(MusicBaseActivity.this, "Cannot authenticate user", Toast.LENGTH_SHORT).show();
        LOGI(subClassName, "Authentication failure", t);
      }
    });
  }

  /**
   * Exchanges the authorization code from onActivityResult for tokens; a success with an empty
   * access token stores nothing and shows no toast.
   */
  protected void loginSpotify(String code) {
    apiHelper.loginWithCode(code, new Callback<SpotifyAuthResponse>() {
      @Override public void onResponse(Call<SpotifyAuthResponse> call, Response<SpotifyAuthResponse> response) {
        // An error status, such as an expired code, has no body and is told as a failure.
        if (!response.isSuccess()) {
          onFailure(call, null);
        } else if (!TextUtils.isEmpty(response.body().access_token)) {
          AccountUtils.setUserSpotifyAuthToken(MusicBaseActivity.this, response.body().access_token);
          AccountUtils.setUserSpotifyExpireTime(MusicBaseActivity.this, System.currentTimeMillis() + response.body().expires_in * 1000);
          // Kept so that onLoginExpired can refresh later without a new login screen.
          AccountUtils.setUserSpotifyRefreshToken(MusicBaseActivity.this, response.body().refresh_token);
          login(response.body().access_token);
        }
      }

      @Override public void onFailure(Call<SpotifyAuthResponse> call, Throwable t) {
        Toast.makeText(MusicBaseActivity.this, "Cannot authenticate user", Toast.LENGTH_SHORT).show();
        LOGI(subClassName, "Authentication failure", t);
      }
    });
  }

  /**
   * The result comes back to onActivityResult under SPOTIFY_AUTH_CODE.
   */
  protected void getSpotifyAuthCode() {
    AuthenticationRequest.Builder builder =
        new AuthenticationRequest.Builder(getResources().getString(R.string.spotify_client_id),
            AuthenticationResponse.Type.CODE,
            getResources().getString(R.string.spotify_redirect));
    builder.setScopes(spotifyScopes);
    AuthenticationRequest request = builder.build();
    AuthenticationClient.openLoginActivity(this, SPOTIFY_AUTH_CODE, request);
  }

  protected void onSpotifyEventFired() {
    //Override
  }

  protected void onLoggedIn() {
    //Override
  }

  protected void onLoggedOut() {
    //Override
  }

  /**
   * By default a failed login restarts the code flow; an override that skips the super call loses
   * this.
   */
  protected void onLoginFailed() {
    // Override
    getSpotifyAuthCode();
  }

  /**
   * The refresh token is preferred; an empty one, as logout leaves it, falls back to the full
   * login screen.
   */
  protected void onLoginExpired() {
    final String refreshToken = AccountUtils.getUserSpotifyRefreshToken(this);
    if (!TextUtils.isEmpty(refreshToken)) {
      refreshAccessCode(refreshToken);
    } else {
      getSpotifyAuthCode();
    }
  }

  protected void onPlayerEventFired() {
    //Override
  }

  protected void onTrackEnd() {
    // Override
  }

  protected void onTrackStart() {
    // Override
  }

  protected void onTrackPause() {
    // Override
  }

  protected void onTrackPlay() {
    // Override
  }

  protected void onTrackAudioFlush() {
    // Override
  }

  protected void onTrackShuffle() {
    // Override
  }

  protected void onTrackStop() {
    // Override
  }

  protected void onServiceConnected() {
    // Override
    LOGI(subClassName, "onServiceConnected");
  }

  /**
   * mBound is already false here, so the helpers only log.
   */
  protected void onServiceDisconnected() {
    // Override
    LOGI(subClassName, "onServiceDisconnected");
  }

  // ****************************************************************
  // ** SPOTIFY APIs ***
  // ****************************************************************

  protected RealmableMusic getCurrentTrack() {
    // Returns null when the service is not connected, so callers must handle null.
    RealmableMusic track;
    if (mService != null && mBound) {
      track = mService.getCurrentTrack();
    } else {
      LOGE(subClassName, "getCurrentTrack is null");
      track = null;
    }
    return track;
  }

  /**
   * Returns a player only when the service is connected and its player exists and is neither
   * terminated nor shut down; otherwise it returns null.
   */
  protected Player getCurrentPlayer() {
    Player player = null;
    if (mService != null && mBound) {
      if (mService.getCurrentPlayer() == null) {
        LOGE(subClassName, "getCurrentPlayer is null");
      } else if (mService.getCurrentPlayer().isTerminated() || mService.getCurrentPlayer().isShutdown()) {
        LOGE(subClassName, "getCurrentPlayer is terminated or shutdown");
      } else {
        player = mService.getCurrentPlayer();
      }
    } else {
      LOGE(subClassName, "service is null or not yet connected");
    }
    return player;
  }

  /**
   * A null track resumes playback instead of starting a new track.
   */
  protected void playTrack(@Nullable RealmableMusic track) {
    if (mService != null && mBound) {
      if (track != null) {
        mService.play(track);
      } else {
        mService.playResume();
      }
    } else {
      LOGE(subClassName, "service is null or not yet connected");
    }
  }

  protected void stopTrack() {
    if (mService != null && mBound) {
      mService.stop();
    } else {
      LOGE(subClassName, "service is null or not yet connected");
    }
  }

  protected void playPauseTrack() {
    if (mService != null && mBound) {
      mService.playPause();
    } else {
      LOGE(subClassName, "service is null or not yet connected");
    }
  }

  protected void pauseTrack() {
    if (mService != null && mBound) {
      mService.pause(true);
    } else {
      LOGE(subClassName, "service is null or not yet connected");
    }
  }

  protected void nextTrack() {
    if (mService != null && mBound) {
      mService.next();
    } else {
      LOGE(subClassName, "service is null or not yet connected");
    }
  }

  protected void previousTrack() {
    if (mService != null && mBound) {
      mService.previous();
    } else {
      LOGE(subClassName, "service is null or not yet connected");
    }
  }

  /**
   * When the player is missing or not logged in, the seek is dropped without any log.
   */
  protected void seekToPosition(int posInMilis) {
    if (mService != null && mBound) {
      Player player = mService.getCurrentPlayer();
      if (player != null && player.isLoggedIn()) {
        player.seekToPosition(posInMilis);
      }
    } else {
      LOGE(subClassName, "service is null or not yet connected");
    }
  }

  protected void shuffleTrack() {
    if (mService != null && mBound) {
      mService.shuffle();
    } else {
      LOGE(subClassName, "service is null or not yet connected");
    }
  }

  /**
   * Returns -1 when the service is not connected; otherwise it returns the value from
   * toggleRepeat.
   */
  protected int repeatTrack() {
    int repeatType;
    if (mService != null && mBound) {
      repeatType = mService.toggleRepeat();
    } else {
      LOGE(subClassName, "service is null or not yet connected");
      repeatType = -1;
    }
    return repeatType;
  }

  /**
   * Hands the token to the service to set up its player; this works only once the bind has
   * connected.
   */
  protected void login(String accessCode) {
    if (mService != null && mBound) {
      mService.initalizePlayer(accessCode);
    } else {
      LOGE(subClassName, "service is null or not yet connected");
    }
  }

  /**
   * The stored tokens, the expiry and the login cookies are cleared even when the service is not
   * connected; only the player logout needs the service.
   */
  protected void logout() {
    AccountUtils.setUserSpotifyAuthToken(this, "");
    AccountUtils.setUserSpotifyRefreshToken(this, "");
    AccountUtils.setUserSpotifyExpireTime(this, 0L);
    AuthenticationClient.clearCookies(this);

    if (mService != null && mBound) {
      Player player = mService.getCurrentPlayer();
      if (player != null)  player.logout();
    } else {
      LOGE(subClassName, "service is null or not yet connected");
    }
  }
}
