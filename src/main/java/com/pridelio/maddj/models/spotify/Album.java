package com.pridelio.maddj.models.spotify;

import java.util.List;

/**
 * The album of a Spotify track. The Web API lists its images widest first.
 */
public class Album {

    private String name;
    private List<Image> images;

    public String getName() {
        return name;
    }

    public List<Image> getImages() {
        return images;
    }
}
