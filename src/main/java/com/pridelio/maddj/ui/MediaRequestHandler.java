/*
 * Declares the playback controls and song-queue requests an implementer must handle. Each queue
 * method takes the originating RequestMessage together with the requested song string, and
 * addPendingRequest takes only the message.
 */
package com.pridelio.maddj.ui;

import com.pridelio.maddj.models.neaby.RequestMessage;

public interface MediaRequestHandler
{
    public void requestPlay();

    public void requestPause();

    public void requestPlayPause();

    public void requestNext();

    public void requestPrevious();

    public void addPendingRequest(RequestMessage rm);

    public void insertNextSong(RequestMessage requestMessage,
                               final String requestedSong);

    public void appendSong(RequestMessage requestMessage,
                           final String requestedSong);

    public void insertNextAndPlay(RequestMessage requestMessage,
                                  final String requestedSong);
}
