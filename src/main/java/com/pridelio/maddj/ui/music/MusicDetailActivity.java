/*
 * Shows the playing queue as a horizontal pager of spinning record images backed by RealmableMusic
 * rows in Realm, and routes playback, queue edits and incoming song requests through the inherited
 * player methods. VPAnimationAdapter builds one RecordFragment per queue index from a Realm query
 * and keeps a position-to-fragment map, so UpdateInfo can start or pause the current record's spin
 * when player state arrives. UpdateInfo also sets the seek bar and time labels from that state and
 * runs a countdown timer that moves them forward between updates. Requests carried by
 * RequestMessage are either put straight into the queue or stored as pending requests, and a Realm
 * change listener keeps the request count label in step. The broadcast toggle keeps the screen on
 * while isBroadcasting is set, and onPause switches it off.
 */
package com.pridelio.maddj.ui.music;

import android.animation.ArgbEvaluator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pridelio.maddj.Configs;
import com.pridelio.maddj.LoggingSupportFragment;
import com.pridelio.maddj.NearbyActivity;
import com.pridelio.maddj.R;
import com.pridelio.maddj.SimpleTransitionListener;
import com.pridelio.maddj.SpotifyApiHelper;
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
import com.pridelio.maddj.util.AppConfigUtils;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.NotificationUtils;
import com.pridelio.maddj.util.RealmUtils;
import com.pridelio.maddj.util.UserJukeboxUtils;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerState;
import com.spotify.sdk.android.player.PlayerStateCallback;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import static com.pridelio.maddj.util.LogUtils.LOGI;

/**
 * Members used here but not declared here, such as mService, shouldBroadcast, nextTrack, subscribe
 * and getCurrentTrack, are inherited. Track lookups for requests finish asynchronously, so their
 * callbacks check adapter, which onDestroy sets to null.
 */
public class MusicDetailActivity extends MusicBaseActivity
        implements NearbyActivity.ExpireListener, MusicSearchAdapter.TrackEventListener, MusicSearchAdapter.TrackMenuEventListener,
        PendingRequestAdapter.PendingRequestEventListener, MediaRequestHandler, RealmChangeListener {
    private static final String TAG = LogUtils.makeLogTag(MusicDetailActivity.class);

    /**
     * Slides each page's record image down along a cosine curve as the page moves away from the
     * centre. For a page 600 px tall at position 1 (in radians), cos(1) is about 0.540, so the
     * image drops 600 - 324, about 276 px; at position 0 it does not move.
     */
    private static class SampleTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            int pageHeight = page.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setAlpha(1);
            } else if (position <= 1) { // [-1,1]
                // Every page must contain a view with id trackImage, which the RecordFragment
                // layout supplies; otherwise this line throws a NullPointerException.
                View imageView = page.findViewById(R.id.trackImage);

                float translateValue =
                        (float) ((Math.cos(Math.abs(position)) * -pageHeight) + pageHeight);
                imageView.setTranslationY(translateValue);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(1);
            }
        }
    }

    /**
     * Glide transformation that draws on top of the already circle-cropped cover art: it fills a
     * small centre hole with the page background colour, strokes a white ring around that hole and
     * strokes a white rim at the outer edge. It draws straight onto toTransform and returns that
     * same bitmap, so it uses neither the pool nor outWidth and outHeight.
     */
    public static class RecordTransformation extends BitmapTransformation {
        /**
         * All three sizes are in bitmap pixels. The hole radius is hypot(15, 15), about 21.2 px.
         */
        private static final int EDGE_WIDTH = 4;
        private static final int CUT_OUT_RADIUS = 15;
        private static final int CUT_OUT_WIDTH = 4;

        /**
         * Only a ColorDrawable adds a colour to the hole. With any other drawable the fill Paint
         * keeps its default black.
         */
        private Drawable backgroundColor;

        public RecordTransformation(final Context context, final Drawable backgroundColor) {
            super(context);

            this.backgroundColor = backgroundColor;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

            int cx = toTransform.getWidth() / 2;
            int cy = toTransform.getHeight() / 2;

            Canvas canvas = new Canvas(toTransform);

            Paint backgroundPaint = new Paint();

            if (backgroundColor instanceof ColorDrawable) {
                int colorToSet = ((ColorDrawable) backgroundColor).getColor();
                backgroundPaint.setColor(colorToSet);
            }

            backgroundPaint.setStyle(Paint.Style.FILL);
            // SRC_ATOP paints only where the bitmap already has alpha, so the fill tints the art
            // inside the hole and leaves transparent pixels outside the cropped circle as they
            // are.
            backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(CUT_OUT_WIDTH);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setAntiAlias(true);

            Paint edgePaint = new Paint();
            edgePaint.setStyle(Paint.Style.STROKE);
            edgePaint.setStrokeWidth(EDGE_WIDTH);
            edgePaint.setColor(Color.WHITE);
            edgePaint.setAntiAlias(true);

            int fullWidthRadius = Math.min(cx, cy);

            // The fill and the white 4 px stroke share the same radius of about 21.2 px, so the
            // stroke runs from about 19.2 to 23.2 px and sits on the edge of the hole.
            canvas.drawCircle(cx, cy, (float) Math.hypot(CUT_OUT_RADIUS, CUT_OUT_RADIUS), backgroundPaint);
            canvas.drawCircle(cx, cy, (float) Math.hypot(CUT_OUT_RADIUS, CUT_OUT_RADIUS), borderPaint);
            // The radius is pulled in by half the stroke width so the whole stroke stays inside
            // the bitmap. For a 300x300 bitmap, cx is 150 and the radius is 150 - 2 = 148, so the
            // stroke covers 146 to 150. EDGE_WIDTH / 2 is integer division.
            canvas.drawCircle(cx, cy, fullWidthRadius - (EDGE_WIDTH / 2), edgePaint);

            return toTransform;
        }

        @Override
        public String getId() {
            // Glide keys cached transformed images by this id. The id is the same whatever
            // background drawable the transformation was given.
            return "com.pridelio.maddj.holePuncher";
        }
    }

    /**
     * A single pager page: it shows one track's cover art as a record and owns that record's spin
     * animation. Its arguments carry the art URL and the track name, and the name is used only for
     * logging.
     */
    public static class RecordFragment extends LoggingSupportFragment {
        private static final String IMAGE_URL = "IMAGE_URL";
        private static final String NAME_EXTRA = "NAME_EXTRA";

        /**
         * Set in setUpView during onCreateView, so it stays null until the page has a view. All
         * three animation methods skip a null set.
         */
        private AnimatorSet spinAnimtion;

        /**
         * Either value may be null. getFragmentByIndex passes nulls when no queue row has the
         * requested index.
         */
        public static RecordFragment getInstance(String coverArt, String name) {
            Bundle bundle = new Bundle();
            bundle.putString(IMAGE_URL, coverArt);
            bundle.putString(NAME_EXTRA, name);

            RecordFragment frag = new RecordFragment();
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_record_item, container, false);

            // Arguments are always present because getInstance sets them, and the fragment manager
            // restores them with the fragment.
            String art = getArguments().getString(IMAGE_URL);

            setUpView(view, art);

            return view;
        }

        public String getArtUrl() {
            return getArguments().getString(IMAGE_URL);
        }

        private void setUpView(View view, String art) {
            ImageView background = (ImageView) view.findViewById(R.id.trackImage);

            // The transformations run in order: the art is first cropped to a circle, then the
            // hole and rings are drawn. The page's own background is passed in so the hole matches
            // it.
            Glide.with(getContext())
                    .load(art)
                    .placeholder(R.drawable.record_image)
                    .bitmapTransform(new CropCircleTransformation(getContext()), new RecordTransformation(getContext(), view.getBackground()))
                    .into(background);

            // The animation only targets the image here; UpdateInfo starts it when the player
            // reports that it is playing.
            spinAnimtion = applyAnimation(getContext(), background);
        }

        /**
         * From KitKat (API 19), AnimatorSet can pause and resume, so a record that was paused
         * carries on from its current angle. Before KitKat, start always begins the rotation again
         * from the start.
         */
        public void startAnimation() {
            if (spinAnimtion != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (spinAnimtion.isStarted()) {
                        spinAnimtion.resume();
                    } else {
                        spinAnimtion.start();
                    }
                } else {
                    spinAnimtion.start();
                }
            }
        }

        /**
         * From KitKat, a set that has been started is paused in place, so the record keeps its
         * angle. A set that was never started is cancelled, which has no visible effect. Before
         * KitKat the set is always cancelled.
         */
        public void stopAnimation() {
            if (spinAnimtion != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (spinAnimtion.isStarted()) {
                        spinAnimtion.pause();
                    } else {
                        spinAnimtion.cancel();
                    }
                } else {
                    spinAnimtion.cancel();
                }
            }
        }

        /**
         * Cancelling ends the set, so the next startAnimation begins the rotation from the start
         * instead of resuming it.
         */
        public void cancelAnimation() {
            if (spinAnimtion != null) {
                spinAnimtion.cancel();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // After destroy, spinAnimtion is cancelled and null, so start, stop and cancel calls
            // become no-ops.
            cancelAnimation();
            spinAnimtion = null;

            LOGI(TAG, "Destroy fragment: " + getArguments().getString(NAME_EXTRA));
        }

        /**
         * The rotate animator resource must have a set as its root element; anything else fails
         * the cast with a ClassCastException.
         */
        private AnimatorSet applyAnimation(Context context, Object view) {
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.rotate);
            set.setTarget(view);

            return set;
        }
    }

    /**
     * Callback passed to player.getPlayerState. A new one is made in each onStart. It holds the
     * single countdown timer, so each new state report replaces the previous timer.
     */
    private class UpdateInfo implements PlayerStateCallback {
        private CountDownTimer countDownTimer;

        @Override
        public void onPlayerState(final PlayerState playerState) {
            boolean isPlaying = playerState.playing;

            // The old timer is cancelled first so that only one timer updates the seek bar; two
            // timers would overwrite each other's progress.
            cancelClock();

            // updateTrackInfo has just moved the pager to the current track's index before asking
            // for state, so this page matches the track that is playing.
            final int currentRecordIndex = recordViewPager.getCurrentItem();

            final int totalDuration = playerState.durationInMs;
            int currentDuration = playerState.positionInMs;

            trackDuration.setMax(totalDuration);
            trackDuration.setProgress(currentDuration);

            // formatElapsedTime takes whole seconds, so the milliseconds are divided by 1000 and
            // truncated. For example, 215000 ms gives 215 s, shown as 03:35.
            trackTotalDurationText.setText(" / " + DateUtils.formatElapsedTime((totalDuration) / 1000));
            trackDurationText.setText(DateUtils.formatElapsedTime((currentDuration) / 1000));

            if (isPlaying) {
                trackPlayPauseBtn.setImageResource(R.drawable.ic_pause_white_24dp);

                // Counts down the remaining milliseconds and ticks every 33 ms, about 30 times a
                // second. With a duration of 215000 and a position of 60000, the timer runs for
                // 155000 ms. onFinish does nothing; the next player event sends a fresh state and
                // starts a new timer.
                countDownTimer = new CountDownTimer(totalDuration - currentDuration, 33) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Elapsed time is the total minus the time left. With 150000 ms left,
                        // progress becomes 65000, and the label below shows 215 - 150 = 65 s, or
                        // 01:05.
                        trackDuration.setProgress((int) (totalDuration - millisUntilFinished));
                        trackDurationText.setText(DateUtils.formatElapsedTime((totalDuration / 1000) - (millisUntilFinished / 1000)));
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                countDownTimer.start();

                // Starts or resumes the spin of the record on the current page.
                if (adapter != null && adapter.getFragment(currentRecordIndex) != null) {
                    adapter.getFragment(currentRecordIndex).startAnimation();
                }
            } else {
                trackPlayPauseBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);

                if (adapter != null && adapter.getFragment(currentRecordIndex) != null) {
                    adapter.getFragment(currentRecordIndex).stopAnimation();
                }
            }
        }

        /**
         * Also called from onStop, so the timer does not update views while the activity is not
         * visible.
         */
        public void cancelClock() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * Pager adapter over the Realm queue. The page count is the number of RealmableMusic rows, and
     * page i shows the row whose index field equals i.
     */
    class VPAnimationAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page position to fragment. instantiateItem, getItem and getFragment add entries,
         * destroyItem removes one, and notifyDataSetChanged clears the map.
         */
        private Map<Integer, RecordFragment> map = new HashMap<>();

        public VPAnimationAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages the pager restores from saved state skip getItem, so they are mapped here.
            RecordFragment frag = (RecordFragment) super.instantiateItem(container, position);
            map.put(position, frag);
            return frag;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Removing the entry means getFragment will not return a fragment whose page the pager
            // has already destroyed.
            map.remove(position);
        }

        /**
         * Returns the mapped fragment, or builds and maps a new one. A fragment built here has no
         * view until the pager instantiates that page, so its spin set is null and its start and
         * stop calls do nothing.
         */
        public RecordFragment getFragment(int position) {
            RecordFragment frag = map.get(position);

            if (frag == null) {
                RecordFragment newFrag = getFragmentByIndex(position);
                map.put(position, newFrag);
                frag = newFrag;
            }

            return frag;
        }

        @Override
        public Fragment getItem(int position) {
            RecordFragment frag = getFragmentByIndex(position);
            map.put(position, frag);

            return frag;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on each
            // notifyDataSetChanged, so tracks that were inserted or removed move the pages to
            // their new indexes.
            return POSITION_NONE;
        }

        private RecordFragment getFragmentByIndex(int index) {
            RecordFragment frag;
            // The lookup relies on index values running from 0 to count - 1, matching getCount. An
            // index with no row gets a fragment with null art and name.
            final RealmableMusic track = realm.where(RealmableMusic.class).equalTo("index", index).findFirst();

            if (track != null) {
                frag = RecordFragment.getInstance(track.getImageHD(), track.getName());
            } else {
                frag = RecordFragment.getInstance(null, null);
            }

            return frag;
        }

        @Override
        public void notifyDataSetChanged() {
            // The map is cleared before the pager rebuilds its pages, so the recreated fragments
            // are mapped again through instantiateItem.
            map.clear();

            super.notifyDataSetChanged();

            // Afterwards, moves the pager back to the current track's index and asks for fresh
            // player state.
            updateTrackInfo();
        }

        @Override
        public int getCount() {
            return (int) realm.where(RealmableMusic.class).count();
        }
    }

    /**
     * Bound by ButterKnife.bind in onCreate; these fields are null before that call.
     */
    @Bind(R.id.appBar)
    AppBarLayout appBar;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.requestCount)
    TextView requestCount;
    @Bind(R.id.trackDuration)
    AppCompatSeekBar trackDuration;
    @Bind(R.id.nearbyToggleBtn)
    ImageButton nearbyToggleBtn;
    @Bind(R.id.recordViewPager)
    ViewPager recordViewPager;
    @Bind(R.id.repeatBtn)
    ImageButton repeatBtn;
    @Bind(R.id.trackPlayPauseBtn)
    FloatingActionButton trackPlayPauseBtn;
    @Bind(R.id.trackDurationText)
    TextView trackDurationText;
    @Bind(R.id.trackTotalDurationText)
    TextView trackTotalDurationText;
    @Bind(R.id.trackArtist)
    TextView trackArtist;
    @Bind(R.id.trackAlbum)
    TextView trackAlbum;
    @Bind(R.id.trackTitle)
    TextView trackTitle;

    /**
     * Reflects the keep-screen-on flag and the toggle icon. Only startBroadcast and stopBroadcast
     * change it.
     */
    private boolean isBroadcasting = false;
    /**
     * The last page that onPageSelected handled. A new position is compared with it to choose next
     * or previous. updateRecordPosition sets it before moving the pager in code, so that move
     * changes no track.
     */
    private int currentSelection = 0;

    /**
     * Created in onStart, its timer is cancelled in onStop, and it is set to null in onDestroy.
     */
    private UpdateInfo updateInfoCallback;
    private Realm realm;
    private VPAnimationAdapter adapter;
    /**
     * The count last shown, so the label text is only rewritten when the count changes.
     */
    private long currentCount = 0;
    private SpotifyApiHelper spotifyHelper;

    /**
     * Built lazily and then reused on each call.
     */
    NavigationView.OnNavigationItemSelectedListener drawerListener;

    /**
     * Passes the concrete class to the base activity through setSubClassName.
     */
    public MusicDetailActivity() {
        super();

        setSubClassName(MusicDetailActivity.class);
    }

    @Override
    protected int getDebuggableMenu() {
        return R.menu.menu_music_playlist_debug;
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_music_detail;
    }

    @Override
    protected NavigationView.OnNavigationItemSelectedListener getNavDrawerListener() {
        if (drawerListener == null) {
            // Debug drawer handler: it logs the item title, closes the drawer and reports every
            // item as handled.
            drawerListener = item -> {
                LOGI(TAG, "Tee hee:" + item.getTitle());
                closeDebugDrawer();
                return true;
            };
        }

        return drawerListener;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Shared element transitions exist from Lollipop (API 21). On enter, the toolbar, artist,
        // album and seek bar are hidden while the shared element moves and fade in once it
        // arrives. On return, the first three fade out over 100 ms and the seek bar is hidden at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow()
                    .getSharedElementEnterTransition()
                    .addListener(new SimpleTransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {
                            super.onTransitionStart(transition);

                            toolbar.setAlpha(0.0f);
                            trackArtist.setAlpha(0.0f);
                            trackAlbum.setAlpha(0.0f);
                            trackDuration.setAlpha(0.0f);
                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            super.onTransitionEnd(transition);


                            toolbar.animate().alpha(1.0f);
                            trackArtist.animate().alpha(1.0f);
                            trackAlbum.animate().alpha(1.0f);
                            trackDuration.animate().alpha(1.0f);
                        }
                    });

            getWindow()
                    .getSharedElementReturnTransition()
                    .addListener(new SimpleTransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {
                            super.onTransitionStart(transition);
                            toolbar.animate().alpha(0.0f).setDuration(100);
                            trackArtist.animate().alpha(0.0f).setDuration(100);
                            trackAlbum.animate().alpha(0.0f).setDuration(100);
                            trackDuration.setAlpha(0.0f);
                        }
                    });
        }

        trackPlayPauseBtn.setOnClickListener(v -> playPauseTrack());
        // Switching on needs a stored user jukebox; without one, the tap does nothing. The jukebox
        // timestamp is refreshed and saved before subscribing.
        nearbyToggleBtn.setOnClickListener(v -> {
            if (!isBroadcasting) {
                Jukebox userJukebox = UserJukeboxUtils.getUserJukeboxInfo(this);
                if (userJukebox != null) {

                    // shouldBroadcast records that broadcasting was asked for, so onConnected and
                    // onExpire can subscribe again later.
                    shouldBroadcast = true;
                    userJukebox.setTimestamp(System.currentTimeMillis());
                    UserJukeboxUtils.setUserJukeboxInfo(userJukebox, this);

                    subscribe();
                    startBroadcast();
                    Snackbar.make(v, "Screen must stay on to receive requests", Snackbar.LENGTH_LONG).show();
                }
            } else {
                shouldBroadcast = false;
                unsubscribe();
                stopBroadcast();
            }
        });

        requestCount.setOnClickListener(view -> viewRequest(view));

        // Realm is opened before the adapter is set, because getCount and the page lookups query
        // it. It is closed in onDestroy.
        realm = RealmUtils.getRealmInstance(this);
        // Any change to this Realm calls onChange, which recounts pending requests.
        realm.addChangeListener(this);

        adapter = new VPAnimationAdapter(getSupportFragmentManager());
        recordViewPager.setAdapter(adapter);
        recordViewPager.setPageTransformer(false, new SampleTransformer());
        recordViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The swipe direction picks the track change. Going from page 2 to page 3 calls
                // nextTrack, and going from 3 to 2 calls previousTrack. An equal position, as
                // after updateRecordPosition, calls neither.
                if (currentSelection < position) {
                    nextTrack();
                } else if (currentSelection > position) {
                    previousTrack();
                }

                // Stops the spin on the page being left, before currentSelection moves to the new
                // page.
                if (adapter.getFragment(currentSelection - 1) != null) {
                    adapter.getFragment(currentSelection).stopAnimation();
                }

                if (adapter.getFragment(currentSelection + 1) != null) {
                    adapter.getFragment(currentSelection).stopAnimation();
                }

                currentSelection = position;

                // Recolours the app bar and status bar from the new page's cover art.
                adjustAppBarColor(currentSelection, adapter);

            }
        });
        currentSelection = recordViewPager.getCurrentItem();

        adjustAppBarColor(currentSelection, adapter);

        AppConfigUtils.setAppMode(this, true);

        spotifyHelper = new SpotifyApiHelper(this);

        // Registers this activity so that onExpire receives expiry events.
        setExpireListener(this);
    }

    /**
     * Loads the page's art as a bitmap and takes its muted palette colour, falling back to
     * colorPrimary. It animates the app bar from its current colour to that colour over 250 ms,
     * and sets the status bar to a darker shade.
     */
    private void adjustAppBarColor(int pos, VPAnimationAdapter adapter) {

        if (adapter.getFragment(pos) != null) {
            // onResourceReady runs only when a bitmap loads, so a failed load, such as one from a
            // null URL, leaves the colours unchanged.
            Glide.with(this)
                    .load(adapter.getFragment(pos).getArtUrl())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                            Palette palette = Palette.from(resource).generate();

                            final int lightColor = palette.getMutedColor(ContextCompat.getColor(MusicDetailActivity.this, R.color.colorPrimary));

                            // Each channel is lowered by 56 and clamped at 0. For example, (120,
                            // 90, 200) becomes (64, 34, 144), and a channel at 40 becomes 0.
                            final int darkColor = Color.argb(255, Math.max(Color.red(lightColor) - 56, 0),
                                    Math.max(Color.green(lightColor) - 56, 0),
                                    Math.max(Color.blue(lightColor) - 56, 0));
                            Drawable background = appBar.getBackground();

                            // When the app bar background is not a ColorDrawable, the animation
                            // starts from 0, which is transparent black.
                            int colorFrom = 0;

                            if (background instanceof ColorDrawable) {
                                colorFrom = ((ColorDrawable) background).getColor();
                            }

                            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, lightColor);
                            colorAnimation.setDuration(250); // milliseconds
                            colorAnimation.addUpdateListener(animator -> appBar.setBackgroundColor((Integer) animator.getAnimatedValue()));
                            colorAnimation.start();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Window window = getWindow();

                                // Without this flag, setStatusBarColor has no effect.
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.setStatusBarColor(darkColor);
                            }
                        }

                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The spin is stopped before leaving. From Lollipop, finishAfterTransition lets the return
        // transition run.
        if (item.getItemId() == android.R.id.home) {
            adapter.getFragment(currentSelection).stopAnimation();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
    public void onBackPressed() {
        adapter.getFragment(currentSelection).stopAnimation();

        super.onBackPressed();
    }

    /**
     * The next and previous media keys move the pager one page, and onPageSelected then calls
     * nextTrack or previousTrack. Past either end there is no page to move to, so the track method
     * is called directly. For example, with 5 pages and the current page at 4, nextIndex is 5,
     * which is greater than 4, so nextTrack is called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        LOGI("MEDIAKEY", "Found something for key press");
        if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {
            int nextIndex = recordViewPager.getCurrentItem() + 1;

            if (nextIndex > (adapter.getCount() - 1)) {
                nextTrack();
            } else {
                recordViewPager.setCurrentItem(nextIndex, true);
            }
            handled = true;
        } else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {
            int previousIndex = recordViewPager.getCurrentItem() - 1;
            if (previousIndex < 0) {
                previousTrack();
            } else {
                recordViewPager.setCurrentItem(previousIndex, true);
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new callback for each start gives a fresh timer holder after onStop cancelled the
        // previous one.
        updateInfoCallback = new UpdateInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The request count and the track may have changed while the activity was in the
        // background.
        updatePendingNumber();

        updateTrackInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than OK for request code PUBSUB_REQUEST_RESOLVE_CODE switches the
        // broadcast state off.
        if (requestCode == Configs.PUBSUB_REQUEST_RESOLVE_CODE && resultCode != Activity.RESULT_OK) {
            stopBroadcast();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the broadcast state is switched off; shouldBroadcast stays as it was, so
        // onConnected or onExpire can start broadcasting again.
        if (isBroadcasting) {
            stopBroadcast();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        updateInfoCallback.cancelClock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is removed before the Realm is closed.
        realm.removeChangeListener(this);
        realm.close();

        // With adapter null, track lookups that finish after destruction skip
        // notifyDataSetChanged.
        adapter = null;
        updateInfoCallback = null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);

        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); below that, the destroyed check is
        // skipped. Subscribing happens only if broadcasting was asked for.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) && shouldBroadcast) {
            subscribe();
            startBroadcast();
        }
    }

    public void nextClick(View view) {
        nextTrack();
    }

    public void repeatClick(View view) {
        // repeatTrack returns the new repeat mode, and the button icon is chosen from that value.
        int repeatMode = repeatTrack();

        // REPEAT_NONE shows plain repeat, REPEAT_ALL the accent repeat icon, and any other value
        // repeat-one.
        if (repeatMode == SpotifyService.REPEAT_NONE) {
            repeatBtn.setImageResource(R.drawable.ic_repeat_white_24dp);
        } else if (repeatMode == SpotifyService.REPEAT_ALL) {
            repeatBtn.setImageResource(R.drawable.ic_repeat_accent_24dp);
        } else {
            repeatBtn.setImageResource(R.drawable.ic_repeat_one_accent_24dp);
        }
    }

    public void shuffleClick(View view) {
        shuffleTrack();
    }

    public void searchClick(View view) {
        DialogFragment dialog = SpotifySearchDialog.getInstance();
        dialog.show(getSupportFragmentManager(), SpotifySearchDialog.FRAGMENT_TAG);
    }

    public void viewRequest(View view) {
        DialogFragment dialog = MusicPendingRequestDialog.getInstance();
        dialog.show(getSupportFragmentManager(), MusicPendingRequestDialog.FRAGMENT_TAG);
    }

    /**
     * Shows or hides the request label from the pending request count. For example, 0 hides it, 1
     * shows "1 Request" and 3 shows "3 Requests". When the count drops to 0, currentCount is
     * reset, so the next non-zero count rewrites the text.
     */
    private void updatePendingNumber() {
        // Only pending requests with provider PROVIDER_SPOTIFY are counted, which is the value
        // convertPendingRequest sets.
        long newCount = realm.where(RealmablePendingRequest.class).equalTo("provider", Jukebox.PROVIDER_SPOTIFY).count();

        if (newCount == 0) {
            requestCount.setVisibility(View.GONE);

            currentCount = newCount;
        } else {
            requestCount.setVisibility(View.VISIBLE);

            if (currentCount != newCount) {
                if (newCount == 1) {
                    requestCount.setText("1 Request");
                } else if (newCount > 1) {
                    requestCount.setText(newCount + " Requests");
                }
            }

            currentCount = newCount;
        }
    }

    /**
     * Turns on keep-screen-on and switches to the accent icon; stopBroadcast undoes both.
     */
    private void startBroadcast() {
        isBroadcasting = true;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        nearbyToggleBtn.setImageResource(R.drawable.google_nearby_accent);
    }

    private void stopBroadcast() {
        isBroadcasting = false;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        nearbyToggleBtn.setImageResource(R.drawable.google_nearby_white);
    }

    /**
     * Builds a queue row from a looked-up track. The album must have at least two images (entry 1
     * for normal art, entry 0 for HD art) and the track at least one artist; otherwise get throws
     * IndexOutOfBoundsException. The row id is derived from the track id.
     */
    private RealmableMusic convertTrack(Track track) {
        RealmableMusic mTrack = new RealmableMusic();
        mTrack.setTrackId(track.getId());
        mTrack.setImage(track.getAlbum().getImages().get(1).getUrl());
        mTrack.setImageHD(track.getAlbum().getImages().get(0).getUrl());
        mTrack.setName(track.getName());
        mTrack.setDuration(track.getDurationMs());
        mTrack.setAlbum(track.getAlbum().getName());
        mTrack.setArtist(track.getArtists().get(0).getName());
        mTrack.setTimestamp(System.currentTimeMillis());
        mTrack.setDescription("");
        mTrack.set_id(RealmableMusic.createId(track.getId()));

        return mTrack;
    }

    /**
     * Needs both a current track and a player; if either is missing, nothing is updated. It fills
     * the labels, sets the repeat icon from the service's repeat mode, aligns the pager to the
     * track's index, and then asks the player for state, which UpdateInfo receives.
     */
    private void updateTrackInfo() {
        RealmableMusic mTrack = getCurrentTrack();
        Player player = getCurrentPlayer();

        if (mTrack != null && player != null) {
            trackAlbum.setText(mTrack.getAlbum());
            trackTitle.setText(mTrack.getName());
            trackArtist.setText(mTrack.getArtist());

            if (mService.repeatMode == SpotifyService.REPEAT_NONE) {
                repeatBtn.setImageResource(R.drawable.ic_repeat_white_24dp);
            } else if (mService.repeatMode == SpotifyService.REPEAT_ALL) {
                repeatBtn.setImageResource(R.drawable.ic_repeat_accent_24dp);
            } else {
                repeatBtn.setImageResource(R.drawable.ic_repeat_one_accent_24dp);
            }

            updateRecordPosition(mTrack.getIndex());
            player.getPlayerState(updateInfoCallback);
        }
    }

    /**
     * currentSelection is set first so that the onPageSelected fired by this jump sees no change
     * and calls neither nextTrack nor previousTrack. The jump is not animated.
     */
    private void updateRecordPosition(int index) {
        if (recordViewPager.getCurrentItem() != index) {
            currentSelection = index;
            recordViewPager.setCurrentItem(index, false);
        }
    }

    @Override
    public void insertNextAndPlay(final RequestMessage rm, String id) {
        spotifyHelper.getTrackInfo(id, result -> {
            if (result != null) {
                RealmableMusic mTrack = convertTrack(result);
                MediaQueueHelper.insertAt(this, mTrack, getCurrentTrack().getIndex() + 1, RealmableMusic.class);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                nextTrack();

                if (rm != null) {
                    NotificationUtils.createIncomingRequestNotification(this, convertPendingRequest(rm, result));
                }
            }

        });
    }

    /**
     * Like insertNextAndPlay, but the track is added at the end of the queue and playback does not
     * change.
     */
    @Override
    public void appendSong(final RequestMessage rm, String id) {
        spotifyHelper.getTrackInfo(id, result -> {
            if (result != null) {
                RealmableMusic insertTrack = convertTrack(result);
                MediaQueueHelper.append(this, insertTrack, RealmableMusic.class);
                // The screen may be gone by the time the track is found.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                if (rm != null) {
                    NotificationUtils.createIncomingRequestNotification(this, convertPendingRequest(rm, result));
                }
            }
        });
    }

    /**
     * Inserts the track after the current one without skipping to it, so it plays next.
     */
    @Override
    public void insertNextSong(final RequestMessage rm, String id) {
        spotifyHelper.getTrackInfo(id, result -> {
            if (result != null) {
                RealmableMusic mTrack = convertTrack(result);
                MediaQueueHelper.insertAt(this, mTrack, getCurrentTrack().getIndex() + 1, RealmableMusic.class);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                if (rm != null) {
                    NotificationUtils.createIncomingRequestNotification(this, convertPendingRequest(rm, result));
                }
            }

        });
    }

    @Override
    public void addPendingRequest(RequestMessage rm) {
        String trackId = rm.getId();

        RealmablePendingRequest duplicate = PendingQueueHelper.getRequestByMediaIdAndTimestamp(this, trackId, rm.getTimestamp());

        if (duplicate == null) {
            spotifyHelper.getTrackInfo(trackId, result -> {
                // A lookup that fails drops the request.
                if (result == null) {
                    return;
                }
                RealmablePendingRequest pendingRequest = convertPendingRequest(rm, result);

                PendingQueueHelper.appendRequest(MusicDetailActivity.this, pendingRequest);

                // The dialog is refreshed only if it is currently added under its tag.
                if (getSupportFragmentManager().findFragmentByTag(MusicPendingRequestDialog.FRAGMENT_TAG) != null) {
                    MusicPendingRequestDialog fragment = (MusicPendingRequestDialog) getSupportFragmentManager().findFragmentByTag(MusicPendingRequestDialog.FRAGMENT_TAG);
                    fragment.notifyDataChange();
                }

                NotificationUtils.createIncomingRequestNotification(MusicDetailActivity.this, pendingRequest);
            });
        }
    }

    /**
     * Turns a request and its looked-up track into a pending request record. An empty sender name
     * gives the anonymous wording, and an empty artist list leaves the artist as an empty string.
     */
    private RealmablePendingRequest convertPendingRequest(RequestMessage request, Track track) {
        RealmablePendingRequest pendingRequest = new RealmablePendingRequest();
        pendingRequest.setSenderEmail(request.getEmail());
        pendingRequest.setSenderImage(request.getImage());
        pendingRequest.setSenderName(request.getName());
        pendingRequest.setTimestamp(request.getTimestamp());
        pendingRequest.setPin(request.getPin());

        String action;
        if (TextUtils.isEmpty(request.getName())) {
            action = "An Anoymous User is suggesting a song";
        } else {
            action = request.getName() + " is suggesting a song";
        }

        String musicTitle = track.getName();

        String musicArtist = "";
        if (track.getArtists().size() > 0) {
            musicArtist = track.getArtists().get(0).getName();
        }

        pendingRequest.setProvider(Jukebox.PROVIDER_SPOTIFY);
        pendingRequest.setMediaId(request.getId());
        pendingRequest.setAction(action);
        pendingRequest.setContent(musicTitle);
        pendingRequest.setExtraContent(musicArtist);
        // The id is built from the sender's email, with a part of its own for each request.
        pendingRequest.set_id(RealmablePendingRequest.createId(request.getEmail()));

        return pendingRequest;
    }

    @Override
    public void requestPlay() {
        LOGI(TAG, "Play Request is not implemented for Music");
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
     * Called on every change to the Realm opened in onCreate.
     */
    @Override
    public void onChange() {
        updatePendingNumber();
    }

    /**
     * Adds an accepted request to the queue according to the stored jukebox's queue mode. With no
     * stored jukebox, nothing happens. rm is passed as null, so no notification is posted.
     */
    @Override
    public void requestAccepted(String id, int pos) {
        Jukebox userJukebox = UserJukeboxUtils.getUserJukeboxInfo(this);
        if (userJukebox != null) {

            // Queue mode QUEUE_MODE_STANDARD appends, QUEUE_MODE_PLAY_NEXT inserts after the
            // current track, and QUEUE_MODE_INSTANT_PLAY inserts and plays it. Any other mode does
            // nothing.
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

    }

    @Override
    public void trackClick(Track track) {
        trackPlayNext(track);

        recordViewPager.setCurrentItem(recordViewPager.getCurrentItem() + 1, true);
    }

    /**
     * Closes the search dialog if it is showing, looked up by its fragment tag.
     */
    private void dismissSearchDialog() {
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(SpotifySearchDialog.FRAGMENT_TAG);

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * A current track must exist, because the insert position is its index + 1.
     */
    @Override
    public void trackPlayNext(Track track) {
        RealmableMusic mTrack = convertTrack(track);
        MediaQueueHelper.insertAt(this, mTrack, getCurrentTrack().getIndex() + 1, RealmableMusic.class);

        dismissSearchDialog();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void trackQueue(Track track) {
        RealmableMusic mTrack = convertTrack(track);
        MediaQueueHelper.append(this, mTrack, RealmableMusic.class);

        dismissSearchDialog();

        adapter.notifyDataSetChanged();
    }

    /**
     * Dismisses the search dialog and blocks the screen while the mix is fetched. An empty or null
     * result only shows a toast. Otherwise the queue is cleared and playback stopped, the chosen
     * track is appended and played, the mix tracks are appended after it in order, and the pages
     * are rebuilt.
     */
    @Override
    public void trackGetMix(Track track) {
        dismissSearchDialog();

        BlockingDialog dialog = BlockingDialog.getInstance("Creating a new Mix ... ");
        dialog.show(getSupportFragmentManager(), BlockingDialog.FRAGMENT_TAG);

        SpotifyApiHelper apiHelper = new SpotifyApiHelper(this);
        apiHelper.getMix(track.getId(), tracks -> {
            if (tracks == null || tracks.isEmpty()) {
                Toast.makeText(MusicDetailActivity.this, "Unable to create mix from this track.", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            } else {
                MediaQueueHelper.removeAll(MusicDetailActivity.this, RealmableMusic.class);

                stopTrack();

                RealmableMusic mTrack = convertTrack(track);
                // Appended to an emptied queue, the chosen track becomes the first entry, ahead of
                // the mix.
                MediaQueueHelper.append(MusicDetailActivity.this, mTrack, RealmableMusic.class);

                playTrack(mTrack);

                for (int i = 0; i < tracks.size(); i++) {
                    Track item = tracks.get(i);
                    MediaQueueHelper.append(MusicDetailActivity.this, convertTrack(item), RealmableMusic.class);
                }

                dialog.dismiss();

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onLoggedOut() {
        super.onLoggedOut();

        finish();
    }

    @Override
    protected void onServiceConnected() {
        // Seeks only on user drags, because UpdateInfo and its timer call setProgress many times a
        // second and must not trigger seeks. Progress is in milliseconds, since the bar's max is
        // the track duration in ms.
        trackDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekToPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The player is reachable once the service is connected, so the labels, pager and clock
        // are filled in now.
        updateTrackInfo();

        super.onServiceConnected();
    }

    @Override
    protected void onTrackShuffle() {
        super.onTrackShuffle();

        Toast.makeText(this, "Playlist shuffled", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPlayerEventFired() {
        super.onPlayerEventFired();

        // Each player event refreshes the labels, the pager position and the clock.
        updateTrackInfo();
    }

    @Override
    public void onExpire(final int type) {
        // Runs on the UI thread because it changes window flags and views. Only type SUB_EXPIRE is
        // handled; other types do nothing.
        runOnUiThread(() -> {
            if (type == NearbyActivity.SUB_EXPIRE) {
                // A subscription that expires is renewed if broadcasting is still wanted;
                // otherwise the button and the screen flag are switched off.
                if (shouldBroadcast) {
                    subscribe();
                    startBroadcast();
                } else {
                    stopBroadcast();
                }
            }
        });
    }
}
