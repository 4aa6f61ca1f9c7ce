package com.pridelio.maddj.models.echonest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An Echo Nest song. With the "tracks" and "id:spotify" buckets it lists the Spotify tracks of
 * the song, each with its "spotify:track:..." URI as foreign_id; the list is empty when there is
 * none.
 */
public class Song {

    private String title;
    private List<Track> tracks;

    public String getTitle() {
        return title;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public static class Track {

        @SerializedName("foreign_id")
        private String foreignId;

        public String getForeignId() {
            return foreignId;
        }
    }
}
