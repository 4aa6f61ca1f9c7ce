/*
 * Shows the main DJ screen. It has media buttons that publish previous, play/pause and next
 * requests, and a scan button that clears the stored jukeboxes and publishes a scan request
 * through the hosting NearbyActivity. A bottom sheet lists the jukeboxes stored in Realm. The
 * fragment opens its own Realm in onViewCreated and listens for changes on it; each change runs
 * refresh, which copies the stored jukeboxes into the adapter and then hides or expands the sheet.
 * While a scan runs, the fragment replaces the activity's expire listener with itself and restores
 * the saved one when the subscription expires. The PIN label follows the shared preference while
 * the fragment is resumed.
 */
package com.pridelio.maddj.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridelio.maddj.LoggingSupportFragment;
import com.pridelio.maddj.MainActivity;
import com.pridelio.maddj.NearbyActivity;
import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.JukeboxAdapter;
import com.pridelio.maddj.models.db.RealmableJukebox;
import com.pridelio.maddj.models.neaby.DJMessage;
import com.pridelio.maddj.models.neaby.RequestMessage;
import com.pridelio.maddj.models.neaby.ScanMessage;
import com.pridelio.maddj.ui.search.SearchActivity;
import com.pridelio.maddj.util.AppConfigUtils;
import com.pridelio.maddj.util.JsonUtils;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.RealmUtils;
import com.pridelio.maddj.util.RequestMessageUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class DJFragment extends LoggingSupportFragment implements RealmChangeListener,
        NearbyActivity.ExpireListener, View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * FRAGMENT_TAG and TAG are built from the same class, so they hold the same value.
     */
    public static final String FRAGMENT_TAG = LogUtils.makeLogTag(DJFragment.class);
    private static final String TAG = LogUtils.makeLogTag(DJFragment.class);

    @Bind(R.id.toolbarTitle)
    TextView toolbarTitle;
    @Bind(R.id.toolbarCount)
    TextView toolbarCount;
    @Bind(R.id.nearbyMenuIcon)
    ImageView nearbyMenuIcon;
    @Bind(R.id.clearBtn)
    FloatingActionButton clearBtn;
    @Bind(R.id.bottomSheetToolbar)
    View bottomSheetToolbar;
    @Bind(R.id.bottomSheetAppBar)
    AppBarLayout bottomSheetAppBar;
    @Bind(R.id.list)
    RecyclerView rv;
    @Bind(R.id.bottomSheet)
    View bottomSheet;
    @Bind(R.id.djMenuBtn)
    View djMenuBtn;
    @Bind(R.id.play_pause)
    View playPauseBtn;
    @Bind(R.id.previous)
    View previousBtn;
    @Bind(R.id.next)
    View nextBtn;
    @Bind(R.id.searchNearbyButton)
    View searchNearbyButton;
    @Bind(R.id.mediaSearchButton)
    View mediaSearchButton;
    @Bind(R.id.scanningBar)
    View scanningBar;
    @Bind(R.id.mediaControlBar)
    View mediaControlBar;
    @Bind(R.id.jukeboxPanelPin)
    TextView jukeboxPanelPin;
    @Bind(R.id.scanningIcon)
    View scanningIcon;
    @Bind(R.id.jukeboxPinBtn)
    View jukeboxPinBtn;
    @Bind(R.id.appBar)
    CardView appBar;

    private JukeboxAdapter adapter;
    private Realm realm;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * The expire listener the activity had before the current scan started; onExpire puts it back
     * on SUB_EXPIRE.
     */
    private NearbyActivity.ExpireListener previousListener;
    /**
     * Assigned in onResume and read in onPause, so onPause relies on onResume having run first.
     */
    private SharedPreferences preferences;


    public DJFragment() {
        setSubClassName(DJFragment.class);
    }

    public static DJFragment getInstance() {
        return new DJFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes while its view is torn down and inflated
        // again, so onViewCreated can run more than once on the same object.
        setRetainInstance(true);
        // android.transition.Fade exists only from KitKat on, so older devices get no fragment
        // transitions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setEnterTransition(new Fade());
            setReturnTransition(new Fade());
            setExitTransition(new Fade());
            setReenterTransition(new Fade());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dj_main, container, false);
        // Fills the @Bind fields from the inflated layout; onViewCreated dereferences them right
        // away, so binding has to happen here first.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //prepare button listeners
        playPauseBtn.setOnClickListener(this);
        previousBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        // Casts the host to MainActivity, so the menu button works only when this fragment sits in
        // that activity.
        djMenuBtn.setOnClickListener((View v) -> {
            MainActivity activity = (MainActivity) getActivity();
            activity.openDrawer();
        });
        // The search screen opens with a shared-element transition from searchNearbyButton under
        // the name "appbar", which the target layout has to use for the animation to match.
        mediaSearchButton.setOnClickListener((View v) -> {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            Pair<View, String> p1 = Pair.create(searchNearbyButton, "appbar");
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), p1);
            startActivity(intent, options.toBundle());
        });

        // Deletes the stored jukeboxes through a short-lived Realm instance that is closed right
        // away. That commit is a Realm change, which the listener on this fragment's Realm turns
        // into a refresh that empties the list and hides the sheet. The expire listener is swapped
        // before publishing, so an expiry of this scan lands in onExpire.
        searchNearbyButton.setOnClickListener((v) -> {
            NearbyActivity nearbyActivity = (NearbyActivity) getActivity();

            // Clear existing list of jukeboxes
            Realm realm = RealmUtils.getRealmInstance(getContext());
            realm.beginTransaction();
            realm.delete(RealmableJukebox.class);
            realm.commitTransaction();
            realm.close();

            previousListener = nearbyActivity.getExpireListener();
            nearbyActivity.setExpireListener(this);

            AppConfigUtils.setAppMode(v.getContext(), false);
            // get payload
            DJMessage<ScanMessage> messageToSend = RequestMessageUtils.buildScanRequest(getContext());

            // The payload is serialized before scanning starts, and startScanning shows the
            // scanning bar before publishAndSubscribe, so the bar is already up while the request
            // goes out.
            String dataToSend = JsonUtils.getJsonString(messageToSend, DJMessage.class);

            startScanning();

            // scan for nearby advertisers
            nearbyActivity.publishAndSubscribe(dataToSend);
        });

        // Tapping the scanning bar cancels the scan: the bar is hidden, and both the publication
        // and the subscription are withdrawn.
        scanningBar.setOnClickListener((v) -> {
            stopScanning();
            MainActivity activity = (MainActivity) getActivity();
            activity.unpublish();
            activity.unsubscribe();
        });

        jukeboxPinBtn.setOnClickListener((v) -> {
            // Showing the PIN dialog through the child fragment manager ties it to this fragment's
            // lifecycle.
            PinCodeDialog.getInstance().show(getChildFragmentManager(), PinCodeDialog.FRAGMENT_TAG);
        });

        // Toggles only between expanded and collapsed; taps while the sheet is dragging, settling
        // or hidden change nothing.
        bottomSheetToolbar.setOnClickListener((v) -> {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // initialize bottom sheet
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // On expand, the sheet's bar is lifted to z 10 and the main appBar dropped to
                // elevation 0, so the sheet draws above it. The sheet also takes focus so its key
                // listener receives the back key. Collapse reverses the elevations and removes the
                // key listener, so back reaches the activity again.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        // Keeps the sheet from being swiped away while entries exist.
                        bottomSheetBehavior.setHideable(false);
                        ViewCompat.animate(bottomSheetAppBar).translationZ(10);

                        // lower appBar z
                        appBar.setCardElevation(0);
                        nearbyMenuIcon.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                        bottomSheet.requestLayout();
                        bottomSheet.setFocusableInTouchMode(true);
                        bottomSheet.requestFocus();
                        bottomSheet.setOnKeyListener(keyListener);
                        break;

                    case BottomSheetBehavior.STATE_COLLAPSED:
                        ViewCompat.animate(bottomSheetAppBar).translationZ(0);

                        // raise appBar z
                        appBar.setCardElevation(10);
                        nearbyMenuIcon.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                        bottomSheet.requestLayout();
                        bottomSheet.setOnKeyListener(null);
                        break;

                    // Dragging drops the appBar elevation as soon as the drag starts, before the
                    // final state is known; settling leaves everything as it is.
                    case BottomSheetBehavior.STATE_DRAGGING:
                        appBar.setCardElevation(0);
                        break;

                    case BottomSheetBehavior.STATE_SETTLING:
                        break;

                    // A hidden sheet drops the back key listener, as the collapsed case does.
                    case BottomSheetBehavior.STATE_HIDDEN:
                        bottomSheet.setOnKeyListener(null);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // initialize recyclerview
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Fixed size is off because the list's extent can change as jukeboxes are added or
        // removed.
        rv.setHasFixedSize(false);
        adapter = new JukeboxAdapter();
        rv.setAdapter(adapter);

        //load existing jukeboxes
        realm = RealmUtils.getRealmInstance(getContext());
        // The listener is registered before the first load, so any later commit on this Realm,
        // such as clearJukeboxes, reaches onChange and refresh. The listener and the Realm are
        // released in onDestroy.
        realm.addChangeListener(this);
        RealmResults<RealmableJukebox> results = realm.allObjects(RealmableJukebox.class);
        // copyFromRealm hands the adapter detached copies, so deleting rows does not alter the
        // adapter's list in place; refresh replaces the list wholesale on each change.
        adapter.updateData(realm.copyFromRealm(results));

        //prepare floating button listener
        clearBtn.setOnClickListener((v) -> {
            clearJukeboxes();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label is filled by calling the listener directly with APP_GLOBAL_PIN, because
        // registering alone reports only later changes. refresh then brings the list and the sheet
        // in line with the stored jukeboxes.
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(preferences, AppConfigUtils.APP_GLOBAL_PIN);

        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered here, so PIN changes made while paused are picked up by the direct call in
        // the next onResume.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the scanning bar whenever the fragment stops; the publication and subscription are
        // left as they are.
        stopScanning();
    }

    /**
     * Reveals the scanning bar in a circle centered on mediaSearchButton, growing from the
     * button's half-diagonal to a radius taken from mediaControlBar's size. Example: a 48x48
     * button at left 300, top 0 gives cx = cy = 24, center (324, 24) and initRadius about 33.9.
     * With a 360x56 control bar, finalRadius = hypot(36, -32), about 48.2. Below Lollipop the bar
     * simply becomes visible.
     */
    public void showScanningBar() {
        int cx = mediaSearchButton.getWidth() / 2;
        int cy = mediaSearchButton.getHeight() / 2;
        int x = mediaSearchButton.getLeft() + cx;
        int y = mediaSearchButton.getTop() + cy;
        float initRadius = (float) Math.hypot(cx, cy);
        float finalRadius = (float) Math.hypot(mediaControlBar.getWidth() - x,
                y - mediaControlBar.getHeight());
        scanningBar.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator listenBarShow = ViewAnimationUtils.createCircularReveal(scanningBar, x, y,
                    initRadius, finalRadius);
            listenBarShow.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mediaSearchButton.setClickable(true);
                    scanningBar.setClickable(true);
                }
            });
            // Both views stay unclickable while the reveal runs and become clickable again in
            // onAnimationEnd, so a tap cannot start or cancel a scan mid-animation.
            mediaSearchButton.setClickable(false);
            scanningBar.setClickable(false);
            listenBarShow.start();
        }
    }

    /**
     * Runs the reveal backwards: the circle is centered on scanningIcon and shrinks from the
     * bar-sized radius to the icon's half-diagonal, after which onAnimationEnd sets the bar GONE.
     * mediaControlBar is made visible first, so it is already in place under the shrinking bar.
     * Below Lollipop the bar is hidden at once.
     */
    public void hideScanningBar() {
        int cx = scanningIcon.getWidth() / 2;
        int cy = scanningIcon.getHeight() / 2;
        int x = scanningIcon.getLeft() + cx;
        int y = scanningIcon.getTop() + cy;
        float initRadius = (float) Math.hypot(mediaControlBar.getWidth() - x,
                y - mediaControlBar.getHeight());
        float finalRadius = (float) Math.hypot(cx, cy);
        mediaControlBar.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator listenBarHide = ViewAnimationUtils.createCircularReveal(scanningBar, x, y,
                    initRadius, finalRadius);
            listenBarHide.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scanningBar.setVisibility(View.GONE);
                    scanningBar.setClickable(true);
                    mediaSearchButton.setClickable(true);
                }
            });
            scanningBar.setClickable(false);
            mediaSearchButton.setClickable(false);
            listenBarHide.start();
        } else {
            scanningBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onExpire(int type) {
        // A detached fragment has no context, so the call does nothing. stopScanning touches views
        // and is therefore posted to the UI thread, while the listener swap runs on the calling
        // thread.
        if (getContext() != null) {
            // Only SUB_EXPIRE stops the scan and restores the saved listener. Other types are
            // ignored.
            if (type == NearbyActivity.SUB_EXPIRE) {
                getActivity().runOnUiThread(() -> {
                    stopScanning();
                });

                // restore original expire listener
                ((NearbyActivity) getActivity()).setExpireListener(previousListener);
            }
        }
    }

    public void stopScanning() {
        hideScanningBar();
    }

    public void startScanning() {
        showScanningBar();
    }

    /**
     * Shared handler for the three media buttons. Each id maps to one action string for
     * buildMediaControlRequest, and any other id returns before publishing, so dataToSend is never
     * null at publish.
     */
    @Override
    public void onClick(View v) {
        DJMessage<RequestMessage> dataToSend = null;
        NearbyActivity activity = (NearbyActivity) getActivity();
        switch (v.getId()) {
            case R.id.previous:
                dataToSend = RequestMessageUtils.buildMediaControlRequest(activity, "ACTION_PREV_MUSIC");
                break;
            case R.id.play_pause:
                dataToSend = RequestMessageUtils.buildMediaControlRequest(activity, "ACTION_PLAY_PAUSE_MUSIC");
                break;
            case R.id.next:
                dataToSend = RequestMessageUtils.buildMediaControlRequest(activity, "ACTION_NEXT_MUSIC");
                break;
            default:
                return;
        }
        activity.publish(JsonUtils.getJsonString(dataToSend, DJMessage.class));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The PIN label lives in the view, so with no view there is nothing to update. key must
        // not be null, since a switch on a null String throws NullPointerException; keys other
        // than APP_GLOBAL_PIN are ignored.
        if (getView() == null) {
            return;
        }
        String appGlobalPin;
        switch(key) {
            case AppConfigUtils.APP_GLOBAL_PIN:
                // "0000" is used when no PIN is stored, so the label then reads "PIN: 0000".
                appGlobalPin = sharedPreferences.getString(AppConfigUtils.APP_GLOBAL_PIN, "0000");
                jukeboxPanelPin.setText("PIN: " + appGlobalPin);
                break;
            default:
                return;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_frag_nearby_jukebox, menu);
    }

    // collapses the expanded bottom sheet on back press
    private View.OnKeyListener keyListener = (v, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first event of a held key acts; repeats and other keys return false so they
            // pass to the next handler.
            if (event.getRepeatCount() == 0) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            }
        }
        return false;
    };

    @Override
    public void onDestroy() {
        // The listener is removed before the Realm opened in onViewCreated is closed, so no change
        // can run refresh against a closed Realm.
        super.onDestroy();
        realm.removeChangeListener(this);
        realm.close();
    }

    /**
     * Deletes through the fragment's own Realm. The commit fires onChange, and refresh then finds
     * no rows and hides the sheet.
     */
    private void clearJukeboxes() {
        realm.beginTransaction();
        realm.delete(RealmableJukebox.class);
        realm.commitTransaction();
    }

    public void refresh() {
        LogUtils.LOGI("YO", "Refreshing!");
        RealmResults<RealmableJukebox> results = realm.allObjects(RealmableJukebox.class);
        // With no rows, the adapter and the count are cleared and the sheet is hidden. hideable is
        // set first because expanding turned it off, and the behavior only hides a hideable sheet.
        if (results.size() == 0) {
            adapter.updateData(null);
            toolbarCount.setText("");
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (results.size() > 0) {
            adapter.updateData(realm.copyFromRealm(results));
            // The count is formatted with the device locale, so the digits follow that locale's
            // conventions.
            toolbarCount.setText(String.format(getContext().getResources().getConfiguration().locale,
                    "%d", results.size()));
            // Only a hidden sheet is expanded, so a sheet the user collapsed stays collapsed on
            // updates. Hideable is turned off once it is expanded (onStateChanged): the expansion
            // may wait for a pending layout, which must still see the sheet as hideable.
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    @Override
    public void onChange() {
        refresh();
    }
}
