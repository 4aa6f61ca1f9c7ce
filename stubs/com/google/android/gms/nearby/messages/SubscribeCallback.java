// Stand-in for Nearby's SubscribeCallback: told when a subscription's TTL ends.
package com.google.android.gms.nearby.messages;

public abstract class SubscribeCallback {

    public void onExpired() {
    }
}
