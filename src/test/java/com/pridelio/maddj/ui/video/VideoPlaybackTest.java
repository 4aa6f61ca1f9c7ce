/*
 * Robolectric tests that drive VideoPlayerActivity against a running WebApiServer and a queue
 * stored in Realm. setUp starts the server, resets the static repeat mode and rebuilds the queue
 * as videos a, b and c before it creates the activity. The tests check three things: playback
 * moving through the queue under each repeat mode; queue edits by drag, row menu, swipe and clear;
 * and a mix that replaces the queue. The stored() and state() helpers read the queue sorted by its
 * index field and the current video. The main looper is idled by hand, so posted and delayed work
 * runs only when a test asks.
 */
package com.pridelio.maddj.ui.video;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.VideoAdapter;
import com.pridelio.maddj.adapter.helper.ItemTouchHelperCallback;
import com.pridelio.maddj.adapter.helper.MediaQueueHelper;
import com.pridelio.maddj.models.db.RealmableVideo;
import com.pridelio.maddj.ui.BlockingDialog;
import com.pridelio.maddj.util.RealmUtils;
import com.pridelio.maddj.util.VideoUtils;
import com.pridelio.maddj.webapi.WebApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.realm.Sort;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.pridelio.maddj.ApiTestSupport.await;
import static com.pridelio.maddj.ApiTestSupport.clickPopupItem;
import static com.pridelio.maddj.ApiTestSupport.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Lifecycle controller for the current activity; start() replaces it, so tearDown destroys
     * whichever activity was built last, including the one recreated mid-test.
     */
    private ActivityController<VideoPlayerActivity> screen;
    private VideoPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        WebApiServer.start();
        // The first test steps through the modes NONE, ALL, ONE and back to NONE with repeatClick,
        // so starting from any other mode would shift every expected state.
        VideoBaseActivity.repeatMode = VideoBaseActivity.REPEAT_NONE;   // static, outlives a test
        // Emptying first makes the queue exactly a, b, c at indexes 0 to 2, whatever an earlier
        // test left behind.
        MediaQueueHelper.removeAll(app, RealmableVideo.class);
        // The video id is the bare letter, which is what stored() and state() print.
        for (String id : new String[]{"a", "b", "c"}) {
            RealmableVideo video = new RealmableVideo();
            video.set_id(RealmableVideo.createId(id));
            video.setVideoId(id);
            MediaQueueHelper.append(app, video, RealmableVideo.class);
        }
        // The activity is built only after the queue is filled, so it loads the three videos and
        // starts with "a playing".
        start();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        WebApiServer.stop();
    }

    private void start() {
        // setup() runs create, start and resume; idle() then runs the work those steps posted.
        screen = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        activity = screen.get();
        idle();
    }

    @Test
    public void queuePlaysMovesOnAtTheEndAndResumesWhereItWasLeft() {
        assertEquals("a playing", state());
        // idleFor advances the looper clock, so every delayed task due within four simulated
        // minutes runs.
        idleFor(Duration.ofMinutes(4));   // the end of a video moves on
        assertEquals("b playing", state());
        // The media key goes through onKeyDown and must act like the next button.
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_NEXT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        idle();
        assertEquals("c playing", state());
        activity.nextClick(null);   // last video, REPEAT_NONE: nothing happens
        idle();
        assertEquals("c playing", state());

        // Each repeatClick moves one mode on: NONE to ALL here, then ONE, then NONE.
        activity.repeatClick(null);   // ALL: wraps to the first
        activity.nextClick(null);
        idle();
        assertEquals("a playing", state());
        activity.repeatClick(null);   // ONE: the end replays the same video
        idleFor(Duration.ofMinutes(4));
        assertEquals("a playing", state());
        activity.repeatClick(null);   // back to NONE
        // previous wraps from the first to the last whatever the mode
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PREVIOUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        idle();
        assertEquals("c playing", state());

        activity.shuffleClick(null);   // the current video stays current
        idle();
        assertEquals("c playing", state());
        // After the shuffle, the index held by currentVideo must point at c in the new stored
        // order.
        assertEquals("c", MediaQueueHelper.getItemByIndex(app, activity.currentVideo.getIndex(), RealmableVideo.class).getVideoId());

        idleFor(Duration.ofSeconds(30));
        int index = activity.currentVideo.getIndex();
        int time = activity.player.getCurrentTimeMillis();
        screen.pause().stop().destroy();   // position and time saved on pause
        assertEquals(index, VideoUtils.getCurrentVideoPosition(app));
        assertEquals(time, VideoUtils.getCurrentVideoTime(app));
        // A position of at least 30000 ms shows that the 30 simulated seconds advanced the
        // player's time.
        assertTrue(time >= 30000);

        // Replaces screen and activity with a fresh activity, which must restore the saved index
        // and time but stay paused.
        start();   // resumes at the saved video and time, waiting for play
        assertEquals("c paused", state());
        assertEquals(time, activity.player.getCurrentTimeMillis());
        activity.playPause();
        idle();
        assertEquals("c playing", state());
    }

    @Test
    public void queueEditsKeepTheStoredOrderAndClearEmptiesIt() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // The callback is driven directly, with no touch events, so onMove and onSwiped act as
        // finished gestures.
        ItemTouchHelperCallback gestures = new ItemTouchHelperCallback(list.getAdapter());
        // Moving position 1 (b) onto position 2 turns a b c into a c b.
        gestures.onMove(list, holder(list, 1), holder(list, 2));   // drag
        idle();
        assertEquals("a c b", stored());

        // Row menu: play next moves the video right after the current one (a, playing), from below
        // and, once b plays, from above.
        VideoAdapter adapter = (VideoAdapter) list.getAdapter();
        // Index 2 now holds b; play next puts it after the current video a, so the order becomes a
        // b c.
        activity.videoPlayNext(adapter, MediaQueueHelper.getItemByIndex(app, 2, RealmableVideo.class));
        idle();
        assertEquals("a b c", stored());
        activity.nextClick(null);
        idle();
        // Index 0 is a and the current video is b at position 1, so a moves to just after b,
        // giving b a c.
        activity.videoPlayNext(adapter, MediaQueueHelper.getItemByIndex(app, 0, RealmableVideo.class));
        idle();
        assertEquals("b a c", stored());

        // Position 1 is a; the three idle seconds let any delayed work from the swipe finish
        // before the check.
        gestures.onSwiped(holder(list, 1), ItemTouchHelper.END);   // swipe removes
        idleFor(Duration.ofSeconds(3));
        assertEquals("b c", stored());
        gestures.onSwiped(holder(list, 0), ItemTouchHelper.END);   // removing the current one stops it
        idleFor(Duration.ofSeconds(3));
        assertEquals("c", stored());
        // With the current video removed, the saved position is -1.
        assertEquals(-1, VideoUtils.getCurrentVideoPosition(app));
        assertEquals("c playing", state());   // the player made again starts the first video

        Spinner menu = (Spinner) activity.findViewById(R.id.settingMenu);
        // Position 2 of the settings spinner is the clear item.
        menu.setSelection(2);   // clear
        idle();
        assertEquals("", stored());
        assertEquals(0, adapter.getItemCount());
        assertNull(activity.currentVideo);
        assertEquals(3, menu.getSelectedItemPosition());   // back on "no item"
    }

    @Test
    public void mixFromAQueuedVideoReplacesTheQueueWithRelatedVideos() throws Exception {
        RealmableVideo seed = new RealmableVideo();
        seed.set_id(RealmableVideo.createId("y46FXDFlkI_"));   // a catalog video of the web API server
        seed.setVideoId("y46FXDFlkI_");
        MediaQueueHelper.append(app, seed, RealmableVideo.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        ((VideoAdapter) list.getAdapter()).updateData(app);
        holder(list, 3).itemView.findViewById(R.id.videoMenu).performClick();   // row menu
        clickPopupItem("Get mix");
        // The mix is done once the blocking dialog is gone and the queue no longer starts with the
        // old first video "a".
        await("mix", () -> fragment(activity, BlockingDialog.class) == null && !stored().startsWith("a "));

        // Every other catalog video, the seed's channel first; the first one plays.
        List<String> ids = Arrays.asList(stored().split(" "));
        assertEquals(27, ids.size());
        assertEquals(Arrays.asList("cKsE6D0AeK6", "g3ytJ2CMOVE"), ids.subList(0, 2));
        // Neither the seed nor any video from the old queue survives the replacement.
        assertTrue(!ids.contains("y46FXDFlkI_") && !ids.contains("a"));
        assertEquals("cKsE6D0AeK6 playing", state());
        assertEquals(27, list.getAdapter().getItemCount());
    }

    private RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Laying the list out 1000 by 5000 pixels binds the rows; findViewHolderForAdapterPosition
        // gives null for a row that is not bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private String stored() {
        StringBuilder ids = new StringBuilder();
        for (RealmableVideo video : RealmUtils.getRealmInstance(app).where(RealmableVideo.class)
                .findAllSorted("index", Sort.ASCENDING)) {
            // Ids are joined by single spaces, so an empty queue gives "".
            ids.append(ids.length() == 0 ? "" : " ").append(video.getVideoId());
        }
        return ids.toString();
    }

    /** Current video and whether the player plays it. */
    private String state() {
        // Throws if currentVideo is null, so it is called only while a video is current.
        return activity.currentVideo.getVideoId() + (activity.player.isPlaying() ? " playing" : " paused");
    }

    private static void idle() {
        // Runs every task due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
