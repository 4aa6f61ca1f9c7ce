/*
 * Drives the Spotify playback service and the playlist screen together under Robolectric, checking
 * play order, repeat, shuffle and previous rules, seeking, pausing, notification actions, media
 * keys, noisy-audio pausing, queue edits and mix replacement. setUp stores three tracks and an
 * unexpired token, creates the service, points the shadowed transport controls at its session
 * callback and registers its binder, and only then builds the screen so the screen binds to that
 * service. state() pairs the service's current track name with the player's reported state, and
 * stored() lists the Realm queue by index. No queued main-looper work runs until idle() or
 * idleFor() is called, so each action needs one before its assert.
 */
package com.pridelio.maddj.ui.music;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pridelio.maddj.ApiTestSupport;
import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.helper.ItemTouchHelperCallback;
import com.pridelio.maddj.adapter.helper.MediaQueueHelper;
import com.pridelio.maddj.adapter.helper.PendingQueueHelper;
import com.pridelio.maddj.external.AudioBroadcast;
import com.pridelio.maddj.models.db.RealmableMusic;
import com.pridelio.maddj.models.neaby.RequestMessage;
import com.pridelio.maddj.models.spotify.Track;
import com.pridelio.maddj.service.SpotifyService;
import com.pridelio.maddj.ui.BlockingDialog;
import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.RealmUtils;
import com.pridelio.maddj.webapi.WebApiServer;
import com.spotify.sdk.android.player.Spotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import io.realm.Sort;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config line makes every MediaController.TransportControls in the run use the shadow below,
 * including the ones the screens use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpotifyPlaybackTest.ShadowTransportControls.class)
public class SpotifyPlaybackTest {

    /**
     * Robolectric's platform media session has no system server behind it, so transport controls
     * go nowhere; this hands them to the service's session callback, as the system would.
     */
    @Implements(MediaController.TransportControls.class)
    public static class ShadowTransportControls {
        /**
         * Static because Robolectric makes a shadow for each TransportControls object, and all of
         * them must reach the one service built in setUp; it stays null until setUp assigns it, so
         * a control used earlier fails inside the posted runnable.
         */
        static MediaSessionCompat.Callback session;

        @Implementation
        protected void play() {
            // Posted instead of called so the callback runs only when the test drains the main
            // looper, after the click that caused it has returned.
            new Handler(Looper.getMainLooper()).post(() -> session.onPlay());
        }

        @Implementation
        protected void pause() {
            new Handler(Looper.getMainLooper()).post(() -> session.onPause());
        }

        @Implementation
        protected void skipToNext() {
            new Handler(Looper.getMainLooper()).post(() -> session.onSkipToNext());
        }

        @Implementation
        protected void skipToPrevious() {
            new Handler(Looper.getMainLooper()).post(() -> session.onSkipToPrevious());
        }
    }

    // Catalog tracks of the web API server, so a mix can be made from them.
    private static final String A = "y43m596CtRPv8tTrNwXslK";
    private static final String B = "OItrlFxWx9LfkD2HcFVBAR";
    private static final String C = "P7ZirSSfJiU52CWzNZ6Qia";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SpotifyService> service;
    private ActivityController<MusicPlaylistActivity> screen;
    private MusicPlaylistActivity activity;

    @Before
    public void setUp() {
        // Emptying the queue first makes the appends below give A, B and C indexes 0, 1 and 2,
        // whatever an earlier test left.
        MediaQueueHelper.removeAll(app, RealmableMusic.class);
        for (String id : new String[]{A, B, C}) {
            RealmableMusic track = new RealmableMusic();
            track.set_id(RealmableMusic.createId(id));
            track.setTrackId(id);
            // The name is the id's first character, so A, B and C show as "y", "O" and "P" in
            // state() and stored().
            track.setName(id.substring(0, 1));
            MediaQueueHelper.append(app, track, RealmableMusic.class);
        }
        AccountUtils.setUserSpotifyAuthToken(app, "token");
        // An expiry 3600 * 1000 ms, one hour, ahead keeps the token unexpired for the whole test.
        AccountUtils.setUserSpotifyExpireTime(app, System.currentTimeMillis() + 3600 * 1000);
        // The screens' bindService gets the binder of the service made here.
        service = Robolectric.buildService(SpotifyService.class).create();
        // Read by reflection after create(), so the field name sessionCallback must match the
        // service's field or this fails only when the test runs.
        ShadowTransportControls.session = ReflectionHelpers.getField(service.get(), "sessionCallback");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpotifyService.class),
                service.get().onBind(new Intent(app, SpotifyService.class)));
        // setup() runs create, start and resume, and the binding happens then, which is why the
        // binder is registered on the line before.
        screen = Robolectric.buildActivity(MusicPlaylistActivity.class).setup();
        activity = screen.get();
        // Lets the binding and the first playback finish, so the first test can expect "y playing"
        // at once.
        idle();
    }

    @After
    public void tearDown() {
        // Local broadcasts and the Realm store outlive a test, so the screens and the service go.
        screen.pause().stop().destroy();
        // Counted just before destroy, so the check below measures only what the service's destroy
        // releases.
        int players = Spotify.getReferenceCount();
        service.destroy();
        // The service's player goes with it.
        assertEquals(players - 1, Spotify.getReferenceCount());
    }

    @Test
    public void queuePlaysInOrderAndRepeatShufflePreviousFollowTheirRules() {
        assertEquals("y playing", state());
        assertEquals("y", activity.trackInfoBarTitle.getText().toString());
        // Three minutes of looper time carries playback past the end of the first track, so the
        // service moves on by itself.
        idleFor(Duration.ofMinutes(3));
        assertEquals("O playing", state());
        activity.nextClick(null);
        idle();
        assertEquals("P playing", state());
        activity.nextClick(null);   // last track, REPEAT_NONE: nothing happens
        idle();
        assertEquals("P playing", state());

        activity.repeatClick(null);   // ALL: wraps to the first
        activity.nextClick(null);
        idle();
        assertEquals("y playing", state());
        activity.repeatClick(null);   // ONE: the end replays the same track
        idleFor(Duration.ofMinutes(3));
        assertEquals("y playing", state());
        activity.repeatClick(null);   // back to NONE
        // Three repeat clicks went ALL, ONE, then NONE, so repeatClick cycles through the modes in
        // that order.
        assertEquals(SpotifyService.REPEAT_NONE, service.get().repeatMode);
        activity.requestPrevious();   // previous wraps from the first to the last whatever the mode
        idle();
        assertEquals("P playing", state());

        activity.shuffleClick(null);   // the current track stays current
        idle();
        assertEquals("P playing", state());
        // state() compares names only; the id check pins the exact track after shuffle reorders
        // the queue.
        assertEquals(C, service.get().getCurrentTrack().getTrackId());

        // Calls the seek bar's listener directly with fromUser true and 60000 ms, as a drag would.
        shadowOf(activity.trackInfoBarDuration).getOnSeekBarChangeListener()
                .onProgressChanged(activity.trackInfoBarDuration, 60000, true);
        // A one-element array lets the callback store the position; the callback runs only once
        // idle() drains the looper, so the assert has to come after it.
        int[] position = new int[1];
        service.get().getCurrentPlayer().getPlayerState(s -> position[0] = s.positionInMs);
        idle();
        assertEquals(60000, position[0]);
        activity.playPauseBtn.performClick();
        idle();
        assertEquals("P paused", state());

        // The detail screen binds to the same service and shows the track that is currently
        // playing.
        ActivityController<MusicDetailActivity> detail = Robolectric.buildActivity(MusicDetailActivity.class).setup();
        idle();
        assertEquals("P", ((TextView) detail.get().findViewById(R.id.trackTitle)).getText().toString());
        // A request whose track cannot be looked up (no web API here) is dropped.
        RequestMessage request = new RequestMessage();
        request.setId(A);
        detail.get().addPendingRequest(request);
        ApiTestSupport.settle();
        // null shows that no pending request was stored for A.
        assertNull(PendingQueueHelper.getRequestByMediaIdAndTimestamp(app, A, 0));
        // Likewise a mix that cannot be made ends its blocking dialog.
        detail.get().trackGetMix(new Track());
        // Polls until no BlockingDialog fragment is attached to the detail screen.
        ApiTestSupport.await("mix error", () -> ApiTestSupport.fragment(detail.get(), BlockingDialog.class) == null);
        detail.pause().stop().destroy();
    }

    @Test
    public void notificationActionsMediaKeysAndNoisyAudioReachThePlayer() {
        // Each command goes straight to onStartCommand and the looper is drained, so its effect is
        // visible at the next assert.
        command(new Intent(app, SpotifyService.class).setAction("PAUSE_ACTION"));
        assertEquals("y paused", state());
        command(new Intent(app, SpotifyService.class).setAction("PLAY_ACTION"));
        assertEquals("y playing", state());
        command(new Intent(app, SpotifyService.class).setAction("SKIP_NEXT_ACTION"));
        assertEquals("O playing", state());
        command(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        // The press is sent as a down event and an up event, yet playback goes back only one step,
        // from O to y.
        command(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        assertEquals("y playing", state());
        // Music asks for focus for as long as it plays.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().durationHint);

        // The receiver is given a running-services list holding SpotifyService, and the record of
        // started services is cleared, so getNextStartedService returns exactly the intent the
        // receiver starts; that intent is then handed to the service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SpotifyService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        shadowOf(app).clearStartedServices();
        new AudioBroadcast().onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        command(shadowOf(app).getNextStartedService());
        assertEquals("y paused", state());

        command(new Intent(app, SpotifyService.class).setAction("SKIP_NEXT_ACTION"));
        // A skip then REMOVE_SERVICE leaves the next track, O, current and paused.
        command(new Intent(app, SpotifyService.class).setAction("REMOVE_SERVICE"));
        assertEquals("O paused", state());
    }

    @Test
    public void queueEditsKeepTheStoredOrder() {
        RecyclerView list = (RecyclerView) activity.getPlaylistFragment().getView().findViewById(R.id.list);
        // An exact 1000 x 5000 size lays out every row; findViewHolderForAdapterPosition gives
        // null for a row that has no view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        ItemTouchHelperCallback gestures = new ItemTouchHelperCallback(list.getAdapter());
        // Moving row 0 onto row 2 leaves the stored order P O y, with the first and third rows
        // swapped.
        gestures.onMove(list, holder(list, 0), holder(list, 2));   // drag
        idle();
        assertEquals("P O y", stored());
        gestures.onSwiped(holder(list, 1), ItemTouchHelper.END);   // swipe, then undo
        idle();
        activity.findViewById(R.id.snackbar_action).performClick();
        // Three seconds lets the snackbar time out after the undo, so the order stays as it was.
        idleFor(Duration.ofSeconds(3));
        assertEquals("P O y", stored());
        gestures.onSwiped(holder(list, 1), ItemTouchHelper.END);   // swipe, then let it go
        // With no undo, the swiped O is removed once the snackbar times out.
        idleFor(Duration.ofSeconds(3));
        assertEquals("P y", stored());

        // Row menu: play next moves the track right after the current one (y, playing).
        activity.trackPlayNext(MediaQueueHelper.getItemByIndex(app, 0, RealmableMusic.class));
        idle();
        assertEquals("y P", stored());
        // Also from above the current one (P, playing) with a track after it.
        RealmableMusic track = new RealmableMusic();
        track.set_id(RealmableMusic.createId(B));
        track.setTrackId(B);
        track.setName("O");
        MediaQueueHelper.append(app, track, RealmableMusic.class);
        // Skipping from y makes P current, so y at index 0 sits above the current track when play
        // next runs: y P O becomes P y O.
        command(new Intent(app, SpotifyService.class).setAction("SKIP_NEXT_ACTION"));
        activity.trackPlayNext(MediaQueueHelper.getItemByIndex(app, 0, RealmableMusic.class));
        idle();
        assertEquals("P y O", stored());

        activity.onSpotifyMenuItemClick(2);   // clear
        idle();
        assertEquals("", stored());
        // The adapter count confirms the list followed the cleared store.
        assertEquals(0, list.getAdapter().getItemCount());

        // Back on the screen, one touch helper works the requests, not one for each start.
        screen.pause().stop().start().resume();
        RecyclerView requests = (RecyclerView) activity.getPendingRequestFragment().getView().findViewById(R.id.list);
        // ItemTouchHelper attaches as an item decoration, so one decoration means a single helper
        // even after the screen starts again.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(requests, "mItemDecorations")).size());
    }

    @Test
    public void mixFromAQueuedTrackReplacesTheQueueWithRelatedTracks() throws Exception {
        WebApiServer.start();
        try {
            activity.trackGetMix(MediaQueueHelper.getItemByIndex(app, 0, RealmableMusic.class));   // row menu
            // Polls up to 100 times, 50 ms apart (about 5 s), and stops as soon as the queue
            // differs from the seeded one; it never fails here, so the asserts below catch a
            // timeout.
            for (int i = 0; i < 100 && stored().equals("y O P"); i++) {
                Thread.sleep(50);
                idle();
            }
        } finally {
            // Stopped in finally so a failure while waiting does not leave the server running.
            WebApiServer.stop();
        }
        idle();
        // Every other catalog track but the seed and one not playable in the device's market (US).
        List<String> ids = new ArrayList<>();
        for (RealmableMusic track : RealmUtils.getRealmInstance(app).where(RealmableMusic.class)
                .findAllSorted("index", Sort.ASCENDING)) {
            ids.add(track.getTrackId());
        }
        assertEquals(28, ids.size());
        assertTrue(ids.contains(B) && ids.contains(C) && !ids.contains(A) && !ids.contains("uIhdvxmFZANYSzo9VFYkLY"));
        // The track now playing has to come from the new queue.
        RealmableMusic playing = service.get().getCurrentTrack();
        assertTrue(ids.contains(playing.getTrackId()));
        assertEquals(playing.getName() + " playing", state());
    }

    private RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Names joined by single spaces in index order; an empty queue gives "".
     */
    private String stored() {
        StringBuilder names = new StringBuilder();
        for (RealmableMusic track : RealmUtils.getRealmInstance(app).where(RealmableMusic.class)
                .findAllSorted("index", Sort.ASCENDING)) {
            names.append(names.length() == 0 ? "" : " ").append(track.getName());
        }
        return names.toString();
    }

    /**
     * Flags 0 and start id 1 stand for a plain start request.
     */
    private void command(Intent intent) {
        service.get().onStartCommand(intent, 0, 1);
        idle();
    }

    /** Current track's name and whether the player plays it. */
    private String state() {
        String[] result = new String[1];
        // If the player's URI is not the current track's spotify:track: URI, the URI is put
        // between the name and the state, so a mismatch can never equal a plain expected value
        // such as "y playing".
        service.get().getCurrentPlayer().getPlayerState(s -> result[0] =
                (s.trackUri.equals("spotify:track:" + service.get().getCurrentTrack().getTrackId()) ? "" : s.trackUri + " ")
                        + (s.playing ? "playing" : "paused"));
        // The callback fills result only when the looper runs, so this idle() must come before it
        // is read.
        idle();
        return service.get().getCurrentTrack().getName() + " " + result[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration duration) {
        // Moves the paused looper's clock forward and runs every task that falls due, including
        // delayed ones such as track ends and snackbar timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
