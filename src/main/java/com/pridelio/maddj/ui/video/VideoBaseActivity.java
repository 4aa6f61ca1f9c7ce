/*
 * Drives a YouTube player over a video queue stored in Realm and ordered by each item's index
 * field. onCreate starts player initialization, and the player arrives later in
 * youTubeInitializer. That callback stores the player, attaches the two listeners, and then either
 * cues the saved queue position and time or falls through to next(). play, seekTo, pause and
 * resume act on the shared player and currentVideo fields; when the player throws
 * IllegalStateException they null it and rerun initialization, which restores the saved position
 * instead of retrying the call. onVideoEnded feeds back into next(), so the queue advances on its
 * own.
 */
package com.pridelio.maddj.ui.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pridelio.maddj.R;
import com.pridelio.maddj.YoutubeApiHelper;
import com.pridelio.maddj.adapter.helper.MediaQueueHelper;
import com.pridelio.maddj.models.db.RealmableVideo;
import com.pridelio.maddj.ui.MediaBaseActivity;
import com.pridelio.maddj.util.RealmUtils;
import com.pridelio.maddj.util.VideoUtils;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import static com.pridelio.maddj.util.LogUtils.LOGI;
import static com.pridelio.maddj.util.LogUtils.makeLogTag;

public abstract class VideoBaseActivity extends MediaBaseActivity {

    private static final String TAG = makeLogTag(VideoBaseActivity.class);

    /**
     * Values of repeatMode, read by next(): NONE stops after the last item, ALL wraps to the
     * lowest index, and ONE seeks the current video back to 0 ms.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_ALL = 1;
    public static final int REPEAT_ONE = 2;

    /**
     * Opened in onCreate and closed in onDestroy; each queue query runs on it, and results are
     * copied out with copyFromRealm so currentVideo is not tied to this instance.
     */
    protected Realm realm;
    protected YoutubeApiHelper ytHelper;

    /**
     * Null until initialization succeeds, and again after release or a reinitialize; every method
     * that uses it checks for null first.
     */
    protected YouTubePlayer player;
    protected YouTubePlayerFragment ytFragment;
    /**
     * Static, so the repeat setting is shared by every instance of the subclasses and survives
     * recreation of the activity within the process.
     */
    protected static int repeatMode = REPEAT_NONE;

    /**
     * Unmanaged copy of the queue item that is loaded or cued; null makes next() and previous()
     * start from the first item and turns playPause, playResume, resume and pause into no-ops.
     */
    protected RealmableVideo currentVideo;
    // Set while the video cued at start has not reported onLoaded.
    private boolean cued;

    public VideoBaseActivity() {
        super();
        setSubClassName(VideoBaseActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ytFragment = new YouTubePlayerFragment();
        // The key comes from a string resource; initialization reports back through
        // youTubeInitializer, so player stays null for the rest of onCreate.
        ytFragment.initialize(getResources().getString(R.string.youtube_api_key), youTubeInitializer);

        realm = RealmUtils.getRealmInstance(this);
        ytHelper = new YoutubeApiHelper(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    protected YouTubePlayer.OnInitializedListener youTubeInitializer = new YouTubePlayer.OnInitializedListener() {
        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
            LOGI(TAG, "Initialize Success");
            player = youTubePlayer;
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            player.setShowFullscreenButton(false);
            player.setPlayerStateChangeListener(playerStateChangeListener);
            player.setPlaybackEventListener(playbackEventListener);

            // start the video
            final int pos = VideoUtils.getCurrentVideoPosition(VideoBaseActivity.this);
            final int time = VideoUtils.getCurrentVideoTime(VideoBaseActivity.this);
            // -1 means no saved position; a saved position whose item no longer exists leaves
            // currentVideo null, so next() below plays the lowest index, or nothing on an empty
            // queue.
            if (pos != -1) {
                currentVideo = MediaQueueHelper.getItemByIndex(VideoBaseActivity.this, pos, RealmableVideo.class);
                if (currentVideo != null) {
                    // cueVideo only prepares the video at the saved time, so the user decides when
                    // playback starts, unless the host was started to play at once (AUTO_PLAY).
                    cued = true;
                    player.cueVideo(currentVideo.getVideoId(), time);
                    if (getIntent().getBooleanExtra(VideoPlayerActivity.AUTO_PLAY, false))
                        player.play();
                    return;
                }
            }
            next();
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            LOGI(TAG, "Initialize Failure");
            LOGI(TAG, "Initialize Failure: provider -> " + provider.toString());
            LOGI(TAG, "Initialize Failure: youTubeInitializationResult -> " + youTubeInitializationResult.toString());
            // Failure is only logged and shown as a toast; player stays null, so every control
            // method does nothing.
            Toast.makeText(VideoBaseActivity.this, youTubeInitializationResult.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    protected YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {
            LOGI(TAG, "YT: onLoading: " + currentVideo);
        }

        @Override
        public void onLoaded(String videoId) {
            LOGI(TAG, "YT: onLoaded : " + videoId);

            // Every load starts playing immediately, so next(), previous() and play() need no
            // separate play call. A cued video waits for the user.
            if (!cued) {
                player.play();
            }
            // Cleared on every load, so only the first onLoaded after cueVideo skips play().
            cued = false;
        }

        @Override
        public void onAdStarted() {
            LOGI(TAG, "YT: onAdStarted: " + currentVideo);
        }

        @Override
        public void onVideoStarted() {
            LOGI(TAG, "YT: onVideoStarted : " + currentVideo);
        }

        @Override
        public void onVideoEnded() {
            LOGI(TAG, "YT: onVideoEnded : " + currentVideo);
            // The following item's load triggers play() in onLoaded; at the end of the queue with
            // REPEAT_NONE nothing loads and playback stops.
            next();
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            LOGI(TAG, "YT: onError: " + errorReason);

            // reinitialize the player when the YouTube service disconnects unexpectedly
            if (errorReason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
                // The initializer reattaches both listeners and restarts from the position saved
                // by VideoUtils, not from currentVideo.
                player = null;
                ytFragment.initialize(getResources().getString(R.string.youtube_api_key), youTubeInitializer);
            }
        }
    };

    protected YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
            LOGI(TAG, "YT: onPlaying: " + currentVideo);
        }

        @Override
        public void onPaused() {
            LOGI(TAG, "YT: onPaused: " + currentVideo);
        }

        @Override
        public void onStopped() {
            LOGI(TAG, "YT: onStopped: " + currentVideo);
        }

        @Override
        public void onBuffering(boolean b) {
            LOGI(TAG, "YT: onBuffering: " + currentVideo);
        }

        @Override
        public void onSeekTo(int i) {
        }
    };

    /**
     * Chooses by isPlaying, so one control can both pause and resume.
     */
    public void playPause() {
        if (player != null && currentVideo != null) {
            if (player.isPlaying()) {
                pause();
            } else {
                resume();
            }
        }
    }

    /**
     * When paused, it resumes from the current time; when already playing, it reloads currentVideo
     * through play(), restarting it at 0 ms with autoplay from onLoaded.
     */
    public void playResume() {
        if (player != null && currentVideo != null) {
            if (!player.isPlaying()) {
                resume();
            } else {
                play(currentVideo);
            }
        }
    }

    public void resume() {
        if (player != null && currentVideo != null) {
            try {
                player.play();
            } catch (IllegalStateException e) {
                //player can't be used after release, so reinitialize it
                player = null;
                ytFragment.initialize(getResources().getString(R.string.youtube_api_key), youTubeInitializer);
            }
        }
    }

    public void pause() {
        if (player != null && currentVideo != null) {
            try {
                player.pause();
            } catch (IllegalStateException e) {
                //player can't be used after release, so reinitialize it
                player = null;
                ytFragment.initialize(getResources().getString(R.string.youtube_api_key), youTubeInitializer);
            }
        }
    }

    /**
     * currentVideo is cleared first so that a later next() or previous() starts from the first
     * item; player then stays null until initialization reruns, so play() does nothing meanwhile.
     */
    public void stop() {
        currentVideo = null;
        if (player != null) {
            try {
                player.release();
                player = null;
            } catch (IllegalStateException e) {
                //player was already released
                player = null;
            }
        }
    }

    /**
     * Index gaps are allowed because the query uses greaterThan and not index + 1. Example with
     * indices 1, 3, 7 and current 3: the ascending result gives 7. From 7 the result is empty, so
     * REPEAT_ALL plays 1 and REPEAT_NONE leaves the ended video. REPEAT_ONE only seeks to 0
     * without reloading.
     */
    public void next() {
        if (currentVideo == null) {
            play(getFirstVideo());
        } else if (repeatMode == REPEAT_ONE) {
            seekTo(0);
        } else {
            RealmResults<RealmableVideo> results = realm.where(RealmableVideo.class).greaterThan("index", currentVideo.getIndex()).findAllSorted("index", Sort.ASCENDING);
            if (results.size() > 0) {
                play(realm.copyFromRealm(results.first()));
            } else {
                if (repeatMode == REPEAT_ALL) {
                    play(getFirstVideo());
                }
            }
        }
    }

    /**
     * Ignores repeatMode and always wraps. Example with indices 1, 3, 7: from 3 the descending
     * lessThan query gives 1, and from 1 it falls to getLastVideo and plays 7.
     */
    public void previous() {
        // nothing playing, start from the first item
        if (currentVideo == null) {
            play(getFirstVideo());
        } else {
            RealmResults<RealmableVideo> results = realm.where(RealmableVideo.class).lessThan("index", currentVideo.getIndex()).findAllSorted("index", Sort.DESCENDING);
            if (results.size() > 0) {
                play(realm.copyFromRealm(results.first()));
            } else {
                play(getLastVideo());
            }
        }
    }

    /**
     * position is in milliseconds, passed straight to seekToMillis.
     */
    public void seekTo(int position) {
        if (player != null) {
            try {
                player.seekToMillis(position);
            } catch (IllegalStateException e) {
                //player can't be used after release, so reinitialize it
                player = null;
                ytFragment.initialize(getResources().getString(R.string.youtube_api_key), youTubeInitializer);
            }
        }
    }

    /**
     * Dropped when player is null, so calls made before initialization succeeds have no effect.
     * Managed objects are copied so currentVideo does not follow later changes to the row;
     * unmanaged ones are kept as given. loadVideo starts at 0 ms, and onLoaded then plays it.
     */
    public void play(RealmableVideo video) {
        if (video != null && player != null) {
            if (video.isManaged() && video.isValid()) {
                this.currentVideo = realm.copyFromRealm(video);
            } else {
                this.currentVideo = video;
            }

            try {
                player.loadVideo(currentVideo.getVideoId());
            } catch (IllegalStateException e) {
                //player can't be used after release, so reinitialize it
                player = null;
                ytFragment.initialize(getResources().getString(R.string.youtube_api_key), youTubeInitializer);
            }
        }
    }

    /**
     * MediaQueueHelper.shuffle returns the new index of the selected item, and currentVideo is
     * refetched there so next() and previous() compare against its new index; the player itself is
     * untouched.
     */
    public void shuffle() {
        if (currentVideo != null) {
            int selectedPos = currentVideo.getIndex();
            int newSelection = MediaQueueHelper.shuffle(this, selectedPos, RealmableVideo.class);
            currentVideo = MediaQueueHelper.getItemByIndex(this, newSelection, RealmableVideo.class);
        }
    }

    /**
     * Lowest index, copied out of Realm; null on an empty queue, which play() ignores.
     */
    @Nullable
    private RealmableVideo getFirstVideo() {
        RealmResults<RealmableVideo> results = realm.where(RealmableVideo.class).findAllSorted("index", Sort.ASCENDING);
        return results.size() == 0 ? null : realm.copyFromRealm(results.first());
    }

    /**
     * Highest index, used by previous() to wrap from the first item; null on an empty queue.
     */
    @Nullable
    private RealmableVideo getLastVideo() {
        RealmResults<RealmableVideo> results = realm.where(RealmableVideo.class).findAllSorted("index", Sort.DESCENDING);
        return results.size() == 0 ? null : realm.copyFromRealm(results.first());
    }
}
