package com.pridelio.maddj.util;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pridelio.maddj.R;
import com.pridelio.maddj.models.db.RealmablePendingRequest;

/**
 * Notifications of the host's incoming requests.
 */
public class NotificationUtils {

    private static final long[] VIBRATE_PATTERN = {0, 300};

    /**
     * Nothing is shown when the notification preference is off; the notification vibrates only
     * when the vibration preference is on. A later request from the same sender replaces it.
     */
    public static void createIncomingRequestNotification(Context context, RealmablePendingRequest request) {
        if (!AppConfigUtils.getAppAllowNotification(context)) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_music_notify)
                .setContentTitle(request.getAction())
                .setContentText(request.getContent())
                .setSubText(request.getExtraContent())
                .setAutoCancel(true);
        if (AppConfigUtils.getAppAllowVibration(context)) {
            builder.setVibrate(VIBRATE_PATTERN);
        }
        NotificationManagerCompat.from(context).notify(request.get_id(), 0, builder.build());
    }
}
