// Stand-in for Nearby's SubscribeOptions: the filter, strategy and callback of a subscription.
package com.google.android.gms.nearby.messages;

/**
 * Builder defaults are a filter of all the app's own types, a Strategy with the 300-second default
 * TTL and a null callback; build passes them unchanged.
 */
public class SubscribeOptions {

    public static class Builder {
        private MessageFilter filter = new MessageFilter.Builder().includeAllMyTypes().build();
        private Strategy strategy = new Strategy.Builder().build();
        private SubscribeCallback callback;

        public Builder setFilter(MessageFilter filter) {
            this.filter = filter;
            return this;
        }

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setCallback(SubscribeCallback callback) {
            this.callback = callback;
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions(filter, strategy, callback);
        }
    }

    private final MessageFilter filter;
    private final Strategy strategy;
    private final SubscribeCallback callback;

    private SubscribeOptions(MessageFilter filter, Strategy strategy, SubscribeCallback callback) {
        this.filter = filter;
        this.strategy = strategy;
        this.callback = callback;
    }

    MessageFilter getFilter() {
        return filter;
    }

    Strategy getStrategy() {
        return strategy;
    }

    SubscribeCallback getCallback() {
        return callback;
    }
}
