/*
 * Stores app-wide flags and settings in the default SharedPreferences, each behind a setter and a
 * getter that supplies a fallback when the key is absent. Most values are booleans. The PIN and
 * the favourite-jukebox data are strings, kept exactly as passed. clearAppConfigData writes chosen
 * values back rather than removing keys, and it leaves some settings alone.
 */
package com.pridelio.maddj.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppConfigUtils {

    public static final String APP_FIRST_LAUNCH = "APP_FIRST_LAUNCH";
    public static final String APP_SHOWN_SIGNUP = "APP_SHOWN_SIGNUP";
    public static final String APP_SHOWN_TUTORIAL = "APP_SHOWN_TUTORIAL";
    public static final String APP_MODE = "APP_MODE";
    public static final String APP_USER_FAV_JUKEBOX = "APP_USER_FAV_JUKEBOX";
    public static final String APP_GLOBAL_PIN = "APP_GLOBAL_PIN";

    /**
     * These three keys use lowercase names unlike the rest; any code reading the default
     * preferences under the same strings sees the same values.
     */
    public static final String APP_ALLOW_NOTIFICATION = "notification_pref_inc";
    public static final String APP_ALLOW_VIBRATION = "notification_pref_vibrate";
    public static final String APP_AUTO_LAUNCH_BLT_CONNECT = "auto_connect_blt_pref";

    private static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Stores isHost as given; getAppMode reads false when nothing was stored.
     */
    public static void setAppMode(Context context, boolean isHost) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(APP_MODE, isHost).apply();
    }

    public static void setAppAutoLaunchBltConnect(Context context, boolean autoLaunch) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(APP_AUTO_LAUNCH_BLT_CONNECT, autoLaunch).apply();
    }

    public static void setAppFirstLaunch(Context context, boolean firstLaunch) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(APP_FIRST_LAUNCH, firstLaunch).apply();
    }

    public static void setAppShownTutorial(Context context, boolean shownTutorial) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(APP_SHOWN_TUTORIAL, shownTutorial).apply();
    }

    public static void setAppShownSignup(Context context, boolean shownSignup) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(APP_SHOWN_SIGNUP, shownSignup).apply();
    }

    public static void setAppGlobalPin(Context context, String pin) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(APP_GLOBAL_PIN, pin).apply();
    }

    public static void setAppAllowNotification(Context context, boolean allowNotification) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(APP_ALLOW_NOTIFICATION, allowNotification).apply();
    }

    public static void setAppAllowVibration(Context context, boolean allowVibration) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(APP_ALLOW_VIBRATION, allowVibration).apply();
    }

    public static boolean getAppMode(Context context) {
        return getSharedPreferences(context).getBoolean(APP_MODE, false);
    }

    /**
     * Unlike most flags this defaults to true, so a fresh install reads true until
     * setAppFirstLaunch(context, false) is called.
     */
    public static boolean getAppFirstLaunch(Context context) {
        return getSharedPreferences(context).getBoolean(APP_FIRST_LAUNCH, true);
    }

    public static boolean getAppShownTutorial(Context context) {
        return getSharedPreferences(context).getBoolean(APP_SHOWN_TUTORIAL, false);
    }

    public static boolean getAppShownSignup(Context context) {
        return getSharedPreferences(context).getBoolean(APP_SHOWN_SIGNUP, false);
    }

    public static boolean getAppAutoLaunchBltConnect(Context context) {
        return getSharedPreferences(context).getBoolean(APP_AUTO_LAUNCH_BLT_CONNECT, false);
    }

    /**
     * The fallback "0000" matches the value clearAppConfigData writes, so a cleared PIN and an
     * unset PIN read alike.
     */
    public static String getAppGlobalPin(Context context) {
        return getSharedPreferences(context).getString(APP_GLOBAL_PIN, "0000");
    }

    /**
     * Notifications default to allowed, while vibration and automatic connect default to off.
     */
    public static boolean getAppAllowNotification(Context context) {
        return getSharedPreferences(context).getBoolean(APP_ALLOW_NOTIFICATION, true);
    }

    public static boolean getAppAllowVibration(Context context) {
        return getSharedPreferences(context).getBoolean(APP_ALLOW_VIBRATION, false);
    }

    /**
     * Returns "" when unset, so a caller parsing this as JSON must handle the empty string first.
     */
    public static String getAppUserFavJukebox(Context ctx) {
        return getSharedPreferences(ctx).getString(APP_USER_FAV_JUKEBOX, "");
    }

    public static void setAppUserFavJukebox(Context context, String jsonData) {
        final SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(APP_USER_FAV_JUKEBOX, jsonData).apply();
    }

    /**
     * Sets shown-signup to true, not the getter's fallback of false, so getAppShownSignup reads
     * true after clearing. Notification and vibration settings are not touched and keep their
     * values.
     */
    public static void clearAppConfigData(Context context) {
        setAppMode(context, false);
        setAppFirstLaunch(context, true);
        setAppShownSignup(context, true);
        setAppShownTutorial(context, false);
        setAppUserFavJukebox(context, "");
        setAppAutoLaunchBltConnect(context, false);
        setAppGlobalPin(context, "0000");
    }
}
