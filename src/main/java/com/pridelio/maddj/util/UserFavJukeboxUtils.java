/*
 * Persists one favourite jukebox as JSON through AppConfigUtils, using the Gson instance from
 * JsonUtils.getRealmableGson for both writing and reading.
 */
package com.pridelio.maddj.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pridelio.maddj.models.db.RealmableJukebox;

public class UserFavJukeboxUtils {

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void clearUserFavJukeboxInfo(Context context) {
        // Stores an empty string, which getUserFavJukeboxInfo treats as no favourite and answers
        // with null.
        AppConfigUtils.setAppUserFavJukebox(context, "");
    }

    public static void setUserFavJukeboxInfo(RealmableJukebox fav, Context context) {
        // Writing and reading both use the same Gson configuration, so a stored jukebox parses
        // back into the same type.
        String jukeboxJson = JsonUtils.getRealmableGson().toJson(fav);
        AppConfigUtils.setAppUserFavJukebox(context, jukeboxJson);
    }

    public static RealmableJukebox getUserFavJukeboxInfo(Context context) {
        String userFavInfoJson = AppConfigUtils.getAppUserFavJukebox(context);
        return userFavInfoJson.isEmpty() ? null : JsonUtils.getRealmableGson().fromJson(userFavInfoJson, RealmableJukebox.class);
    }

}
