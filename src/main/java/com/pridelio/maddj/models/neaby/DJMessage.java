package com.pridelio.maddj.models.neaby;

/**
 * Envelope of every Nearby payload. The type names what data holds, so the receiver knows which
 * class to read it back as.
 */
public class DJMessage<T> {

    /**
     * data is a ScanMessage: a guest looks for jukeboxes nearby.
     */
    public static final String TYPE_SCAN = "SCAN";
    /**
     * data is a BroadcastMessage: a host's jukebox info, the answer to a scan.
     */
    public static final String TYPE_BROADCAST = "BROADCAST";
    /**
     * data is a RequestMessage: a play or media-control request from a guest.
     */
    public static final String TYPE_REQUEST = "REQUEST";
    /**
     * data is the RequestMessage a host has taken, sent back to its sender.
     */
    public static final String TYPE_CONFIRMATION = "CONFIRMATION";

    private String type;

    private T data;

    public DJMessage(String type, T data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
