package com.spotify.sdk.android.player;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Spotify Android SDK's Spotify entry point: makes stand-in Players (see Player)
 * and destroys them. Each getPlayer call makes a new player held by the owner passed in.
 */
public final class Spotify {

    /** Players not yet shut down. */
    static final List<Player> players = new ArrayList<>();

    private Spotify() {
    }

    /**
     * Returns the player at once; the observer's onInitialized follows on the main looper.
     */
    public static Player getPlayer(Config config, Object owner, final Player.InitializationObserver observer) {
        final Player player = new Player(config, owner);
        players.add(player);
        player.post(() -> observer.onInitialized(player));
        return player;
    }

    /**
     * Number of players not yet shut down.
     */
    public static int getReferenceCount() {
        return players.size();
    }

    /**
     * Shuts down the players held by referent, the owner passed to getPlayer.
     */
    public static void destroyPlayer(Object referent) {
        for (Player player : new ArrayList<>(players)) {
            if (player.owner == referent) {
                player.shutdownNow();
            }
        }
    }

    /**
     * Shutdown is immediate here, so this never waits; the exception is declared because callers
     * catch it.
     */
    public static void awaitDestroyPlayer(Object referent, long timeout, TimeUnit unit) throws InterruptedException {
        destroyPlayer(referent);
    }
}
