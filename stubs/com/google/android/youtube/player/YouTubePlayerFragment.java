package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerFragment: a platform Fragment that
 * shows a plain black view and hands out stand-in YouTubePlayers (see YouTubePlayer). It holds
 * one player at a time: initializing again releases the one it made before, unless the app has.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private YouTubePlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    /**
     * Answers on the main looper: onInitializationSuccess with a new player, or
     * onInitializationFailure (DEVELOPER_KEY_INVALID) for an empty key.
     */
    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(() -> {
            if (TextUtils.isEmpty(developerKey)) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                return;
            }
            if (player != null && !player.isReleased()) {
                player.release();
            }
            player = new YouTubePlayer();
            listener.onInitializationSuccess(this, player, false);
        });
    }
}
