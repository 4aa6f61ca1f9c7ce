package com.pridelio.maddj.models.spotify;

import java.util.List;

/**
 * One page of the user's playlists; offset is the position of the first item in the full list.
 */
public class PlaylistPaging {

    private List<Playlist> items;
    private int offset;

    public List<Playlist> getItems() {
        return items;
    }

    public int getOffset() {
        return offset;
    }
}
