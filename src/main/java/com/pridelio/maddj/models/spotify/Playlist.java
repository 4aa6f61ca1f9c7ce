package com.pridelio.maddj.models.spotify;

/**
 * A Spotify playlist. Its tracks are read through the owner's id and the playlist id.
 */
public class Playlist {

    private String id;
    private String name;
    private User owner;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public User getOwner() {
        return owner;
    }
}
