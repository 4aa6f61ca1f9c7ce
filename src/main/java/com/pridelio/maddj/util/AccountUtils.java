/*
 * Keeps the signed-in user's profile fields and tokens in the app's default SharedPreferences, one
 * key per value, with a setter and getter for each. saveUserData copies fields from a
 * FirebaseUser. getUserData rebuilds a User from the stored strings, and clearUserData blanks
 * every key this class writes. Getters fall back to "" or 0, so a cleared value reads the same as
 * one never set.
 */
package com.pridelio.maddj.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pridelio.maddj.models.binding.User;
import com.google.firebase.auth.FirebaseUser;

public class AccountUtils {

    /**
     * These strings are the stored preference names; renaming one leaves values saved under the
     * old name unreachable.
     */
    public static final String USER_AUTH_TOKEN = "USER_AUTH_TOKEN";
    public static final String USER_ID = "USER_ID";
    public static final String USER_IMAGE = "USER_IMAGE";
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_EMAIL = "USER_EMAIL";
    public static final String USER_FIREBASE_UID = "USER_FIREBASE_UID";
    public static final String USER_SPOTIFY_AUTH_TOKEN = "USER_SPOTIFY_AUTH_TOKEN";
    public static final String USER_SPOTIFY_AUTH_EXPIRE_TIME = "USER_SPOTIFY_AUTH_EXPIRE_TIME";
    public static final String USER_SPOTIFY_REFRESH_TOKEN = "USER_SPOTIFY_REFRESH_TOKEN";
    private static final String TAG = LogUtils.makeLogTag(AccountUtils.class);

    /**
     * This is the same default file AppConfigUtils uses, so keys of both classes share one
     * namespace and must not collide.
     */
    private static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Each setter opens its own editor and calls apply(), which updates the in-memory values at
     * once and writes to disk in the background.
     */
    public static void setUserImage(Context context, String userImage) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(USER_IMAGE, userImage).apply();
    }

    public static void setUserName(Context context, String userName) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(USER_NAME, userName).apply();
    }

    public static void setUserEmail(Context context, String userEmail) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(USER_EMAIL, userEmail).apply();
    }

    public static void setUserAuthToken(Context context, String userAuthToken) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(USER_AUTH_TOKEN, userAuthToken).apply();
    }

    public static void setUserId(Context context, String userId) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(USER_ID, userId).apply();
    }

    public static void setUserSpotifyAuthToken(Context context, String spotifyAuthToken) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(USER_SPOTIFY_AUTH_TOKEN, spotifyAuthToken).apply();
    }

    public static String getUserName(Context context) {
        return getSharedPreferences(context).getString(USER_NAME, "");
    }

    public static String getUserId(Context context) {
        return getSharedPreferences(context).getString(USER_ID, "");
    }

    public static String getUserImage(Context context) {
        return getSharedPreferences(context).getString(USER_IMAGE, "");
    }

    public static String getUserEmail(Context context) {
        return getSharedPreferences(context).getString(USER_EMAIL, "");
    }

    public static String getUserAuthToken(Context context) {
        return getSharedPreferences(context).getString(USER_AUTH_TOKEN, "");
    }

    public static String getUserSpotifyAuthToken(Context context) {
        return getSharedPreferences(context).getString(USER_SPOTIFY_AUTH_TOKEN, "");
    }

    /**
     * Stored as a long in milliseconds; the getter returns 0 when nothing was stored, which is
     * also what clearUserData writes.
     */
    public static void setUserSpotifyExpireTime(Context context, long milliseconds) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putLong(USER_SPOTIFY_AUTH_EXPIRE_TIME, milliseconds).apply();
    }

    public static long getUserSpotifyExpireTime(Context context) {
        return getSharedPreferences(context).getLong(USER_SPOTIFY_AUTH_EXPIRE_TIME, 0);
    }

    public static void setUserSpotifyRefreshToken(Context context, String refreshToken) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(USER_SPOTIFY_REFRESH_TOKEN, refreshToken).apply();
    }

    public static String getUserSpotifyRefreshToken(Context context) {
        return getSharedPreferences(context).getString(USER_SPOTIFY_REFRESH_TOKEN, "");
    }

    public static void setUserFirebaseUid(Context context, String uid) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(USER_FIREBASE_UID, uid).apply();
    }

    public static String getUserFirebaseUid(Context context) {
        return getSharedPreferences(context).getString(USER_FIREBASE_UID, "");
    }

    /**
     * Returns false and writes nothing for a null account. The uid is stored twice, under
     * USER_FIREBASE_UID and USER_ID. A photo URL gets "?sz=500" appended, so ".../photo.jpg" is
     * kept as ".../photo.jpg?sz=500". A null name or email passed to putString removes that key,
     * so its getter then reads "". Auth and Spotify tokens are left untouched.
     */
    public static boolean saveUserData(Context ctx, FirebaseUser account) {
        boolean updated = false;
        if (account != null) {
            setUserName(ctx, account.getDisplayName());
            if (account.getPhotoUrl() == null)
                setUserImage(ctx, "");
            else
                setUserImage(ctx, account.getPhotoUrl().toString() + "?sz=500");
            setUserFirebaseUid(ctx, account.getUid());
            setUserEmail(ctx, account.getEmail());
            setUserId(ctx, account.getUid());
            updated = true;
        }
        return updated;
    }

    /**
     * Name and email decide presence: if both are empty the result is null, even when id, image or
     * token are stored. The oauth code comes from USER_AUTH_TOKEN.
     */
    public static User getUserData(Context ctx) {
        User account = new User();
        account.setEmail(getUserEmail(ctx));
        account.setId(getUserId(ctx));
        account.setImage(getUserImage(ctx));
        account.setName(getUserName(ctx));
        account.setOauthCode(getUserAuthToken(ctx));
        if (TextUtils.isEmpty(account.getName()) && TextUtils.isEmpty(account.getEmail())) {
            account = null;
        }
        return account;
    }

    /**
     * Writes "" or 0 rather than removing keys, in nine separate apply() calls; afterwards
     * getUserData returns null.
     */
    public static void clearUserData(Context ctx) {
        setUserId(ctx, "");
        setUserName(ctx, "");
        setUserImage(ctx, "");
        setUserEmail(ctx, "");
        setUserAuthToken(ctx, "");
        setUserFirebaseUid(ctx, "");
        setUserSpotifyAuthToken(ctx, "");
        setUserSpotifyExpireTime(ctx, 0);
        setUserSpotifyRefreshToken(ctx, "");
    }
}
