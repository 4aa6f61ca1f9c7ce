/*
 * Base activity that owns a Google API client and tracks the Firebase signed-in user. onCreate
 * builds the sign-in options and the client, with the activity itself registered as connection and
 * auth callback. onStart registers the auth listener and connects when shouldConnectGPS is set,
 * and onStop unregisters the listener. The pause and stop disconnect hooks are empty here and left
 * for subclasses. A failed connection either starts a Play services resolution, whose cancellation
 * finishes the activity in onActivityResult, or finishes the activity directly on a critical
 * error.
 */
package com.pridelio.maddj;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.transition.Fade;
import android.view.Window;
import android.widget.Toast;

import com.pridelio.maddj.util.GPSUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import static com.pridelio.maddj.Configs.PLAY_SERVICE_RESOLUTION_CODE;
import static com.pridelio.maddj.util.LogUtils.LOGE;
import static com.pridelio.maddj.util.LogUtils.LOGI;

public abstract class BaseActivity extends LoggingSupportActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        FirebaseAuth.AuthStateListener {
    protected FirebaseAuth firebaseAuth;
    protected GoogleSignInOptions signInOptions;
    protected GoogleApiClient apiClient;
    public FirebaseUser user;
    /**
     * Read in onStart; a subclass sets it to false before onStart to keep the client from
     * connecting automatically.
     */
    protected boolean shouldConnectGPS = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and any layout it might install.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);

        firebaseAuth = FirebaseAuth.getInstance();

        // Configure built-in sign-in to request the user's ID, email address and basic
        // profile.
        signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestId()
                .requestIdToken(getString(R.string.server_client_id))
                .requestServerAuthCode(getString(R.string.server_client_id))
                .build();

        GoogleApiClient.Builder builder =
                new GoogleApiClient.Builder(this);
        // The instanceof check uses the runtime class, so every NearbyActivity subclass also gets
        // the Nearby messages API, and other activities do not.
        if (this instanceof NearbyActivity) {
            builder.addApi(Nearby.MESSAGES_API);
        }
        apiClient = builder.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Fade is used for enter, return, reenter and exit. The overlap flags let an incoming
        // transition start before the outgoing one finishes.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setAllowEnterTransitionOverlap(true);
            getWindow().setAllowReturnTransitionOverlap(true);
            getWindow().setEnterTransition(new Fade());
            getWindow().setReturnTransition(new Fade());
            getWindow().setReenterTransition(new Fade());
            getWindow().setExitTransition(new Fade());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled resolution for PLAY_SERVICE_RESOLUTION_CODE closes the activity. Other
        // request codes and results pass through to subclasses.
        if (requestCode == PLAY_SERVICE_RESOLUTION_CODE && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Added here and removed in onStop, so the listener is registered only while the activity
        // is started.
        firebaseAuth.addAuthStateListener(this);
        if (shouldConnectGPS) {
            connectApiClient();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        disconnectApiClientOnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        firebaseAuth.removeAuthStateListener(this);
        disconnectApiClientOnStop();
    }

    protected void connectApiClient() {
        // The state checks keep connect from being called again while a connection is already
        // established or in progress.
        if (apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    protected void disconnectApiClient() {
        // A client that is still connecting is not disconnected by this check.
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    public boolean isGoogleApiReady() {
        return apiClient != null && apiClient.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public GoogleSignInOptions getSignInOptions() {
        return signInOptions;
    }

    /**
     * Both hooks are empty. A subclass decides whether to drop the connection on pause or on stop,
     * for example by calling disconnectApiClient.
     */
    protected void disconnectApiClientOnPause() {
    }

    protected void disconnectApiClientOnStop() {
    }

    @Override
    public void onConnected(Bundle bundle) {
        LOGI(subClassName, "Google Api Client connected: " + bundle);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LOGI(subClassName, "Google Api Client suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LOGE(subClassName, "Google Api Client failed: " + connectionResult);
        LOGE(subClassName, "Google Api Client Error Message:" + GPSUtils
                .getErrorMessage(connectionResult.getErrorCode()));
        LOGE(subClassName, "Google Api Client Nearby Error Message:" + GPSUtils
                .getNearbyErrorMessage(connectionResult.getErrorCode()));
        // Checked in order: a resolvable error starts resolution, then a critical general error,
        // then a critical Nearby error each show a toast and finish. Any other error is only
        // logged.
        if (connectionResult.hasResolution()) {
            try {
                // The outcome comes back to onActivityResult under PLAY_SERVICE_RESOLUTION_CODE.
                connectionResult.startResolutionForResult(this, PLAY_SERVICE_RESOLUTION_CODE);
            } catch (IntentSender.SendIntentException e) {
                LOGE(subClassName, "Error: ", e);
            }
        } else if (GPSUtils.isErrorCritical(connectionResult.getErrorCode())) {
            Toast.makeText(this, GPSUtils
                    .getErrorMessage(connectionResult.getErrorCode()), Toast.LENGTH_LONG).show();
            supportFinishAfterTransition();
        } else if (GPSUtils.isNearbyErrorCritical(connectionResult.getErrorCode())) {
            Toast.makeText(this, GPSUtils
                    .getNearbyErrorMessage(connectionResult.getErrorCode()), Toast.LENGTH_LONG).show();
            supportFinishAfterTransition();
        }
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        // The field becomes null when signed out, so code reading the public user field must
        // handle null.
        user = firebaseAuth.getCurrentUser();
        if (user != null) {
            LOGI(subClassName, "Firebase Signed In:" + user.getUid());
        } else {
            LOGI(subClassName, "Firebase Signed Out");
        }
    }
}
