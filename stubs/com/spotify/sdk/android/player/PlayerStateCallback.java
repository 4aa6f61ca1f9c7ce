package com.spotify.sdk.android.player;

/**
 * Stand-in for the Spotify Android SDK's PlayerStateCallback: receives Player.getPlayerState's
 * answer on the main looper.
 */
public interface PlayerStateCallback {
    void onPlayerState(PlayerState playerState);
}
