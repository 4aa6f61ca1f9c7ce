/*
 * Checks the jukebox request path from end to end: a host screen publishes its jukebox, a guest
 * scans for it or opens its details, searches or shares a link, and DataReceiver sends the
 * request, which the host lists in its requests tab, announces with a notification, and on
 * acceptance queues by its queue mode. setUp clears stored jukeboxes, media and pending requests
 * and starts the local web API server. tearDown turns off every host started through startHost or
 * startSpotifyHost. waitFor polls with looper drains because lookups answer off the main thread.
 */
package com.pridelio.maddj.ui.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridelio.maddj.MainActivity;
import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.helper.Dismissable;
import com.pridelio.maddj.adapter.helper.MediaQueueHelper;
import com.pridelio.maddj.adapter.helper.PendingQueueHelper;
import com.pridelio.maddj.external.DataReceiver;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.models.db.RealmableJukebox;
import com.pridelio.maddj.models.db.RealmableMusic;
import com.pridelio.maddj.models.db.RealmablePendingRequest;
import com.pridelio.maddj.models.db.RealmableVideo;
import com.pridelio.maddj.models.neaby.BroadcastMessage;
import com.pridelio.maddj.service.SpotifyService;
import com.pridelio.maddj.ui.InfoDialog;
import com.pridelio.maddj.ui.NearbyJukeboxDetailActivity;
import com.pridelio.maddj.ui.home.DJFragment;
import com.pridelio.maddj.ui.home.PinCodeDialog;
import com.pridelio.maddj.ui.music.MusicPlaylistActivity;
import com.pridelio.maddj.ui.search.SearchActivity;
import com.pridelio.maddj.ui.search.SingleSearchActivity;
import com.pridelio.maddj.ui.search.SpotifySearchFragment;
import com.pridelio.maddj.ui.search.YoutubeSearchFragment;
import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.AppConfigUtils;
import com.pridelio.maddj.util.JsonUtils;
import com.pridelio.maddj.util.RealmUtils;
import com.pridelio.maddj.util.UserFavJukeboxUtils;
import com.pridelio.maddj.util.UserJukeboxUtils;
import com.pridelio.maddj.util.VideoUtils;
import com.pridelio.maddj.webapi.WebApiServer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.Sort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A host (VideoPlayerActivity, or MusicPlaylistActivity for Spotify) and its guests in one run,
 * talking through the Nearby stand-in.
 * In this package to see which video the host plays.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyJukeboxTest {

    /**
     * The host's email, checked as the guest's favoured jukebox once the detail screen's
     * find-media button is tapped.
     */
    private static final String HOST_EMAIL = "host@example.com";
    private static final String VIDEO_ID = "y46FXDFlkI_";
    /**
     * The notification text expected when a request for VIDEO_ID arrives.
     */
    private static final String VIDEO_TITLE = "Neon Harbor - Glass Tides (Official Video)";
    /**
     * Requests for these come from two guests: i / 2 sends indexes 0 and 1 from guest0 and index 2
     * from guest1.
     */
    private static final String[] OTHER_VIDEO_IDS = {"cKsE6D0AeK6", "g3ytJ2CMOVE", "0gBoJIARcVi"};
    private static final String TRACK_ID = "y43m596CtRPv8tTrNwXslK";
    /**
     * Queued ahead of TRACK_ID in the Spotify host test, so the first of them is the track
     * playing.
     */
    private static final String[] OTHER_TRACK_IDS = {"OItrlFxWx9LfkD2HcFVBAR", "P7ZirSSfJiU52CWzNZ6Qia"};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every video host started through startHost, so tearDown can turn each one off.
     */
    private final List<VideoPlayerActivity> hosts = new ArrayList<>();
    /**
     * Both stay null unless startSpotifyHost ran, which is why tearDown checks spotifyHost first.
     */
    private ServiceController<SpotifyService> spotifyService;
    private ActivityController<MusicPlaylistActivity> spotifyHost;

    @Before
    public void setUp() throws Exception {
        AppConfigUtils.setAppShownSignup(context, true);
        // The guest's identity; the notification title uses the name ("Guest is suggesting a
        // song"), and the checks test clears and restores the email.
        AccountUtils.setUserName(context, "Guest");
        AccountUtils.setUserEmail(context, "guest@example.com");
        // Resets the stored video position so no earlier test's position carries over.
        VideoUtils.setCurrentVideoPosition(context, -1);
        // The in-memory Realm outlives a test.
        Realm realm = RealmUtils.getRealmInstance(context);
        // All three types are deleted in one transaction, and the instance is closed before other
        // code opens its own.
        realm.beginTransaction();
        realm.delete(RealmableJukebox.class);
        realm.delete(RealmableVideo.class);
        realm.delete(RealmableMusic.class);
        realm.commitTransaction();
        realm.close();
        // Pending requests are cleared through their own helper, apart from the transaction above.
        PendingQueueHelper.removeAll(context);
        // Started before any screen exists, so hosts' lookups and the search screens have a server
        // to query; tearDown stops it.
        WebApiServer.start();
    }

    @After
    public void tearDown() {
        // Whether to broadcast is a static flag: each host started is turned off again, so the
        // next test's host starts off.
        for (VideoPlayerActivity host : hosts) {
            host.findViewById(R.id.nearbyToggleBtn).performClick();
        }
        if (spotifyHost != null) {
            spotifyHost.get().findViewById(R.id.nearbyToggleBtn).performClick();
            // The Spotify screen is destroyed before the service it is bound to.
            spotifyHost.pause().stop().destroy();
            spotifyService.destroy();
        }
        WebApiServer.stop();
    }

    @Test
    public void scanListsTheHostsJukebox() {
        startHost(hostJukebox());

        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        DJFragment dj = openDJPanel(guest);
        dj.getView().findViewById(R.id.searchNearbyButton).performClick();
        idle();

        RecyclerView list = (RecyclerView) dj.getView().findViewById(R.id.list);
        // The toolbar count "1" means exactly one jukebox was heard.
        assertEquals("1", ((TextView) dj.getView().findViewById(R.id.toolbarCount)).getText().toString());
        // Measuring with zero specs (UNSPECIFIED), then laying out at 1000 x 1000, creates the row
        // views; without this getChildAt(0) is null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Friday Mix",
                ((TextView) list.getChildAt(0).findViewById(R.id.jukeboxName)).getText().toString());
        list.getChildAt(0).findViewById(R.id.cardContent).performClick();
        assertEquals(NearbyJukeboxDetailActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScanTappedBeforeTheClientConnectsRunsOnceItConnects() {
        startHost(hostJukebox());
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        DJFragment dj = openDJPanel(guest);
        // The scan is tapped while the guest's client is disconnected, and the count shows it
        // still ran once the client connected.
        guest.getApiClient().disconnect();
        dj.getView().findViewById(R.id.searchNearbyButton).performClick();
        guest.getApiClient().connect();
        idle();
        assertEquals("1", ((TextView) dj.getView().findViewById(R.id.toolbarCount)).getText().toString());
    }

    @Test
    public void requestFromTheDetailScreenLandsAndTheReceiverClosesOnItsConfirmation() {
        Jukebox jukebox = hostJukebox();
        VideoPlayerActivity host = startHost(jukebox);

        // The detail screen gets the jukebox as a guest would store it from the broadcast,
        // serialized with the Realm-aware Gson.
        Intent detailIntent = new Intent(context, NearbyJukeboxDetailActivity.class)
                .putExtra(NearbyJukeboxDetailActivity.EXTRA_JUKEBOX_INFO,
                        JsonUtils.getRealmableGson().toJson(heardJukebox(jukebox)));
        NearbyJukeboxDetailActivity detail =
                Robolectric.buildActivity(NearbyJukeboxDetailActivity.class, detailIntent).setup().get();
        // Find media starts a search of the YouTube type, matching the provider, and stores the
        // host as the guest's favoured jukebox.
        detail.findViewById(R.id.findMediaBtn).performClick();
        Intent searchIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals("YouTube", searchIntent.getStringExtra(SingleSearchActivity.SEARCH_TYPE_EXTRA));
        assertEquals(HOST_EMAIL, UserFavJukeboxUtils.getUserFavJukeboxInfo(context).getEmail());

        SingleSearchActivity search =
                Robolectric.buildActivity(SingleSearchActivity.class, searchIntent).setup().get();
        search.videoClick(VIDEO_ID);
        // The search screen starts DataReceiver for a result; its recorded intent is replayed into
        // a real receiver.
        DataReceiver receiver = startReceiver(shadowOf(search).getNextStartedActivityForResult().intent);

        assertTrue(receiver.isFinishing());
        assertEquals("Music sent", ShadowToast.getTextOfLatestToast());
        // The tab reads "1 PENDING" only after the host's lookup for the video has answered.
        waitFor(() -> "1 PENDING".equals(requestTab(host).getText()));
        List<Notification> notifications = shadowOf((NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One request gives exactly one notification.
        assertEquals(1, notifications.size());
        assertEquals("Guest is suggesting a song",
                notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(VIDEO_TITLE, notifications.get(0).extras.getString(Notification.EXTRA_TEXT));

        // A Spotify track to this YouTube jukebox within the confirmation's 30 s is refused: the
        // earlier confirmation does not close its screen.
        DataReceiver refused = startReceiver(share("https://open.spotify.com/track/" + TRACK_ID));
        assertFalse(refused.isFinishing());
        // The refused track never reaches the host, so the count stays at one.
        assertEquals("1 PENDING", requestTab(host).getText());
    }

    @Test
    public void sharedLinkLandsAndOtherTextIsRefused() {
        Jukebox jukebox = hostJukebox();
        VideoPlayerActivity host = startHost(jukebox);
        favour(jukebox);

        DataReceiver refused = startReceiver(share("Look at this cat"));
        assertTrue(refused.isFinishing());
        // Text with no link is refused with a toast, and the receiver still finishes.
        assertEquals("Sharing from unsupported app", ShadowToast.getTextOfLatestToast());
        // A shared text file comes as a stream, with no text in the clip.
        Intent file = share("");
        // Replacing the clip with a raw URI leaves no text in it, and that input is refused too.
        file.setClipData(ClipData.newRawUri("shared", Uri.parse("content://notes/1")));
        assertTrue(startReceiver(file).isFinishing());

        // A short youtu.be link is taken as a video request.
        DataReceiver receiver = startReceiver(share("https://youtu.be/" + VIDEO_ID));
        assertTrue(receiver.isFinishing());
        waitFor(() -> "1 PENDING".equals(requestTab(host).getText()));
    }

    @Test
    public void sharedSpotifyLinkLandsOnTheSpotifyHostAndAcceptingQueuesItByQueueMode() {
        for (String trackId : OTHER_TRACK_IDS) {
            RealmableMusic track = new RealmableMusic();
            track.set_id(RealmableMusic.createId(trackId));
            track.setTrackId(trackId);
            MediaQueueHelper.append(context, track, RealmableMusic.class);
        }
        Jukebox jukebox = hostJukebox();
        jukebox.setProvider(Jukebox.PROVIDER_SPOTIFY);
        jukebox.setQueueMode(Jukebox.QUEUE_MODE_PLAY_NEXT);
        // The stored queue already holds two tracks, so the first one plays once the host starts.
        MusicPlaylistActivity host = startSpotifyHost(jukebox);
        favour(jukebox);

        DataReceiver receiver = startReceiver(share("https://open.spotify.com/track/" + TRACK_ID));
        assertTrue(receiver.isFinishing());
        assertEquals("Music sent", ShadowToast.getTextOfLatestToast());
        // The host looks the track up before listing the request.
        waitFor(() -> "1 PENDING".equals(requestTab(host).getText()));

        // Queue mode 1 puts it right after the playing track, the first one.
        accept((RecyclerView) host.getPendingRequestFragment().getView().findViewById(R.id.list));
        String expected = OTHER_TRACK_IDS[0] + " " + TRACK_ID + " " + OTHER_TRACK_IDS[1];
        waitFor(() -> expected.equals(storedTracks()));
        // With its only request accepted the tab returns to plain "REQUESTS".
        assertEquals("REQUESTS", requestTab(host).getText());
    }

    @Test
    public void requestsFailingTheJukeboxsChecksAreRefused() {
        Jukebox jukebox = hostJukebox();
        jukebox.setRequirePin(true);
        // The jukebox needs PIN 4321 and an identified user; each receiver below misses one check
        // until the last.
        jukebox.setPin("4321");
        jukebox.setRequireIdentification(true);
        VideoPlayerActivity host = startHost(jukebox);
        favour(jukebox);

        // A global PIN of 1111 does not match 4321, so the receiver stays open.
        AppConfigUtils.setAppGlobalPin(context, "1111");
        assertFalse(startReceiver(videoRequest(VIDEO_ID)).isFinishing());
        // The PIN now matches, but a Spotify track is sent to a YouTube jukebox, so it is still
        // refused.
        AppConfigUtils.setAppGlobalPin(context, "4321");
        assertFalse(startReceiver(share("https://open.spotify.com/track/" + TRACK_ID)).isFinishing());
        // With the user data cleared the identification check fails.
        AccountUtils.clearUserData(context);
        assertFalse(startReceiver(videoRequest(VIDEO_ID)).isFinishing());
        // No refused request reached the host.
        assertEquals("REQUESTS", requestTab(host).getText());

        AccountUtils.setUserEmail(context, "guest@example.com");
        // The email is back and the PIN still matches, so this one is sent.
        assertTrue(startReceiver(videoRequest(VIDEO_ID)).isFinishing());
        // Its media lookup answers within this test, not in the next one.
        waitFor(() -> "1 PENDING".equals(requestTab(host).getText()));
    }

    @Test
    public void acceptedRequestsAreQueuedByQueueModeAndASwipeDeclines() {
        queue("Q1", "Q2");
        Jukebox jukebox = hostJukebox();
        jukebox.setQueueMode(Jukebox.QUEUE_MODE_STANDARD);
        VideoPlayerActivity host = startHost(jukebox);
        favour(jukebox);
        // The host plays the first queued video before requests arrive, so "current" is Q1 below.
        waitFor(() -> host.currentVideo != null && "Q1".equals(host.currentVideo.getVideoId()));
        RecyclerView requests = pendingRequests(host);
        // guest0 sends the first two requests, and each is stored.
        for (int i = 0; i < OTHER_VIDEO_IDS.length; i++) {
            AccountUtils.setUserEmail(context, "guest" + i / 2 + "@example.com");
            startReceiver(videoRequest(OTHER_VIDEO_IDS[i]));
            // The requests tab lists requests as their media lookups answer.
            final int count = i + 1;
            // Waits for each request before sending the next, so the three arrive in order.
            waitFor(() -> requests.getAdapter().getItemCount() == count);
        }
        // Three requests show as "3 PENDINGS".
        assertEquals("3 PENDINGS", requestTab(host).getText());
        assertEquals(3, realmCount(RealmablePendingRequest.class));

        // Queue mode 0 appends; mode 2 inserts after the current video and plays it. A second tap
        // on a row on its way out does nothing.
        requests.measure(0, 0);
        requests.layout(0, 0, 1000, 1000);
        View accepted = requests.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.positiveButton);
        accepted.performClick();
        accepted.performClick();
        idle();
        // Standard mode appends: after Q1 and Q2 the first accepted video lands at index 2.
        waitFor(() -> queued(2, OTHER_VIDEO_IDS[0]));
        // The double tap accepted one request only, leaving two.
        assertEquals(2, realmCount(RealmablePendingRequest.class));
        jukebox.setQueueMode(Jukebox.QUEUE_MODE_INSTANT_PLAY);
        // Stored again so the host uses instant-play mode for the next acceptance.
        UserJukeboxUtils.setUserJukeboxInfo(jukebox, context);
        accept(requests);
        // Instant play inserts after the playing Q1, at index 1, and then plays it.
        waitFor(() -> queued(1, OTHER_VIDEO_IDS[1]));
        waitFor(() -> OTHER_VIDEO_IDS[1].equals(host.currentVideo.getVideoId()));

        ((Dismissable) requests.getAdapter()).onItemDismiss(requests.findViewHolderForAdapterPosition(0), 0);
        assertEquals("REQUESTS", requestTab(host).getText());
        // The swipe declines the last request, so none are left, and the queue holds Q1, Q2 and
        // the two accepted videos, four in all.
        assertEquals(0, realmCount(RealmablePendingRequest.class));
        assertEquals(4, realmCount(RealmableVideo.class));
    }

    @Test
    public void mediaControlActsOnlyWhenTheJukeboxAllowsIt() {
        queue("Q1", "Q2");
        Jukebox jukebox = hostJukebox();
        jukebox.setAllowMediaControl(false);
        VideoPlayerActivity host = startHost(jukebox);
        favour(jukebox);
        waitFor(() -> host.currentVideo != null && "Q1".equals(host.currentVideo.getVideoId()));
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        DJFragment dj = openDJPanel(guest);

        // While media control is disallowed the guest's next does not move the host off Q1.
        dj.getView().findViewById(R.id.next).performClick();
        idle();
        assertEquals("Q1", host.currentVideo.getVideoId());

        jukebox.setAllowMediaControl(true);
        // The allowed setting is stored again before the second tap, which then moves the host to
        // Q2.
        UserJukeboxUtils.setUserJukeboxInfo(jukebox, context);
        dj.getView().findViewById(R.id.next).performClick();
        idle();
        assertEquals("Q2", host.currentVideo.getVideoId());
    }

    @Test
    public void globalPinShowsInTheDJPanelAndGoesOutWithRequests() {
        Jukebox jukebox = hostJukebox();
        jukebox.setRequirePin(true);
        jukebox.setPin("2468");
        VideoPlayerActivity host = startHost(jukebox);
        favour(jukebox);
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        DJFragment dj = openDJPanel(guest);

        dj.getView().findViewById(R.id.jukeboxPinBtn).performClick();
        idle();
        PinCodeDialog dialog = (PinCodeDialog) dj.getChildFragmentManager().findFragmentByTag("PinCodeDialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.pin)).setText("2468");
        // The positive button saves the typed PIN, which the panel then shows as "PIN: 2468".
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("PIN: 2468",
                ((TextView) dj.getView().findViewById(R.id.jukeboxPanelPin)).getText().toString());

        DataReceiver receiver = startReceiver(videoRequest(VIDEO_ID));
        // The receiver shows the stored PIN and the request is accepted, since it matches the
        // jukebox's PIN.
        assertEquals("PIN 2468",
                ((TextView) receiver.findViewById(R.id.shareMusicPin)).getText().toString());
        assertTrue(receiver.isFinishing());
        waitFor(() -> "1 PENDING".equals(requestTab(host).getText()));
    }

    @Test
    public void heardJukeboxesShowInTheSheetWhichTheToolbarTogglesAndClearEmpties() {
        startHost(hostJukebox());
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        View scanned = openDJPanel(guest).getView();
        scanned.findViewById(R.id.searchNearbyButton).performClick();
        idle();
        // The first jukebox heard opens the sheet.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                settled(BottomSheetBehavior.from(scanned.findViewById(R.id.bottomSheet))));
        // Back on the panel later, the jukeboxes heard are listed in the sheet, at its peek height.
        guest.onNavigationItemSelected(((NavigationView) guest.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.home));
        // The panel is opened again after going home, so this is a fresh fragment reading the
        // jukeboxes already heard.
        View view = openDJPanel(guest).getView();
        BottomSheetBehavior sheet = BottomSheetBehavior.from(view.findViewById(R.id.bottomSheet));
        assertEquals("1", ((TextView) view.findViewById(R.id.toolbarCount)).getText().toString());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, settled(sheet));

        // Each tap on the sheet's toolbar switches it between expanded and collapsed.
        view.findViewById(R.id.bottomSheetToolbar).performClick();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, settled(sheet));
        view.findViewById(R.id.bottomSheetToolbar).performClick();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, settled(sheet));

        view.findViewById(R.id.clearBtn).performClick();
        // Clear hides the sheet, empties the list and blanks the count.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, settled(sheet));
        assertEquals(0, ((RecyclerView) view.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals("", ((TextView) view.findViewById(R.id.toolbarCount)).getText().toString());
    }

    @Test
    public void detailShowsTheJukeboxsSettingsExplainsThemAndSearchesItsProvider() {
        Jukebox jukebox = hostJukebox();
        jukebox.setProvider(Jukebox.PROVIDER_SPOTIFY);
        jukebox.setQueueMode(Jukebox.QUEUE_MODE_PLAY_NEXT);
        jukebox.setRequirePin(true);
        jukebox.setRequireIdentification(true);
        jukebox.setAllowMediaControl(false);
        Intent intent = new Intent(context, NearbyJukeboxDetailActivity.class)
                .putExtra(NearbyJukeboxDetailActivity.EXTRA_JUKEBOX_INFO,
                        JsonUtils.getRealmableGson().toJson(heardJukebox(jukebox)));
        NearbyJukeboxDetailActivity detail =
                Robolectric.buildActivity(NearbyJukeboxDetailActivity.class, intent).setup().get();

        // Each row below comes from the settings chosen above: Spotify, play-next queue mode, PIN
        // and identification required, media control off.
        assertEquals("Spotify", text(detail, R.id.jukeboxTypeDescription));
        assertEquals("Play Next", text(detail, R.id.jukeboxQueueMode));
        assertEquals("PIN Access enabled", text(detail, R.id.jukeboxPin));
        assertEquals("Verified User enabled", text(detail, R.id.jukeboxVerify));
        assertEquals("Media Control disabled", text(detail, R.id.jukeboxMediaControl));
        assertEquals("Jukebox Type: This Jukebox is listening to Spotify. Only Spotify requests are accepted.",
                info(detail, R.id.jukeboxType));
        assertEquals("Queue Mode: Play Next queue is enabled. The latest request will be queued after the "
                + "playing track or video", info(detail, R.id.jukeboxQueueModeInfo));
        assertEquals("PIN Access: This Jukebox has PIN Access enabled. A matching PIN number is required.",
                info(detail, R.id.jukeboxPinInfo));
        assertEquals("Verified User: This Jukebox has Verified User mode enabled. You will have to login for "
                + "Jukebox to accept any of your request.", info(detail, R.id.jukeboxVerifyInfo));
        assertEquals("Media Playback Control: This Jukebox has Playback Control mode disabled. All media "
                + "control actions are ignored.", info(detail, R.id.jukeboxMediaControlInfo));

        detail.findViewById(R.id.findMediaBtn).performClick();
        SingleSearchActivity search = Robolectric.buildActivity(SingleSearchActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // A Spotify jukebox opens the search on the Spotify fragment.
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.searchContent)
                instanceof SpotifySearchFragment);

        // Each new search pages on from its own first page: "e" finds a page of 25, then 3.
        for (int i = 0; i < 2; i++) {
            ((SearchView) search.findViewById(R.id.searchView)).setQuery("e", true);
            RecyclerView results = (RecyclerView) search.findViewById(R.id.list);
            waitFor(() -> results.getAdapter().getItemCount() == 25);
            // Scrolls to the 25th row, the last of the first page.
            results.scrollToPosition(24);
            idle();
            List<RecyclerView.OnScrollListener> listeners = ReflectionHelpers.getField(results, "mScrollListeners");
            // Calls the first scroll listener directly with dy 10, which loads the next page: 25
            // results plus 3 gives 28, and on the second pass the count has to drop back to 25
            // first.
            listeners.get(0).onScrolled(results, 0, 10);
            waitFor(() -> results.getAdapter().getItemCount() == 28);
        }
    }

    @Test
    public void searchScreenFromTheDJPanelSendsEitherTabsResultToTheReceiver() {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDJPanel(guest).getView().findViewById(R.id.mediaSearchButton).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(guest).getNextStartedActivity()).setup().get();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("Glass Tides", true);

        // The first YouTube result hands its video id to DataReceiver in the intent started for a
        // result.
        clickFirstResult(search, YoutubeSearchFragment.class);
        Intent request = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(DataReceiver.class.getName(), request.getComponent().getClassName());
        assertEquals(VIDEO_ID, request.getStringExtra(DataReceiver.INTERNAL_VIDEO_ID_EXTRA));

        ((TabLayout) search.findViewById(R.id.tabContainer)).getTabAt(1).select();
        clickFirstResult(search, SpotifySearchFragment.class);
        request = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(TRACK_ID, request.getStringExtra(DataReceiver.INTERNAL_TRACK_ID_EXTRA));
    }

    /**
     * A YouTube jukebox with media control allowed; tests change fields on the returned object
     * before it is stored.
     */
    private Jukebox hostJukebox() {
        Jukebox jukebox = new Jukebox();
        jukebox.setTitle("Friday Mix");
        jukebox.setEmail(HOST_EMAIL);
        jukebox.setProvider(Jukebox.PROVIDER_YOUTUBE);
        jukebox.setAllowMediaControl(true);
        return jukebox;
    }

    /**
     * The jukebox as a guest stores it from the host's broadcast.
     */
    private static RealmableJukebox heardJukebox(Jukebox jukebox) {
        // Encodes the jukebox as a broadcast and decodes it again, the way a guest's scan does.
        return BroadcastMessage.createJukeboxFromBroadcastMessage(BroadcastMessage.createBroadcastWithJukebox(jukebox));
    }

    /**
     * What the detail screen's "find media" stores.
     */
    private void favour(Jukebox jukebox) {
        UserFavJukeboxUtils.setUserFavJukeboxInfo(heardJukebox(jukebox), context);
    }

    /**
     * Each video's id is also its name.
     */
    private void queue(String... videoIds) {
        for (String videoId : videoIds) {
            RealmableVideo video = new RealmableVideo();
            video.set_id(RealmableVideo.createId(videoId));
            video.setVideoId(videoId);
            video.setName(videoId);
            MediaQueueHelper.append(context, video, RealmableVideo.class);
        }
    }

    private boolean queued(int index, String videoId) {
        // The index may be empty, so null gives false and waitFor keeps polling.
        RealmableVideo video = MediaQueueHelper.getItemByIndex(context, index, RealmableVideo.class);
        return video != null && videoId.equals(video.getVideoId());
    }

    /**
     * Opens and closes its own Realm instance, so the count reflects the latest commits.
     */
    private <T extends RealmObject> long realmCount(Class<T> clazz) {
        Realm realm = RealmUtils.getRealmInstance(context);
        long count = realm.where(clazz).count();
        realm.close();
        return count;
    }

    private VideoPlayerActivity startHost(Jukebox jukebox) {
        // The jukebox is stored before the activity is built, so the host starts with these
        // settings.
        UserJukeboxUtils.setUserJukeboxInfo(jukebox, context);
        VideoPlayerActivity host = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        hosts.add(host);
        idle();
        // Tapping the toggle turns broadcasting on; tearDown taps it again.
        host.findViewById(R.id.nearbyToggleBtn).performClick();
        idle();
        return host;
    }

    private MusicPlaylistActivity startSpotifyHost(Jukebox jukebox) {
        UserJukeboxUtils.setUserJukeboxInfo(jukebox, context);
        // A token lets the service play the queue; Robolectric binds only the service it is given.
        AccountUtils.setUserSpotifyAuthToken(context, "token");
        AccountUtils.setUserSpotifyExpireTime(context, System.currentTimeMillis() + 3600 * 1000);
        spotifyService = Robolectric.buildService(SpotifyService.class).create();
        // The binder is registered before the activity is built, since the screen binds when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, SpotifyService.class),
                spotifyService.get().onBind(new Intent(context, SpotifyService.class)));
        spotifyHost = Robolectric.buildActivity(MusicPlaylistActivity.class).setup();
        idle();
        spotifyHost.get().findViewById(R.id.nearbyToggleBtn).performClick();
        idle();
        return spotifyHost.get();
    }

    /**
     * Track ids joined by single spaces in index order, such as "t0 TRACK_ID t1" once a play-next
     * request is accepted.
     */
    private String storedTracks() {
        StringBuilder ids = new StringBuilder();
        Realm realm = RealmUtils.getRealmInstance(context);
        for (RealmableMusic track : realm.where(RealmableMusic.class).findAllSorted("index", Sort.ASCENDING)) {
            ids.append(ids.length() == 0 ? "" : " ").append(track.getTrackId());
        }
        realm.close();
        return ids.toString();
    }

    private DJFragment openDJPanel(MainActivity guest) {
        idle();
        // The shareMusic navigation item opens the DJ panel, which is then found by its tag.
        guest.onNavigationItemSelected(((NavigationView) guest.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.shareMusic));
        idle();
        return (DJFragment) guest.getSupportFragmentManager().findFragmentByTag(DJFragment.FRAGMENT_TAG);
    }

    private Intent videoRequest(String videoId) {
        // Carries the video id in an internal extra with no share action, so no link parsing is
        // involved.
        return new Intent(context, DataReceiver.class).putExtra(DataReceiver.INTERNAL_VIDEO_ID_EXTRA, videoId);
    }

    private Intent share(String text) {
        // The shared text goes into the clip data as plain text; the file test replaces that clip
        // to send no text.
        Intent intent = new Intent(context, DataReceiver.class).setAction(Intent.ACTION_SEND).setType("text/plain");
        intent.setClipData(ClipData.newPlainText("shared", text));
        return intent;
    }

    private DataReceiver startReceiver(Intent intent) {
        // setup() runs the receiver through create, start and resume, and idle() lets its send
        // finish.
        DataReceiver receiver = Robolectric.buildActivity(DataReceiver.class, intent).setup().get();
        idle();
        return receiver;
    }

    private static TabLayout.Tab requestTab(Activity host) {
        // Tab 1 shows the request count, such as "1 PENDING", or "REQUESTS" when there are none.
        return ((TabLayout) host.findViewById(R.id.tabContainer)).getTabAt(1);
    }

    private static RecyclerView pendingRequests(VideoPlayerActivity host) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoPendingRequestFragment) {
                return (RecyclerView) fragment.getView().findViewById(R.id.list);
            }
        }
        // Fails the test at once when the host has no requests fragment.
        throw new AssertionError("no requests tab");
    }

    private static void accept(RecyclerView requests) {
        requests.measure(0, 0);
        requests.layout(0, 0, 1000, 1000);
        // Lays the list out so row 0 has a view, then taps its accept button.
        requests.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.positiveButton).performClick();
        idle();
    }

    private static int settled(BottomSheetBehavior sheet) {
        // One second of looper time lets the sheet finish settling before its state is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return sheet.getState();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the row and reads the InfoDialog it opens as "title: message", then closes it.
     */
    private static String info(NearbyJukeboxDetailActivity detail, int rowId) {
        detail.findViewById(rowId).performClick();
        idle();
        // The title and message views are read from the dialog the row opened, and the dialog is
        // dismissed so the next row opens a new one.
        InfoDialog dialog = (InfoDialog) detail.getSupportFragmentManager().findFragmentByTag(InfoDialog.FRAGMENT_TAG);
        String shown = ((TextView) dialog.getDialog().findViewById(R.id.alertTitle)).getText() + ": "
                + ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText();
        dialog.dismiss();
        idle();
        return shown;
    }

    /**
     * Waits for the page's search results and taps the first.
     */
    private static void clickFirstResult(SearchActivity search, Class<? extends Fragment> tab) {
        RecyclerView list = null;
        // If more than one fragment matches, the last one wins; with none, results stays null and
        // waitFor throws.
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                list = (RecyclerView) fragment.getView().findViewById(R.id.list);
            }
        }
        RecyclerView results = list;
        waitFor(() -> results.getAdapter().getItemCount() > 0);
        results.measure(0, 0);
        results.layout(0, 0, 1000, 1000);
        // Lays the list out so row 0 has a view, then taps its content.
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content).performClick();
    }

    /**
     * Media lookups answer on another thread, then on the main looper.
     */
    private static void waitFor(BooleanSupplier condition) {
        // Checks before each sleep, so a condition that already holds returns at once; otherwise
        // it tries up to 100 times 50 ms apart, about 5 s, draining the looper each time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and goes on polling.
                Thread.currentThread().interrupt();
            }
            idle();
        }
        // Fails here if the condition still does not hold after the last try.
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
