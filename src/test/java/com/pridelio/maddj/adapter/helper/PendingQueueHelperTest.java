/*
 * Checks that PendingQueueHelper finds a stored pending request only when both its media id and
 * its timestamp match. Each test starts with no pending requests, and request() builds one whose
 * _id comes from RealmablePendingRequest.createId applied to the sender's email.
 */
package com.pridelio.maddj.adapter.helper;

import android.content.Context;

import com.pridelio.maddj.models.db.RealmablePendingRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PendingQueueHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void noRequests() {
        PendingQueueHelper.removeAll(context);
    }

    @Test
    public void duplicateLookupNeedsBothMediaIdAndTimestamp() {
        // Two requests with different media ids and timestamps, so each lookup below can match at
        // most one.
        PendingQueueHelper.appendRequest(context, request("ann@example.com", "track1", 1000L));
        PendingQueueHelper.appendRequest(context, request("bob@example.com", "track2", 2000L));

        // The match is recognised by its _id, which begins with the sender's email as createId
        // built it.
        assertTrue(PendingQueueHelper.getRequestByMediaIdAndTimestamp(context, "track1", 1000L).get_id()
                .startsWith("ann@example.com"));
        // The right media id with the other request's timestamp gives null, as does the right
        // timestamp with an unknown media id.
        assertNull(PendingQueueHelper.getRequestByMediaIdAndTimestamp(context, "track1", 2000L));
        assertNull(PendingQueueHelper.getRequestByMediaIdAndTimestamp(context, "track3", 1000L));
    }

    private static RealmablePendingRequest request(String email, String mediaId, long timestamp) {
        RealmablePendingRequest request = new RealmablePendingRequest();
        request.set_id(RealmablePendingRequest.createId(email));
        request.setMediaId(mediaId);
        request.setTimestamp(timestamp);
        return request;
    }
}
