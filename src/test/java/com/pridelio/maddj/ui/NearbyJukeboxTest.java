package com.pridelio.maddj.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pridelio.maddj.MainActivity;
import com.pridelio.maddj.R;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.ui.home.DJFragment;
import com.pridelio.maddj.ui.video.VideoPlayerActivity;
import com.pridelio.maddj.util.AppConfigUtils;
import com.pridelio.maddj.util.UserJukeboxUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyJukeboxTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A spinner calls its listener only when the selection changes, as on a device; the
        // hosts' menu spinners reset their selection from the listener.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Static, so a jukebox left broadcasting by an earlier test would start this one on.
        MediaBaseActivity.shouldBroadcast = false;
        AppConfigUtils.setAppShownSignup(context, true);
    }

    @Test
    public void scanListsTheHostsJukebox() {
        storeHostJukebox(Jukebox.PROVIDER_YOUTUBE);
        VideoPlayerActivity host = startHost();

        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        guest.onNavigationItemSelected(guest.findViewById(R.id.nav_view) == null ? null
                : ((android.support.design.widget.NavigationView) guest.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.shareMusic));
        idle();
        DJFragment dj = (DJFragment) guest.getSupportFragmentManager().findFragmentByTag(DJFragment.FRAGMENT_TAG);
        dj.getView().findViewById(R.id.searchNearbyButton).performClick();
        idle();

        RecyclerView list = (RecyclerView) dj.getView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1", ((TextView) dj.getView().findViewById(R.id.toolbarCount)).getText().toString());
    }

    private void storeHostJukebox(int provider) {
        Jukebox jukebox = new Jukebox();
        jukebox.setTitle("Friday Mix");
        jukebox.setEmail("host@example.com");
        jukebox.setProvider(provider);
        UserJukeboxUtils.setUserJukeboxInfo(jukebox, context);
    }

    private VideoPlayerActivity startHost() {
        VideoPlayerActivity host = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        idle();
        host.findViewById(R.id.nearbyToggleBtn).performClick();
        idle();
        return host;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
