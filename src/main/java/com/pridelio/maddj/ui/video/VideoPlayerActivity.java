/*
 * Drives the video queue screen. It hosts a YouTube player fragment, a view pager with a playlist
 * tab and a pending-request tab, and a spinner offering import, save and clear. Requests come from
 * Nearby messages, the search dialog, playlist rows and debug menu items. Each resolves a video id
 * through ytHelper asynchronously, writes the queue through MediaQueueHelper, and then refreshes
 * the playlist fragment. currentVideo is shared state that a Realm change listener keeps in step
 * with the stored rows, and onPause saves its time and index through VideoUtils. Broadcasting
 * keeps the screen on and swaps the Nearby icon, following shouldBroadcast across connection,
 * expiry, toggling and pause.
 */
package com.pridelio.maddj.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridelio.maddj.Configs;
import com.pridelio.maddj.NearbyActivity;
import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.MenuDialogSpinner;
import com.pridelio.maddj.adapter.PendingRequestAdapter;
import com.pridelio.maddj.adapter.VideoAdapter;
import com.pridelio.maddj.adapter.VideoPlayerViewPagerAdapter;
import com.pridelio.maddj.adapter.VideoSearchAdapter;
import com.pridelio.maddj.adapter.helper.MediaQueueHelper;
import com.pridelio.maddj.adapter.helper.PendingQueueHelper;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.models.db.RealmablePendingRequest;
import com.pridelio.maddj.models.db.RealmableVideo;
import com.pridelio.maddj.models.neaby.RequestMessage;
import com.pridelio.maddj.ui.BlockingDialog;
import com.pridelio.maddj.ui.MediaRequestHandler;
import com.pridelio.maddj.util.AppConfigUtils;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.NotificationUtils;
import com.pridelio.maddj.util.RequestMessageUtils;
import com.pridelio.maddj.util.UserJukeboxUtils;
import com.pridelio.maddj.util.VideoUtils;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;

import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Handles playing the video queue
 */
public class VideoPlayerActivity extends VideoBaseActivity
        implements PendingRequestAdapter.PendingRequestEventListener,
        VideoAdapter.VideoEventListener,
        VideoAdapter.VideoMenuEventListener,
        NearbyActivity.ExpireListener,
        YouTubePlaylistPickerDialog.YoutubePlaylistPicker,
        VideoSearchAdapter.VideoEventListener,
        VideoSearchAdapter.VideoMenuEventListener,
        MediaRequestHandler {
    private static final String TAG = LogUtils.makeLogTag(VideoPlayerActivity.class);
    /**
     * Tag under which onCreate attaches the YouTube player fragment.
     */
    private static final String YOUTUBE_FRAG_TAG = "YOUTUBE_FRAGMENT";
    public static final String AUTO_PLAY = "VideoPlayerActivity.AUTO_PLAY";
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    @Bind(R.id.tabContainer)
    TabLayout tabLayout;
    @Bind(R.id.settingMenu)
    AppCompatSpinner spinner;
    @Bind(R.id.nearbyToggleBtn)
    ImageButton nearbyToggleBtn;
    @Bind(R.id.repeatBtn)
    ImageButton repeatBtn;
    /**
     * Tab handles are read in onCreate after the tabs exist. requestTab is passed to the pending
     * fragment so it can update that tab.
     */
    TabLayout.Tab playlistTab;
    TabLayout.Tab requestTab;
    /**
     * Set when import or save is attempted and left true while ytHelper reports no permission.
     * onResume reruns the action once; a permission denial clears both flags.
     */
    private boolean permissionRetryImport = false;
    private boolean permissionRetrySave = false;
    private VideoPlayerViewPagerAdapter adapter;
    /**
     * Written only by startBroadcast and stopBroadcast, and read by onPause and toggleBroadcast.
     */
    private boolean isBroadcasting = false;
    /**
     * After any Realm change, refetches currentVideo by _id and keeps a detached copy, so its
     * index follows reordering. If the row is gone, currentVideo becomes null. videoPlayNext also
     * calls this directly.
     */
    private RealmChangeListener dataChangeListener = new RealmChangeListener() {
        @Override
        public void onChange() {
            // A null currentVideo stays null; nothing is looked up for it.
            if (currentVideo != null) {
                RealmableVideo video = realm.where(RealmableVideo.class)
                        .equalTo("_id", currentVideo.get_id()).findFirst();
                if (video != null) {
                    currentVideo = realm.copyFromRealm(video);
                } else {
                    currentVideo = null;
                }
            }
        }
    };

    /**
     * Created lazily by getNavDrawerListener and then reused.
     */
    NavigationView.OnNavigationItemSelectedListener drawerListener;

    public VideoPlayerActivity(){
        super();
        // Passes this class to the base before any lifecycle callback runs.
        setSubClassName(VideoPlayerActivity.class);
    }

    @Override
    protected int getDebuggableMenu() {
        return R.menu.menu_music_playlist_debug;
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_video_playlist;
    }

    @Override
    protected NavigationView.OnNavigationItemSelectedListener getNavDrawerListener() {
        // The lambda is built on the first call, and later calls return the same instance.
        if(drawerListener == null) {
            drawerListener = item -> {
                //TODO: replace with ability to insert new request
                RequestMessage rm = new RequestMessage();
                rm.setAction(RequestMessageUtils.ACTION_PLAY_MEDIA);
                rm.setContent("Some Content here");
                rm.setName("Test User");
                rm.setProvider(Jukebox.PROVIDER_YOUTUBE);
                rm.setEmail("test.user@mail.example");
                rm.setId("7KFKz-qrQ1Q");
                rm.setPin("0000");
                rm.setJukeboxId("test.jukebox@mail.example");
                rm.setTimestamp(System.currentTimeMillis());
                rm.setImage("https://avatars.example/test-user.png");
                // An item id not matched here does nothing, but the drawer still closes and the
                // event is reported as handled.
                switch(item.getItemId()){
                    case R.id.debug_add_track:
                        appendSong(rm, rm.getId());
                        break;
                    case R.id.debug_insert_track:
                        insertNextSong(rm, rm.getId());
                        break;
                    case R.id.debug_insert_and_play_track:
                        insertNextAndPlay(rm, rm.getId());
                        break;
                    case R.id.debug_add_request:
                        addPendingRequest(rm);
                        break;
                    case R.id.debug_previous_click:
                        previous();
                        break;
                    case R.id.debug_play_pause_click:
                        playPause();
                        break;
                    case R.id.debug_stop_click:
                        stop();
                        break;
                    case R.id.debug_player_state:
                        LogUtils.LOGI(TAG, "Not implemented");
                        break;
                    case R.id.debug_print_activity_state:
                        // Changes the global default style of ToStringBuilder, which affects later
                        // reflectionToString calls too, then logs every field of this activity.
                        ToStringBuilder.setDefaultStyle(ToStringStyle.MULTI_LINE_STYLE);
                        LogUtils.LOGI(TAG, ToStringBuilder.reflectionToString(this));
                        break;
                }
                closeDebugDrawer();
                return true;
            };
        }

        return drawerListener;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before toolbar, viewPager or the other bound fields are touched below.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // getPlaylistFragment and getPendingRequestFragment cast adapter items 0 and 1, so the
        // adapter's page order must stay playlist first, requests second.
        adapter = new VideoPlayerViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Read after setupWithViewPager, because that call creates the tabs from the adapter's
        // pages.
        playlistTab = tabLayout.getTabAt(0);
        requestTab = tabLayout.getTabAt(1);
        // Uses the platform fragment manager, not the support one that the dialogs use.
        getFragmentManager().beginTransaction().replace(R.id.youtube_fragment, ytFragment, YOUTUBE_FRAG_TAG).commit();

        MenuDialogSpinner menuAdapter = new MenuDialogSpinner(getResources().getStringArray(R.array.videoPlayerMenu));
        spinner.setAdapter(menuAdapter);
        // Spinner positions 0, 1 and 2 map to import, save and clear; other positions do nothing.
        // The selection is then reset to an index equal to the array length (for three entries,
        // 3), one past the real items. Since onItemSelected fires only on a change, this reset
        // lets the same entry fire again.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        importPlaylist();
                        break;
                    case 1:
                        savePlaylist();
                        break;
                    case 2:
                        clearPlaylist();
                        break;
                }

                //The default selection will always be a non-item
                spinner.setSelection(getResources().getStringArray(R.array.videoPlayerMenu).length);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //Set the default to be the last item
        spinner.setSelection(getResources().getStringArray(R.array.videoPlayerMenu).length);

        // Registered here so currentVideo tracks every later queue edit.
        realm.addChangeListener(dataChangeListener);
        AppConfigUtils.setAppMode(this, true);

        //The Nearby Helper to update the countdown timer
        setExpireListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Media next and previous keys are consumed here. Every other key goes to the base class,
        // whose answer is returned.
        boolean handled = true;
        LogUtils.LOGI(TAG, "Found something for key press: " + keyCode);
        if(KeyEvent.KEYCODE_MEDIA_NEXT == keyCode){
            next();
        } else if(KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode){
            previous();
        } else{
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denial for request code GET_ACCOUNTS_STATUS_CODE drops both pending retries, so
        // onResume does not reopen either dialog.
        if(requestCode == Configs.GET_ACCOUNTS_STATUS_CODE){
            for(int g : grantResults){
                if(g == PackageManager.PERMISSION_DENIED){
                    permissionRetryImport = false;
                    permissionRetrySave = false;
                    return;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Configs.PUBSUB_REQUEST_RESOLVE_CODE){
            // Anything other than RESULT_OK for request PUBSUB_REQUEST_RESOLVE_CODE, including a
            // cancel, turns the broadcast state off.
            if(resultCode != Activity.RESULT_OK){
                stopBroadcast();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if(item.getItemId() == android.R.id.home){
            // finishAfterTransition exists only from Lollipop on, so older devices finish plainly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        // isDestroyed exists only from API 17. On newer devices, a connection that arrives after
        // destruction returns before any view or window is touched.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()){
            return;
        }
        // shouldBroadcast survives onPause's stopBroadcast, so a reconnect resubscribes and shows
        // the broadcast state again.
        if(shouldBroadcast) {
            subscribe();
            startBroadcast();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Update the repeat button
        updateRepeatBtnColor();
        // Only one action retries per resume; if both flags are set, save waits for a later
        // resume. Each flag is cleared after its retry, so import is retried just once even if
        // permission is still missing.
        if(permissionRetryImport){
            importPlaylist();
            permissionRetryImport = false;
        } else if(permissionRetrySave){
            savePlaylist();
            permissionRetrySave = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the playback time and queue index so they can be restored. If the player throws
        // while reporting its time, 0 is saved instead.
        if (currentVideo != null && player != null) {
            try {
                VideoUtils.setCurrentVideoTime(this, player.getCurrentTimeMillis());
            } catch (IllegalStateException e) {
                //The player can no longer report its time, so reset it
                VideoUtils.setCurrentVideoTime(this, 0);
            }
            VideoUtils.setCurrentVideoPosition(this, currentVideo.getIndex());
        } else {
            //No current video, so clear the saved time and position
            VideoUtils.setCurrentVideoTime(this, 0);
            // -1 is the saved position meaning no video; clearPlaylist and videoRemoved store the
            // same pair.
            VideoUtils.setCurrentVideoPosition(this, -1);
        }

        // Only the broadcast state is turned off; shouldBroadcast is kept, so onConnected or
        // onExpire can turn it back on.
        if(isBroadcasting){
            stopBroadcast();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(player != null) {
            player.release();
        }
    }

    @Override
    public void play(RealmableVideo video){
        // Highlights the row in the playlist before the base class starts playback.
        getPlaylistFragment().toggleVideo(video);
        super.play(video);
    }

    private void startBroadcast(){
        // Keeps the screen on while requests are being received.
        isBroadcasting = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        nearbyToggleBtn.setImageResource(R.drawable.google_nearby_accent_secondary);
    }

    private void stopBroadcast(){
        isBroadcasting = false;
        // Undoes startBroadcast's flag and icon; safe to call when not broadcasting.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        nearbyToggleBtn.setImageResource(R.drawable.google_nearby_white);
    }

    private int getSelectedColor(int tabIndex, int selectedIndex){
        // Returns the selected color when both indexes match, for example (1, 1), and the normal
        // color otherwise, for example (0, 1).
        return (tabIndex == selectedIndex) ? ContextCompat.getColor(this, R.color.colorTabDarkSelected) : ContextCompat.getColor(this, R.color.colorTabDarkNormal);
    }

    private void clearPlaylist(){
        // Empties the list, resets the saved time and position to 0 and -1, then rebuilds the
        // player.
        getPlaylistFragment().clearPlaylist();
        VideoUtils.setCurrentVideoTime(this, 0);
        VideoUtils.setCurrentVideoPosition(this, -1);
        stopYouTube();
    }

    private void importPlaylist(){
        // The flag is set before the check, so without permission it stays true and onResume
        // retries the import.
        permissionRetryImport = true;
        boolean hasPermission = ytHelper.hasPermision();

        if(hasPermission){
            permissionRetryImport = false;
            YouTubePlaylistPickerDialog.getInstance().show(getSupportFragmentManager(), YouTubePlaylistPickerDialog.FRAGMENT_TAG);
        }
    }

    private void savePlaylist(){
        // Same retry scheme as importPlaylist, using its own flag.
        permissionRetrySave = true;
        boolean hasPermission = ytHelper.hasPermision();

        if(hasPermission){
            permissionRetrySave = false;
            YoutubePlaylistSaveDialog.getInstance().show(getSupportFragmentManager(), YoutubePlaylistSaveDialog.FRAGMENT_TAG);
        }
    }

    private VideoPlaylistFragment getPlaylistFragment(){
        // Relies on the adapter keeping the playlist page at index 0.
        return (VideoPlaylistFragment) adapter.getItem(0);
    }

    private VideoPendingRequestFragment getPendingRequestFragment(){
        return (VideoPendingRequestFragment) adapter.getItem(1);
    }

    private void stopYouTube(){
        // Stops playback, then reinitializes the fragment with the API key and the base class's
        // initializer to get a fresh player.
        stop();
        ytFragment.initialize(getResources().getString(R.string.youtube_api_key), youTubeInitializer);
    }

    private void updateRepeatBtnColor(){
        // REPEAT_NONE shows the plain repeat icon, REPEAT_ALL the accent repeat icon, and any other
        // value the repeat-one icon.
        if(repeatMode == REPEAT_NONE){
            repeatBtn.setImageResource(R.drawable.ic_repeat_white_24dp);
        } else if (repeatMode == REPEAT_ALL){
            repeatBtn.setImageResource(R.drawable.ic_repeat_accent_secondary_24dp);
        } else {
            repeatBtn.setImageResource(R.drawable.ic_repeat_one_accent_secondary_24dp);
        }
    }

    //View Specific Code
    public void shuffleClick(View view){
        // Shuffling moves rows, so the list is refreshed and the current video is highlighted
        // again at its new position.
        shuffle();
        if(getPlaylistFragment() != null) {
            getPlaylistFragment().notifyDataChange();
            getPlaylistFragment().toggleVideo(currentVideo);
        }
    }

    public void toggleBroadcast(View view){
        // Starting needs stored jukebox info; without it nothing changes and isBroadcasting stays
        // false. The jukebox timestamp is refreshed and saved before subscribing.
        if(!isBroadcasting) {
            Jukebox userJukebox = UserJukeboxUtils.getUserJukeboxInfo(this);
            if (userJukebox != null) {
                shouldBroadcast = true;
                userJukebox.setTimestamp(System.currentTimeMillis());
                UserJukeboxUtils.setUserJukeboxInfo(userJukebox, this);
                subscribe();
                startBroadcast();
                Toast.makeText(this, "Screen must stay on to receive requests", Toast.LENGTH_LONG).show();
            }
        } else {
            // Clearing shouldBroadcast stops onConnected and onExpire from restarting the
            // broadcast.
            shouldBroadcast = false;
            unsubscribe();
            stopBroadcast();
        }
    }

    public void nextClick(View view){
        next();

        // Scrolls the list to the row that next() made current.
        if(currentVideo != null) {
            getPlaylistFragment().makeSelectedVideoVisible(currentVideo.getIndex());
        }
    }

    public void repeatClick(View view){
        // REPEAT_ONE wraps to REPEAT_NONE; any other mode steps to the next integer value.
        repeatMode = (repeatMode == REPEAT_ONE) ? REPEAT_NONE : repeatMode + 1;
        updateRepeatBtnColor();
    }

    public void searchClick(View view){
        DialogFragment dialog = YoutubeSearchDialog.getInstance();
        dialog.show(getSupportFragmentManager(), YoutubeSearchDialog.FRAGMENT_TAG);
    }

    //Media Request Handler
    @Override
    public void appendSong(RequestMessage rm, String videoId) {
        // The request message is unused. When the video details arrive, a converted row is
        // appended at the end of the queue.
        ytHelper.getVideo(videoId, result -> {
            MediaQueueHelper.append(this, createDataFromVideo(result), RealmableVideo.class);
            getPlaylistFragment().notifyDataChange();
        });
    }

    @Override
    public void insertNextSong(RequestMessage rm, String videoId) {
        // Inserts just after the current video; with the current video at index 4, the new one
        // lands at 5. With no current video, it is appended.
        ytHelper.getVideo(videoId, result -> {
            if (currentVideo == null) {
                MediaQueueHelper.append(this, createDataFromVideo(result), RealmableVideo.class);
            } else {
                MediaQueueHelper.insertAt(
                        this,
                        createDataFromVideo(result),
                        currentVideo.getIndex() + 1,
                        RealmableVideo.class
                );
            }
            getPlaylistFragment().notifyDataChange();
        });
    }

    @Override
    public void insertNextAndPlay(RequestMessage rm, String videoId) {
        // Same placement as insertNextSong; after the list refreshes, next() advances playback.
        ytHelper.getVideo(videoId, result -> {
            if (currentVideo == null) {
                MediaQueueHelper.append(this, createDataFromVideo(result), RealmableVideo.class);
            } else {
                MediaQueueHelper.insertAt(
                        this,
                        createDataFromVideo(result),
                        currentVideo.getIndex() + 1,
                        RealmableVideo.class
                );
            }
            getPlaylistFragment().notifyDataChange();
            next();
        });
    }

    @Override
    public void addPendingRequest(RequestMessage request) {
        String videoId = request.getId();
        // A request for the same video with the same timestamp is treated as a repeat and dropped.
        // The same video with a new timestamp counts as a new request.
        RealmablePendingRequest duplicate = PendingQueueHelper.getRequestByMediaIdAndTimestamp(
                this,
                videoId,
                request.getTimestamp()
        );

        if(duplicate == null) {
            // Once the video details arrive, the request is stored in the pending fragment, its
            // tab is updated and a notification is raised.
            ytHelper.getVideo(videoId, result -> {
                VideoPendingRequestFragment frag = getPendingRequestFragment();
                RealmablePendingRequest pendingRequest = convertPendingRequest(request, result);
                frag.addPendingRequest(pendingRequest);
                frag.updatePending(requestTab);
                NotificationUtils.createIncomingRequestNotification(this, pendingRequest);
            });
        }
    }

    /**
     * Builds a pending row from the sender fields of the request and the video's title and
     * channel. An empty sender name gets the anonymous wording in the action text.
     */
    private RealmablePendingRequest convertPendingRequest(RequestMessage request, Video video){
        //Use basic info from the request and the video
        RealmablePendingRequest pendingRequest = new RealmablePendingRequest();
        pendingRequest.setSenderEmail(request.getEmail());
        pendingRequest.setSenderImage(request.getImage());
        pendingRequest.setSenderName(request.getName());
        pendingRequest.setTimestamp(request.getTimestamp());
        pendingRequest.setPin(request.getPin());
        String action;
        if(TextUtils.isEmpty(request.getName())){
            action = "An Anoymous User is suggesting a song";
        } else {
            action = request.getName() + " is suggesting a song";
        }

        String musicTitle = video.getSnippet().getTitle();
        String musicArtist = video.getSnippet().getChannelTitle();
        pendingRequest.setProvider(Jukebox.PROVIDER_YOUTUBE);
        pendingRequest.setMediaId(request.getId());
        pendingRequest.setAction(action);
        pendingRequest.setContent(musicTitle);
        pendingRequest.setExtraContent(musicArtist);
        // The id is built from the sender email, with a part of its own for each request.
        pendingRequest.set_id(RealmablePendingRequest.createId(request.getEmail()));

        return pendingRequest;
    }

    //Request Handling
    @Override
    public void requestPlay() {
        // Each request method below maps a remote command straight to the matching playback call
        // of the base class.
        playResume();
    }

    @Override
    public void requestPause() {
        pause();
    }

    @Override
    public void requestNext() {
        next();
    }

    @Override
    public void requestPrevious() {
        previous();
    }

    @Override
    public void requestPlayPause() {
        playPause();
    }

    @Override
    public void requestAccepted(String id, int pos) {
        //Update the pending request
        VideoPendingRequestFragment frag = getPendingRequestFragment();
        // The pending tab is refreshed before the accepted video is queued.
        frag.updatePending(requestTab);
        //First off, get the jukebox mode
        Jukebox userJukebox = UserJukeboxUtils.getUserJukeboxInfo(this);
        // QUEUE_MODE_STANDARD appends, QUEUE_MODE_PLAY_NEXT inserts next, QUEUE_MODE_INSTANT_PLAY
        // inserts and plays. Missing jukebox info or any other mode queues nothing.
        if(userJukebox != null){
            //Determine the mode
            if(userJukebox.getQueueMode() == Jukebox.QUEUE_MODE_STANDARD){
                appendSong(null, id);
            } else if (userJukebox.getQueueMode() == Jukebox.QUEUE_MODE_PLAY_NEXT){
                insertNextSong(null, id);
            } else if (userJukebox.getQueueMode() == Jukebox.QUEUE_MODE_INSTANT_PLAY){
                insertNextAndPlay(null, id);
            }
        }
    }

    @Override
    public void requestDeclined(int pos) {
        VideoPendingRequestFragment frag = getPendingRequestFragment();
        // Null-checked here, unlike requestAccepted, which calls the fragment directly.
        if(frag != null) {
            frag.updatePending(requestTab);
        }
    }

    //Nearby Callback
    @Override
    public void onExpire(int type) {
        // Window flags and views are touched below, so the work is posted to the UI thread. Only
        // SUB_EXPIRE is handled.
        runOnUiThread(() -> {
            // On subscription expiry, resubscribes if broadcasting is still wanted and otherwise
            // only resets the broadcast state.
            if (type == NearbyActivity.SUB_EXPIRE) {
                if (shouldBroadcast) {
                    subscribe();
                    startBroadcast();
                } else {
                    stopBroadcast();
                }
            }
        });
    }

    //Playlist Import Callback
    @Override
    public void onPlaylistSelected(List<RealmableVideo> videos) {
        // Replaces the whole queue: existing rows are removed before the picked videos are
        // appended. The player is then released and reinitialized so nothing from the old queue
        // keeps playing.
        MediaQueueHelper.removeAll(this, RealmableVideo.class);
        MediaQueueHelper.appendMultiples(this, videos, RealmableVideo.class);
        getPlaylistFragment().notifyDataChange();
        player.release();
        ytFragment.initialize(getResources().getString(R.string.youtube_api_key), youTubeInitializer);
    }

    //Media Adapter Event
    @Override
    public void videoClick(VideoAdapter adapter, RealmableVideo video, int pos) {
        play(video);
    }

    @Override
    public void videoRemoved(RealmableVideo video) {
        // The removed row is matched to the current one by index. Only when they match are
        // playback and the saved time and position reset.
        if(currentVideo != null) {
            if (video.getIndex() == currentVideo.getIndex()) {
                currentVideo = null;
                VideoUtils.setCurrentVideoPosition(this, -1);
                VideoUtils.setCurrentVideoTime(this, 0);
                stopYouTube();
            }
        }
    }

    @Override
    public void videoPlayNext(VideoAdapter adapter, RealmableVideo video) {
        if(currentVideo != null){
            // Nothing moves when the picked video is the current one or already sits right after
            // it.
            if(currentVideo.getIndex() != video.getIndex() && (currentVideo.getIndex() + 1) != video.getIndex()) {
                //Move the selected video to the spot right after the current playing one, which has
                //moved up one when the removed video stood above it
                int after = video.getIndex() < currentVideo.getIndex() ? currentVideo.getIndex() : currentVideo.getIndex() + 1;
                // Example: with the current video at 3, picking 1 gives after = 3, because
                // removing row 1 shifts the current video to 2. Picking 6 gives after = 4.
                RealmableVideo removedVideo = MediaQueueHelper.removeItem(this, video, RealmableVideo.class);
                MediaQueueHelper.insertAt(this, removedVideo, after, RealmableVideo.class);
                getPlaylistFragment().notifyDataChange();
                // Called directly so currentVideo gets its new index at once, before toggleVideo
                // highlights it.
                dataChangeListener.onChange();
                getPlaylistFragment().toggleVideo(currentVideo);
            }
        }
    }

    @Override
    public void videoGetMix(RealmableVideo video) {
        // The playlist row's menu reuses the mix flow of the search dialog's menu.
        videoMenuGetMixClick(video.getVideoId());
    }

    @Override
    public void videoClick(String id) {
        // A tap on a search result closes the search dialog if it is showing, then queues the
        // video next and plays it.
        DialogFragment frag = (DialogFragment) getSupportFragmentManager().findFragmentByTag(YoutubeSearchDialog.FRAGMENT_TAG);
        if(frag != null){
            frag.dismiss();
        }
        insertNextAndPlay(null, id);
    }

    @Override
    public void videoMenuPlayNextClick(String id) {
        // Closes the search dialog if it is showing, then queues the video right after the current
        // one.
        DialogFragment frag = (DialogFragment) getSupportFragmentManager().findFragmentByTag(YoutubeSearchDialog.FRAGMENT_TAG);
        if(frag != null){
            frag.dismiss();
        }
        insertNextSong(null, id);
    }

    @Override
    public void videoMenuAddQueueClick(String id) {
        // Closes the search dialog if it is showing, then appends the video to the end of the
        // queue.
        DialogFragment frag = (DialogFragment) getSupportFragmentManager().findFragmentByTag(YoutubeSearchDialog.FRAGMENT_TAG);
        if(frag != null){
            frag.dismiss();
        }
        appendSong(null, id);
    }

    @Override
    public void videoMenuGetMixClick(String id) {
        // The blocking dialog stays up until the callback runs, and it is dismissed whether or not
        // a result came back.
        DialogFragment dialog = BlockingDialog.getInstance("Creating a new mix!");
        dialog.show(getSupportFragmentManager(), BlockingDialog.FRAGMENT_TAG);
        ytHelper.getMixFromVideo(id, result -> {
            // A null result leaves the queue untouched. Otherwise the playlist is cleared,
            // currentVideo is dropped, each search item is converted in order, and next() is
            // called with no current video.
            if(result != null){
                getPlaylistFragment().clearPlaylist();
                currentVideo = null;
                List<RealmableVideo> videos = new ArrayList<>();

                for(int i = 0; i < result.getItems().size(); i++){
                    SearchResult item = result.getItems().get(i);
                    videos.add(createDataFromSearch(item));
                }

                MediaQueueHelper.appendMultiples(this, videos, RealmableVideo.class);
                getPlaylistFragment().notifyDataChange();
                next();
            }
            dialog.dismiss();
        });
    }

    /**
     * Search results carry no duration, so "Unknown" is stored. The row id is derived from the
     * video id, as in createDataFromVideo.
     */
    private RealmableVideo createDataFromSearch(SearchResult video){
        RealmableVideo mVideo = new RealmableVideo();
        mVideo.setVideoId(video.getId().getVideoId());
        mVideo.setImage(video.getSnippet().getThumbnails().getMedium().getUrl());
        mVideo.setImageHD(video.getSnippet().getThumbnails().getHigh().getUrl());
        mVideo.setName(video.getSnippet().getTitle());
        mVideo.setDuration("Unknown");
        mVideo.setTimestamp(System.currentTimeMillis());
        mVideo.setChannel(video.getSnippet().getChannelTitle());
        mVideo.setDescription(video.getSnippet().getDescription());
        mVideo.set_id(RealmableVideo.createId(video.getId().getVideoId()));

        return mVideo;
    }

    private RealmableVideo createDataFromVideo(Video video){
        RealmableVideo mVideo = new RealmableVideo();
        mVideo.setVideoId(video.getId());
        mVideo.setImage(video.getSnippet().getThumbnails().getMedium().getUrl());
        mVideo.setImageHD(video.getSnippet().getThumbnails().getHigh().getUrl());
        mVideo.setName(video.getSnippet().getTitle());
        // The duration is stored as the string the API returns, without conversion.
        mVideo.setDuration(video.getContentDetails().getDuration());
        mVideo.setTimestamp(System.currentTimeMillis());
        mVideo.setChannel(video.getSnippet().getChannelTitle());
        mVideo.setDescription(video.getSnippet().getDescription());
        mVideo.set_id(RealmableVideo.createId(video.getId()));

        return mVideo;
    }
}
