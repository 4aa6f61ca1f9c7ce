/*
 * Checks what happens on Nearby when time-to-live periods end, using the main looper's clock to
 * jump past them. setUp clears saved jukeboxes from the in-memory Realm, stores a guest identity
 * and starts MainActivity as the guest. The host test also starts SpotifyService and
 * MusicPlaylistActivity, switches broadcasting on, and scans from the guest's DJFragment. tearDown
 * switches broadcasting off if the host's window still keeps the screen on, then destroys the
 * activities and the service.
 */
package com.pridelio.maddj.ui.music;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pridelio.maddj.MainActivity;
import com.pridelio.maddj.R;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.models.db.RealmableJukebox;
import com.pridelio.maddj.service.SpotifyService;
import com.pridelio.maddj.ui.home.DJFragment;
import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.AppConfigUtils;
import com.pridelio.maddj.util.RealmUtils;
import com.pridelio.maddj.util.UserJukeboxUtils;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Spotify host and a guest on Nearby when their TTLs end (NearbyActivity.getTTL: a host
 * listens 3 hours, a guest's scan lasts 30 seconds).
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyExpiryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SpotifyService> service;
    private ActivityController<MusicPlaylistActivity> host;
    private ActivityController<MainActivity> guest;

    @Before
    public void setUp() {
        AppConfigUtils.setAppShownSignup(app, true);
        AccountUtils.setUserName(app, "Guest");
        AccountUtils.setUserEmail(app, "guest@example.com");
        // The in-memory Realm outlives a test.
        Realm realm = RealmUtils.getRealmInstance(app);
        realm.beginTransaction();
        // Deleting every RealmableJukebox in one transaction gives each test an empty jukebox
        // table.
        realm.delete(RealmableJukebox.class);
        realm.commitTransaction();
        realm.close();
        guest = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Whether to broadcast is a static flag: a broadcasting host is turned off, so the next
        // test's host starts off.
        if (host != null) {
            // FLAG_KEEP_SCREEN_ON on the host window is read as the sign that broadcasting is on;
            // one toggle click turns it off.
            if ((host.get().getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
                host.get().nearbyToggleBtn.performClick();
            }
            host.pause().stop().destroy();
            // The service is destroyed only when a host was built, because only the host test
            // creates it.
            service.destroy();
        }
        guest.pause().stop().destroy();
    }

    @Test
    public void spotifyHostAnswersAScanAndListensAgainWhenItsSubscriptionEnds() {
        Jukebox jukebox = new Jukebox();
        jukebox.setTitle("Spotify Night");
        jukebox.setEmail("host@example.com");
        jukebox.setProvider(Jukebox.PROVIDER_SPOTIFY);
        UserJukeboxUtils.setUserJukeboxInfo(jukebox, app);
        // Robolectric binds only services it is given: hand it the app's service, as Android would.
        service = Robolectric.buildService(SpotifyService.class).create();
        // The binder from the created service is registered under its component name, so
        // MusicPlaylistActivity's bindService receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpotifyService.class),
                service.get().onBind(new Intent(app, SpotifyService.class)));
        host = Robolectric.buildActivity(MusicPlaylistActivity.class).setup();
        idle();
        // Broadcasting is toggled on for the host before the guest opens its panel.
        host.get().nearbyToggleBtn.performClick();
        idle();
        DJFragment dj = openDJPanel();

        scan(dj);
        // A toolbar count of 1 means the guest found this one host.
        assertEquals("1", count(dj));

        // Past the host's 3 hours: onExpire subscribes again while broadcasting, so a new scan
        // (which first clears the list) is answered.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60 * 60 * 3 + 1));
        scan(dj);
        assertEquals("1", count(dj));
    }

    @Test
    public void guestScanStopsWhenItsTtlEnds() {
        DJFragment dj = openDJPanel();
        View scanningBar = dj.getView().findViewById(R.id.scanningBar);

        scan(dj);
        assertEquals(View.VISIBLE, scanningBar.getVisibility());
        // At 29 seconds the scan is still inside its 30 seconds; 2 more make 31, past the end, and
        // the scanning bar is hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.VISIBLE, scanningBar.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, scanningBar.getVisibility());
        // DJFragment put back the listener it replaced.
        assertNull(guest.get().getExpireListener());
    }

    private DJFragment openDJPanel() {
        idle();
        // Selecting the shareMusic item through onNavigationItemSelected shows DJFragment without
        // opening the drawer.
        guest.get().onNavigationItemSelected(((NavigationView) guest.get().findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.shareMusic));
        idle();
        // The panel is found by its tag once the looper has run the fragment transaction.
        return (DJFragment) guest.get().getSupportFragmentManager().findFragmentByTag(DJFragment.FRAGMENT_TAG);
    }

    private static void scan(DJFragment dj) {
        dj.getView().findViewById(R.id.searchNearbyButton).performClick();
        idle();
    }

    private static String count(DJFragment dj) {
        // The count is read as shown text, so callers compare it with strings such as "1".
        return ((TextView) dj.getView().findViewById(R.id.toolbarCount)).getText().toString();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
