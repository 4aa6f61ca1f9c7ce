package com.pridelio.maddj.models.spotify;

import java.util.List;

/**
 * The answer of /v1/tracks for several ids; an unknown id gives a null entry.
 */
public class MultiTracks {

    private List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }
}
