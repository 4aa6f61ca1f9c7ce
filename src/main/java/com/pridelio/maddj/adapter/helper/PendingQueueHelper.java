package com.pridelio.maddj.adapter.helper;

import android.content.Context;

import com.pridelio.maddj.models.db.RealmablePendingRequest;
import com.pridelio.maddj.util.RealmUtils;

import io.realm.Realm;

/**
 * Stores and looks up pending requests. Each call opens and closes its own Realm instance.
 */
public class PendingQueueHelper {

    /**
     * Uses realm's update/create functionality to insert or update the request
     * Assumption is that the _id is already set before creation.
     * @param context App or activity context
     * @param request Pending Request Object to be inserted/updated
     */
    public static void appendRequest(Context context, RealmablePendingRequest request) {
        Realm realm = RealmUtils.getRealmInstance(context);
        realm.beginTransaction();
        // A request whose _id is already stored replaces the stored one.
        realm.copyToRealmOrUpdate(request);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Retrieve request with given _id
     * @param context App or activity context
     * @param id Database ID of request
     * @return RealmablePendingRequest object or null if none exist
     */
    public static RealmablePendingRequest getRequestById(Context context, String id) {
        RealmablePendingRequest returnObj = null;
        Realm realm = RealmUtils.getRealmInstance(context);

        // This read runs without a transaction. The result is copied so the caller can use it
        // after close.
        RealmablePendingRequest track = realm.where(RealmablePendingRequest.class).equalTo("_id", id).findFirst();
        if (track != null) {
            returnObj = realm.copyFromRealm(track);
        }

        realm.close();
        return returnObj;
    }

    /**
     * Returns existing request based on the media data + timestamp
     * @param context App or activity context
     * @param mediaId Database ID of media
     * @param timestamp Timestamp of request to match
     * @return RealmablePendingRequest object or null if none exist
     */
    public static RealmablePendingRequest getRequestByMediaIdAndTimestamp(Context context, String mediaId, long timestamp) {
        Realm realm = RealmUtils.getRealmInstance(context);
        RealmablePendingRequest aCopy = null;

        // Both mediaId and timestamp must match. If several requests match, only the first is
        // returned.
        RealmablePendingRequest result =
                realm.where(RealmablePendingRequest.class)
                        .equalTo("mediaId", mediaId)
                        .equalTo("timestamp", timestamp).findFirst();

        // Only a valid managed result is copied; otherwise null is returned.
        if (result != null && result.isValid()) {
            aCopy = realm.copyFromRealm(result);
        }

        realm.close();

        return aCopy;
    }

    /**
     * Remove request
     * @param context App of activity context
     * @param request Object to be removed
     */
    public static void removeRequest(Context context, RealmablePendingRequest request) {
        Realm realm = RealmUtils.getRealmInstance(context);

        realm.beginTransaction();
        // Matched by _id, so the passed request may be a detached copy. If no request matches,
        // nothing is deleted.
        RealmablePendingRequest result = realm.where(RealmablePendingRequest.class)
                .equalTo("_id", request.get_id()).findFirst();

        if (result != null) {
            result.deleteFromRealm();
        }

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Remove ALL requests
     * @param context App of activity context
     */
    public static void removeAll(Context context) {
        Realm realm = RealmUtils.getRealmInstance(context);
        realm.beginTransaction();
        // Deletes every stored pending request.
        realm.delete(RealmablePendingRequest.class);
        realm.commitTransaction();
        realm.close();
    }

}
