/*
 * Single place for log tags and log calls: makeLogTag builds the tag that classes keep in a field,
 * and each LOG method forwards to the android.util.Log level of its name.
 */
package com.pridelio.maddj.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.pridelio.maddj.DebugConfigs;

/**
 * Logging and debug toasts, both quiet unless DebugConfigs.DEBUG_LOG is on.
 */
public class LogUtils {

    private static final String LOG_PREFIX = "maddj_";

    public static String makeLogTag(Class<?> cls) {
        // Prefix plus simple name, so LoginActivity.class gives "maddj_LoginActivity"; a nested
        // class gives only its own simple name.
        return LOG_PREFIX + cls.getSimpleName();
    }

    public static void LOGD(String tag, String message) {
        if (DebugConfigs.DEBUG_LOG) {
            Log.d(tag, message);
        }
    }

    public static void LOGI(String tag, String message) {
        if (DebugConfigs.DEBUG_LOG) {
            Log.i(tag, message);
        }
    }

    public static void LOGI(String tag, String message, Throwable cause) {
        if (DebugConfigs.DEBUG_LOG) {
            Log.i(tag, message, cause);
        }
    }

    public static void LOGE(String tag, String message) {
        if (DebugConfigs.DEBUG_LOG) {
            Log.e(tag, message);
        }
    }

    /**
     * The overloads with a Throwable pass it on, so Log prints its stack trace after the message.
     */
    public static void LOGE(String tag, String message, Throwable cause) {
        if (DebugConfigs.DEBUG_LOG) {
            Log.e(tag, message, cause);
        }
    }

    public static void sendToast(Context context, String message) {
        if (DebugConfigs.DEBUG_LOG) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
