// Stand-in for Nearby's PublishCallback: told when a publication's TTL ends.
package com.google.android.gms.nearby.messages;

public abstract class PublishCallback {

    public void onExpired() {
    }
}
