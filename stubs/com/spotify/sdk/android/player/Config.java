package com.spotify.sdk.android.player;

import android.content.Context;

/**
 * Stand-in for the Spotify Android SDK's player Config: the settings a Player is built with.
 */
public class Config {

    public enum DeviceType {
        SMARTPHONE
    }

    final Context context;
    final String oauthToken;
    final String clientId;
    final DeviceType deviceType;
    boolean useCache;

    public Config(Context context, String oauthToken, String clientId, DeviceType deviceType) {
        this.context = context;
        this.oauthToken = oauthToken;
        this.clientId = clientId;
        this.deviceType = deviceType;
    }

    /**
     * This stand-in plays no audio, so there is nothing to cache; the flag is only kept.
     */
    public void useCache(boolean useCache) {
        this.useCache = useCache;
    }
}
