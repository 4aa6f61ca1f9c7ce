package com.pridelio.maddj.util;

import android.content.Context;

import com.pridelio.maddj.models.db.RealmableJukebox;
import com.pridelio.maddj.models.neaby.DJMessage;
import com.pridelio.maddj.models.neaby.RequestMessage;
import com.pridelio.maddj.models.neaby.ScanMessage;

/**
 * Builds the guest's Nearby messages. The sender comes from the stored account, the jukebox asked
 * from the favourite jukebox and the PIN from the global PIN.
 */
public class RequestMessageUtils {

    /**
     * The action of a play request, the value TestMessage.ACTION_YOUTUBE_PLAY_VIDEO holds.
     */
    public static final String ACTION_PLAY_MEDIA = "ACTION_PLAY_MEDIA";

    public static DJMessage<ScanMessage> buildScanRequest(Context context) {
        ScanMessage scanMessage = new ScanMessage();
        scanMessage.setEmail(AccountUtils.getUserEmail(context));
        scanMessage.setTimestamp(System.currentTimeMillis());
        return new DJMessage<>(DJMessage.TYPE_SCAN, scanMessage);
    }

    /**
     * provider is 0 for a YouTube video id and 1 for a Spotify track id.
     */
    public static DJMessage<RequestMessage> buildPlayRequest(Context context, String id, int provider, long timestamp) {
        RequestMessage requestMessage = buildRequest(context, ACTION_PLAY_MEDIA, timestamp);
        requestMessage.setId(id);
        requestMessage.setProvider(provider);
        return new DJMessage<>(DJMessage.TYPE_REQUEST, requestMessage);
    }

    public static DJMessage<RequestMessage> buildMediaControlRequest(Context context, String action) {
        RequestMessage requestMessage = buildRequest(context, action, System.currentTimeMillis());
        return new DJMessage<>(DJMessage.TYPE_REQUEST, requestMessage);
    }

    /**
     * The jukebox id and provider are the favourite jukebox's. Without one the jukebox id stays
     * null, and no jukebox takes the request.
     */
    private static RequestMessage buildRequest(Context context, String action, long timestamp) {
        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setAction(action);
        requestMessage.setName(AccountUtils.getUserName(context));
        requestMessage.setEmail(AccountUtils.getUserEmail(context));
        requestMessage.setImage(AccountUtils.getUserImage(context));
        requestMessage.setPin(AppConfigUtils.getAppGlobalPin(context));
        requestMessage.setTimestamp(timestamp);
        RealmableJukebox favJukebox = UserFavJukeboxUtils.getUserFavJukeboxInfo(context);
        if (favJukebox != null) {
            requestMessage.setJukeboxId(favJukebox.getEmail());
            requestMessage.setProvider(favJukebox.getProvider());
        }
        return requestMessage;
    }
}
