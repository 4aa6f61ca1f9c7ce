// Stand-in for Nearby's Messages API: an in-process message bus. A live publication reaches every
// live subscription of another GoogleApiClient (onFound on the main looper), including ones made
// after it was published. Unpublish, unsubscribe, disconnecting the client or the end of the
// strategy's TTL end them; at the TTL's end the callback's onExpired runs on the main looper.
package com.google.android.gms.nearby.messages;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Messages only travel within this process between clients of one application, while Nearby
 * exchanges them between nearby devices over Bluetooth and audio.
 */
public final class Messages {

    private Handler mainHandler;
    private final List<Publication> publications = new ArrayList<>();
    private final List<Subscription> subscriptions = new ArrayList<>();

    public PendingResult<Status> publish(GoogleApiClient client, Message message,
                                         PublishOptions options) {
        checkConnected(client);
        Publication publication = findPublication(client, message);
        if (publication == null) {
            publication = new Publication(client, message);
            publications.add(publication);
        } else {
            // Publishing the same message again renews it.
            mainHandler().removeCallbacks(publication.expiry);
        }
        publication.callback = options.getCallback();
        scheduleExpiry(publication.expiry, options.getStrategy());
        for (Subscription subscription : subscriptions) {
            deliver(publication, subscription);
        }
        return success();
    }

    public PendingResult<Status> unpublish(GoogleApiClient client, Message message) {
        checkConnected(client);
        Publication publication = findPublication(client, message);
        if (publication != null) {
            end(publication);
        }
        return success();
    }

    public PendingResult<Status> subscribe(GoogleApiClient client, MessageListener listener,
                                           SubscribeOptions options) {
        checkConnected(client);
        Subscription subscription = findSubscription(client, listener);
        if (subscription == null) {
            subscription = new Subscription(client, listener);
            subscriptions.add(subscription);
        } else {
            // Subscribing the same listener again renews it; what it found stays found.
            mainHandler().removeCallbacks(subscription.expiry);
        }
        subscription.filter = options.getFilter();
        subscription.callback = options.getCallback();
        scheduleExpiry(subscription.expiry, options.getStrategy());
        for (Publication publication : publications) {
            deliver(publication, subscription);
        }
        return success();
    }

    public PendingResult<Status> unsubscribe(GoogleApiClient client, MessageListener listener) {
        checkConnected(client);
        Subscription subscription = findSubscription(client, listener);
        if (subscription != null) {
            end(subscription);
        }
        return success();
    }

    /** Ends every publication and subscription of a client that disconnects. */
    public void endAll(GoogleApiClient client) {
        for (Publication publication : new ArrayList<>(publications)) {
            if (publication.client == client) {
                end(publication);
            }
        }
        for (Subscription subscription : new ArrayList<>(subscriptions)) {
            if (subscription.client == client) {
                end(subscription);
            }
        }
    }

    private Handler mainHandler() {
        // Made again if the main looper was replaced (as between Robolectric tests).
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }

    private PendingResult<Status> success() {
        // Every call here reports SUCCESS, while Nearby can fail, for instance when the user has
        // not opted in.
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    private void scheduleExpiry(Runnable expiry, Strategy strategy) {
        if (strategy.getTtlSeconds() > 0) {
            mainHandler().postDelayed(expiry, strategy.getTtlSeconds() * 1000L);
        }
    }

    private void deliver(final Publication publication, final Subscription subscription) {
        // Clients of one application only: a process has one, and each Robolectric test its own.
        if (publication.client == subscription.client
                || publication.client.getContext().getApplicationContext()
                != subscription.client.getContext().getApplicationContext()
                || !subscription.filter.matches(publication.message)) {
            return;
        }
        mainHandler().post(() -> {
            if (publications.contains(publication) && subscriptions.contains(subscription)
                    && subscription.found.add(publication)) {
                subscription.listener.onFound(publication.message);
            }
        });
    }

    private void end(final Publication publication) {
        publications.remove(publication);
        mainHandler().removeCallbacks(publication.expiry);
        for (final Subscription subscription : subscriptions) {
            if (subscription.found.remove(publication)) {
                mainHandler().post(() -> {
                    if (subscriptions.contains(subscription)) {
                        subscription.listener.onLost(publication.message);
                    }
                });
            }
        }
    }

    private void end(Subscription subscription) {
        subscriptions.remove(subscription);
        mainHandler().removeCallbacks(subscription.expiry);
        subscription.found.clear();
    }

    private Publication findPublication(GoogleApiClient client, Message message) {
        for (Publication publication : publications) {
            if (publication.client == client && publication.message.equals(message)) {
                return publication;
            }
        }
        return null;
    }

    private Subscription findSubscription(GoogleApiClient client, MessageListener listener) {
        for (Subscription subscription : subscriptions) {
            if (subscription.client == client && subscription.listener == listener) {
                return subscription;
            }
        }
        return null;
    }

    private class Publication {
        final GoogleApiClient client;
        final Message message;
        PublishCallback callback;
        final Runnable expiry = () -> {
            end(this);
            if (callback != null) {
                callback.onExpired();
            }
        };

        Publication(GoogleApiClient client, Message message) {
            this.client = client;
            this.message = message;
        }
    }

    private class Subscription {
        final GoogleApiClient client;
        final MessageListener listener;
        final Set<Publication> found = new HashSet<>();
        MessageFilter filter;
        SubscribeCallback callback;
        final Runnable expiry = () -> {
            end(this);
            if (callback != null) {
                callback.onExpired();
            }
        };

        Subscription(GoogleApiClient client, MessageListener listener) {
            this.client = client;
            this.listener = listener;
        }
    }
}
