package com.pridelio.maddj.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Helpers about the app's services.
 */
public class ServiceUtils {

    /**
     * True when a service of the given class is among the running services.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
