package com.pridelio.maddj.models.spotify;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Spotify Web API track object. is_playable is present only when the request names a market.
 */
public class Track {

    private String id;
    private String name;
    private Album album;
    private List<Artist> artists;
    @SerializedName("duration_ms")
    private Integer durationMs;
    @SerializedName("is_playable")
    private Boolean isPlayable;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Album getAlbum() {
        return album;
    }

    public List<Artist> getArtists() {
        return artists;
    }

    public Integer getDurationMs() {
        return durationMs;
    }

    public Boolean getIsPlayable() {
        return isPlayable;
    }
}
