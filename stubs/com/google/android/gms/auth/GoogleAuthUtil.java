// Stand-in for Google Play services' GoogleAuthUtil, as google-api-client-android's
// GoogleAccountCredential calls it: an OAuth token per account and scope, issued here without a
// server, kept until it is invalidated.
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class GoogleAuthUtil {

    private static final Map<String, String> TOKENS = new HashMap<>();
    private static int issued;

    private GoogleAuthUtil() {
    }

    /**
     * The token held for the account and scope, or a new one naming them and a counter.
     * GoogleAccountCredential passes a null account name when no device account has it.
     */
    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("No account selected");
        }
        String key = accountName + " " + scope;
        String token = TOKENS.get(key);
        if (token == null) {
            issued++;
            token = "gat." + issued + "." + Base64.encodeToString(key.getBytes(Charset.forName("UTF-8")),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            TOKENS.put(key, token);
        }
        return token;
    }

    /** Forgets the token, so the next getToken for its account and scope issues a new one. */
    public static synchronized void invalidateToken(Context context, String token) {
        for (Iterator<String> it = TOKENS.values().iterator(); it.hasNext(); ) {
            if (it.next().equals(token)) {
                it.remove();
            }
        }
    }
}
