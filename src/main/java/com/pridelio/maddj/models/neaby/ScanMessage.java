package com.pridelio.maddj.models.neaby;

/**
 * A guest's call for the jukeboxes nearby. The timestamp makes each scan a new message.
 */
public class ScanMessage {

    private String email;

    private long timestamp;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
