package com.pridelio.maddj.models.spotify;

/**
 * A Spotify image; only its URL is read.
 */
public class Image {

    private String url;

    public String getUrl() {
        return url;
    }
}
