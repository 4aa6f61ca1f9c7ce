package com.pridelio.maddj.models.echonest;

import java.util.List;

/**
 * The answer of Echo Nest's playlist/static: {"response": {"songs": [...]}}.
 */
public class EchoNestMix {

    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        private List<Song> songs;

        public List<Song> getSongs() {
            return songs;
        }
    }
}
