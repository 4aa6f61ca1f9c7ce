// Stand-in for the Google sign-in screen: signs in the first account AccountManager holds, without
// a password or server, and finishes at once. With no account it finishes with RESULT_CANCELED and
// the status SIGN_IN_REQUIRED.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.common.api.CommonStatusCodes;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.UUID;

public class GoogleSignInActivity extends Activity {

    static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.api.signin.REQUEST_EMAIL";
    static final String EXTRA_REQUEST_PROFILE = "com.google.android.gms.auth.api.signin.REQUEST_PROFILE";
    static final String EXTRA_REQUEST_ID = "com.google.android.gms.auth.api.signin.REQUEST_ID";
    static final String EXTRA_ID_TOKEN_CLIENT_ID = "com.google.android.gms.auth.api.signin.ID_TOKEN_CLIENT_ID";
    static final String EXTRA_STATUS_CODE = "com.google.android.gms.auth.api.signin.STATUS_CODE";
    static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.ID";
    static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL";
    static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.DISPLAY_NAME";
    static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.ID_TOKEN";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccounts();
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED, new Intent()
                    .putExtra(EXTRA_STATUS_CODE, CommonStatusCodes.SIGN_IN_REQUIRED));
        } else {
            // The first account is taken with no chooser, while Play services lets the user pick
            // the account to sign in.
            setResult(RESULT_OK, signIn(accounts[0], getIntent()));
        }
        finish();
    }

    private Intent signIn(Account account, Intent request) {
        String email = account.name;
        // The display name is the part of the email before the at sign, while Play services gives
        // the account's profile name.
        String displayName = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        // A stable id per account name.
        String id = Long.toString(UUID.nameUUIDFromBytes(email.getBytes(UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE);

        boolean withEmail = request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false);
        boolean withProfile = request.getBooleanExtra(EXTRA_REQUEST_PROFILE, false);
        Intent result = new Intent().putExtra(EXTRA_STATUS_CODE, CommonStatusCodes.SUCCESS);
        if (request.getBooleanExtra(EXTRA_REQUEST_ID, false)) {
            result.putExtra(EXTRA_ID, id);
        }
        if (withEmail) {
            result.putExtra(EXTRA_EMAIL, email);
        }
        if (withProfile) {
            result.putExtra(EXTRA_DISPLAY_NAME, displayName);
        }
        String clientId = request.getStringExtra(EXTRA_ID_TOKEN_CLIENT_ID);
        if (clientId != null) {
            result.putExtra(EXTRA_ID_TOKEN, idToken(clientId, id,
                    withEmail ? email : null, withProfile ? displayName : null));
        }
        return result;
    }

    /** An unsigned JWT naming the account, which the Firebase Auth stand-in reads. */
    private static String idToken(String clientId, String id, String email, String name) {
        try {
            JSONObject claims = new JSONObject()
                    .put("iss", "accounts.google.com")
                    .put("aud", clientId)
                    .put("sub", id)
                    .put("iat", System.currentTimeMillis() / 1000);
            if (email != null) {
                claims.put("email", email);
            }
            if (name != null) {
                claims.put("name", name);
            }
            // The token is unsigned, with alg none, an empty signature part and no exp claim,
            // while Google ID tokens are signed by Google and expire.
            return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
