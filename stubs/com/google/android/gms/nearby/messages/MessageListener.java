// Stand-in for Nearby's MessageListener: hears of messages found and lost by a subscription.
package com.google.android.gms.nearby.messages;

public abstract class MessageListener {

    public abstract void onFound(Message message);

    public void onLost(Message message) {
    }
}
