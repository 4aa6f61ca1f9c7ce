package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Spotify Android SDK's AuthenticationClient: opens the stand-in login screen
 * (LoginActivity, which answers at once with a fresh authorization code of the form
 * "code-" + a random UUID) and reads its answer back.
 */
public final class AuthenticationClient {

    static final String EXTRA_CLIENT_ID = "com.spotify.sdk.android.authentication.CLIENT_ID";
    static final String EXTRA_CODE = "com.spotify.sdk.android.authentication.CODE";
    static final String EXTRA_ERROR = "com.spotify.sdk.android.authentication.ERROR";

    private AuthenticationClient() {
    }

    /**
     * The stand-in grants whatever is asked for, so only the client id goes to the login screen.
     * The answer comes back to contextActivity's onActivityResult under requestCode.
     */
    public static void openLoginActivity(Activity contextActivity, int requestCode, AuthenticationRequest request) {
        Intent intent = new Intent(contextActivity, LoginActivity.class);
        intent.putExtra(EXTRA_CLIENT_ID, request.clientId);
        contextActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * A result other than RESULT_OK, or one without data, reads as EMPTY (the user left the
     * login screen).
     */
    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null, null, null, null, 0);
        }
        String error = intent.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.ERROR, null, null, null, error, 0);
        }
        String code = intent.getStringExtra(EXTRA_CODE);
        if (code != null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.CODE, code, null, null, null, 0);
        }
        return new AuthenticationResponse(AuthenticationResponse.Type.UNKNOWN, null, null, null, null, 0);
    }

    /**
     * Forgets the login the stand-in login screen remembers.
     */
    public static void clearCookies(Context context) {
        LoginActivity.forgetLogin(context);
    }
}
