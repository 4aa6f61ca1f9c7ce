// Stand-in for Nearby's MessageFilter: every message in this process is of the app's own types, so
// includeAllMyTypes lets all of them through.
package com.google.android.gms.nearby.messages;

public class MessageFilter {

    public static final class Builder {
        private boolean allMyTypes;

        public Builder includeAllMyTypes() {
            allMyTypes = true;
            return this;
        }

        public MessageFilter build() {
            return new MessageFilter(allMyTypes);
        }
    }

    private final boolean allMyTypes;

    private MessageFilter(boolean allMyTypes) {
        this.allMyTypes = allMyTypes;
    }

    boolean matches(Message message) {
        return allMyTypes;
    }
}
