/*
 * Forwards the system's audio-becoming-noisy broadcast to SpotifyService as a start command
 * carrying that same action. It does so only when the service is already running, and the service
 * decides how to respond.
 */
package com.pridelio.maddj.external;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.pridelio.maddj.service.SpotifyService;
import com.pridelio.maddj.util.ServiceUtils;

/**
 * Broadcast Receiver Class for Noisy Audio
 */
public class AudioBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Pause music if headphones get disconnected
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // The running check keeps this receiver from starting SpotifyService when it was not
            // running before the broadcast.
            if (ServiceUtils.isMyServiceRunning(ctx, SpotifyService.class)) {
                Intent musicIntent = new Intent(ctx, SpotifyService.class);
                musicIntent.setAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                ctx.startService(musicIntent);
            }
        }
    }
}
