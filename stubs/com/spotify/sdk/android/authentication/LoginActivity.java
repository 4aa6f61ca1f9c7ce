package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the Spotify Android SDK's login screen. There is no user to ask: it answers at once.
 * A request with a client id gets a CODE answer carrying a fresh authorization code,
 * "code-" + a random UUID (the Spotify accounts replacement exchanges such codes); a request
 * without one gets an ERROR answer, "INVALID_CLIENT". The login is remembered (the account and
 * the time of the last code) until AuthenticationClient.clearCookies.
 */
public class LoginActivity extends Activity {

    private static final String PREFS = "spotify_sdk_login";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_LOGGED_IN_AT = "logged_in_at";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clientId = getIntent().getStringExtra(AuthenticationClient.EXTRA_CLIENT_ID);

        Intent answer = new Intent();
        if (TextUtils.isEmpty(clientId)) {
            answer.putExtra(AuthenticationClient.EXTRA_ERROR, "INVALID_CLIENT");
        } else {
            answer.putExtra(AuthenticationClient.EXTRA_CODE, "code-" + UUID.randomUUID());
            getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_CLIENT_ID, clientId)
                    .putLong(KEY_LOGGED_IN_AT, System.currentTimeMillis())
                    .apply();
        }
        setResult(RESULT_OK, answer);
        finish();
    }

    static void forgetLogin(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
