package com.pridelio.maddj.util;

import android.content.Context;

import io.realm.Realm;

/**
 * Hands out the Realm instance that holds the queues, the pending requests and the nearby
 * jukeboxes.
 */
public class RealmUtils {

    public static Realm getRealmInstance(Context context) {
        return Realm.getDefaultInstance();
    }
}
