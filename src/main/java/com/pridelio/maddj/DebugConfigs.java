/*
 * Compile-time logging switches. All are false, so code guarded by them stays off.
 */
package com.pridelio.maddj;

/**
 * Gives me easier logging configuration
 */
public final class DebugConfigs {

    public static final boolean DEBUG_LOG = false;
    public static final boolean DEBUG_ACTIVITY_LIFECYCLE = false;
    public static final boolean DEBUG_FRAGMENT_LIFECYCLE = false;
    public static final boolean DEBUG_SERVICE_LIFECYCLE = false;

}
