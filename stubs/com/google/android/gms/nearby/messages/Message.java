// Stand-in for Nearby's Message: a payload published between clients; equal contents are the same
// message.
package com.google.android.gms.nearby.messages;

import java.util.Arrays;

public class Message {

    public static final int MAX_CONTENT_SIZE_BYTES = 100 * 1024;

    private final byte[] content;

    public Message(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Message && Arrays.equals(content, ((Message) o).content);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(content);
    }
}
