package com.spotify.sdk.android.player;

/**
 * Stand-in for the Spotify Android SDK's PlayerNotificationCallback: playback events and errors
 * of the stand-in Player, on the main looper. See Player for which events it sends and when.
 */
public interface PlayerNotificationCallback {

    enum EventType {
        /** A track was started (playing set) or the playing track ended (playing cleared). */
        TRACK_CHANGED,
        /** Playback resumed. */
        PLAY,
        /** Playback paused. */
        PAUSE,
        /** A seek while playing dropped the audio played so far. */
        AUDIO_FLUSH,
        /** Another device took over playback; the stand-in never sends it. */
        LOST_PERMISSION
    }

    enum ErrorType {
        /** The uri names no track. */
        TRACK_UNAVAILABLE,
        /** play was called before login. */
        ERROR_PLAYBACK,
        /** The stand-in never sends it. */
        ERROR_UNKNOWN
    }

    void onPlaybackEvent(EventType eventType, PlayerState playerState);

    void onPlaybackError(ErrorType errorType, String message);
}
