// Stand-in for Google Play services' GoogleSignInApi: the sign-in intent opens GoogleSignInActivity,
// which signs in the device's first account, and its result data gives the GoogleSignInResult.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient apiClient) {
        GoogleSignInOptions options = apiClient.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            throw new IllegalStateException("Auth.GOOGLE_SIGN_IN_API was not added to the client");
        }
        // Only email, profile, id and the ID token client id are passed on, so no server auth code
        // ever comes back.
        return new Intent(apiClient.getContext(), GoogleSignInActivity.class)
                .putExtra(GoogleSignInActivity.EXTRA_REQUEST_EMAIL, options.email)
                .putExtra(GoogleSignInActivity.EXTRA_REQUEST_PROFILE, options.profile)
                .putExtra(GoogleSignInActivity.EXTRA_REQUEST_ID, options.id)
                .putExtra(GoogleSignInActivity.EXTRA_ID_TOKEN_CLIENT_ID, options.idTokenClientId);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED), null);
        }
        int statusCode = data.getIntExtra(GoogleSignInActivity.EXTRA_STATUS_CODE,
                CommonStatusCodes.SIGN_IN_REQUIRED);
        if (statusCode != CommonStatusCodes.SUCCESS) {
            return new GoogleSignInResult(new Status(statusCode), null);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra(GoogleSignInActivity.EXTRA_ID),
                data.getStringExtra(GoogleSignInActivity.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInActivity.EXTRA_DISPLAY_NAME),
                data.getStringExtra(GoogleSignInActivity.EXTRA_ID_TOKEN));
        return new GoogleSignInResult(new Status(statusCode), account);
    }
}
