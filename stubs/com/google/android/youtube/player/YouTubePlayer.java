package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer. It plays nothing: it keeps the state
 * a player would have, lets it run on the clock and reports it.
 * <ul>
 * <li>Every video lasts VIDEO_DURATION_MS, 4 minutes. The time advances with
 * SystemClock.uptimeMillis while playing; the end is posted with postDelayed, so a Robolectric
 * test drives it with the main looper's clock, and reports onVideoEnded.</li>
 * <li>Listeners are called on the main looper, after the call that caused them has returned.</li>
 * <li>loadVideo reports onLoading, onLoaded(id), then plays from 0: onVideoStarted, onPlaying.
 * cueVideo prepares the video at the given time, reports onLoading, onLoaded(id), and waits for
 * play.</li>
 * <li>play reports onPlaying (and onVideoStarted first when the video had not started); play or a
 * seek after the end plays again. pause reports onPaused, seekToMillis onSeekTo.</li>
 * <li>After release every call throws IllegalStateException and nothing more is reported.</li>
 * </ul>
 */
public class YouTubePlayer {

    public static final int VIDEO_DURATION_MS = 4 * 60 * 1000;

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /**
     * The stand-in has no ads and no service to lose, so it never calls onAdStarted or onError.
     */
    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * The stand-in never buffers or stops, so it never calls onBuffering or onStopped.
     */
    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    public enum PlayerStyle {
        DEFAULT
    }

    public enum ErrorReason {
        UNEXPECTED_SERVICE_DISCONNECTION
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable videoEnd = this::endVideo;
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;

    private boolean released;
    /** Null until a video is loaded or cued. */
    private String videoId;
    /** Counts loads and cues, so the events of a load that was replaced are dropped. */
    private int loadCount;
    private boolean playing;
    private boolean started;
    private boolean ended;
    /** Time at positionTime (uptime ms). */
    private int positionMs;
    private long positionTime;

    YouTubePlayer() {
    }

    /**
     * The plain view has no controls to style.
     */
    public void setPlayerStyle(PlayerStyle style) {
        checkNotReleased();
    }

    /**
     * The plain view has no fullscreen button.
     */
    public void setShowFullscreenButton(boolean show) {
        checkNotReleased();
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        checkNotReleased();
        stateListener = listener;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        checkNotReleased();
        playbackListener = listener;
    }

    public void loadVideo(final String videoId) {
        prepare(videoId, 0);
        final int load = loadCount;
        post(() -> {
            if (load != loadCount) {
                return;
            }
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
            }
            // The listener may have started playback itself, and may even have loaded another video.
            if (load == loadCount && !playing && !released) {
                startPlaying();
            }
        });
    }

    public void cueVideo(final String videoId, int timeMillis) {
        prepare(videoId, timeMillis);
        final int load = loadCount;
        post(() -> {
            if (load == loadCount && stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
            }
        });
    }

    public void play() {
        checkNotReleased();
        if (videoId == null || playing) {
            return;
        }
        if (ended) {
            ended = false;
            positionMs = 0;
        }
        startPlaying();
    }

    public void pause() {
        checkNotReleased();
        if (!playing) {
            return;
        }
        positionMs = currentPosition();
        positionTime = SystemClock.uptimeMillis();
        playing = false;
        handler.removeCallbacks(videoEnd);
        post(() -> {
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
        });
    }

    public void seekToMillis(final int milliseconds) {
        checkNotReleased();
        if (videoId == null) {
            return;
        }
        boolean restart = ended;
        ended = false;
        positionMs = clamp(milliseconds);
        positionTime = SystemClock.uptimeMillis();
        post(() -> {
            if (playbackListener != null) {
                playbackListener.onSeekTo(milliseconds);
            }
        });
        if (playing) {
            scheduleEnd();
        } else if (restart) {
            startPlaying();
        }
    }

    public boolean isPlaying() {
        checkNotReleased();
        return playing;
    }

    public int getCurrentTimeMillis() {
        checkNotReleased();
        return currentPosition();
    }

    public void release() {
        checkNotReleased();
        released = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    boolean isReleased() {
        return released;
    }

    //------
    // Private Methods
    //------

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }

    private void post(final Runnable runnable) {
        handler.post(() -> {
            if (!released) {
                runnable.run();
            }
        });
    }

    private void prepare(String videoId, int timeMillis) {
        checkNotReleased();
        handler.removeCallbacks(videoEnd);
        loadCount++;
        this.videoId = videoId;
        playing = false;
        started = false;
        ended = false;
        positionMs = clamp(timeMillis);
        positionTime = SystemClock.uptimeMillis();
    }

    private void startPlaying() {
        playing = true;
        positionTime = SystemClock.uptimeMillis();
        scheduleEnd();
        final boolean firstStart = !started;
        started = true;
        post(() -> {
            if (firstStart && stateListener != null) {
                stateListener.onVideoStarted();
            }
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        });
    }

    private void scheduleEnd() {
        handler.removeCallbacks(videoEnd);
        handler.postDelayed(videoEnd, VIDEO_DURATION_MS - positionMs);
    }

    private void endVideo() {
        playing = false;
        started = false;
        ended = true;
        positionMs = VIDEO_DURATION_MS;
        positionTime = SystemClock.uptimeMillis();
        if (stateListener != null) {
            stateListener.onVideoEnded();
        }
    }

    private int currentPosition() {
        if (!playing) {
            return positionMs;
        }
        long elapsed = SystemClock.uptimeMillis() - positionTime;
        return (int) Math.min(VIDEO_DURATION_MS, positionMs + elapsed);
    }

    private int clamp(int milliseconds) {
        return Math.max(0, Math.min(milliseconds, VIDEO_DURATION_MS));
    }
}
