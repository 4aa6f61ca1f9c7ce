package com.pridelio.maddj.models.spotify;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON body that creates a Spotify playlist.
 */
public class PlaylistPost {

    private String name;
    @SerializedName("public")
    private boolean isPublic;

    public void setName(String name) {
        this.name = name;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }
}
