package com.pridelio.maddj.models.spotify;

/**
 * A Spotify artist as listed on a track.
 */
public class Artist {

    private String name;

    public String getName() {
        return name;
    }
}
