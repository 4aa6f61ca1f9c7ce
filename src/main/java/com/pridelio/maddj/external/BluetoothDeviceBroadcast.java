/*
 * Reacts to a Bluetooth device broadcast by starting or resuming playback, but only when the
 * device's major class is audio/video, the app's auto-launch setting is on, and a Firebase user is
 * signed in. The user's jukebox provider picks the path. YouTube opens VideoPlayerActivity with
 * auto-play on. Spotify sends a BLT_CONNECTED start command to SpotifyService, and only if that
 * service is already running. Any other provider value is only logged.
 */
package com.pridelio.maddj.external;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.service.SpotifyService;
import com.pridelio.maddj.ui.video.VideoPlayerActivity;
import com.pridelio.maddj.util.AppConfigUtils;
import com.google.firebase.auth.FirebaseAuth;

import static com.pridelio.maddj.models.binding.Jukebox.PROVIDER_SPOTIFY;
import static com.pridelio.maddj.models.binding.Jukebox.PROVIDER_YOUTUBE;
import static com.pridelio.maddj.util.LogUtils.LOGI;
import static com.pridelio.maddj.util.ServiceUtils.isMyServiceRunning;
import static com.pridelio.maddj.util.UserJukeboxUtils.getUserJukeboxInfo;

/**
 * Broadcast Receiver Class for Bluetooth device auto-connect
 */
public class BluetoothDeviceBroadcast extends BroadcastReceiver {
    private static final String TAG = "maddj_BluetoothDeviceBroadcast";
    // For Bluetooth connection intent to SpotifyService
    public static final String BLT_CONNECTED = "BLT_CONNECTED";

    @Override
    public void onReceive(Context context, Intent intent) {
        LOGI(TAG, "onReceive");

        // The device is read from the EXTRA_DEVICE extra, and only its major class is used below.
        BluetoothDevice btlDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        int bltClass = btlDevice.getBluetoothClass().getMajorDeviceClass();
        LOGI(TAG, "DEVICE CLASS = " + bltClass); // Class 1024 is Audio Device
        // Only the major class is compared, so any audio/video device passes. The app setting is
        // read only after the class test succeeds.
        if (bltClass == BluetoothClass.Device.Major.AUDIO_VIDEO && AppConfigUtils.getAppAutoLaunchBltConnect(context)) {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();

            // With no signed-in user there is no jukebox lookup, and nothing is launched or sent.
            if (mAuth.getCurrentUser() != null) {

                Jukebox jukebox = getUserJukeboxInfo(context);

                // A null jukebox ends handling without any action.
                if (jukebox != null) {

                    // The provider int is matched against Jukebox.PROVIDER_YOUTUBE (0) and
                    // PROVIDER_SPOTIFY (1).
                    switch (jukebox.getProvider()) {
                        case PROVIDER_YOUTUBE:
                            // Launch video player
                            Intent mIntent = new Intent(context, VideoPlayerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(VideoPlayerActivity.AUTO_PLAY, true);
                            mIntent.putExtras(bundle);
                            // TaskStackBuilder starts the player together with its declared parent
                            // activities, so Back from the player returns into the app.
                            TaskStackBuilder.create(context)
                                    .addNextIntentWithParentStack(mIntent)
                                    .startActivities();
                            break;
                        case PROVIDER_SPOTIFY:
                            // If SpotifyService is started , tell it to resume play
                            if (isMyServiceRunning(context, SpotifyService.class)) {
                                Intent musicIntent = new Intent(context, SpotifyService.class);
                                musicIntent.setAction(BLT_CONNECTED);
                                context.startService(musicIntent);
                            }

                            break;
                        default:
                            LOGI(TAG, "Unknown Provider! Ignore.");
                            break;
                    }
                }

            }

        }
    }
}
