/*
 * Runs Spotify playback as a bound and started Android service, playing a queue of RealmableMusic
 * rows that are ordered by their "index" field. Binding logs the Spotify player in with the stored
 * token, and the login callback starts or resumes the current track. Media buttons, notification
 * actions and audio focus changes all reach playResume, pause, next and previous through one
 * MediaSessionCompat. Player events update that session's playback state and are re-broadcast to
 * the UI over LocalBroadcastManager. The current track is kept as a detached Realm copy and
 * re-read whenever the Realm changes. A failed login can trigger a token refresh through
 * SpotifyApiHelper, followed by a new login.
 */
package com.pridelio.maddj.service;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pridelio.maddj.R;
import com.pridelio.maddj.SpotifyApiHelper;
import com.pridelio.maddj.adapter.helper.MediaQueueHelper;
import com.pridelio.maddj.external.BluetoothDeviceBroadcast;
import com.pridelio.maddj.models.db.RealmableMusic;
import com.pridelio.maddj.ui.music.MusicPlaylistActivity;
import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.RealmUtils;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerNotificationCallback;
import com.spotify.sdk.android.player.PlayerState;
import com.spotify.sdk.android.player.Spotify;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static com.pridelio.maddj.util.LogUtils.LOGE;
import static com.pridelio.maddj.util.LogUtils.LOGI;

public class SpotifyService extends SpotifyServiceBase implements Player.InitializationObserver, PlayerNotificationCallback,
        ConnectionStateCallback, AudioManager.OnAudioFocusChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener, RealmChangeListener {

    private static final String TAG = LogUtils.makeLogTag(SpotifyService.class);
    // Notification ID.
    private static final int ONGOING_NOTIFICATION_ID = 10000;
    /** Time the current player was created. */
    private static long createdTime = System.currentTimeMillis();
    /**
     * Built once in setUpMediaSession and reused on rebind; onDestroy releases it, after which it
     * must not be used.
     */
    private MediaSessionCompat mSession;
    private boolean userInteraction = false;

    // If more modes are added, make sure to change the toggle repeat method
    // in the service
    //
    public static final int REPEAT_NONE = 0; // Do not repeat tracks
    public static final int REPEAT_ALL = 1; // Repeat entire track list
    public static final int REPEAT_ONE = 2; // Repeat one track
    /**
     * Public and cycled by toggleRepeat; next() reads it to decide between replaying the track,
     * wrapping to the first track or stopping at the end.
     */
    public int repeatMode = REPEAT_NONE;
    private Player mPlayer;
    private Realm realm;
    /**
     * Holds a copy detached from Realm when it comes from the queries below, so it can be read
     * after the Realm changes; onChange and getCurrentTrack replace it with a fresh copy, or with
     * null once its row is gone.
     */
    private RealmableMusic currentTrack;
    private AudioManager audioManager;
    private final IBinder mBinder = new LocalBinder();
    private SpotifyApiHelper apiHelper;
    /**
     * Volume level saved by lowerVol for raiseVol to restore; while it is still 0, raiseVol leaves
     * the current volume as it is.
     */
    private int defaultVol = 0;

    /**
     * Every transport command lands here, whether it comes from notification actions, media keys
     * or an external controller. onPause passes true, so a pause from any of these counts as a
     * user action and gives up audio focus.
     */
    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            LOGI(TAG, "SpotifyService Session CB onPlay");
            playResume();
        }

        @Override
        public void onPause() {
            LOGI(TAG, "SpotifyService Session CB onPause");
            pause(true);
        }

        @Override
        public void onSkipToNext() {
            LOGI(TAG, "SpotifyService Session CB onSkipToNext");
            next();
        }

        @Override
        public void onSkipToPrevious() {
            LOGI(TAG, "SpotifyService Session CB  onSkipToPrevious");
            previous();
        }
    };

    /**
     * Only logs the session's events; it is registered in setUpMediaSession and unregistered in
     * onDestroy.
     */
    private MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {

                @Override
                public void onSessionDestroyed() {
                    LOGE(TAG, "SpotifyService onSessionDestroyed");
                }

                @Override
                public void onSessionEvent(@NonNull String event, @Nullable Bundle extras) {
                    LOGI(TAG, "SpotifyService onSessionEvent event:" + event);
                    LOGI(TAG, "SpotifyService onSessionEvent extras:" + extras);
                }

                @Override
                public void binderDied() {
                    super.binderDied();
                    LOGE(TAG, "SpotifyService binderDied");
                }

                @Override
                public void onAudioInfoChanged(@NonNull MediaControllerCompat.PlaybackInfo info) {
                    LOGI(TAG, "SpotifyService onAudioInfoChanged: " + info.toString());
                }

                @Override
                public void onMetadataChanged(@Nullable MediaMetadataCompat metadata) {
                    LOGI(TAG, "SpotifyService onMetadataChanged:");
                }

                @Override
                public void onPlaybackStateChanged(@Nullable PlaybackStateCompat state) {
                    LOGI(TAG, "SpotifyService onPlaybackStateChanged: " + state.toString());
                }
            };

    private MediaSessionCompat.OnActiveChangeListener activeChangeListener =
            new MediaSessionCompat.OnActiveChangeListener() {
                @Override
                public void onActiveChanged() {
                    LOGI(TAG, "SpotifyService onActiveChanged");
                }
            };

    /**
     * Passes this concrete class to the base class.
     */
    public SpotifyService() {
        setSubClassName(SpotifyService.class);
    }

    /**
     * A change to the playback cache setting stops the service. The cache flag is read only when
     * initalizePlayer builds a new player, so the current player keeps its old setting until it is
     * destroyed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String spotifyCachePref = getResources().getString(R.string.settings_spotify_cache_pref);
        if (key.equalsIgnoreCase(spotifyCachePref)) {
            boolean isCacheEnabled = sharedPreferences.getBoolean(spotifyCachePref, false);
            LogUtils.sendToast(this, "Playback cache: " + isCacheEnabled);
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.sendToast(this, "Service Created");
        apiHelper = new SpotifyApiHelper(this);
        realm = RealmUtils.getRealmInstance(this);
        // Registers this service as the Realm change listener, so onChange runs after each write
        // to the track queue; onDestroy removes the listener before closing the Realm.
        realm.addChangeListener(this);
        setUpMediaSession();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The listener is registered on the default preferences, the same store that
        // initalizePlayer reads the cache flag from.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service asks to be restarted if the system kills it; on such a restart, intent can
        // be null, which the check below handles.
        int code = START_STICKY_COMPATIBILITY;
        LOGI(TAG, "SpotifyService onStartCommand:" + "Intent: " + intent
                + "\nFlag: " + flags
                + "\nStartId: " + startId
                + "\nCode: " + code);
        LogUtils.sendToast(this, "Session: " + mSession.isActive());

        // Loads the lowest-index track lazily, so that a media key or notification action can play
        // something even before login has chosen a track; it stays null if the queue is empty.
        if (currentTrack == null) {
            currentTrack = getFirstTrack();
        }

        // Every start intent goes through three handlers in turn: the support library's media
        // button dispatch, then the explicit key mapping, then the action-string routing.
        if (intent != null) {
            // Activate media session from Intent
            MediaButtonReceiver.handleIntent(mSession, intent);
            //Handle Media Key Press
            handleMediaKey(intent);
            // Handle notification button actions.
            handleNotificationActions(intent);
        }
        return code;
    }

    /**
     * Logs the player in only when a token exists and its stored expiry time is still in the
     * future. With no token at all nothing is started, and clients just receive the binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LOGI(TAG, "onBind Spotify Count:" + Spotify.getReferenceCount());

        // check if the player needs to be recreated/re-initalized

        if ((!TextUtils.isEmpty(AccountUtils.getUserSpotifyAuthToken(this)))) {
            // check if spotfify session is expired
            if (AccountUtils.getUserSpotifyExpireTime(this) > System.currentTimeMillis()) {
                initalizePlayer(AccountUtils.getUserSpotifyAuthToken(this));
            } else {
                LOGI(TAG, "Spotify Code: onLoginFailed - Spotify Session is expired");
                // An expired token is not refreshed here; clients are told through the
                // playerLoginExpired broadcast and must supply a new token.
                LocalBroadcastManager.getInstance(this).sendBroadcast(playerLoginExpired);
            }
        }

        return mBinder;
    }

    /**
     * Repeats the login check from onBind, because a client that binds again after onUnbind
     * reaches only this method.
     */
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LOGI(TAG, "onRebind Spotify Count:" + Spotify.getReferenceCount());

        // check if the player needs to be recreated/re-initalized
        if ((!TextUtils.isEmpty(AccountUtils.getUserSpotifyAuthToken(this)))) {
            // check if spotfify session is expired
            if (AccountUtils.getUserSpotifyExpireTime(this) > System.currentTimeMillis()) {
                initalizePlayer(AccountUtils.getUserSpotifyAuthToken(this));
            } else {
                LogUtils.sendToast(this, "Spotify Session is expired");
                LocalBroadcastManager.getInstance(this).sendBroadcast(playerLoginExpired);
            }
        }

        // mSession already exists at this point, so this only marks the session active again.
        setUpMediaSession();

    }

    /**
     * @param intent Intent
     * @return boolean
     * @see android.app.Service#onUnbind(Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true so that onRebind is called when clients bind again.
        return true;
    }

    /**
     * Teardown runs in a fixed order: the player is stopped and detached, then the session is
     * emptied and released, then the Realm and preference listeners are removed.
     */
    @Override
    public void onDestroy() {
        LogUtils.sendToast(this, "Service onDestroy");

        // Callbacks are removed before the player is destroyed, so that no player callback reaches
        // a service that is being torn down. awaitDestroyPlayer blocks for at most one second.
        if (mPlayer != null) {
            try {
                mPlayer.pause();
                // Need to set some callbacks to null when destroying.
                mPlayer.removeConnectionStateCallback(this);
                mPlayer.removePlayerNotificationCallback(this);
                // Blocks until the player is destroyed or the timeout passes
                Spotify.awaitDestroyPlayer(this, 1, TimeUnit.SECONDS);
                // Kill notification
                stopForeground(true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mSession.removeOnActiveChangeListener(activeChangeListener);
        mSession.getController().unregisterCallback(controllerCallback);
        mSession.setPlaybackState(null);
        mSession.setCallback(null);
        mSession.release();
        // The listener is removed before close(), so onChange cannot run against a closed Realm.
        realm.removeChangeListener(this);
        realm.close();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Method to handle intent triggered by selecting an action from the notification.
     *
     * @param intent The incoming intent.
     */
    private void handleNotificationActions(final Intent intent) {
        // A null or empty action returns here, which is the usual case for a start intent that
        // only carries a media key.
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        // Actions are compared without regard to case, and each one goes through the session's
        // transport controls instead of calling the player directly. They therefore take the same
        // path as media keys: PLAY ends in playResume and PAUSE in pause(true). Headphones being
        // unplugged pauses playback, a Bluetooth connection resumes it, and REMOVE_SERVICE calls
        // stop().
        if (action.equalsIgnoreCase(PLAY_ACTION)) {
            mSession.getController().getTransportControls().play();
        } else if (action.equalsIgnoreCase(PAUSE_ACTION)) {
            mSession.getController().getTransportControls().pause();
        } else if (action.equalsIgnoreCase(SKIP_NEXT_ACTION)) {
            mSession.getController().getTransportControls().skipToNext();
        } else if (action.equalsIgnoreCase(SKIP_PREVIOUS_ACTION)) {
            mSession.getController().getTransportControls().skipToPrevious();
        } else if (action.equalsIgnoreCase(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            LogUtils.sendToast(this, "Audio becomes noisy");
            mSession.getController().getTransportControls().pause();
        } else if (action.equalsIgnoreCase(BluetoothDeviceBroadcast.BLT_CONNECTED)) {
            LogUtils.sendToast(this, "Blt connect");
            mSession.getController().getTransportControls().play();
        } else if (action.equalsIgnoreCase(REMOVE_SERVICE)) {
            stop();
        }
    }

    /**
     * Reads the KeyEvent from a media button intent and turns it into the same transport control
     * calls that the notification actions use.
     */
    private void handleMediaKey(final Intent intent) {

        // Only four key codes are mapped; any other code, KEYCODE_MEDIA_PLAY_PAUSE included, just
        // shows a toast. A press comes as a down and an up event, and acts once, on the down.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }

            if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {
                mSession.getController().getTransportControls().play();
            } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode()) {
                mSession.getController().getTransportControls().pause();
            } else if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode()) {
                mSession.getController().getTransportControls().skipToNext();
            } else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode()) {
                mSession.getController().getTransportControls().skipToPrevious();
            } else {
                LogUtils.sendToast(this, "Unknown Keycode: " + event.getKeyCode());
            }
        }

    }


    /**
     * Safe to call more than once: the session is built only on the first call, and every call
     * sets it active.
     */
    private void setUpMediaSession() {

        if (mSession == null) {
            // Req for media session
            Intent mediaButtonIntent = new Intent(this,
                    SpotifyService.class);
            // The media button PendingIntent targets this service, so button presses arrive in
            // onStartCommand, where MediaButtonReceiver.handleIntent and handleMediaKey process
            // them.
            PendingIntent mbrIntent = PendingIntent.getService(this, 1,
                    mediaButtonIntent, 0);

            // Launch Music Playlist Activity
            Intent newIntent = new Intent(this, MusicPlaylistActivity.class);
            PendingIntent activityPIntent = PendingIntent.getActivity(this, 1, newIntent, 0);

            // Create a new MediaSession.
            ComponentName myEventReceiver =
                    new ComponentName(this, MediaButtonReceiver.class);
            // FLAG_HANDLES_MEDIA_BUTTONS and FLAG_HANDLES_TRANSPORT_CONTROLS are set so that the
            // framework routes buttons and controller commands to sessionCallback.
            mSession = new MediaSessionCompat(this, "MadDJ MediaSession", myEventReceiver, null);
            mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                            MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
            );

            // The first state reported is STATE_PLAYING at position 0 and speed 1. It is later
            // replaced by the player events and by the play, pause and resume methods.
            mSession.setPlaybackState(updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, 0, 1));
            mSession.setMediaButtonReceiver(mbrIntent);
            mSession.setSessionActivity(activityPIntent);
            mSession.setCallback(sessionCallback);
            mSession.getController().registerCallback(controllerCallback);
            mSession.addOnActiveChangeListener(activeChangeListener);
        }

        mSession.setActive(true);
    }

    /**
     * Builds a PlaybackStateCompat from a state constant, a position in milliseconds and a speed
     * factor. The five actions listed are the only transport commands the session advertises to
     * controllers.
     */
    private PlaybackStateCompat updatePlaybackState(int state, long crrSeek, int pbSpeed) {
        // Transport controls supported by the session
        long pbState = PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

        // Every state built here advertises the same action set, whatever the state is, so a
        // paused session still offers pause and a playing one still offers play.
        PlaybackStateCompat.Builder playBackStateBuilder =
                new PlaybackStateCompat.Builder()
                        .setActions(pbState);

        // Status info
        playBackStateBuilder.setState(state, crrSeek, pbSpeed);
        return playBackStateBuilder.build();
    }


    /**
     * Focus is requested in play and resume and abandoned in stop and in a user pause, so gains
     * and losses only arrive while this service holds focus.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                LogUtils.sendToast(this, "Audio Focus GAIN");
                playResume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                LogUtils.sendToast(this, "Audio Focus LOSS");
                // Passes false so that focus is kept; a later AUDIOFOCUS_GAIN can then call
                // playResume and continue playback.
                pause(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                LogUtils.sendToast(this, "Audio Focus LOSS TRANSIENT");
                pause(false);
                break;
            // Ducking only shows a toast, so playback carries on at the same volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LogUtils.sendToast(this, "Duck, lower volumn");
                break;
            default:
                break;
        }
    }


    /**
     * Creates and logs in the player, or logs in the existing one if needed.
     *
     * @param accessToken Spotify access token used to log in
     */
    public void initalizePlayer(final String accessToken) {
        // Takes one of three paths. With no player, it builds a Config from the token and client
        // id and calls login at once. With a player that is logged out, it only logs in again.
        // Otherwise it does nothing. onLoggedIn, or onLoginFailed, reports the result.
        if (mPlayer == null) {
            LogUtils.sendToast(this, " No Spotify Player, Make one!");
            LOGI(TAG, "No Spotify Player, Make one!");
            Config playerConfig = new Config(this, accessToken,
                    getResources().getString(R.string.spotify_client_id),
                    Config.DeviceType.SMARTPHONE);

            // Checks for Playback Cache Setting
            String spotifyCacheConst = getResources().getString(R.string.settings_spotify_cache_pref);
            // The cache preference is read only here, when a player is created, so a change to it
            // does not reach a player that already exists.
            boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean(spotifyCacheConst, false);
            playerConfig.useCache(isEnabled);
            // This service is passed both as the connection callback and as the
            // InitializationObserver, so onInitialized registers the remaining callbacks once the
            // SDK finishes.
            mPlayer = Spotify.getPlayer(playerConfig, this, this);
            mPlayer.login(accessToken);
        } else if (!mPlayer.isLoggedIn()) {
            LogUtils.sendToast(this, " Player is not logged in!");
            LOGI(TAG, "Player is not logged in!");
            mPlayer.login(accessToken);
        } else {
            LogUtils.sendToast(this, "Player is gucci, do nothing!");
            LOGI(TAG, "Player is ready, no need to reinitialize");
        }
    }

    //------
    // Player Callback
    //------

    /*
     * (non-Javadoc)
     * @see com.spotify.sdk.android.player.Player.InitializationObserver#onInitialized(com.spotify.sdk.android.player.Player)
     */
    @Override
    public void onInitialized(Player player) {
        LOGI(TAG, "SpotifyService onInitialized");
        // Registers this service for connection and playback events, and stores the initialized
        // player, which the rest of the service reaches through mPlayer.
        player.addConnectionStateCallback(this);
        player.addPlayerNotificationCallback(this);
        mPlayer = player;
    }

    /*
     * (non-Javadoc)
     * @see com.spotify.sdk.android.player.Player.InitializationObserver#onError(java.lang.Throwable)
     */
    @Override
    public void onError(Throwable throwable) {
        LOGI(TAG, "Could not initialize player: " + throwable.getMessage());
    }

    /*
     * *** ConnectionStateCallback Start ***
     */
    @Override
    public void onLoggedIn() {
        // Broadcasts playerLogin, then starts playback from the first track if none is selected
        // yet, or resumes the existing track through playResume.
        LOGI(TAG, "Spotify Code:onLoggedIn ");
        LogUtils.sendToast(this, "Logged in");

        // Tell activity that service is logged in
        LocalBroadcastManager.getInstance(this).sendBroadcast(playerLogin);
        // If the queue is empty, getFirstTrack returns null and play() returns without doing
        // anything.
        if (currentTrack == null) {
            currentTrack = getFirstTrack();
            play(currentTrack);
        } else {
            playResume();
        }

    }

    @Override
    public void onLoggedOut() {

        LOGI(TAG, "Spotify Code: onLoggedOut");
        // Clearing the track means that the next onLoggedIn starts again from the lowest index.
        currentTrack = null;
        LogUtils.sendToast(this, "onLoggedOut");

        // Tell activity that service is logged out
        LocalBroadcastManager.getInstance(this).sendBroadcast(playerLogout);
    }

    @Override
    public void onLoginFailed(Throwable throwable) {
        LOGI(TAG, "Spotify Code: onLoginFailed", throwable);
        // Removes the foreground status and notification first, whatever the reason for the
        // failure.
        stopForeground(true);

        // Handles the failure by case, in this order: no throwable; the SDK's Premium-account
        // message, compared without regard to case; no stored auth token; a stored refresh token,
        // which starts a refresh. If a token exists but no refresh token does, only the step above
        // runs.
        if (throwable == null) {
            Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();
            LocalBroadcastManager.getInstance(this).sendBroadcast(playerLoginFailed);
        } else {
            String errorMessage = throwable.getMessage();

            if ("The operation requires a Spotify Premium account".equalsIgnoreCase(errorMessage)) {
                LOGI(TAG, "Spotify Code: onLoginFailed - The operation requires a Spotify Premium account");
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                LocalBroadcastManager.getInstance(this).sendBroadcast(playerLoginFailed);
            } else if (TextUtils.isEmpty(AccountUtils.getUserSpotifyAuthToken(this))) {
                LOGI(TAG, "Spotify Code: onLoginFailed - User is not logged in for Spotify");
                LogUtils.sendToast(this, "User is not logged in for Spotify");
                LocalBroadcastManager.getInstance(this).sendBroadcast(playerLoginFailed);
                // Checks if the spotify session has expired and refresh spotify token
            } else if (!(TextUtils.isEmpty(AccountUtils.getUserSpotifyRefreshToken(this)))) {
                LOGI(TAG, "Spotify Code: onLoginFailed - Spotify Session is expired");
                LogUtils.sendToast(this, "Spotify Session is expired");
                String refreshToken = AccountUtils.getUserSpotifyRefreshToken(this);

                // Refresh runs asynchronously. On success the new token and its expiry are stored
                // and initalizePlayer runs again; the player already exists and is logged out, so
                // this just logs in with the new token.
                apiHelper.refresh(refreshToken , new Callback<SpotifyApiHelper.SpotifyAuthRefreshResponse>() {
                    @Override
                    public void onResponse(Call<SpotifyApiHelper.SpotifyAuthRefreshResponse> call, Response<SpotifyApiHelper.SpotifyAuthRefreshResponse> response) {
                        // A response with no body, or with an empty access token, is ignored:
                        // nothing is stored and nothing is broadcast.
                        if (response.body() != null && !TextUtils.isEmpty(response.body().access_token)) {
                            AccountUtils.setUserSpotifyAuthToken(SpotifyService.this, response.body().access_token);
                            // expires_in is in seconds and is converted to milliseconds. For
                            // example, a value of 3600 stores now + 3,600,000 ms, which onBind
                            // later compares with System.currentTimeMillis().
                            AccountUtils.setUserSpotifyExpireTime(SpotifyService.this, System.currentTimeMillis() + ((response.body().expires_in) * 1000));
                            initalizePlayer(response.body().access_token);
                        }
                    }

                    @Override
                    public void onFailure(Call<SpotifyApiHelper.SpotifyAuthRefreshResponse> call, Throwable t) {
                        Toast.makeText(SpotifyService.this, "Cannot authenticate user", Toast.LENGTH_SHORT).show();
                        LOGI(TAG, "Authentication failure", t);
                        // A failure of the refresh call itself is reported to clients as an
                        // expired login.
                        LocalBroadcastManager.getInstance(SpotifyService.this).sendBroadcast(playerLoginExpired);
                    }
                });

            }
        }
    }

    @Override
    public void onTemporaryError() {
        LOGI(TAG, "Spotify Code: onTemporaryError");
    }

    @Override
    public void onConnectionMessage(String message) {
        LOGI(TAG, "Spotify Code: onConnectionMessage:" + message);
    }


    //------
    // PlayerNotificationCallback Start
    //------


    @Override
    public void onPlaybackEvent(EventType eventType, PlayerState playerState) {
        LOGI(TAG, "eventType:" + eventType);

        // A TRACK_CHANGED event while the player is not playing is taken to mean the track
        // finished, so next() runs. The same event while playing only announces that a track
        // started.
        if (eventType == EventType.TRACK_CHANGED && !playerState.playing) {
            // Track ended, move on to the next one
            LocalBroadcastManager.getInstance(this).sendBroadcast(trackEndIntent);
            next();
        } else if (eventType == EventType.TRACK_CHANGED && playerState.playing) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(trackStartIntent);
        } else if (eventType == EventType.PAUSE) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(trackPauseIntent);
            // stopForeground(false) drops the foreground status but leaves the notification
            // visible while paused.
            stopForeground(false);
            PlaybackStateCompat state = updatePlaybackState(PlaybackStateCompat.STATE_PAUSED,
                    playerState.positionInMs, 1);
            mSession.setPlaybackState(state);
        } else if (eventType == EventType.PLAY) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(trackPlayIntent);
            PlaybackStateCompat state = updatePlaybackState(PlaybackStateCompat.STATE_PLAYING,
                    playerState.positionInMs, 1);
            mSession.setPlaybackState(state);
        } else if (eventType == EventType.AUDIO_FLUSH) {
            // An audio flush is reported to the session as playing, at the position the player
            // reports.
            LocalBroadcastManager.getInstance(this).sendBroadcast(trackAudioIntent);
            PlaybackStateCompat state = updatePlaybackState(PlaybackStateCompat.STATE_PLAYING,
                    playerState.positionInMs, 1);
            mSession.setPlaybackState(state);
        } else if (eventType == EventType.LOST_PERMISSION) {

            // When playback moves to another device, only a toast is shown and the notification is
            // removed; the session state is not changed.
            Toast.makeText(this, "Spotify is being used at another location", Toast.LENGTH_SHORT).show();
            stopForeground(true);

        }
    }

    //------
    // Player Callback End
    //------

    @Override
    public void onPlaybackError(ErrorType errorType, String message) {
        LOGI(TAG, "Error Type Name: " + errorType.name() + "\nError Type: " + errorType.toString() + "\nMessage: " + message);
        // An unavailable track is skipped with next(). Playback errors and unknown errors only
        // show a toast and broadcast; any other error type is only logged.
        if (errorType == PlayerNotificationCallback.ErrorType.TRACK_UNAVAILABLE) {
            Toast.makeText(this, "Track is not available", Toast.LENGTH_SHORT).show();
            LocalBroadcastManager.getInstance(this).sendBroadcast(trackUnavailableIntent);
            next();
        } else if (errorType == ErrorType.ERROR_PLAYBACK) {
            Toast.makeText(this, "Error playing track", Toast.LENGTH_SHORT).show();
            LocalBroadcastManager.getInstance(this).sendBroadcast(trackErrorIntent);
        } else if (errorType == ErrorType.ERROR_UNKNOWN) {
            Toast.makeText(this, "Encounter unknown error during playback", Toast.LENGTH_SHORT).show();
            LocalBroadcastManager.getInstance(this).sendBroadcast(trackUnknownIntent);
        }
    }


    //------
    // Realm
    //------

    @Override
    public void onChange() {
        // Each Realm write replaces the current track with a fresh copy of its row, or with null
        // if the row was deleted. When there was already no current track, the change stops
        // playback.
        if (currentTrack != null) {
            currentTrack = updateCurrentTrack(currentTrack.get_id());
        } else {
            // No current track, stop playback.
            stop();
        }
    }


    //------
    // Public Methods
    // Methods that's referenced in other classes
    //------


    /**
     * @return currentTrack
     */
    public RealmableMusic getCurrentTrack() {
        // Re-reads the row on every call, so callers see edits made since the copy was taken; if
        // the row was deleted, this returns null and also clears the field.
        if (currentTrack != null) {
            currentTrack = updateCurrentTrack(currentTrack.get_id());
        }
        return currentTrack;
    }

    public RealmableMusic updateCurrentTrack(String _id) {
        // Looks up the row by "_id" and returns a detached copy that stays readable after later
        // writes, or null when no row matches.
        RealmableMusic result = realm.where(RealmableMusic.class).equalTo("_id", _id).findFirst();
        return (result == null) ? null : realm.copyFromRealm(result);
    }

    /**
     * Return the Spotify Player instance running in the service.
     *
     * @return Player
     */
    @Nullable
    public Player getCurrentPlayer() {
        return mPlayer;
    }

    public void playPause() {

        // isPlayerReady has side effects: with no player it starts initialization, and with a
        // logged-out player it starts login. Both cases return here, and onLoggedIn continues
        // later.
        if (currentTrack == null || (!isPlayerReady(mPlayer))) {
            return;
        }

        // The decision is made inside the asynchronous state callback, from the player's actual
        // state rather than from a flag kept by the service.
        mPlayer.getPlayerState(playerState -> {
            printPlayerState(playerState);
            // An empty trackUri means nothing is loaded in the player yet, so the current track is
            // started from the beginning instead of being resumed.
            if (TextUtils.isEmpty(playerState.trackUri)) {
                play(currentTrack);
            } else if (playerState.playing) {
                pause(true);
            } else {
                resume();
            }
        });

    }

    /**
     * Plays / Resumes the current track
     */
    public void playResume() {

        // Same gate as playPause, but this method never pauses, so a second play command while
        // already playing has no effect.
        if (currentTrack == null || (!isPlayerReady(mPlayer))) {
            return;
        }

        mPlayer.getPlayerState(playerState -> {
            printPlayerState(playerState);

            // A player that has logged in but has not loaded a track gets the current track; a
            // paused player is resumed; a player that is already playing is left alone.
            if (TextUtils.isEmpty(playerState.trackUri)) {
                play(currentTrack);
            } else if (playerState.playing) {
                //Do nothing
            } else {
                resume();
            }


        });

    }


    public void resume() {
        // Focus is requested before the readiness check, so it is asked for even when this call
        // returns early. The request result is not checked, unlike in play().
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (currentTrack == null || (!isPlayerReady(mPlayer))) {
            return;
        }
        // The notification and its art are updated right away. The session state and the actual
        // resume wait for the player state callback, which supplies the position.
        NotificationCompat.Builder notifcationBuilder = createMediaNotification(mSession.getSessionToken(), true, currentTrack);
        updateNotifcationArt(ONGOING_NOTIFICATION_ID, currentTrack, notifcationBuilder);
        mPlayer.getPlayerState(playerState -> {
            PlaybackStateCompat state = updatePlaybackState(PlaybackStateCompat.STATE_PLAYING,
                    playerState.positionInMs, 1);
            mSession.setActive(true);
            mSession.setPlaybackState(state);
            mPlayer.resume();

        });
    }

    /**
     * @param userAction true if the user paused; audio focus is then abandoned
     */
    public void pause(boolean userAction) {

        // Only a user pause abandons focus; focus-loss pauses keep it so that a later gain can
        // resume playback.
        if (userAction) {
            audioManager.abandonAudioFocus(this);
        }
        if (currentTrack == null || (!isPlayerReady(mPlayer))) {
            return;
        }
        NotificationCompat.Builder notifcationBuilder = createMediaNotification(mSession.getSessionToken(), false, currentTrack);
        updateNotifcationArt(ONGOING_NOTIFICATION_ID, currentTrack, notifcationBuilder);

        // The session is marked inactive together with the paused state, at the position the
        // player reports in the callback.
        mPlayer.getPlayerState(playerState -> {
            PlaybackStateCompat state = updatePlaybackState(PlaybackStateCompat.STATE_PAUSED,
                    playerState.positionInMs, 1);
            mSession.setActive(false);
            mSession.setPlaybackState(state);
            mPlayer.pause();

        });

        // Runs right after the asynchronous request, without waiting for the pause to happen, and
        // keeps the notification on screen.
        stopForeground(false);
    }

    public void stop() {
        audioManager.abandonAudioFocus(this);
        // The player is paused only when it is ready. If it is not, isPlayerReady may still start
        // initialization or login, and onLoggedIn would then begin playing again.
        if (isPlayerReady(mPlayer)){
            mPlayer.pause();
        }
        LocalBroadcastManager.getInstance(SpotifyService.this).sendBroadcast(trackStopIntent);
        // Unlike pause, this also removes the notification.
        stopForeground(true);
    }


    /**
     * Picks the next track to play. With no current track it starts from the first track. With
     * REPEAT_ONE it replays the same track. Otherwise it takes the row with the smallest index
     * greater than the current one. At the end of the queue it wraps only under REPEAT_ALL and
     * otherwise does nothing.
     */
    public void next() {
        LOGI(TAG, "Next");
        if (currentTrack == null) {
            play(getFirstTrack());
        } else if (repeatMode == REPEAT_ONE) {
            play(currentTrack);
        } else {
            // For indices 0, 1, 2 and a current index of 1, the query returns the row with index
            // 2. For a current index of 2 it returns no rows, which leads to the wrap check below.
            RealmResults<RealmableMusic> results = realm.where(RealmableMusic.class).greaterThan("index", currentTrack.getIndex()).findAllSorted("index", Sort.ASCENDING);
            if (results.size() > 0) {
                play(realm.copyFromRealm(results.first()));
            } else if (repeatMode == REPEAT_ALL) {
                play(getFirstTrack());
            }
        }
    }

    /**
     * Ignores repeatMode: moving back from the lowest index always wraps to the highest one.
     */
    public void previous() {
        LOGI(TAG, "Previous");
        if (currentTrack == null) {
            play(getFirstTrack());
        } else {
            // Sorting in descending order makes first() the nearest lower index. For example, a
            // current index of 2 among 0, 1, 2 gives index 1.
            RealmResults<RealmableMusic> results = realm.where(RealmableMusic.class).lessThan("index", currentTrack.getIndex()).findAllSorted("index", Sort.DESCENDING);
            if (results.size() > 0) {
                play(realm.copyFromRealm(results.first()));
            } else {
                // getLastTrack returns null if the queue has been emptied, in which case play()
                // returns without doing anything.
                play(getLastTrack());
            }
        }
    }


    /**
     * currentTrack is set before any readiness check. If the player is not ready, this call only
     * starts login, and onLoggedIn later plays this same track through playResume.
     */
    public void play(RealmableMusic track) {
        LOGI(TAG, "Play Track: " + track);

        if (track == null) {
            return;
        }

        // Managed, valid rows are copied out of Realm so the stored track does not change under
        // later writes; unmanaged tracks are stored as they are.
        if (track.isManaged() && track.isValid()) {
            currentTrack = realm.copyFromRealm(track);
        } else {
            currentTrack = track;
        }

        // shouldRecreatePlayer returns false, so this check depends only on isPlayerReady.
        if (isPlayerReady(mPlayer) && !shouldRecreatePlayer()) {
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            // Without granted focus, nothing is played or shown; the track is still stored as
            // current.
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LOGI(TAG, "could not get audio focus.");
            } else {
                NotificationCompat.Builder notifcationBuilder = createMediaNotification(mSession.getSessionToken(), true, currentTrack);
                updateMetaDataArt(currentTrack, mSession);
                updateNotifcationArt(ONGOING_NOTIFICATION_ID, currentTrack, notifcationBuilder);

                // Inside the callback, the session is set to playing at position 0, the player's
                // queue is cleared, and the track is started from its id as a "spotify:track:"
                // URI.
                mPlayer.getPlayerState(playerState -> {
                    PlaybackStateCompat state = updatePlaybackState(PlaybackStateCompat.STATE_PLAYING,
                            0, 1);
                    mSession.setActive(true);
                    mSession.setPlaybackState(state);
                    mPlayer.clearQueue();
                    mPlayer.play("spotify:track:" + track.getTrackId());
                });
            }
        }
    }

    /**
     * Sends the current index to MediaQueueHelper.shuffle and reloads currentTrack at the index it
     * returns, then broadcasts. Playback is not restarted, and nothing happens when there is no
     * current track.
     */
    public void shuffle() {
        if (currentTrack != null) {
            int selectedPos = currentTrack.getIndex();
            selectedPos = MediaQueueHelper.shuffle(this, selectedPos, RealmableMusic.class);
            currentTrack = MediaQueueHelper.getItemByIndex(this, selectedPos, RealmableMusic.class);
            LocalBroadcastManager.getInstance(this).sendBroadcast(trackShuffleIntent);
        }
    }


    /**
     * Cycles through the modes NONE(0), ALL(1), ONE(2) and back to NONE, returning the new mode.
     * From 0 the increment gives 1, from 1 it gives 2, and from 2 the mode is reset and mode keeps
     * its starting value of REPEAT_NONE.
     */
    public int toggleRepeat() {
        int mode = REPEAT_NONE;
        if (repeatMode == REPEAT_ONE) {
            repeatMode = REPEAT_NONE;
        } else {
            mode = ++repeatMode;
        }
        return mode;
    }

    /**
     * Logs the metadata, playback state and volume information of the session controller, for
     * debugging.
     */
    public void printMetaData() {
        LOGI(TAG, "Info :");
        LOGI(TAG, "session active: " + mSession.isActive());
        LOGI(TAG, "album: " + mSession.getController().getMetadata().getText(MediaMetadataCompat.METADATA_KEY_ALBUM));
        LOGI(TAG, "artist: " + mSession.getController().getMetadata().getText(MediaMetadataCompat.METADATA_KEY_ARTIST));
        LOGI(TAG, "title: " + mSession.getController().getMetadata().getText(MediaMetadataCompat.METADATA_KEY_TITLE));
        LOGI(TAG, "speed: " + mSession.getController().getPlaybackState().getPlaybackSpeed());
        LOGI(TAG, "position: " + mSession.getController().getPlaybackState().getPosition());
        LOGI(TAG, "lastupdatetime: " + mSession.getController().getPlaybackState().getLastPositionUpdateTime());
        LOGI(TAG, "state: " + mSession.getController().getPlaybackState().getState());
        LOGI(TAG, "getAudioStream: " + mSession.getController().getPlaybackInfo().getAudioStream());
        LOGI(TAG, "getCurrentVolume: " + mSession.getController().getPlaybackInfo().getCurrentVolume());
        LOGI(TAG, "getMaxVolume: " + mSession.getController().getPlaybackInfo().getMaxVolume());
        LOGI(TAG, "getPlaybackType: " + mSession.getController().getPlaybackInfo().getPlaybackType());
        LOGI(TAG, "getVolumeControl: " + mSession.getController().getPlaybackInfo().getVolumeControl());
    }

    public void debugTriggerPlayerRecreationTime() {
        // 30 * 60 * 1000 = 1,800,000 ms, so the stored creation time is set to thirty minutes ago.
        createdTime = System.currentTimeMillis() - 30 * 60 * 1000;
    }


    /**
     * Only acts on an existing player. It detaches and shuts down the player, then waits on an io
     * thread until the player reports both terminated and shutdown. Back on the main thread, it
     * clears mPlayer, resets createdTime and builds a new player with the given token.
     */
    public void recreatePlayer(String accessCode) {
        LOGI(TAG, "recreate player!");
         if (mPlayer != null) {
            mPlayer.pause();
            mPlayer.removeConnectionStateCallback(this);
            mPlayer.removePlayerNotificationCallback(this);
            mPlayer.shutdownNow();
            Spotify.destroyPlayer(this);
            // The player is passed as an argument because mPlayer is set to null only inside the
            // subscriber, after the wait has ended.
            terminatePlayer(mPlayer)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        LOGI(TAG, "I'm done and the result is: " + aBoolean);
                        LOGI(TAG, "player terminated?: " + mPlayer.isTerminated());
                        LOGI(TAG, "player shutdown?: " + mPlayer.isShutdown());
                        mPlayer = null;
                        createdTime = System.currentTimeMillis();
                        initalizePlayer(accessCode);
                    });
        }


    }

    Observable<Boolean> terminatePlayer(Player player) {
        return Observable.defer(() -> {
            // defer makes this loop run at subscription time, on the thread chosen by subscribeOn;
            // it repeats until both flags are true, and only then emits true.
            while (!player.isTerminated() || !player.isShutdown()) {
                LOGI(TAG, "Waiting hard!" );
            }
            return Observable.just(true);
        });
    }


    public void raiseVol() {
        int currVolLevel = mSession.getController().getPlaybackInfo().getCurrentVolume();
        int stream = mSession.getController().getPlaybackInfo().getAudioStream();
        // Restores the volume saved by lowerVol, but never lowers the current level. For example,
        // a current volume of 1 with a saved 8 becomes 8, while a current volume of 10 stays at
        // 10.
        audioManager.setStreamVolume(stream, Math.max(currVolLevel, defaultVol), 0);

    }

    public void lowerVol() {
        defaultVol = mSession.getController().getPlaybackInfo().getCurrentVolume();
        int stream = mSession.getController().getPlaybackInfo().getAudioStream();
        int maxVol = mSession.getController().getPlaybackInfo().getMaxVolume();
        // Saves the current volume, then sets the stream to the smaller of that volume and a tenth
        // of the maximum, truncated. For example, a maximum of 15 gives (int) 1.5 = 1, so a
        // current volume of 8 drops to 1 and a current volume of 0 stays at 0.
        int newVolumn = (int) (maxVol * 0.1);
        audioManager.setStreamVolume(stream, Math.min(defaultVol, newVolumn), 0);
    }

    //------
    // Private Methods
    //------

    @Nullable
    private RealmableMusic getFirstTrack() {
        // Returns a detached copy of the lowest-index row, or null when the queue is empty.
        RealmResults<RealmableMusic> results = realm.where(RealmableMusic.class).findAllSorted("index", Sort.ASCENDING);
        return results.size() == 0 ? null : realm.copyFromRealm(results.first());
    }

    /**
     * Mirror of getFirstTrack: a detached copy of the highest-index row, or null when the queue is
     * empty.
     */
    @Nullable
    private RealmableMusic getLastTrack() {
        RealmResults<RealmableMusic> results = realm.where(RealmableMusic.class).findAllSorted("index", Sort.DESCENDING);
        return results.size() == 0 ? null : realm.copyFromRealm(results.first());
    }

    private boolean shouldRecreatePlayer() {
        return false;
    }

    /**
     * Returns true only for an existing, logged-in player. In every other case it starts work
     * asynchronously, either creation through initalizePlayer or login through isUserLoggedIn, and
     * returns false, which callers treat as a signal to stop for now.
     */
    private boolean isPlayerReady(Player player) {
        boolean isReady = false;
        if (player == null) {
            initalizePlayer(AccountUtils.getUserSpotifyAuthToken(this));
        } else {
            isReady = isUserLoggedIn(player);
        }
        return isReady;
    }

    /**
     * Returns true if the player is logged in. Otherwise it starts login with the stored token and
     * returns false; the result comes later through onLoggedIn or onLoginFailed.
     */
    private boolean isUserLoggedIn(Player player) {
        boolean isReady = false;
        if (player.isLoggedIn()) {
            isReady = true;
        } else {
            player.login(AccountUtils.getUserSpotifyAuthToken(this));
        }
        return isReady;
    }


    /**
     * Local class binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Gives clients in the same process a direct reference to this service, so they can call
         * its public methods.
         */
        public SpotifyService getService() {
            return SpotifyService.this;
        }
    }


    /**
     * Logs the current track and the player state, and returns nothing; the player state is logged
     * asynchronously from the state callback.
     */
    public void getPlayerState() {

        if (currentTrack == null) {
            LOGI(TAG, "current track is null");
        } else {
            LOGI(TAG, "current track is:" + currentTrack.getName());
        }

        if (mPlayer == null) {
            LOGI(TAG, "player is null");
        } else {
            mPlayer.getPlayerState(playerState -> {
                printPlayerState(playerState);
            });
        }
    }

        /**
         * Writes the fields of a PlayerState snapshot as one log entry; playPause, playResume and
         * getPlayerState call it.
         */
        final void printPlayerState(PlayerState playerState) {
            LOGI(TAG, "===PLAYER STATE===:\n"
                    + "playing: " + playerState.playing + "\n"
                    + "active device: " + playerState.activeDevice + "\n"
                    + "durationInMs: " + playerState.durationInMs + "\n"
                    + "positionInMs: " + playerState.positionInMs + "\n"
                    + "repeating: " + playerState.repeating + "\n"
                    + "shuffling: " + playerState.shuffling + "\n"
                    + "trackURI:" + playerState.trackUri);
        }

    }
