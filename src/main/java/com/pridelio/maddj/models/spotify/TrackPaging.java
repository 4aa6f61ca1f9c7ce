package com.pridelio.maddj.models.spotify;

import java.util.List;

/**
 * One page of a playlist's tracks; offset is the position of the first item in the playlist.
 */
public class TrackPaging {

    private List<PlaylistTrack> items;
    private int offset;

    public List<PlaylistTrack> getItems() {
        return items;
    }

    public int getOffset() {
        return offset;
    }
}
