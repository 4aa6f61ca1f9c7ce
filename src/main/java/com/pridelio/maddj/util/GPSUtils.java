/*
 * Turns numeric status codes from two sources, Play services connections and Nearby messages, into
 * user-facing text and a critical-or-not verdict. Each source has its own pair of methods and the
 * two code ranges do not overlap, so a code must go to the pair of its source. All four methods
 * are plain switches over private constants, so callers pass raw ints.
 */
package com.pridelio.maddj.util;

/**
 * Messages for Google Play services connection error codes and Nearby messages status codes, and
 * which of them leave the screen unusable. The codes are the public values of ConnectionResult
 * and NearbyMessagesStatusCodes.
 */
public class GPSUtils {

    // ConnectionResult
    private static final int SERVICE_MISSING = 1;
    /**
     * Codes run from 1 to 20 with 12 left out, so 12 falls to the unknown branch below.
     */
    private static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    private static final int SERVICE_DISABLED = 3;
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int INVALID_ACCOUNT = 5;
    private static final int RESOLUTION_REQUIRED = 6;
    private static final int NETWORK_ERROR = 7;
    private static final int INTERNAL_ERROR = 8;
    private static final int SERVICE_INVALID = 9;
    private static final int DEVELOPER_ERROR = 10;
    private static final int LICENSE_CHECK_FAILED = 11;
    private static final int CANCELED = 13;
    private static final int TIMEOUT = 14;
    private static final int INTERRUPTED = 15;
    private static final int API_UNAVAILABLE = 16;
    private static final int SIGN_IN_FAILED = 17;
    private static final int SERVICE_UPDATING = 18;
    private static final int SERVICE_MISSING_PERMISSION = 19;
    private static final int RESTRICTED_PROFILE = 20;

    // NearbyMessagesStatusCodes
    private static final int TOO_MANY_PENDING_INTENTS = 2801;
    /**
     * Nearby codes sit in 2801 to 2807 and 2820 to 2822; any other value is unknown to both Nearby
     * methods.
     */
    private static final int APP_NOT_OPTED_IN = 2802;
    private static final int DISALLOWED_CALLING_CONTEXT = 2803;
    private static final int APP_QUOTA_LIMIT_REACHED = 2804;
    private static final int NOT_AUTHORIZED = 2805;
    private static final int FORBIDDEN = 2806;
    private static final int MISSING_PERMISSIONS = 2807;
    private static final int BLUETOOTH_OFF = 2820;
    private static final int BLE_ADVERTISING_UNSUPPORTED = 2821;
    private static final int BLE_SCANNING_UNSUPPORTED = 2822;

    /**
     * Maps a connection code to its message; any code without a case, such as 12 or a Nearby code
     * like 2820, returns the unknown text with the number appended, for example "Unknown Google
     * Play services error: 12".
     */
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case SERVICE_MISSING:
                // Messages are fixed English strings rather than resources, so they are not
                // localised.
                return "Google Play services is missing on this device";
            case SERVICE_VERSION_UPDATE_REQUIRED:
                return "Google Play services needs to be updated";
            case SERVICE_DISABLED:
                return "Google Play services is disabled on this device";
            case SIGN_IN_REQUIRED:
                return "Please sign in to continue";
            case INVALID_ACCOUNT:
                return "The account is not valid";
            case RESOLUTION_REQUIRED:
                return "Google Play services needs your action to continue";
            case NETWORK_ERROR:
                return "A network error occurred, please try again";
            case INTERNAL_ERROR:
                return "An internal error occurred, please try again";
            case SERVICE_INVALID:
                return "The installed Google Play services is not authentic";
            case DEVELOPER_ERROR:
                return "The application is misconfigured";
            case LICENSE_CHECK_FAILED:
                return "The application is not licensed to the user";
            case CANCELED:
                return "The connection was canceled";
            case TIMEOUT:
                return "The connection timed out";
            case INTERRUPTED:
                return "The connection was interrupted";
            case API_UNAVAILABLE:
                return "A required Google API is not available on this device";
            case SIGN_IN_FAILED:
                return "Sign in failed, please try again";
            case SERVICE_UPDATING:
                return "Google Play services is being updated, please try again";
            case SERVICE_MISSING_PERMISSION:
                return "Google Play services is missing a required permission";
            case RESTRICTED_PROFILE:
                return "This profile is not allowed to use Google Play services";
            default:
                // Concatenation keeps the raw code visible for codes the switch does not list.
                return "Unknown Google Play services error: " + errorCode;
        }
    }

    /**
     * True when Play services cannot be used on this device or by this app, so retrying will not
     * help. Network, timeout, cancel and sign-in errors are not critical.
     */
    public static boolean isErrorCritical(int errorCode) {
        // Only the nine cases listed return true; INVALID_ACCOUNT (5), RESOLUTION_REQUIRED (6),
        // INTERNAL_ERROR (8), INTERRUPTED (15) and SERVICE_UPDATING (18) fall to false along with
        // any unknown code, so an unrecognised code is never treated as critical.
        switch (errorCode) {
            case SERVICE_MISSING:
            case SERVICE_VERSION_UPDATE_REQUIRED:
            case SERVICE_DISABLED:
            case SERVICE_INVALID:
            case DEVELOPER_ERROR:
            case LICENSE_CHECK_FAILED:
            case API_UNAVAILABLE:
            case SERVICE_MISSING_PERMISSION:
            case RESTRICTED_PROFILE:
                // Each listed case falls through to this single return.
                return true;
            default:
                return false;
        }
    }

    /**
     * Same scheme as getErrorMessage for Nearby status codes; a connection code passed here, such
     * as 7, gives "Unknown Nearby error: 7".
     */
    public static String getNearbyErrorMessage(int statusCode) {
        switch (statusCode) {
            case TOO_MANY_PENDING_INTENTS:
                return "Too many pending Nearby requests";
            case APP_NOT_OPTED_IN:
                return "Nearby was not allowed for this app";
            case DISALLOWED_CALLING_CONTEXT:
                return "Nearby cannot be used from here";
            case APP_QUOTA_LIMIT_REACHED:
                return "The Nearby quota of this app is used up for now";
            case NOT_AUTHORIZED:
                return "The app is not authorized to use Nearby";
            case FORBIDDEN:
                return "Nearby is forbidden for this app";
            case MISSING_PERMISSIONS:
                return "Nearby is missing a required permission";
            case BLUETOOTH_OFF:
                return "Bluetooth is off";
            case BLE_ADVERTISING_UNSUPPORTED:
                return "This device cannot advertise over Bluetooth Low Energy";
            case BLE_SCANNING_UNSUPPORTED:
                return "This device cannot scan over Bluetooth Low Energy";
            default:
                return "Unknown Nearby error: " + statusCode;
        }
    }

    /**
     * True when Nearby messages cannot be used by this app at all. Bluetooth being off or
     * unsupported, quota and pending-request limits are not critical: Nearby can still work or
     * recover.
     */
    public static boolean isNearbyErrorCritical(int statusCode) {
        // Five codes return true, all about the app being refused Nearby or lacking permission;
        // the default makes any code outside them, including one from a connection, non-critical.
        switch (statusCode) {
            case APP_NOT_OPTED_IN:
            case DISALLOWED_CALLING_CONTEXT:
            case NOT_AUTHORIZED:
            case FORBIDDEN:
            case MISSING_PERMISSIONS:
                return true;
            default:
                return false;
        }
    }
}
