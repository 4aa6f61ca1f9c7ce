// Stand-in for Google Play services' GoogleSignInOptions: which parts of the account a sign-in
// returns.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(false, true, true, null);

    public static final class Builder {
        private boolean email;
        private boolean profile;
        private boolean id;
        private String idTokenClientId;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            profile = options.profile;
            id = options.id;
            idTokenClientId = options.idTokenClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        /** There is no server here, so no auth code is issued. */
        public Builder requestServerAuthCode(String serverClientId) {
            // The client id is ignored here, while Play services returns a code through the
            // signed-in account.
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, profile, id, idTokenClientId);
        }
    }

    final boolean email;
    final boolean profile;
    final boolean id;
    final String idTokenClientId;

    private GoogleSignInOptions(boolean email, boolean profile, boolean id, String idTokenClientId) {
        this.email = email;
        this.profile = profile;
        this.id = id;
        this.idTokenClientId = idTokenClientId;
    }
}
