// Stand-in for Nearby's Strategy: only the TTL counts in the in-process bus, where every client is
// in range of every other.
package com.google.android.gms.nearby.messages;

public class Strategy {

    public static final int DISCOVERY_MODE_BROADCAST = 1;
    public static final int DISCOVERY_MODE_SCAN = 2;
    public static final int DISTANCE_TYPE_DEFAULT = 0;

    private static final int DEFAULT_TTL_SECONDS = 300;

    public static class Builder {
        private int ttlSeconds = DEFAULT_TTL_SECONDS;

        public Builder setDiscoveryMode(int discoveryMode) {
            return this;
        }

        public Builder setDistanceType(int distanceType) {
            return this;
        }

        public Builder setTtlSeconds(int ttlSeconds) {
            this.ttlSeconds = ttlSeconds;
            return this;
        }

        public Strategy build() {
            return new Strategy(ttlSeconds);
        }
    }

    private final int ttlSeconds;

    private Strategy(int ttlSeconds) {
        this.ttlSeconds = ttlSeconds;
    }

    /** A TTL of zero or less never ends. */
    int getTtlSeconds() {
        return ttlSeconds;
    }
}
