/*
 * Runs a two-step sign-in: the Google account picker returns to onActivityResult, whose ID token
 * becomes a Firebase credential; only a successful Firebase sign-in records sign-up and finishes
 * with a result.
 */
package com.pridelio.maddj.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pridelio.maddj.BaseActivity;
import com.pridelio.maddj.R;
import com.pridelio.maddj.util.AppConfigUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;

import static com.pridelio.maddj.Configs.GOOGLE_DIALOG_SIGNIN_CODE;
import static com.pridelio.maddj.util.LogUtils.LOGI;

/**
 * Signs in with Google, then into Firebase, marks sign-up as shown and ends with RESULT_OK.
 * Leaving without signing in ends with RESULT_CANCELED.
 */
public class LoginActivity extends BaseActivity {

    public LoginActivity() {
        super();
        setSubClassName(LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set before any user action so that back, skip or a sign-in that never completes reports
        // a cancel to the caller.
        setResult(RESULT_CANCELED);
        findViewById(R.id.signInButton).setOnClickListener(view -> startActivityForResult(
                Auth.GoogleSignInApi.getSignInIntent(apiClient), GOOGLE_DIALOG_SIGNIN_CODE));
        findViewById(R.id.skipButton).setOnClickListener(view -> finish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes belong to other flows and are left to the superclass call above.
        if (requestCode != GOOGLE_DIALOG_SIGNIN_CODE) {
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (!result.isSuccess()) {
            LOGI(subClassName, "Google sign in failed: " + result.getStatus());
            // The screen stays open on failure, so the user can press sign in again.
            Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        GoogleSignInAccount account = result.getSignInAccount();
        // Firebase takes the Google ID token alone; the access token is passed as null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Passing this activity scopes the listener to it, so it is detached when the activity
        // stops.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                AppConfigUtils.setAppShownSignup(this, true);
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
