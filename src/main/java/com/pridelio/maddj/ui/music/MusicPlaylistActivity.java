/*
 * Runs the music jukebox screen: a two-tab pager with the playlist at position 0 and pending
 * requests at position 1, plus a track info bar with playback controls. Tracks from search, mixes,
 * imported playlists and incoming requests are turned into RealmableMusic or
 * RealmablePendingRequest records. They are then handed to whichever fragment is attached, and
 * most calls are skipped while that fragment is null. Playback goes through base-class methods and
 * the bound service. Player events come back through onPlayerEventFired and the track callbacks,
 * which refresh the info bar and the marked row. Broadcast mode keeps the screen on, following the
 * shared shouldBroadcast flag. A player-state callback drives the seek bar with a countdown timer
 * that is created in onStart and cancelled in onStop.
 */
package com.pridelio.maddj.ui.music;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.pridelio.maddj.Configs;
import com.pridelio.maddj.NearbyActivity;
import com.pridelio.maddj.R;
import com.pridelio.maddj.SimpleTransitionListener;
import com.pridelio.maddj.SpotifyApiHelper;
import com.pridelio.maddj.adapter.MusicAdapter;
import com.pridelio.maddj.adapter.MusicPlaylistViewPagerAdapter;
import com.pridelio.maddj.adapter.MusicSearchAdapter;
import com.pridelio.maddj.adapter.PendingRequestAdapter;
import com.pridelio.maddj.adapter.helper.MediaQueueHelper;
import com.pridelio.maddj.adapter.helper.PendingQueueHelper;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.models.db.RealmableMusic;
import com.pridelio.maddj.models.db.RealmablePendingRequest;
import com.pridelio.maddj.models.neaby.RequestMessage;
import com.pridelio.maddj.models.spotify.Track;
import com.pridelio.maddj.service.SpotifyService;
import com.pridelio.maddj.ui.BlockingDialog;
import com.pridelio.maddj.ui.MediaRequestHandler;
import com.pridelio.maddj.ui.settings.MainSettings;
import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.AppConfigUtils;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.NotificationUtils;
import com.pridelio.maddj.util.RequestMessageUtils;
import com.pridelio.maddj.util.UserJukeboxUtils;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerState;
import com.spotify.sdk.android.player.PlayerStateCallback;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class MusicPlaylistActivity extends MusicBaseActivity
        implements
        SpotifyMenuDialog.SpotifyMenuHandler,
        MusicSearchAdapter.TrackEventListener,
        MusicSearchAdapter.TrackMenuEventListener,
        MusicAdapter.TrackEventListener,
        MusicAdapter.TrackMenuEventListener,
        NearbyActivity.ExpireListener, MediaRequestHandler,
        PendingRequestAdapter.PendingRequestEventListener,
        SpotifyPlaylistPickerDialog.SpotifyPlaylistPicker{

    private static final String TAG = LogUtils.makeLogTag(MusicPlaylistActivity.class);
    /**
     * Values of pendingAction. They record which account action onLoggedIn should resume after a
     * token refresh or a new login. NO_PENDING_ACTION means nothing is waiting.
     */
    private static final int IMPORT_PLAYLIST_ACTION = 0;
    private static final int SAVE_PLAYLIST_ACTION = 1;
    private static final int NO_PENDING_ACTION = -1;
    @Bind(R.id.appBar)
    AppBarLayout appBar;
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    @Bind(R.id.tabContainer)
    TabLayout tabLayout;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.settingMenu)
    ImageButton menu;
    @Bind(R.id.trackInfoBarDuration)
    AppCompatSeekBar trackInfoBarDuration;
    @Bind(R.id.trackInfoBarPlayPauseBtn)
    View playPauseBtn;
    @Bind(R.id.trackInfoBarPlayPauseIcon)
    ImageView playPauseBtnIcon;
    @Bind(R.id.nearbyToggleBtn)
    ImageButton nearbyToggleBtn;
    @Bind(R.id.trackInfoBarInfoContainer)
    View trackInfoBarInfoContainer;
    @Bind(R.id.trackInfoBar)
    View trackInfoBar;
    @Bind(R.id.mediaControlView)
    View mediaControlView;
    @Bind(R.id.repeatBtn)
    ImageButton repeatBtn;
    @Bind(R.id.trackInfoBarArtist)
    TextView trackInfoBarArtist;
    @Bind(R.id.trackInfoBarAlbum)
    TextView trackInfoBarAlbum;
    @Bind(R.id.trackInfoBarTitle)
    TextView trackInfoBarTitle;
    @Bind(R.id.trackInfoBarImage)
    ImageView trackInfoBarImage;

    /**
     * Receives the player state that updateTrackInfo asks for. A new one is made in each onStart,
     * its timer is cancelled in onStop, and it is set to null in onDestroy.
     */
    private UpdateInfo updateInfoCallback;

    /**
     * The current broadcast state, changed only by startBroadcast and stopBroadcast. The inherited
     * shouldBroadcast holds what the user asked for, which onConnected and onExpire use to start
     * broadcasting again.
     */
    private boolean isBroadcasting = false;
    private MusicPlaylistViewPagerAdapter adapter;

    /**
     * Captured in onAttachFragment, so both stay null until the pager attaches each fragment.
     */
    private MusicPendingRequestFragment pendingRequestFragment;
    private MusicPlaylistFragment playlistFragment;
    /**
     * Taken from tabLayout positions 1 and 0 once the pager is set up in onCreate.
     */
    TabLayout.Tab requestTab;
    TabLayout.Tab playlistTab;
    private int pendingAction = NO_PENDING_ACTION;

    /**
     * Built lazily and cached by getNavDrawerListener, so repeated calls return the same listener.
     */
    NavigationView.OnNavigationItemSelectedListener drawerListener;

    public MusicPlaylistActivity(){
        super();
        setSubClassName(MusicPlaylistActivity.class);
    }

    @Override
    protected int getDebuggableMenu() {
        return R.menu.menu_music_playlist_debug;
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_music_playlist;
    }

    @Override
    protected NavigationView.OnNavigationItemSelectedListener getNavDrawerListener() {
        if(drawerListener==null){
            drawerListener = new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // A fixed sample request is built on each selection. The add, insert and
                    // request items below feed it, with its id as the track id.
                    RequestMessage rm = new RequestMessage();
                    rm.setAction(RequestMessageUtils.ACTION_PLAY_MEDIA);
                    rm.setContent("Some Content here");
                    rm.setName("Test User");
                    rm.setProvider(Jukebox.PROVIDER_SPOTIFY);
                    rm.setEmail("test.user@mail.example");
                    rm.setId("4Zgxp4V4mKGhekxUqad25W");
                    rm.setPin("0000");
                    rm.setJukeboxId("test.jukebox@mail.example");
                    rm.setTimestamp(System.currentTimeMillis());
                    rm.setImage("https://images.example/avatar.png");
                    switch (item.getItemId()) {
                        case R.id.debug_settings:
                            Intent intent = new Intent(getApplicationContext(), MainSettings.class);
                            startActivityForResult(intent, Configs.GOOGLE_LOGOUT_CODE);
                            break;
                        case R.id.debug_trigger_player_recreatation:
                            mService.debugTriggerPlayerRecreationTime();
                            break;
                        case R.id.debug_recreate_player:
                            mService.recreatePlayer(AccountUtils.getUserSpotifyAuthToken(MusicPlaylistActivity.this));
                            break;
                        case R.id.debug_raise_vol:
                            mService.raiseVol();
                            break;
                        case R.id.debug_lower_vol:
                            mService.lowerVol();
                            break;
                        case R.id.debug_print_metadata:
                            mService.printMetaData();
                            break;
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
                        case R.id.debug_add_duplicate_request:
                            // A fixed timestamp is used so that repeated presses carry the same
                            // media id and timestamp, the pair addPendingRequest looks up before
                            // adding anything.
                            rm.setTimestamp(1461612322);
                            addPendingRequest(rm);
                            break;
                        case R.id.debug_previous_click:
                            previousTrack();
                            break;
                        case R.id.debug_play_pause_click:
                            playPauseTrack();
                            break;
                        case R.id.debug_stop_click:
                            stopTrack();
                            break;
                        case R.id.debug_player_state:
                            mService.getPlayerState();
                            break;
                        case R.id.debug_print_activity_state:
                            LogUtils.LOGI(TAG, "Tee hee:" + item.getTitle());
                            // This changes the default style for every later ToStringBuilder use,
                            // not just this call.
                            ToStringBuilder.setDefaultStyle(ToStringStyle.MULTI_LINE_STYLE);
                            LogUtils.LOGI(TAG, ToStringBuilder.reflectionToString(MusicPlaylistActivity.this));
                            break;
                        default:
                            break;
                    }
                    // The drawer closes and true is returned for every item, unknown ids included.
                    closeDebugDrawer();
                    return true;
                }
            };
        }
        return drawerListener;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Bind fields through the generated binder. All the code below uses those
        // fields, so this must come first.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // fade the content in and out around the shared element transitions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // On enter, the content is hidden when the shared app bar starts moving and fades back
            // in once it has landed.
            getWindow().getSharedElementEnterTransition().addListener(new SimpleTransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    super.onTransitionStart(transition);
                    toolbar.setAlpha(0f);
                    tabLayout.setAlpha(0f);
                    viewPager.setAlpha(0f);
                    mediaControlView.setAlpha(0f);
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    toolbar.animate().alpha(1f);
                    tabLayout.animate().alpha(1f);
                    viewPager.animate().alpha(1f);
                    mediaControlView.animate().alpha(1f);
                }
            });

            // On return, the content fades out over 100 ms so only the shared elements travel
            // back.
            getWindow().getSharedElementReturnTransition().addListener(new SimpleTransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    super.onTransitionStart(transition);
                    toolbar.animate().alpha(0).setDuration(100);
                    tabLayout.animate().alpha(0).setDuration(100);
                    viewPager.animate().alpha(0).setDuration(100);
                    mediaControlView.animate().alpha(0).setDuration(100);
                }
            });
        }

        adapter = new MusicPlaylistViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // There are two pages, so a limit of 1 keeps the page that is not shown alive as well, and
        // both fragments stay attached.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        // Tab positions follow the pager adapter: playlist first, requests second.
        playlistTab = tabLayout.getTabAt(0);
        requestTab = tabLayout.getTabAt(1);

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotifyMenuDialog.getInstance().show(
                        getSupportFragmentManager(),
                        SpotifyMenuDialog.FRAGMENT_TAG);
            }
        });

        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseTrack();
            }
        });

        nearbyToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning broadcast on needs a stored jukebox; without one the click does nothing.
                // The jukebox timestamp is refreshed and saved before subscribing.
                if(!isBroadcasting) {

                    Jukebox userJukebox = UserJukeboxUtils.getUserJukeboxInfo(MusicPlaylistActivity.this);
                    if (userJukebox != null) {
                        shouldBroadcast = true;
                        userJukebox.setTimestamp(System.currentTimeMillis());
                        UserJukeboxUtils.setUserJukeboxInfo(userJukebox, MusicPlaylistActivity.this);
                        subscribe();
                        startBroadcast();
                        Snackbar.make(v, "Screen must stay on to receive requests", Snackbar.LENGTH_LONG)
                                .show();
                    }
                }else{
                    // Turning broadcast off clears shouldBroadcast first, so onConnected and
                    // onExpire do not restart it.
                    shouldBroadcast = false;
                    unsubscribe();
                    stopBroadcast();
                }
            }
        });

        trackInfoBarInfoContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                boolean consumed = false;
                // The long press is consumed only when there is a current track and an attached
                // playlist, and the list is scrolled to that track's index. Otherwise false is
                // returned.
                if(getCurrentTrack()!=null && getPlaylistFragment()!=null){

                    getPlaylistFragment().makeSelectedTrackVisible(getCurrentTrack().getIndex());
                    consumed = true;

                }

                return consumed;
            }
        });
        trackInfoBarInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MusicDetailActivity.class);
                View statusBar = getWindow().getDecorView().findViewById(android.R.id.statusBarBackground);
                View navBar = getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);
                Pair<View, String> p1 = Pair.create(findViewById(R.id.appBar), "appbar");

                // Share the app bar, and on Lollipop and up also the status bar
                // and navigation bar backgrounds when the device has them
                ActivityOptionsCompat options;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && statusBar != null && navBar != null) {
                    Pair<View, String> p2 = Pair.create(statusBar, statusBar.getTransitionName());
                    Pair<View, String> p3 = Pair.create(navBar, navBar.getTransitionName());
                    options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            MusicPlaylistActivity.this,
                            p1,
                            p2,
                            p3);
                } else {
                    options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            MusicPlaylistActivity.this,
                            p1);
                }

                // Opens the detail screen with the app bar, and the system bar backgrounds when
                // present, as shared elements.
                startActivity(intent, options.toBundle());
            }
        });

        trackInfoBarDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. UpdateInfo's own setProgress calls arrive with fromUser
                // false and would otherwise seek back to the position they just showed.
                if(fromUser)seekToPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        AppConfigUtils.setAppMode(this, true);

        // This activity is its own expire listener, so subscription expiry comes back through
        // onExpire.
        setExpireListener(this);

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // isDestroyed exists only from API 17, so older devices skip that check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
            if (shouldBroadcast) {
                subscribe();
                startBroadcast();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        updateInfoCallback = new UpdateInfo();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the seek bar timer while the screen is not visible. onStart replaces the callback
        // before it is used again.
        updateInfoCallback.cancelClock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing drops the keep-screen-on state but leaves shouldBroadcast as it was, so a later
        // onConnected or onExpire can resume broadcasting.
        if(isBroadcasting){
            stopBroadcast();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateInfoCallback = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the publish/subscribe permission prompt did not end with RESULT_OK, the broadcast
        // state is undone.
        if(requestCode==Configs.PUBSUB_REQUEST_RESOLVE_CODE && resultCode!= RESULT_OK){
            stopBroadcast();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The up button finishes with the shared return transition on Lollipop and up, and plainly
        // below that.
        if(item.getItemId() == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
            handled =  true;
        }else{
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if(fragment instanceof  MusicPlaylistFragment) {
            playlistFragment = (MusicPlaylistFragment) fragment;
        }else if(fragment instanceof MusicPendingRequestFragment){
            pendingRequestFragment = (MusicPendingRequestFragment)fragment;
        }
    }


    /**
     * Either getter may return null before its fragment has attached, so callers check first.
     */
    public MusicPlaylistFragment getPlaylistFragment(){return playlistFragment;}
    public MusicPendingRequestFragment getPendingRequestFragment(){return pendingRequestFragment;}

    /**
     * Sets the broadcast flag, keeps the window on, and switches the toggle to its active icon.
     * stopBroadcast undoes all three.
     */
    private void startBroadcast(){
        isBroadcasting = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        nearbyToggleBtn.setImageResource(R.drawable.google_nearby_accent);
    }

    private void stopBroadcast(){
        isBroadcasting = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        nearbyToggleBtn.setImageResource(R.drawable.google_nearby_white);
    }

    /**
     * Builds a playlist record from an API track. The image list is read by position: the image at
     * index 0 goes to imageHD and the one at index 1 to image. A track with one image gets only
     * imageHD, and one with none gets neither. The first artist is taken, so the track needs at
     * least one.
     */
    private RealmableMusic convertTrack(Track track){

        RealmableMusic mTrack = new RealmableMusic();
        int imageCounts = track.getAlbum().getImages().size();
        if(imageCounts>1)mTrack.setImage(track.getAlbum().getImages().get(1).getUrl());
        if(imageCounts>0)mTrack.setImageHD(track.getAlbum().getImages().get(0).getUrl());

        mTrack.setTrackId(track.getId());
        mTrack.setName(track.getName());
        mTrack.setDuration(track.getDurationMs());
        mTrack.setAlbum(track.getAlbum().getName());
        mTrack.setArtist(track.getArtists().get(0).getName());
        mTrack.setTimestamp(System.currentTimeMillis());
        mTrack.setDescription("");
        // The stored id is built from the track id, with a part of its own for each add.
        mTrack.set_id(RealmableMusic.createId(track.getId()));

        return mTrack;

    }

    /**
     * Builds a pending request record from the incoming message and the track fetched for it.
     * Sender fields come from the message; title and artist come from the track.
     */
    private RealmablePendingRequest convertPendingRequest(RequestMessage request, Track track){

        RealmablePendingRequest pendingRequest = new RealmablePendingRequest();
        pendingRequest.setSenderEmail(request.getEmail());
        pendingRequest.setSenderImage(request.getImage());
        pendingRequest.setSenderName(request.getName());
        pendingRequest.setTimestamp(request.getTimestamp());
        pendingRequest.setPin(request.getPin());
        String action;
        // TextUtils.isEmpty treats both null and "" as empty, so a missing name also gets the
        // anonymous text.
        if(TextUtils.isEmpty(request.getName())){
            action = "An Anoymous User is suggesting a song";
        }else{
            action = request.getName() + " is suggesting a song";
        }

        String musicTitle = track.getName();
        String musicArtist = "";
        // A track with no artists leaves the artist as an empty string instead of reading index 0.
        if(track.getArtists().size() > 0){
           musicArtist = track.getArtists().get(0).getName();
        }

        pendingRequest.setProvider(Jukebox.PROVIDER_SPOTIFY);
        pendingRequest.setMediaId(request.getId());
        pendingRequest.setAction(action);
        pendingRequest.setContent(musicTitle);
        pendingRequest.setExtraContent(musicArtist);

        // The id comes from the sender's email, with a part of its own for each request.
        pendingRequest.set_id(RealmablePendingRequest.createId(request.getEmail()));

        return pendingRequest;

    }

    private void clearPlaylist() {

        // Playback is stopped before the list is emptied. The list is left as is when no playlist
        // fragment is attached.
        stopTrack();

        if(getPlaylistFragment()!=null) {
            getPlaylistFragment().clearPlaylist();
        }


    }

    private void savePlaylist(){
        // pendingAction is set before the expiry check. If the token has expired, onLoggedIn calls
        // this again after the refresh, and the dialog opens then.
        pendingAction = SAVE_PLAYLIST_ACTION;


        //check the token expiry
        if(AccountUtils.getUserSpotifyExpireTime(this) < System.currentTimeMillis()){

            LogUtils.sendToast(this, "Session has expired, Login again!");
            AccountUtils.setUserSpotifyAuthToken(this, "");
            refreshAccessCode(AccountUtils.getUserSpotifyRefreshToken(this));


        }else {

            SpotifyPlaylistSaveDialog.getInstance().show(
                    getSupportFragmentManager(),
                    SpotifyPlaylistSaveDialog.FRAGMENT_TAG);

            pendingAction = NO_PENDING_ACTION;

        }
    }

    private void importPlaylist(){

        // Same resume scheme as savePlaylist. Without a stored refresh token, a new authorization
        // code is requested instead of a refresh.
        pendingAction = IMPORT_PLAYLIST_ACTION;
        //check the token expiry
        if(AccountUtils.getUserSpotifyExpireTime(this) < System.currentTimeMillis()){

            if(!TextUtils.isEmpty(AccountUtils.getUserSpotifyRefreshToken(this))) {
                LogUtils.sendToast(this, "Session has expired, Login again!");
                refreshAccessCode(AccountUtils.getUserSpotifyRefreshToken(this));
            }else{
                Toast.makeText(this, "Authentication required!", Toast.LENGTH_SHORT).show();
                getSpotifyAuthCode();
            }
        }else {
            // The pending action is cleared only on the path that shows the picker, so it stays
            // set until a valid token is seen.
            pendingAction = NO_PENDING_ACTION;
            SpotifyPlaylistPickerDialog.getInstance().show(
                    getSupportFragmentManager(),
                    SpotifyPlaylistPickerDialog.FRAGMENT_TAG);
        }

    }

    //onclick functions

    public void nextClick(View view){
        nextTrack();
    }

    /**
     * repeatTrack returns the new mode. REPEAT_NONE shows the plain repeat icon, REPEAT_ALL the
     * accent repeat icon, and any other value the repeat-one icon. updateTrackInfo uses the same
     * mapping.
     */
    public void repeatClick(View view){

        int repeatMode = repeatTrack();
        if(repeatMode==SpotifyService.REPEAT_NONE){
            repeatBtn.setImageResource(R.drawable.ic_repeat_white_24dp);
        }else if(repeatMode== SpotifyService.REPEAT_ALL){
            repeatBtn.setImageResource(R.drawable.ic_repeat_accent_24dp);
        }else{
            repeatBtn.setImageResource(R.drawable.ic_repeat_one_accent_24dp);
        }

    }

    public void shuffleClick(View view){
        shuffleTrack();
    }

    public void searchClick(View view){

        DialogFragment dialog = SpotifySearchDialog.getInstance();
        dialog.show(getSupportFragmentManager(), SpotifySearchDialog.FRAGMENT_TAG);
    }



    /**
     * The search dialog is closed, the track is placed right after the current one, and nextTrack
     * then moves playback on to that next entry.
     */
    @Override
    public void trackClick(Track track) {
        DialogFragment frag =
                (DialogFragment) getSupportFragmentManager()
                        .findFragmentByTag(SpotifySearchDialog.FRAGMENT_TAG);
        if (frag != null)frag.dismiss();

        RealmableMusic currentTrack = getCurrentTrack();
        RealmableMusic insertTrack = convertTrack(track);
        insertNext(currentTrack, insertTrack);

        nextTrack();

    }

    /**
     * Same as trackClick but without advancing, so the track plays after the current one finishes.
     */
    @Override
    public void trackPlayNext(Track track) {
        DialogFragment frag =
                (DialogFragment) getSupportFragmentManager()
                        .findFragmentByTag(SpotifySearchDialog.FRAGMENT_TAG);
        if (frag != null)frag.dismiss();

        RealmableMusic currentTrack = getCurrentTrack();
        RealmableMusic insertTrack = convertTrack(track);
        insertNext(currentTrack, insertTrack);

    }

    /**
     * Closes the search dialog and adds the track at the end of the playlist.
     */
    @Override
    public void trackQueue(Track track) {
        DialogFragment frag =
                (DialogFragment) getSupportFragmentManager()
                        .findFragmentByTag(SpotifySearchDialog.FRAGMENT_TAG);
        if (frag != null)frag.dismiss();

        append(convertTrack(track));
    }

    /**
     * A blocking dialog is shown while the mix loads and dismissed on every result. A null or
     * empty mix only shows a toast and leaves the playlist unchanged. Otherwise the playlist is
     * replaced by the seed track followed by the mix tracks, the seed starts playing, and the
     * pager shows the playlist tab.
     */
    @Override
    public void trackGetMix(final Track track) {

        DialogFragment frag =
                (DialogFragment) getSupportFragmentManager()
                        .findFragmentByTag(SpotifySearchDialog.FRAGMENT_TAG);
        if (frag != null)frag.dismiss();

        final BlockingDialog dialog = BlockingDialog.getInstance("Creating a new Mix ... ");
        dialog.show(getSupportFragmentManager(), BlockingDialog.FRAGMENT_TAG);

        apiHelper.getMix(track.getId(), new SpotifyApiHelper.MixCallback() {
            @Override
            public void onResult(List<Track> tracks) {
                if (tracks == null || tracks.isEmpty()) {
                    Toast.makeText(MusicPlaylistActivity.this, "Error creating mix from this track", Toast.LENGTH_SHORT).show();
                } else {

                    clearPlaylist();
                    RealmableMusic mTrack = convertTrack(track);
                    append(mTrack);
                    playTrack(mTrack);
                    for (int i = 0; i < tracks.size(); i++) {
                        Track item = tracks.get(i);
                        append(convertTrack(item));
                    }

                    viewPager.setCurrentItem(0);
                }
                dialog.dismiss();
            }
        });

    }

    @Override
    public void trackClick(RealmableMusic track) {
        playTrack(track);
    }

    /**
     * Tracks are matched by list index, so removing the entry at the current index stops playback.
     */
    @Override
    public void trackRemoved(RealmableMusic track) {
        if(getCurrentTrack()!=null && track.getIndex()==getCurrentTrack().getIndex()){
            stopTrack();
        }
    }

    @Override
    public void trackPlayNext(RealmableMusic track) {
        // Nothing happens without a current track, or when the track already is the current one or
        // the one right after it.
        RealmableMusic currentTrack = getCurrentTrack();
        if(currentTrack!=null){

            if(currentTrack.getIndex()!=track.getIndex() &&
                    currentTrack.getIndex()+1!=track.getIndex()) {

                // Example: with the current track at 5, a track at 2 gives after = 5, and a track
                // at 9 gives after = 6.
                int after = track.getIndex() < currentTrack.getIndex() ? currentTrack.getIndex() : currentTrack.getIndex() + 1;
                RealmableMusic removedTrack = MediaQueueHelper.removeItem(this, track, RealmableMusic.class);
                // The track is removed first and then put back right after the current one, which
                // has moved up one when the removed track stood above it. The list is refreshed and
                // the current track marked again because positions changed.
                MediaQueueHelper.insertAt(this, removedTrack, after, RealmableMusic.class);
                if(getPlaylistFragment()!=null) {
                    getPlaylistFragment().notifyDataChange();
                    getPlaylistFragment().toggleTrack(getCurrentTrack());
                }

            }

        }

    }

    /**
     * Like the search-result mix, but the playlist becomes only the mix tracks, without the seed.
     * nextTrack then starts playback, and a null or empty mix changes nothing.
     */
    @Override
    public void trackGetMix(final RealmableMusic track) {

        final BlockingDialog dialog = BlockingDialog.getInstance("Creating a new Mix ... ");
        dialog.show(getSupportFragmentManager(), BlockingDialog.FRAGMENT_TAG);

        apiHelper.getMix(track.getTrackId(), new SpotifyApiHelper.MixCallback() {
            @Override
            public void onResult(List<Track> tracks) {
                if (tracks == null || tracks.isEmpty()) {
                    Toast.makeText(MusicPlaylistActivity.this, "Error creating mix from this track", Toast.LENGTH_SHORT).show();
                } else {
                    clearPlaylist();
                    for (int i = 0; i < tracks.size(); i++) {
                        Track item = tracks.get(i);
                        append(convertTrack(item));
                    }
                    nextTrack();
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onPlaylistSelected(List<RealmableMusic> tracks) {

        // The old list is cleared even when no fragment is attached, in which case nothing is
        // added.
        clearPlaylist();
        if(getPlaylistFragment()!=null){
            for(int i = 0 ; i < tracks.size();i++){
                getPlaylistFragment().addTrack(tracks.get(i));
            }

        }
        // playTrack is called, with null, only when the selected playlist has tracks.
        if(tracks.size() > 0){
            playTrack(null);
        }
    }

    /**
     * Shows the info bar only when there is both a current track and a player. It fills in the
     * text, image and repeat icon, then asks the player for its state, which arrives in
     * updateInfoCallback. Otherwise the bar is hidden.
     */
    private void updateTrackInfo(){

        RealmableMusic mTrack = getCurrentTrack();
        Player player = getCurrentPlayer();
        if(mTrack!=null && player!=null) {
            trackInfoBar.setVisibility(View.VISIBLE);
            if(getPlaylistFragment()!=null) {
                getPlaylistFragment().toggleTrack(mTrack);
            }
            trackInfoBarAlbum.setText(mTrack.getAlbum());
            trackInfoBarTitle.setText(mTrack.getName());
            trackInfoBarArtist.setText(mTrack.getArtist());
            Glide.with(this).load(mTrack.getImage()).fitCenter().crossFade().into(trackInfoBarImage);

            // Same mode-to-icon mapping as repeatClick, read here from the service's stored mode.
            if(mService.repeatMode==SpotifyService.REPEAT_NONE){
                repeatBtn.setImageResource(R.drawable.ic_repeat_white_24dp);
            }else if(mService.repeatMode== SpotifyService.REPEAT_ALL){
                repeatBtn.setImageResource(R.drawable.ic_repeat_accent_24dp);
            }else{
                repeatBtn.setImageResource(R.drawable.ic_repeat_one_accent_24dp);
            }

            player.getPlayerState(updateInfoCallback);
        }else if(trackInfoBar.getVisibility()==View.VISIBLE){
            trackInfoBar.setVisibility(View.GONE);
        }


    }

    /**
     * Both helpers do nothing while no playlist fragment is attached.
     */
    public void insertNext(RealmableMusic currentTrack, RealmableMusic insertTrack) {
        if(getPlaylistFragment()!=null){
            getPlaylistFragment().insertNextTrack(currentTrack, insertTrack);
        }
    }

    public void append(RealmableMusic insertTrack) {
        if(getPlaylistFragment()!=null){
            getPlaylistFragment().addTrack(insertTrack);
        }
    }

    /**
     * The track is fetched asynchronously and a null result is dropped. The track is inserted
     * after the current one and then played. A notification is made only when a request message is
     * given; requestAccepted passes null.
     */
    @Override
    public void insertNextAndPlay(final RequestMessage rm, String id) {
        apiHelper.getTrackInfo(id, new SpotifyApiHelper.TrackCallback() {
            @Override
            public void onResult(Track result) {
                if(result!=null){
                    RealmableMusic currentTrack = getCurrentTrack();
                    RealmableMusic insertTrack = convertTrack(result);
                    insertNext(currentTrack, insertTrack);
                    nextTrack();
                    if(rm != null){
                       NotificationUtils.createIncomingRequestNotification(
                               MusicPlaylistActivity.this, convertPendingRequest(rm, result));
                    }
                }
            }
        });
    }

    /**
     * Fetches the track and appends it to the end of the playlist, with the same null handling and
     * notification rule as insertNextAndPlay.
     */
    @Override
    public void appendSong(final RequestMessage rm, String id) {

        apiHelper.getTrackInfo(id, new SpotifyApiHelper.TrackCallback() {
            @Override
            public void onResult(Track result) {
                if(result!=null){
                    RealmableMusic insertTrack = convertTrack(result);
                    append(insertTrack);

                    if(rm != null) {
                        NotificationUtils.createIncomingRequestNotification(
                                MusicPlaylistActivity.this, convertPendingRequest(rm, result));
                    }
                }
            }
        });
    }

    /**
     * Fetches the track and inserts it after the current one without skipping to it.
     */
    @Override
    public void insertNextSong(final RequestMessage rm, String id) {
        apiHelper.getTrackInfo(id, new SpotifyApiHelper.TrackCallback() {
            @Override
            public void onResult(Track result) {
                if(result!=null){
                    RealmableMusic currentTrack = getCurrentTrack();
                    RealmableMusic insertTrack = convertTrack(result);
                    insertNext(currentTrack, insertTrack);
                    if(rm != null) {
                        NotificationUtils.createIncomingRequestNotification(
                                MusicPlaylistActivity.this, convertPendingRequest(rm, result));
                    }
                }
            }
        });
    }

    @Override
    public void addPendingRequest(final RequestMessage request) {

        String trackId = request.getId();
        // A request with the same media id and timestamp as a stored one is ignored, which also
        // drops repeated deliveries of one message.
        RealmablePendingRequest duplicate = PendingQueueHelper.getRequestByMediaIdAndTimestamp(
                this, trackId, request.getTimestamp());
        // Track details are fetched before anything is stored. A null result adds nothing and
        // sends no notification.
        if(duplicate==null) {
            apiHelper.getTrackInfo(trackId, new SpotifyApiHelper.TrackCallback() {
                @Override
                public void onResult(Track result) {
                    if(result==null){
                        return;
                    }

                    MusicPendingRequestFragment frag = getPendingRequestFragment();
                    RealmablePendingRequest newRequest = convertPendingRequest(request, result);
                    // Without an attached requests tab the request is only stored; the tab lists
                    // it when it loads.
                    if (frag != null && frag.isAdded()) {
                        frag.addPendingRequest(newRequest);
                        // The requests tab is refreshed after each add.
                        frag.updatePending(requestTab);
                    } else {
                        PendingQueueHelper.appendRequest(MusicPlaylistActivity.this, newRequest);
                    }
                    NotificationUtils.createIncomingRequestNotification(
                            MusicPlaylistActivity.this, newRequest);
                }
            });
        }
    }

    @Override
    public void requestPlay() {
        //play requests are only logged for music
        LogUtils.LOGI(TAG, "Play Request is not implemented for Music");
    }

    @Override
    public void requestPause() {
        pauseTrack();
    }

    @Override
    public void requestNext() {
        nextTrack();
    }

    @Override
    public void requestPrevious() {
        previousTrack();
    }

    @Override
    public void requestPlayPause() {
        playPauseTrack();
    }

    /**
     * Queue mode QUEUE_MODE_STANDARD appends, QUEUE_MODE_PLAY_NEXT inserts next,
     * QUEUE_MODE_INSTANT_PLAY inserts next and plays. Other modes, or no stored jukebox, add
     * nothing.
     */
    @Override
    public void requestAccepted(String id, int pos) {
        MusicPendingRequestFragment frag = getPendingRequestFragment();
        // Refreshes the requests tab (position 1) before the accepted track is queued.
        frag.updatePending(tabLayout.getTabAt(1));
        Jukebox userJukebox = UserJukeboxUtils.getUserJukeboxInfo(MusicPlaylistActivity.this);
        if(userJukebox!=null) {
            if (userJukebox.getQueueMode() == Jukebox.QUEUE_MODE_STANDARD) {
                appendSong(null, id);
            } else if (userJukebox.getQueueMode() == Jukebox.QUEUE_MODE_PLAY_NEXT) {
                insertNextSong(null, id);
            } else if (userJukebox.getQueueMode() == Jukebox.QUEUE_MODE_INSTANT_PLAY) {
                insertNextAndPlay(null, id);
            }
        }
    }

    @Override
    public void requestDeclined(int pos) {

        // Only logs and refreshes the requests tab; the playlist is not changed.
        LogUtils.LOGI(TAG, "Pending request declined at pos: " + pos);
        MusicPendingRequestFragment frag = getPendingRequestFragment();
        if(frag!=null) {
            frag.updatePending(tabLayout.getTabAt(1));
        }
    }

    @Override
    protected void onLoggedOut() {
        super.onLoggedOut();
        // Logging out closes this screen after the base-class handling.
        finish();
    }

    @Override
    protected void onLoggedIn() {
        // Resumes the action that was waiting for a login. Each method clears pendingAction again
        // once its token check passes.
        if (pendingAction == IMPORT_PLAYLIST_ACTION) {
            importPlaylist();
        } else if (pendingAction == SAVE_PLAYLIST_ACTION) {
            savePlaylist();
        }
    }

    @Override
    protected void onPlayerEventFired() {
            super.onPlayerEventFired();
            // Every player event refreshes the info bar, including its seek bar and play or pause
            // icon.
            updateTrackInfo();
    }

    @Override
    protected void onTrackShuffle() {
        super.onTrackShuffle();
        // Shuffling reorders the list, so it is redrawn and the current track marked again at its
        // new position.
        if(getPlaylistFragment()!=null) {
            getPlaylistFragment().notifyDataChange();
            getPlaylistFragment().toggleTrack(getCurrentTrack());
        }

        Toast.makeText(this, "Playlist shuffled", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onTrackStart() {
        super.onTrackStart();
        if(getPlaylistFragment()!=null) {
            getPlaylistFragment().toggleTrack(getCurrentTrack());
        }
    }

    @Override
    protected void onTrackStop() {
        super.onTrackStop();

            // A null track clears the playing mark in the list.
            if(getPlaylistFragment()!=null) {
                getPlaylistFragment().toggleTrack(null);
            }

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Skipped when the activity is finishing, because the views are not refreshed for a screen
        // that is closing.
        if(!isFinishing()){
            updateTrackInfo();

            if(getPlaylistFragment()!=null){
                getPlaylistFragment().toggleTrack(getCurrentTrack());
            }
        }
    }

    /**
     * Called off the main thread, so the view and window-flag changes are posted to the UI thread.
     * Only type SUB_EXPIRE is handled.
     */
    @Override
    public void onExpire(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the subscription expires and the user still wants to broadcast, it is
                // renewed; otherwise the broadcast state is turned off.
                if (type == NearbyActivity.SUB_EXPIRE) {
                    if (shouldBroadcast) {
                        subscribe();
                        startBroadcast();
                    } else {
                        stopBroadcast();
                    }
                }
            }
        });
    }

    @Override
    public void onSpotifyMenuItemClick(int pos) {
        // Positions follow the menu dialog's items: import, save, clear, log out. Other positions
        // are ignored.
        switch (pos) {
            case 0:
                importPlaylist();
                break;
            case 1:
                savePlaylist();
                break;
            case 2:
                clearPlaylist();
                break;
            case 3:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * Player-state callback that syncs the seek bar and play or pause icon, then animates the bar
     * locally between player events. At most one countdown timer runs at a time; each new state
     * cancels the previous timer before starting another.
     */
    private class UpdateInfo implements PlayerStateCallback{

        private CountDownTimer countDownTimer;
        @Override
        public void onPlayerState(PlayerState playerState) {

            boolean isPlaying = playerState.playing;
            cancelClock();
            final int totalDuration = playerState.durationInMs;
            int currentDuration = playerState.positionInMs;
            // The bar's max is the track length in ms, so progress values are ms. This is the unit
            // that seekToPosition receives when the user drags.
            trackInfoBarDuration.setMax(totalDuration);
            trackInfoBarDuration.setProgress(currentDuration);

            cancelClock();
            if (isPlaying) {
                playPauseBtnIcon.setImageResource(R.drawable.ic_pause_white_24dp);
                // The timer runs for the remaining time and ticks every 33 ms, about 30 times a
                // second. Example: a total of 200000 and a position of 50000 give a 150000 ms
                // timer. A tick with 149967 ms left sets the progress to 200000 - 149967 = 50033.
                countDownTimer = new CountDownTimer(totalDuration-currentDuration,
                        33L) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        trackInfoBarDuration.setProgress((int) (totalDuration - millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                countDownTimer.start();
            }else{
                // When paused, no timer is started, so the bar stays at the reported position.
                playPauseBtnIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }


        }

        /**
         * Does nothing when no timer is running. The field is cleared so the next state starts
         * fresh.
         */
        public void cancelClock(){
            if(countDownTimer!=null){
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }
}
