/*
 * Keeps two ints in the default SharedPreferences, each under its own public key: the current
 * video's playback time and its position. The setters write with apply(), and the getters return
 * fixed defaults when nothing has been stored.
 */
package com.pridelio.maddj.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores and reads the current video's playback time and queue position in the default preferences
 */
public class VideoUtils {

    private static final String TAG = LogUtils.makeLogTag(VideoUtils.class);

    public static final String CURRENT_VIDEO_TIME = "CURRENT_VIDEO_TIME";
    public static final String CURRENT_VIDEO_POSITION = "CURRENT_VIDEO_POSITION";

    private static SharedPreferences getSharedPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
    public static void setCurrentVideoTime(Context context, int time){
        // Each setter writes only its own key, so the time and the position can be updated on
        // their own.
        getSharedPreferences(context).edit().putInt(CURRENT_VIDEO_TIME, time).apply();
    }
    public static void setCurrentVideoPosition(Context context, int position){
        getSharedPreferences(context).edit().putInt(CURRENT_VIDEO_POSITION, position).apply();
    }
    public static int getCurrentVideoTime(Context context){
        // Returns 0 when no time has been saved yet.
        return getSharedPreferences(context).getInt(CURRENT_VIDEO_TIME, 0);
    }
    public static int getCurrentVideoPosition(Context context){
        // Returns -1 when no position has been saved, which keeps "no position" apart from a
        // stored position of 0.
        return getSharedPreferences(context).getInt(CURRENT_VIDEO_POSITION, -1);
    }
}
