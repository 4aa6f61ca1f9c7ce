package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why the stand-in
 * YouTubePlayerFragment could not make a player.
 */
public enum YouTubeInitializationResult {
    /** initialize was given an empty developer key. */
    DEVELOPER_KEY_INVALID
}
