/*
 * Receives debug menu item ids, and its switch acts on none of them.
 */
package com.pridelio.maddj;

import android.app.Activity;

public class MainActivityDebug {
    public static void handleMenuClick(int id, Activity activity) {
        switch (id) {
            default:
                break;
        }
    }
}
