/*
 * Sends a simulated Bluetooth audio-device connection to the manifest's receivers and checks what
 * is started for each jukebox provider. setUp signs a Google account in through LoginActivity,
 * turns on auto-launch on Bluetooth connect, then clears the recorded activity starts so that
 * later assertions see only what the broadcast caused. For a YouTube jukebox, VideoPlayerActivity
 * starts with auto-play on top of MainActivity and resumes the queued video. For a Spotify
 * jukebox, BLT_CONNECTED goes to SpotifyService once that service is reported as running, and no
 * activity starts.
 */
package com.pridelio.maddj.external;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.firebase.auth.FirebaseAuth;
import com.pridelio.maddj.MainActivity;
import com.pridelio.maddj.MainActivityTest;
import com.pridelio.maddj.adapter.helper.MediaQueueHelper;
import com.pridelio.maddj.adapter.helper.PendingQueueHelper;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.models.db.RealmableVideo;
import com.pridelio.maddj.service.SpotifyService;
import com.pridelio.maddj.ui.login.LoginActivity;
import com.pridelio.maddj.ui.video.VideoPlayerActivity;
import com.pridelio.maddj.util.AppConfigUtils;
import com.pridelio.maddj.util.UserJukeboxUtils;
import com.pridelio.maddj.util.VideoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceBroadcastTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Signing out and draining the main looper lets the sign-in below start with no Firebase
        // user, whatever an earlier test left behind.
        FirebaseAuth.getInstance().signOut();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(AccountManager.get(app)).addAccount(new Account("dj@example.com", "com.google"));
        MainActivityTest.signInWith(new Intent(app, LoginActivity.class));
        AppConfigUtils.setAppAutoLaunchBltConnect(app, true);
        // Clearing here leaves the started-activity queue holding only what the broadcast starts,
        // not what sign-in started.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void anAudioDeviceConnectingStartsTheJukeboxPlayer() {
        jukebox(Jukebox.PROVIDER_YOUTUBE);
        connect();
        Intent player = nextActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra(VideoPlayerActivity.AUTO_PLAY, false));
        // started on top of its parent, so Back stays in the app
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The host it starts plays the saved video from its saved time at once.
        MediaQueueHelper.removeAll(app, RealmableVideo.class);   // the in-memory Realm outlives a test
        // The pending queue is emptied too, and the media queue then gets exactly one video, so
        // position 0 names it.
        PendingQueueHelper.removeAll(app);
        RealmableVideo video = new RealmableVideo();
        video.set_id(RealmableVideo.createId("a"));
        video.setVideoId("a");
        MediaQueueHelper.append(app, video, RealmableVideo.class);
        // Position 0 and the saved time are where the player should resume; the check below
        // accepts any time at or beyond the saved one, because playback moves the clock on.
        VideoUtils.setCurrentVideoPosition(app, 0);
        VideoUtils.setCurrentVideoTime(app, 80415);
        VideoPlayerActivity host = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The YouTubePlayer is read from the activity's private field by reflection, since the
        // test has no other handle on it.
        YouTubePlayer youTubePlayer = ReflectionHelpers.getField(host, "player");
        assertTrue(youTubePlayer.isPlaying());
        assertTrue(youTubePlayer.getCurrentTimeMillis() >= 80415);
        // Clears what the player activity started, so the Spotify half sees only what its own
        // broadcasts cause.
        shadowOf(app).clearNextStartedActivities();

        jukebox(Jukebox.PROVIDER_SPOTIFY);
        connect();   // no SpotifyService running: nothing to resume
        assertNull(shadowOf(app).getNextStartedService());
        // Makes ActivityManager report SpotifyService as running, which is the case in which the
        // connection is forwarded to it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SpotifyService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        connect();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SpotifyService.class.getName(), service.getComponent().getClassName());
        assertEquals(BluetoothDeviceBroadcast.BLT_CONNECTED, service.getAction());
        assertNull(nextActivity());
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Saves a jukebox whose only setting is the given provider as the user's jukebox; the provider
     * decides what the connection starts.
     */
    private void jukebox(int provider) {
        Jukebox jukebox = new Jukebox();
        jukebox.setProvider(provider);
        UserJukeboxUtils.setUserJukeboxInfo(jukebox, app);
    }

    /** The system's broadcast for a headset connecting, to the receivers of the manifest. */
    private void connect() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // BluetoothClass is built by reflection with the AUDIO_VIDEO major class, which is what
        // marks the connecting device as an audio device.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.AUDIO_VIDEO)));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Receivers run on the main looper, so it is drained before the caller checks what was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
