/*
 * Saves the current user's jukebox as JSON in the default SharedPreferences under one key and
 * reads it back, with an empty string meaning that none is stored.
 */
package com.pridelio.maddj.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pridelio.maddj.models.binding.Jukebox;

/**
 * Handy utilities for accessing and managing current user's jukebox registration and or login information
 */
public class UserJukeboxUtils {
    /**
     * This preference key is shared by the setter and the getter.
     */
    public static final String USER_JUKEBOX_INFO = "USER_JUKEBOX_INFO";

    private static SharedPreferences getSharedPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
    public static void setUserJukeboxInfo(Jukebox info, Context context){
        String userJukeboxJson = "";
        // A null info writes an empty string, which clears the entry, so the getter then returns
        // null.
        if(info != null){
            userJukeboxJson = JsonUtils.getJsonString(info, Jukebox.class);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate read sees the new value.
        getSharedPreferences(context).edit().putString(USER_JUKEBOX_INFO, userJukeboxJson).apply();
    }
    public static Jukebox getUserJukeboxInfo(Context context){
        String userJukeboxJson = getSharedPreferences(context).getString(USER_JUKEBOX_INFO, "");
        return userJukeboxJson.isEmpty() ? null : (Jukebox) JsonUtils.getObject(userJukeboxJson, Jukebox.class);
    }
}
