package com.pridelio.maddj.models.spotify;

/**
 * A Spotify user, as answered by /v1/me and as a playlist's owner.
 */
public class User {

    private String id;

    public String getId() {
        return id;
    }
}
