package com.spotify.sdk.android.player;

/**
 * Stand-in for the Spotify Android SDK's ConnectionStateCallback: login results of the stand-in
 * Player, on the main looper. The stand-in has no network, so it never reports onTemporaryError
 * or onConnectionMessage.
 */
public interface ConnectionStateCallback {
    void onLoggedIn();

    void onLoggedOut();

    void onLoginFailed(Throwable error);

    void onTemporaryError();

    void onConnectionMessage(String message);
}
