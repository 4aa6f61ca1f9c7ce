package com.pridelio.maddj.models.spotify;

/**
 * An entry of a playlist, wrapping its track.
 */
public class PlaylistTrack {

    private Track track;

    public Track getTrack() {
        return track;
    }
}
