/*
 * Screen that sends a play request for a YouTube video or a Spotify track through the
 * NearbyActivity base, then shows a countdown. When onConnected runs, it takes the media id from
 * in-app extras or from a shared text link, builds the request, and publishes it as JSON. If
 * publish returns a pending result, it keeps the request in sentRequest and starts a ten-second
 * countdown shown on screen. The screen closes through handleConfirmation, the base's expire
 * callback, or the exit button, or closes at once for shared text it can't parse.
 */
package com.pridelio.maddj.external;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridelio.maddj.NearbyActivity;
import com.pridelio.maddj.R;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.models.neaby.DJMessage;
import com.pridelio.maddj.models.neaby.RequestMessage;
import com.pridelio.maddj.util.AppConfigUtils;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import static com.pridelio.maddj.util.JsonUtils.getJsonString;
import static com.pridelio.maddj.util.LogUtils.LOGI;
import static com.pridelio.maddj.util.LogUtils.makeLogTag;
import static com.pridelio.maddj.util.RequestMessageUtils.buildPlayRequest;

public class DataReceiver extends NearbyActivity implements NearbyActivity.ExpireListener {

    private static final String TAG = makeLogTag(DataReceiver.class);
    /**
     * Intent extra keys for requests made inside the app. The video key is checked before the
     * track key, and both are checked before any shared text.
     */
    public static final String INTERNAL_VIDEO_ID_EXTRA = "INTERNAL_VIDEO_ID_EXTRA";
    public static final String INTERNAL_TRACK_ID_EXTRA = "INTERNAL_TRACK_ID_EXTRA";

    @Bind(R.id.shareMusicPin)
    TextView shareMusicPin;
    @Bind(R.id.shareMusicCounter)
    TextView shareMusicCounter;
    @Bind(R.id.shareMusicText)
    TextView shareMusicText;
    /**
     * Set once in the constructor, so every request this instance builds carries the time the
     * activity object was created, not the time it was sent.
     */
    private long currentTime;
    /**
     * The request this instance published, or null while it published none. Only its
     * confirmation closes this screen.
     */
    private RequestMessage sentRequest;
    /**
     * Created in onCreate and set to null in onDestroy. It only drives the countdown text and
     * never closes the screen itself.
     */
    private CountDownTimer countDownTimer;

    public DataReceiver() {
        // Register this class with the base NearbyActivity
        setSubClassName(DataReceiver.class);
        currentTime = System.currentTimeMillis();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Older devices skip the window transition calls, which matches the TargetApi annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Force clear any lingering transitions
            getWindow().setEnterTransition(null);
            getWindow().setExitTransition(null);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_music);
        ButterKnife.bind(this);
        // Runs for 10000 ms with a tick every 1000 ms, and onTick receives the milliseconds still
        // remaining.
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Seconds are truncated. For example, 9500 ms shows "9 seconds remain", and any
                // value up to 1000 takes the singular, so 1000 shows "1 second remains" and 999
                // shows "0 second remains".
                String remain = (millisUntilFinished > 1000) ?
                        millisUntilFinished / 1000 + " seconds remain" : millisUntilFinished / 1000 + " second remains";
                shareMusicCounter.setText(remain);
            }

            @Override
            public void onFinish() {
                // Only the text changes here, and the screen stays open.
                shareMusicText.setText("Finished");
                shareMusicCounter.setText("");
            }
        };
        // Shown as "PIN " followed by the value stored in app config.
        String pin = "PIN " + AppConfigUtils.getAppGlobalPin(this);
        shareMusicPin.setText(pin);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Intent intent = getIntent();
        // From inside the app
        String internalVideoExtra = intent.getStringExtra(INTERNAL_VIDEO_ID_EXTRA);
        String internalTrackExtra = intent.getStringExtra(INTERNAL_TRACK_ID_EXTRA);

        // From outside of app that is sharable
        String action = intent.getAction();
        String type = intent.getType();
        String message = null;
        LOGI(TAG, "Handle intents action:" + intent.getAction());
        LOGI(TAG, "Handle intents extras:" + intent.getExtras());
        LOGI(TAG, "Handle intents data string:" + intent.getDataString());
        LOGI(TAG, "Handle intents scheme: " + intent.getScheme());
        LOGI(TAG, "Handle intents type:" + intent.getType());
        LOGI(TAG, "Handle intents package:" + intent.getPackage());
        LOGI(TAG, "Handle intents clip:" + intent.getClipData());
        logClipData(intent.getClipData());
        LOGI(TAG, "Handle intents:" + intent);
        // Only ACTION_SEND with type text/plain yields a message. Shared images, single or
        // multiple, are only logged and nothing is sent for them.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                // Only the first clip item is read; a shared stream is read as its text.
                message = intent.getClipData().getItemAt(0).coerceToText(this).toString();
            } else if (type.startsWith("image/")) {
                LOGI(TAG, "handleSendImage:" + intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                LOGI(TAG, "handleSendMultipleImages:" + intent);
            }
        } else {
            // Handle other intents, such as being started from the home screen
            LOGI(TAG, "Handle other intents, such as being started from the home screen");
        }

        // The expire listener and the subscription are set on every connection, even when nothing
        // is published below.
        setExpireListener(this);
        subscribe();

        // Precedence is the in-app video id, then the in-app track id, then the shared text, and
        // only the first one present is sent. With none of these present, no branch runs and the
        // screen stays open.
        if (internalVideoExtra != null) {
            DJMessage<RequestMessage> requestMessage = buildPlayRequest(this, internalVideoExtra, Jukebox.PROVIDER_YOUTUBE, currentTime);
            String jsonString = getJsonString(requestMessage, DJMessage.class);
            PendingResult<Status> statusPendingResult = publish(jsonString);

            // A null result means nothing was published, so sentRequest stays null and the
            // countdown does not start.
            if (statusPendingResult != null) {
                sentRequest = requestMessage.getData();
                countDownTimer.start();
            }
        } else if (internalTrackExtra != null) {
            DJMessage<RequestMessage> requestMessage = buildPlayRequest(this, internalTrackExtra, Jukebox.PROVIDER_SPOTIFY, currentTime);
            String jsonString = getJsonString(requestMessage, DJMessage.class);
            PendingResult<Status> statusPendingResult = publish(jsonString);

            if (statusPendingResult != null) {
                sentRequest = requestMessage.getData();
                countDownTimer.start();
            }
        } else if (message != null) {
            // Matching is by substring, and the YouTube check runs before the Spotify check.
            if (message.contains("youtu.be")) {
                // Simply append this to play in MADDJ
                String videoId = message.replace("https://youtu.be/", "");
                DJMessage<RequestMessage> requestMessage = buildPlayRequest(this, videoId, Jukebox.PROVIDER_YOUTUBE, currentTime);
                String jsonString = getJsonString(requestMessage, DJMessage.class);
                PendingResult<Status> statusPendingResult = publish(jsonString);

                if (statusPendingResult != null) {
                    sentRequest = requestMessage.getData();
                    countDownTimer.start();
                }
            } else if (message.contains("https://open.spotify.com/track/")) {
                // Simply add this to the queue immediately and play now

                String trackId = message.replace("https://open.spotify.com/track/", "");
                DJMessage<RequestMessage> requestMessage = buildPlayRequest(this, trackId, Jukebox.PROVIDER_SPOTIFY, currentTime);
                String jsonString = getJsonString(requestMessage, DJMessage.class);
                PendingResult<Status> statusPendingResult = publish(jsonString);

                if (statusPendingResult != null) {
                    sentRequest = requestMessage.getData();
                    countDownTimer.start();
                }
            } else {
                // Text with neither link closes the screen at once, and nothing is published.
                Toast.makeText(this, "Sharing from unsupported app", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling removes any pending ticks, so they never update views after the activity is
        // destroyed.
        countDownTimer.cancel();
        countDownTimer = null;
    }

    @Override
    protected void disconnectApiClientOnStop() {
        super.disconnectApiClientOnStop();
        disconnectApiClient();
    }

    /**
     * A null clip, as on a plain launch, logs nothing.
     */
    private void logClipData(ClipData clipdata) {
        if (clipdata == null)
            return;
        for (int i = 0; i < clipdata.getItemCount(); i++) {
            LOGI(TAG, "clip (" + i + "):" + clipdata.getItemAt(i).toString());
        }
    }

    @SuppressWarnings("unused") // Used in layout
    public void exit(View view) {
        finish();
    }

    /**
     * Returns null until a publish has returned a pending result.
     */
    public RequestMessage getSentRequest() {
        return sentRequest;
    }

    /**
     * Shows a toast and closes the screen. It does not compare anything with sentRequest itself.
     */
    public void handleConfirmation() {

        Toast.makeText(this, "Music sent", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onExpire(int expireCase) {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
