package com.pridelio.maddj.util;

import android.text.TextUtils;

import com.pridelio.maddj.MainActivity;
import com.pridelio.maddj.NearbyActivity;
import com.pridelio.maddj.external.DataReceiver;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.models.db.RealmableJukebox;
import com.pridelio.maddj.models.neaby.BroadcastMessage;
import com.pridelio.maddj.models.neaby.DJMessage;
import com.pridelio.maddj.models.neaby.RequestMessage;
import com.pridelio.maddj.ui.MediaBaseActivity;
import com.pridelio.maddj.ui.MediaRequestHandler;
import com.google.android.gms.nearby.messages.Message;

import io.realm.Realm;

import static com.pridelio.maddj.util.LogUtils.LOGE;
import static com.pridelio.maddj.util.LogUtils.LOGI;

/**
 * Acts on a Nearby message by the role of the activity that found it: a host (a MediaBaseActivity
 * that is a MediaRequestHandler) answers scans and takes requests, a DataReceiver waits for the
 * confirmation of its request, and MainActivity stores the jukeboxes it hears.
 */
public class MessageHandlerUtils {

    private static final String TAG = LogUtils.makeLogTag(MessageHandlerUtils.class);

    public static void handle(NearbyActivity activity, Message message) {
        String json = new String(message.getContent());
        DJMessage envelope = (DJMessage) JsonUtils.getObject(json, DJMessage.class);
        // An empty content reads as null.
        if (envelope == null || envelope.getType() == null) {
            LOGE(TAG, "Not a DJMessage: " + json);
            return;
        }

        if (activity instanceof MediaBaseActivity && activity instanceof MediaRequestHandler) {
            handleAsHost(activity, envelope);
        } else if (activity instanceof DataReceiver) {
            if (DJMessage.TYPE_CONFIRMATION.equals(envelope.getType())) {
                RequestMessage confirmed = readData(envelope, RequestMessage.class);
                if (isOwnRequest(activity, confirmed)) {
                    ((DataReceiver) activity).handleConfirmation();
                }
            }
        } else if (activity instanceof MainActivity) {
            if (DJMessage.TYPE_BROADCAST.equals(envelope.getType())) {
                storeJukebox(activity, readData(envelope, BroadcastMessage.class));
            }
        }
    }

    private static void handleAsHost(NearbyActivity activity, DJMessage envelope) {
        Jukebox jukebox = UserJukeboxUtils.getUserJukeboxInfo(activity);
        if (jukebox == null) {
            LOGE(TAG, "No jukebox info stored to host with");
            return;
        }

        if (DJMessage.TYPE_SCAN.equals(envelope.getType())) {
            DJMessage<BroadcastMessage> answer = new DJMessage<>(DJMessage.TYPE_BROADCAST,
                    BroadcastMessage.createBroadcastWithJukebox(jukebox));
            activity.publish(JsonUtils.getJsonString(answer, DJMessage.class));
        } else if (DJMessage.TYPE_REQUEST.equals(envelope.getType())) {
            RequestMessage request = readData(envelope, RequestMessage.class);
            if (isRequestAllowed(jukebox, request)) {
                handleRequest(activity, jukebox, request);
            }
        }
    }

    /**
     * The request must be addressed to this jukebox, carry its PIN where a PIN is required, name
     * its sender where identification is required, and be for this jukebox's provider.
     */
    private static boolean isRequestAllowed(Jukebox jukebox, RequestMessage request) {
        boolean allowed = false;
        if (!jukebox.getEmail().equals(request.getJukeboxId())) {
            LOGI(TAG, "Request for another jukebox: " + request.getJukeboxId());
        } else if (jukebox.isRequirePin() && !jukebox.getPin().equals(request.getPin())) {
            LOGI(TAG, "Request refused: wrong PIN");
        } else if (jukebox.isRequireIdentification() && TextUtils.isEmpty(request.getEmail())) {
            LOGI(TAG, "Request refused: sender not identified");
        } else if (jukebox.getProvider() != request.getProvider()) {
            LOGI(TAG, "Request refused: provider " + request.getProvider());
        } else {
            allowed = true;
        }
        return allowed;
    }

    private static void handleRequest(NearbyActivity activity, Jukebox jukebox, RequestMessage request) {
        MediaRequestHandler handler = (MediaRequestHandler) activity;
        String action = String.valueOf(request.getAction());
        if (RequestMessageUtils.ACTION_PLAY_MEDIA.equals(action)) {
            handler.addPendingRequest(request);
            DJMessage<RequestMessage> confirmation = new DJMessage<>(DJMessage.TYPE_CONFIRMATION, request);
            activity.publish(JsonUtils.getJsonString(confirmation, DJMessage.class));
        } else if (!jukebox.isAllowMediaControl()) {
            LOGI(TAG, "Media control not allowed: " + action);
        } else {
            switch (action) {
                case "ACTION_PLAY_MUSIC":
                    handler.requestPlay();
                    break;
                case "ACTION_PAUSE_MUSIC":
                    handler.requestPause();
                    break;
                case "ACTION_PLAY_PAUSE_MUSIC":
                    handler.requestPlayPause();
                    break;
                case "ACTION_NEXT_MUSIC":
                    handler.requestNext();
                    break;
                case "ACTION_PREV_MUSIC":
                    handler.requestPrevious();
                    break;
                default:
                    LOGE(TAG, "Unknown request action: " + action);
                    break;
            }
        }
    }

    /**
     * A confirmation is this receiver's when it is of the very request the receiver published:
     * the same media id and timestamp, this user as sender and the favourite jukebox as the
     * jukebox asked, as the request built by RequestMessageUtils did.
     */
    private static boolean isOwnRequest(NearbyActivity activity, RequestMessage confirmed) {
        RealmableJukebox favJukebox = UserFavJukeboxUtils.getUserFavJukeboxInfo(activity);
        RequestMessage sent = ((DataReceiver) activity).getSentRequest();
        return favJukebox != null && sent != null
                && sent.getId().equals(confirmed.getId()) && sent.getTimestamp() == confirmed.getTimestamp()
                && AccountUtils.getUserEmail(activity).equals(confirmed.getEmail())
                && favJukebox.getEmail().equals(confirmed.getJukeboxId());
    }

    /**
     * A jukebox heard again replaces the stored one with the same email.
     */
    private static void storeJukebox(NearbyActivity activity, BroadcastMessage broadcastMessage) {
        RealmableJukebox jukebox = BroadcastMessage.createJukeboxFromBroadcastMessage(broadcastMessage);
        Realm realm = RealmUtils.getRealmInstance(activity);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(jukebox);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * The envelope was read without knowing its data's class, so the data is written back to JSON
     * and read as the class its type names.
     */
    @SuppressWarnings("unchecked")
    private static <T> T readData(DJMessage envelope, Class<T> cls) {
        String dataJson = JsonUtils.getJsonString(envelope.getData(), Object.class);
        return (T) JsonUtils.getObject(dataJson, cls);
    }
}
