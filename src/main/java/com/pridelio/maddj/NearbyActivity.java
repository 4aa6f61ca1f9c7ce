/*
 * Wraps Google Nearby Messages publish and subscribe for subclasses, and remembers a pending
 * action so that a failed or interrupted request can be replayed. The public publish, subscribe
 * and publishAndSubscribe methods record the action in pendingPubSubCode and then call the
 * *WithOption methods. Those build a Strategy whose TTL depends on the concrete subclass type,
 * call Nearby.Messages, and route each result status to handleNearbyPermission. On success that
 * method clears the pending code; otherwise it may start a resolution, and the action is replayed
 * from onActivityResult or onConnected through executePendingRequests. The same currentMessage and
 * messageHandler objects are kept so that unpublish and unsubscribe target what was registered.
 */
package com.pridelio.maddj;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.pridelio.maddj.external.DataReceiver;
import com.pridelio.maddj.ui.MediaBaseActivity;
import com.pridelio.maddj.ui.home.DJFragment;
import com.pridelio.maddj.util.MessageHandlerUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.PublishCallback;
import com.google.android.gms.nearby.messages.PublishOptions;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeCallback;
import com.google.android.gms.nearby.messages.SubscribeOptions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import static com.pridelio.maddj.Configs.PUBSUB_REQUEST_RESOLVE_CODE;
import static com.pridelio.maddj.util.LogUtils.LOGD;
import static com.pridelio.maddj.util.LogUtils.LOGE;
import static com.pridelio.maddj.util.LogUtils.LOGI;

/**
 * Add some convenience method for publish and subscribe
 */

public abstract class NearbyActivity extends BaseActivity {

    /**
     * Values held in pendingPubSubCode. PENDING_NONE means there is nothing to replay; the others
     * pick which public method executePendingRequests calls again.
     */
    @IntDef({PENDING_NONE, PENDING_SUB, PENDING_PUB, PENDING_PUB_SUB})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PendingAction {}

    private static final int PENDING_NONE = -1;
    private static final int PENDING_SUB = 1;
    private static final int PENDING_PUB = 2;
    private static final int PENDING_PUB_SUB = 3;

    /**
     * Selects which branch of getTTL is used when building a Strategy.
     */
    @IntDef({SUB_ACTION, PUB_ACTION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PubSubAction {}

    private static final int SUB_ACTION = 0;
    private static final int PUB_ACTION = 1;

    /**
     * Codes passed to ExpireListener.onExpire. They are public so that listeners can tell a
     * publish expiry from a subscribe expiry.
     */
    @IntDef({PUB_EXPIRE, SUB_EXPIRE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PubSubExpiration {}

    public static final int PUB_EXPIRE = 0;
    public static final int SUB_EXPIRE = 1;


    /**
     * Set only when a DJFragment attaches. It is read only when the user cancels a resolution for
     * a combined publish and subscribe.
     */
    private WeakReference<DJFragment> djFragmentWeakReference;

    /**
     * Last message built by publishWithOption. unpublish passes this exact object, so replacing it
     * before unpublishing leaves the earlier message registered.
     */
    private Message currentMessage;
    /**
     * Single listener instance used for both subscribe and unsubscribe. It is null after
     * onDestroy, which turns both calls into no-ops.
     */
    private MessageHandler messageHandler;
    /**
     * Kept so that executePendingRequests can replay a publish with the same payload.
     */
    private String serializedData;

    @PendingAction
    private int pendingPubSubCode;

    /**
     * Optional. When it is null, expirations are only logged.
     */
    private ExpireListener expireListener;

    public void setExpireListener(ExpireListener expireListener) {
        this.expireListener = expireListener;
    }

    public ExpireListener getExpireListener() {
        return expireListener;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty placeholder so that unpublish always has a non-null message, even before the first
        // publish.
        currentMessage = new Message(new byte[0]);
        messageHandler = new MessageHandler();
        serializedData = "";
        pendingPubSubCode = PENDING_NONE;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connects only when the inherited shouldConnectGPS flag is set.
        if (shouldConnectGPS) {
            connectApiClient();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentMessage = null;
        messageHandler = null;
    }

    @Override
    protected void disconnectApiClientOnPause() {
        // Unpublish and unsubscribe run before disconnectApiClient because both calls need the
        // client; each one is skipped if isGoogleApiReady is false.
        super.disconnectApiClientOnPause();
        unpublish();
        unsubscribe();
        disconnectApiClient();
    }

    /**
     * To get reference of the Fragment
     * DJFragment
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        LOGD(subClassName,"onAttachedFragment: ??," + fragment);
        if (fragment instanceof DJFragment) {
            djFragmentWeakReference = new WeakReference<>((DJFragment) fragment);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PUBSUB_REQUEST_RESOLVE_CODE is the request code used when resolving a Nearby status
        if (!apiClient.isConnected()) {
            apiClient.connect();
        } else {
            // The pending action is replayed either here, when the client is already connected and
            // the user accepted the request with code PUBSUB_REQUEST_RESOLVE_CODE, or from
            // onConnected after the reconnect above.
            if (requestCode == PUBSUB_REQUEST_RESOLVE_CODE && resultCode == RESULT_OK) {
                executePendingRequests();
            }
        }

        // Handled whether or not the client was connected above. Only the combined action has a
        // visible effect; every cancelled code is reset to PENDING_NONE.
        if (requestCode == PUBSUB_REQUEST_RESOLVE_CODE && resultCode == RESULT_CANCELED) {
            switch (pendingPubSubCode) {
                case PENDING_NONE:
                    break;
                case PENDING_SUB:
                    break;
                case PENDING_PUB:
                    break;
                case PENDING_PUB_SUB:
                    // Stop scanning when the user cancels the resolution.
                    DJFragment f = djFragmentWeakReference.get();
                    if (f != null && f.isVisible()) {
                        f.stopScanning();
                    }
                    break;
            }
            // Reset the pending action.
            pendingPubSubCode = PENDING_NONE;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        executePendingRequests();
    }

    /**
     * Each branch goes back through a public method, which sets the same pending code again. The
     * code therefore survives until a success status clears it. Example: a publish returns a
     * status with a resolution, the code stays PENDING_PUB, the user accepts, and
     * publish(serializedData) runs again.
     */
    private void executePendingRequests() {
        switch (pendingPubSubCode) {
            case PENDING_NONE:
                break;
            case PENDING_SUB:
                subscribe();
                break;
            case PENDING_PUB:
                publish(serializedData);
                break;
            case PENDING_PUB_SUB:
                publishAndSubscribe(serializedData);
                break;
        }
    }

    //Public Methods Here
    public void publishAndSubscribe(String serializedData) {
        this.serializedData = serializedData;
        LOGI(subClassName, "Status: Success - Type: PubSub");
        // Set before both calls so that onConnected or onActivityResult can replay them if the
        // client is not ready or needs a resolution.
        pendingPubSubCode = PENDING_PUB_SUB;
        subscribeWithOption();
        publishWithOption(serializedData);
    }

    /**
     * Returns null when the client is not ready. The pending code stays PENDING_SUB, so
     * onConnected can replay it.
     */
    public PendingResult<Status> subscribe() {
        pendingPubSubCode = PENDING_SUB;
        return subscribeWithOption();
    }

    public PendingResult<Status> publish(String serializedData) {
        pendingPubSubCode = PENDING_PUB;
        this.serializedData = serializedData;
        return publishWithOption(serializedData);
    }

    /**
     * Sets no pending code itself, so a direct call is not replayed unless the caller already set
     * one. Returns null when the client is not ready or after onDestroy.
     */
    public PendingResult<Status> subscribeWithOption() {
        PendingResult<Status> result = null;
        if (isGoogleApiReady() && messageHandler != null) {
            final SubscribeOptions.Builder builder = new SubscribeOptions.Builder();
            builder.setFilter(buildMessageFilter());
            builder.setStrategy(buildStrategy(SUB_ACTION));
            // Subscribe expiry is reported as SUB_EXPIRE once the TTL from getTTL runs out.
            builder.setCallback(new SubscribeCallback() {
                @Override
                public void onExpired() {
                    super.onExpired();
                    LOGI(subClassName, "subscribe expired: TTL died");
                    if (expireListener != null) {
                        expireListener.onExpire(SUB_EXPIRE);
                    }
                }
            });


            SubscribeOptions options = builder.build();
            result = Nearby.Messages.subscribe(apiClient, messageHandler, options);
            result.setResultCallback(s -> {
                LOGI(subClassName, "subscribe: " + s.toString());
                handleNearbyPermission(s, "subscribe");
            });

        } else {
            LOGE(subClassName, "Google Play Service is not ready for subscribe");
        }
        return result;
    }

    public PendingResult<Status> publishWithOption(String serializedData) {
        PendingResult<Status> result = null;
        // Built before the readiness and size checks. A later unpublish therefore targets this
        // message even when the publish was skipped.
        currentMessage = new Message(serializedData.getBytes());
        LOGI(subClassName, "Publish message: " + serializedData + "\nPublish message size:" + serializedData.getBytes().length);

        if (!isGoogleApiReady()) {
            LOGE(subClassName, "Google Play Service is not ready for publish");
        } else if (Message.MAX_CONTENT_SIZE_BYTES < currentMessage.getContent().length) {
            LOGE(subClassName, "Publish message size exceed limit MAX_CONTENT_SIZE_BYTES: " + Message.MAX_CONTENT_SIZE_BYTES);
        } else {
            final PublishOptions.Builder builder = new PublishOptions.Builder();
            builder.setStrategy(buildStrategy(PUB_ACTION));
            builder.setCallback(new PublishCallback() {
                @Override
                public void onExpired() {
                    super.onExpired();
                    LOGI(subClassName, "publish expired: TTL died");
                    if (expireListener != null) {
                        expireListener.onExpire(PUB_EXPIRE);
                    }
                }
            });
            final PublishOptions options = builder.build();
            result = Nearby.Messages.publish(apiClient, currentMessage, options);
            result.setResultCallback(s -> {
                LOGI(subClassName, "publish: " + s.toString());
                handleNearbyPermission(s, "publish");
            });
        }
        return result;
    }

    public void unsubscribe() {
        // Skipped after onDestroy, when messageHandler is null, or when the client is not ready.
        if (isGoogleApiReady() && messageHandler != null) {
            PendingResult<Status> result = Nearby.Messages.unsubscribe(apiClient, messageHandler);
            result.setResultCallback(s -> LOGI(subClassName, "Unsubscribe: " + s.toString()));
        }
    }

    public void unpublish() {
        if (isGoogleApiReady()) {
            PendingResult<Status> result = Nearby.Messages.unpublish(apiClient, currentMessage);
            result.setResultCallback(s -> LOGI(subClassName, "Unpublish: " + s.toString()));
        }
    }

    /**
     * Matches every message type that this app itself publishes.
     */
    private MessageFilter buildMessageFilter() {
        return new MessageFilter.Builder()
                .includeAllMyTypes()
                .build();
    }

    /**
     * Discovery mode and distance are the same for both actions; only the TTL differs.
     */
    private Strategy buildStrategy(@PubSubAction int actionCode) {
        return new Strategy.Builder()
                .setDiscoveryMode(getDiscoveryMode(actionCode))
                .setDistanceType(getDistance())
                .setTtlSeconds(getTTL(actionCode))
                .build();
    }

    /**
     * actionCode is ignored, so publish and subscribe both broadcast and scan.
     */
    private int getDiscoveryMode(int actionCode) {
        return Strategy.DISCOVERY_MODE_BROADCAST | Strategy.DISCOVERY_MODE_SCAN;
    }

    private int getDistance() {
        return Strategy.DISTANCE_TYPE_DEFAULT;
    }

    /**
     * The first matching instanceof wins, so a class that is both a MediaBaseActivity and a
     * DataReceiver gets the MediaBaseActivity values. Example: a MediaBaseActivity subscribing
     * gets 60 * 60 * 3 = 10800 seconds, and publishing gets 30. An unmatched type or action
     * returns -1, which is passed to the Strategy builder unchanged.
     */
    private int getTTL(@PubSubAction int actionCode) {
        int result = -1;
        if (actionCode == PUB_ACTION) {
            if (this instanceof MediaBaseActivity){
                LOGI(subClassName, "Broadcasting Jukebox Info");
                result = 30;
            } else if (this instanceof DataReceiver) {
                LOGI(subClassName, "Sending song request");
                result = 10;
            } else if (this instanceof MainActivity) {
                LOGI(subClassName, "Request jukebox info nearby");
                result = 30;
            } else {
                LOGE(subClassName, "What are you doing here?");
            }
        } else if (actionCode == SUB_ACTION){
            if (this instanceof MediaBaseActivity) {
                LOGI(subClassName, "Listening to request (3 hours)");
                result = 60 * 60 * 3;
            } else if (this instanceof DataReceiver) {
                LOGI(subClassName, "Listening for request confirmation");
                result = 10;
            } else if (this instanceof MainActivity) {
                LOGI(subClassName, "Listen for nearby jukebox broadcasting their info");
                result = 30;
            } else {
                LOGE(subClassName, "What are you doing here?");
            }
        } else {
            LOGE(subClassName, "What are you doing here?");
        }
        return result;
    }

    ///////CONDITION CHECK MANAGEMENT////////////////
    public void handleNearbyPermission(Status status, String type) {
        LOGI(subClassName, "handleNearbyPermission: Type: " + type);
        if (status.getStatusCode() == ConnectionResult.SUCCESS) {
            LOGI(subClassName, "Status: Success - Type: " + type);
            // This is the only place where a successful request clears the pending action.
            pendingPubSubCode = PENDING_NONE;
        } else if (status.hasResolution()) {
            // We need to ask user for access.
            try {
                // The result comes back to onActivityResult with request code
                // PUBSUB_REQUEST_RESOLVE_CODE, which must match the value checked there.
                status.startResolutionForResult(this, PUBSUB_REQUEST_RESOLVE_CODE);
            } catch (IntentSender.SendIntentException e) {
                LOGE(subClassName, "Failed to resolve error status.", e);
            }
        } else {
            // For non-resolvable failures the pending code is left as it is, so a later
            // onConnected replays the request.
            if (status.getStatusCode() == CommonStatusCodes.NETWORK_ERROR) {
                Toast.makeText(this, R.string.nearby_error_no_connectivity, Toast.LENGTH_LONG).show();
            } else {
                // Device can't support.
                Toast.makeText(this, R.string.nearby_error_not_available, Toast.LENGTH_LONG).show();
                LOGE(subClassName, "Failed to resolve error status: " + status.getStatusMessage());
            }
        }
    }

    //Private Classes Here
    private class MessageHandler extends MessageListener {

        @Override
        public void onFound(final Message message) {
            LOGI("MessageHandler", " FOUND SOMETHING: " + new String(message.getContent()));
            MessageHandlerUtils.handle(NearbyActivity.this, message);
        }

        @Override
        public void onLost(final Message message) {
            super.onLost(message);
            byte[] messageContent = message.getContent();
            LOGI("MessageHandler", " The message is no longer detectable nearby: " + new String(messageContent));
        }
    }

    /**
     * Invoked from the Nearby expiry callbacks with PUB_EXPIRE or SUB_EXPIRE, on whatever thread
     * Nearby uses for those callbacks.
     */
    public interface ExpireListener {
        void onExpire(@PubSubExpiration int expirationCode);
    }

}
