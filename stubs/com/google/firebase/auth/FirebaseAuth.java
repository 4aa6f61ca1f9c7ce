// Stand-in for Firebase Auth: signs in with the Google ID token the sign-in stand-in issues,
// without a server. The signed-in user lasts for the process until signOut. Auth state listeners
// hear of the state on the main looper when added and on every sign-in and sign-out.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static FirebaseUser currentUser;

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private Handler mainHandler;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        FirebaseUser user = userFromIdToken(credential.idToken);
        if (user == null) {
            return new Task<>(new IllegalArgumentException("Invalid Google ID token"));
        }
        currentUser = user;
        notifyListeners();
        return new Task<>(null);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    /**
     * The ID token's claims name the Google account; the Firebase uid is derived from its id.
     * Null when the token cannot be read.
     */
    private static FirebaseUser userFromIdToken(String idToken) {
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1],
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), UTF_8));
            String uid = UUID.nameUUIDFromBytes(("firebase:" + claims.getString("sub"))
                    .getBytes(UTF_8)).toString().replace("-", "");
            return new FirebaseUser(uid, claims.optString("email", null),
                    claims.optString("name", null));
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            notifyListener(listener);
        }
    }

    private void notifyListener(final AuthStateListener listener) {
        mainHandler().post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    private Handler mainHandler() {
        // Made again if the main looper was replaced (as between Robolectric tests).
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
