package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Spotify Android SDK's Player. It plays no sound: it keeps the state a player
 * would have, lets it run on the clock and reports it.
 * <ul>
 * <li>Every track lasts TRACK_DURATION_MS, 3 minutes. The position advances with
 * SystemClock.uptimeMillis while playing; the track's end is posted with postDelayed, so a
 * Robolectric test drives it with the main looper's clock.</li>
 * <li>Every callback runs on the main looper, after the call that caused it has returned.</li>
 * <li>login with a token reports onLoggedIn, with an empty token onLoginFailed; logout stops
 * playback, unloads the track and reports onLoggedOut.</li>
 * <li>play(uri) starts the track from 0: TRACK_CHANGED with playing set. The end of a track unloads
 * it (empty trackUri): TRACK_CHANGED with playing cleared. pause reports PAUSE, resume PLAY, and
 * seekToPosition while playing AUDIO_FLUSH.</li>
 * <li>The app queues nothing, so the queue is always empty and clearQueue leaves the current
 * track alone.</li>
 * </ul>
 */
public class Player {

    public static final int TRACK_DURATION_MS = 3 * 60 * 1000;
    private static final String TRACK_URI_PREFIX = "spotify:track:";

    public interface InitializationObserver {
        void onInitialized(Player player);

        void onError(Throwable error);
    }

    final Object owner;
    private final Config config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ConnectionStateCallback> connectionCallbacks = new CopyOnWriteArrayList<>();
    private final List<PlayerNotificationCallback> notificationCallbacks = new CopyOnWriteArrayList<>();
    private final Runnable trackEnd = this::endTrack;

    /** Read from other threads (SpotifyService polls it on an io thread). */
    private volatile boolean shutdown;
    private boolean loggedIn;
    private String trackUri = "";
    private boolean playing;
    /** Position at positionTime (uptime ms). */
    private int positionMs;
    private long positionTime;

    Player(Config config, Object owner) {
        this.config = config;
        this.owner = owner;
    }

    public void addConnectionStateCallback(ConnectionStateCallback callback) {
        if (!connectionCallbacks.contains(callback)) {
            connectionCallbacks.add(callback);
        }
    }

    public void removeConnectionStateCallback(ConnectionStateCallback callback) {
        connectionCallbacks.remove(callback);
    }

    public void addPlayerNotificationCallback(PlayerNotificationCallback callback) {
        if (!notificationCallbacks.contains(callback)) {
            notificationCallbacks.add(callback);
        }
    }

    public void removePlayerNotificationCallback(PlayerNotificationCallback callback) {
        notificationCallbacks.remove(callback);
    }

    public void login(final String accessToken) {
        post(() -> {
            if (TextUtils.isEmpty(accessToken)) {
                loggedIn = false;
                for (ConnectionStateCallback callback : connectionCallbacks) {
                    callback.onLoginFailed(new IllegalArgumentException("Login failed: no access token"));
                }
            } else {
                loggedIn = true;
                for (ConnectionStateCallback callback : connectionCallbacks) {
                    callback.onLoggedIn();
                }
            }
        });
    }

    public void logout() {
        post(() -> {
            loggedIn = false;
            unloadTrack();
            for (ConnectionStateCallback callback : connectionCallbacks) {
                callback.onLoggedOut();
            }
        });
    }

    public boolean isLoggedIn() {
        return loggedIn && !shutdown;
    }

    public void play(String uri) {
        if (!isLoggedIn()) {
            sendError(PlayerNotificationCallback.ErrorType.ERROR_PLAYBACK, "Not logged in");
            return;
        }
        if (uri == null || !uri.startsWith(TRACK_URI_PREFIX) || uri.length() == TRACK_URI_PREFIX.length()) {
            sendError(PlayerNotificationCallback.ErrorType.TRACK_UNAVAILABLE, "Not a track: " + uri);
            return;
        }
        trackUri = uri;
        positionMs = 0;
        positionTime = SystemClock.uptimeMillis();
        playing = true;
        scheduleEnd();
        sendEvent(PlayerNotificationCallback.EventType.TRACK_CHANGED);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        positionMs = currentPosition();
        positionTime = SystemClock.uptimeMillis();
        playing = false;
        handler.removeCallbacks(trackEnd);
        sendEvent(PlayerNotificationCallback.EventType.PAUSE);
    }

    public void resume() {
        if (playing || trackUri.isEmpty()) {
            return;
        }
        positionTime = SystemClock.uptimeMillis();
        playing = true;
        scheduleEnd();
        sendEvent(PlayerNotificationCallback.EventType.PLAY);
    }

    public void seekToPosition(int positionInMs) {
        if (trackUri.isEmpty()) {
            return;
        }
        positionMs = Math.max(0, Math.min(positionInMs, TRACK_DURATION_MS));
        positionTime = SystemClock.uptimeMillis();
        if (playing) {
            scheduleEnd();
            sendEvent(PlayerNotificationCallback.EventType.AUDIO_FLUSH);
        }
    }

    /**
     * Nothing is ever queued (the app calls no queue method), so there is nothing to clear.
     */
    public void clearQueue() {
    }

    /**
     * Answers on the main looper with the state at that moment.
     */
    public void getPlayerState(final PlayerStateCallback callback) {
        post(() -> callback.onPlayerState(snapshot()));
    }

    /**
     * Stops at once: playback and login end and nothing pending is delivered. Shut down and
     * terminated are the same here, since no work is left behind.
     */
    public void shutdownNow() {
        shutdown = true;
        loggedIn = false;
        unloadTrack();
        handler.removeCallbacksAndMessages(null);
        Spotify.players.remove(this);
    }

    public boolean isShutdown() {
        return shutdown;
    }

    public boolean isTerminated() {
        return shutdown;
    }

    //------
    // Private Methods
    //------

    void post(final Runnable runnable) {
        handler.post(() -> {
            if (!shutdown) {
                runnable.run();
            }
        });
    }

    private void sendEvent(final PlayerNotificationCallback.EventType eventType) {
        final PlayerState state = snapshot();
        post(() -> {
            for (PlayerNotificationCallback callback : notificationCallbacks) {
                callback.onPlaybackEvent(eventType, state);
            }
        });
    }

    private void sendError(final PlayerNotificationCallback.ErrorType errorType, final String message) {
        post(() -> {
            for (PlayerNotificationCallback callback : notificationCallbacks) {
                callback.onPlaybackError(errorType, message);
            }
        });
    }

    private void scheduleEnd() {
        handler.removeCallbacks(trackEnd);
        handler.postDelayed(trackEnd, TRACK_DURATION_MS - positionMs);
    }

    private void endTrack() {
        unloadTrack();
        sendEvent(PlayerNotificationCallback.EventType.TRACK_CHANGED);
    }

    private void unloadTrack() {
        handler.removeCallbacks(trackEnd);
        playing = false;
        trackUri = "";
        positionMs = 0;
        positionTime = SystemClock.uptimeMillis();
    }

    private int currentPosition() {
        if (!playing) {
            return positionMs;
        }
        long elapsed = SystemClock.uptimeMillis() - positionTime;
        return (int) Math.min(TRACK_DURATION_MS, positionMs + elapsed);
    }

    private PlayerState snapshot() {
        PlayerState state = new PlayerState();
        state.playing = playing;
        state.activeDevice = true;
        state.trackUri = trackUri;
        state.positionInMs = currentPosition();
        state.durationInMs = trackUri.isEmpty() ? 0 : TRACK_DURATION_MS;
        return state;
    }
}
