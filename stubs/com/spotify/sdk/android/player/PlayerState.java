package com.spotify.sdk.android.player;

/**
 * Stand-in for the Spotify Android SDK's PlayerState: a snapshot of the stand-in Player, taken
 * when it is handed out.
 */
public class PlayerState {
    public boolean playing;
    /** Always true: the stand-in is the only device that plays. */
    public boolean activeDevice;
    public boolean repeating;
    public boolean shuffling;
    /** Empty when no track is loaded. */
    public String trackUri;
    public int positionInMs;
    public int durationInMs;
}
