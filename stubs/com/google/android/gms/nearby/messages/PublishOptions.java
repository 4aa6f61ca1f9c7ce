// Stand-in for Nearby's PublishOptions: the strategy and callback of a publication.
package com.google.android.gms.nearby.messages;

public class PublishOptions {

    public static class Builder {
        private Strategy strategy = new Strategy.Builder().build();
        private PublishCallback callback;

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setCallback(PublishCallback callback) {
            this.callback = callback;
            return this;
        }

        public PublishOptions build() {
            return new PublishOptions(strategy, callback);
        }
    }

    private final Strategy strategy;
    private final PublishCallback callback;

    private PublishOptions(Strategy strategy, PublishCallback callback) {
        this.strategy = strategy;
        this.callback = callback;
    }

    Strategy getStrategy() {
        return strategy;
    }

    PublishCallback getCallback() {
        return callback;
    }
}
