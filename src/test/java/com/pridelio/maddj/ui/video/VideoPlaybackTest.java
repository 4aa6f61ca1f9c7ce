package com.pridelio.maddj.ui.video;

import android.app.Application;
import android.os.Looper;

import com.pridelio.maddj.adapter.helper.MediaQueueHelper;
import com.pridelio.maddj.models.db.RealmableVideo;
import com.pridelio.maddj.util.VideoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MediaQueueHelper.removeAll(app, RealmableVideo.class);
        for (String id : new String[]{"v0", "v1", "v2"}) {
            RealmableVideo video = new RealmableVideo();
            video.set_id(id);
            video.setVideoId(id);
            MediaQueueHelper.append(app, video, RealmableVideo.class);
        }
        VideoUtils.setCurrentVideoPosition(app, -1);
        VideoUtils.setCurrentVideoTime(app, 0);
    }

    @Test
    public void queuePlaysMovesOnAtTheEndAndResumesWhereItWasLeft() {
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        VideoPlayerActivity activity = screen.get();
        idleFor(Duration.ofSeconds(1));
        assertEquals("v0", activity.currentVideo.getVideoId());
        assertTrue(activity.player.isPlaying());
        idleFor(Duration.ofMinutes(4));   // the end of a video moves on
        assertEquals("v1", activity.currentVideo.getVideoId());
        activity.nextClick(null);
        idleFor(Duration.ofSeconds(30));
        assertEquals("v2", activity.currentVideo.getVideoId());
        activity.previous();
        activity.previous();
        activity.previous();   // wraps from the first to the last
        idleFor(Duration.ofSeconds(30));
        assertEquals("v2", activity.currentVideo.getVideoId());
        screen.pause().stop().destroy();
        assertEquals(2, VideoUtils.getCurrentVideoPosition(app));
        int time = VideoUtils.getCurrentVideoTime(app);
        assertTrue(String.valueOf(time), time >= 30000);

        VideoPlayerActivity again = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        idle();
        assertEquals("v2", again.currentVideo.getVideoId());
        assertEquals(time, again.player.getCurrentTimeMillis());
        assertFalse(again.player.isPlaying());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
