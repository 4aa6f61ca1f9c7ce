/*
 * Shows the details of one jukebox that the launching screen passes in as JSON. The screen covers
 * the jukebox's image, name, description and email, its provider, and status rows for media
 * control, PIN access, verified user and queue mode, and each status row has an info view that
 * opens an explanatory InfoDialog. onCreate configures fade window transitions before the layout
 * is set, binds the views, then calls setupView, which parses the extra into the jukebox field
 * that every later listener reads. The verified-user row depends on the current Firebase user, so
 * it is filled in setupView and refreshed again on each auth state change. The find-media button
 * saves this jukebox as the user's favourite and opens SingleSearchActivity for the matching
 * provider with a shared app-bar transition.
 */
package com.pridelio.maddj.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.pridelio.maddj.BaseActivity;
import com.pridelio.maddj.R;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.models.db.RealmableJukebox;
import com.pridelio.maddj.ui.search.SingleSearchActivity;
import com.pridelio.maddj.util.JsonUtils;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.UserFavJukeboxUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import de.hdodenhof.circleimageview.CircleImageView;

public class NearbyJukeboxDetailActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(NearbyJukeboxDetailActivity.class);
    /**
     * The extra must hold a RealmableJukebox serialized as JSON in a form that
     * JsonUtils.getRealmableGson() can read back in setupView.
     */
    public static final String EXTRA_JUKEBOX_INFO = "NearbyJukeboxDetailActivity.EXTRA_JUKEBOX_INFO";
    public static final String EXTRA_TRANSITION_NAME = "NearbyJukeboxDetailActivity.EXTRA_TRANSITION_NAME";

    /**
     * These fields are package-private so that the ViewBinder can assign them; they stay null
     * until ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.jukeboxImage)
    ImageView jukeboxImage;
    @Bind(R.id.jukeboxOwnerImage)
    CircleImageView jukeboxOwnerImage;
    @Bind(R.id.jukeboxTitle)
    TextView jukeboxTitle;
    @Bind(R.id.jukeboxDescription)
    TextView jukeboxDescription;
    @Bind(R.id.jukeboxEmail)
    TextView jukeboxEmail;
    @Bind(R.id.jukeboxMediaControl)
    TextView jukeboxMediaControl;
    @Bind(R.id.jukeboxPin)
    TextView jukeboxPin;
    @Bind(R.id.jukeboxVerify)
    TextView jukeboxVerify;
    @Bind(R.id.jukeboxQueueMode)
    TextView jukeboxQueueMode;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * smallUserProfile is the collapsed-header view that fades in once the app bar is nearly
     * collapsed, taking the place of jukeboxImage.
     */
    @Bind(R.id.collapsed_profile_view)
    View smallUserProfile;
    @Bind(R.id.findMediaBtn)
    View findMediaBtn;
    @Bind(R.id.appbar)
    AppBarLayout appBar;
    @Bind(R.id.jukeboxType)
    View jukeboxType;
    @Bind(R.id.jukeboxTypeIcon)
    ImageView jukeboxTypeIcon;
    @Bind(R.id.jukeboxTypeDescription)
    TextView jukeboxTypeDescription;
    @Bind(R.id.jukeboxPinInfo)
    View jukeboxPinInfo;
    @Bind(R.id.jukeboxPinIssue)
    ImageView jukeboxPinIssue;
    @Bind(R.id.jukeboxVerifyInfo)
    View jukeboxVerifyInfo;
    @Bind(R.id.jukeboxVerifyIssue)
    ImageView jukeboxVerifyIssue;
    @Bind(R.id.jukeboxMediaControlInfo)
    View jukeboxMediaControlInfo;
    @Bind(R.id.jukeboxMediaControlIssue)
    ImageView jukeboxMediaControlIssue;
    @Bind(R.id.jukeboxQueueModeInfo)
    View jukeboxQueueModeInfo;

    /**
     * jukebox is set once in setupView and read by every click listener and by
     * updateViewDependentOnUserAuth, so those paths depend on setupView having already run.
     */
    private RealmableJukebox jukebox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content transitions only exist from API 21, and requestFeature must be called before
        // setContentView, which is why this block comes first in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            // Allowing the transitions to overlap lets the incoming fade start while the outgoing
            // one is still running, instead of waiting for it to finish.
            getWindow().setAllowEnterTransitionOverlap(true);
            getWindow().setAllowReturnTransitionOverlap(true);
            getWindow().setEnterTransition(new Fade());
            getWindow().setReturnTransition(new Fade());
            getWindow().setReenterTransition(new Fade());
            getWindow().setExitTransition(new Fade());
        }

        setContentView(R.layout.activity_nearby_jukebox_detail);
        // Binding has to follow setContentView so the ids resolve against the inflated layout, and
        // setupView has to follow binding because it writes to the bound fields.
        ButterKnife.bind(this);
        setupView();
    }

    void setupView() {

        // Get intent info
        String jsonData = getIntent().getStringExtra(EXTRA_JUKEBOX_INFO);
        // Every later step dereferences the parsed jukebox, so the extra must be present and
        // valid.
        jukebox = JsonUtils.getRealmableGson().fromJson(jsonData, RealmableJukebox.class);

        // The same image URL goes into both the large header image and the circular owner image;
        // dontAnimate shows each result without Glide's default crossfade.
        Glide.with(this)
                .load(jukebox.getImageUrl())
                .placeholder(R.drawable.material_music_3)
                .dontAnimate()
                .into(jukeboxImage);

        Glide.with(this)
                .load(jukebox.getImageUrl())
                .placeholder(R.drawable.material_music_3)
                .dontAnimate()
                .into(jukeboxOwnerImage);

        jukeboxTitle.setText(jukebox.getName());
        jukeboxDescription.setText(jukebox.getDescription());
        jukeboxEmail.setText(jukebox.getEmail());

        // Jukebox Type
        if (jukebox.getProvider() == Jukebox.PROVIDER_YOUTUBE) {
            jukeboxTypeDescription.setText("YouTube");
            jukeboxTypeIcon.setImageResource(R.drawable.youtube_play);
        } else {
            jukeboxTypeDescription.setText("Spotify");
            jukeboxTypeIcon.setImageResource(R.drawable.spotify);
        }

        // Media Control
        String media_control_text = "Media Control ";
        // Media control enabled gets the done icon and its tint, and disabled gets the warning
        // icon and its tint.
        if (jukebox.isAllowMediaControl()) {
            media_control_text += "enabled";
            jukeboxMediaControlIssue.setColorFilter(Color.parseColor("#FF4CAF50"));
            jukeboxMediaControlIssue.setImageResource(R.drawable.ic_done_black_24dp);
        } else {
            jukeboxMediaControlIssue.setColorFilter(Color.parseColor("#FFF44336"));
            jukeboxMediaControlIssue.setImageResource(R.drawable.ic_warning_black_24dp);
            media_control_text += "disabled";
        }
        jukeboxMediaControl.setText(media_control_text);

        // Jukebox Pin
        String pin_access_text = "PIN Access ";
        // The mapping is reversed compared with media control: a required PIN is shown with the
        // warning icon, and no PIN with the done icon.
        if (jukebox.isRequirePin()) {
            pin_access_text += "enabled";
            jukeboxPinIssue.setColorFilter(Color.parseColor("#FFF44336"));
            jukeboxPinIssue.setImageResource(R.drawable.ic_warning_black_24dp);

        } else {
            jukeboxPinIssue.setColorFilter(Color.parseColor("#FF4CAF50"));
            jukeboxPinIssue.setImageResource(R.drawable.ic_done_black_24dp);
            pin_access_text += "disabled";
        }
        jukeboxPin.setText(pin_access_text);

        // Jukebox Verify
        FirebaseUser user = firebaseAuth.getCurrentUser();
        updateViewDependentOnUserAuth(user);

        // Queue Mode
        if (jukebox.getQueueMode() == Jukebox.QUEUE_MODE_INSTANT_PLAY) {
            jukeboxQueueMode.setText("Instant Play");
        } else if (jukebox.getQueueMode() == Jukebox.QUEUE_MODE_PLAY_NEXT) {
            jukeboxQueueMode.setText("Play Next");
        } else if (jukebox.getQueueMode() == Jukebox.QUEUE_MODE_STANDARD) {
            jukeboxQueueMode.setText("Standard");
        }

        // Toolbar
        setSupportActionBar(toolbar);
        // setSupportActionBar just installed the toolbar, so getSupportActionBar returns it here
        // and the up arrow can be enabled.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // verticalOffset is 0 when the app bar is fully expanded and becomes more negative as it
        // collapses, so height + offset is the part still visible. For example, with height 600
        // and minimum height 112 the threshold is 224; an offset of -400 leaves 200, so the header
        // image shrinks away and the small profile fades in. Each callback restarts these 150 ms
        // animations.
        appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if ((collapsingToolbar.getHeight() + verticalOffset < 2 * ViewCompat.getMinimumHeight(collapsingToolbar))) {
                jukeboxImage.animate()
                        .scaleX(0)
                        .scaleY(0)
                        .alpha(0f)
                        .setDuration(150);

                smallUserProfile.animate()
                        .alpha(1f)
                        .setDuration(150);

            } else {
                jukeboxImage.animate()
                        .scaleX(1)
                        .scaleY(1)
                        .alpha(1f)
                        .setDuration(150);

                smallUserProfile.animate()
                        .alpha(0f)
                        .setDuration(150);
            }
        });

        // Listeners
        findMediaBtn.setOnClickListener((view) -> {

            // Set userfavjukebox
            UserFavJukeboxUtils.setUserFavJukeboxInfo(jukebox, view.getContext());

            // The shared element's name, "appbar", must match the transition name the search
            // screen gives its own app bar for the shared transition to connect.
            Pair<View, String> nameTextPair = Pair.create((View)appBar, "appbar");

            Intent intent;
            intent = new Intent(NearbyJukeboxDetailActivity.this, SingleSearchActivity.class);

            // Identify search type
            Bundle bundle = new Bundle();
            if (jukebox.getProvider() == Jukebox.PROVIDER_YOUTUBE) {
                // SEARCH_TYPE_EXTRA and its values must match what SingleSearchActivity reads.
                bundle.putString(SingleSearchActivity.SEARCH_TYPE_EXTRA, "YouTube");
            } else {
                bundle.putString(SingleSearchActivity.SEARCH_TYPE_EXTRA, "Spotify");
            }

            intent.putExtras(bundle);
            // Inside a lambda, this still refers to the activity, so it is a valid Activity
            // argument for makeSceneTransitionAnimation.
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, nameTextPair).toBundle());
        });

        // The dialog text follows the same YouTube-or-else-Spotify split as the type row above.
        jukeboxType.setOnClickListener((view) -> {
            if (jukebox.getProvider() == Jukebox.PROVIDER_YOUTUBE) {
                InfoDialog.getInstance("Jukebox Type", "This Jukebox is listening to YouTube. Only YouTube requests are accepted.")
                        .show(getSupportFragmentManager(), InfoDialog.FRAGMENT_TAG);
            } else {
                InfoDialog.getInstance("Jukebox Type", "This Jukebox is listening to Spotify. Only Spotify requests are accepted.")
                        .show(getSupportFragmentManager(), InfoDialog.FRAGMENT_TAG);
            }
        });

        // Every info listener shows its dialog under the same InfoDialog.FRAGMENT_TAG, and each
        // reads the jukebox's current flags at the moment of the click.
        jukeboxPinInfo.setOnClickListener((view) -> {
            if (jukebox.isRequirePin()) {
                InfoDialog.getInstance("PIN Access",
                        "This Jukebox has PIN Access enabled. A matching PIN number is required.")
                        .show(getSupportFragmentManager(), InfoDialog.FRAGMENT_TAG);
            } else {
                InfoDialog.getInstance("PIN Access",
                        "This Jukebox has PIN Access disabled. Any PIN numbers will be accepted")
                        .show(getSupportFragmentManager(), InfoDialog.FRAGMENT_TAG);
            }
        });

        jukeboxVerifyInfo.setOnClickListener((view) -> {
            if (jukebox.isRequireIdentification()) {
                InfoDialog.getInstance("Verified User",
                        "This Jukebox has Verified User mode enabled. You will have to login for Jukebox to accept any of your request.")
                        .show(getSupportFragmentManager(), InfoDialog.FRAGMENT_TAG);
            } else {
                InfoDialog.getInstance("Verified User",
                        "This Jukebox has Verified User mode disabled. User authentication is not required.")
                        .show(getSupportFragmentManager(), InfoDialog.FRAGMENT_TAG);
            }
        });

        jukeboxMediaControlInfo.setOnClickListener((view) -> {
            if (jukebox.isAllowMediaControl()) {
                InfoDialog.getInstance("Media Playback Control",
                        "This Jukebox has Playback Control mode enabled. You can send any media control actions such as Play. Pause, and Skip.")
                        .show(getSupportFragmentManager(), InfoDialog.FRAGMENT_TAG);
            } else {
                InfoDialog.getInstance("Media Playback Control",
                        "This Jukebox has Playback Control mode disabled. All media control actions are ignored.")
                        .show(getSupportFragmentManager(), InfoDialog.FRAGMENT_TAG);
            }
        });

        // A queue mode outside the three known constants opens no dialog, matching the empty queue
        // text in setupView.
        jukeboxQueueModeInfo.setOnClickListener((view) -> {
            if (jukebox.getQueueMode() == Jukebox.QUEUE_MODE_INSTANT_PLAY) {
                InfoDialog.getInstance("Queue Mode",
                        "Instant Play queue is enabled. All incoming requests will be played immediately upon arrival.")
                        .show(getSupportFragmentManager(), InfoDialog.FRAGMENT_TAG);
            } else if (jukebox.getQueueMode() == Jukebox.QUEUE_MODE_PLAY_NEXT) {
                InfoDialog.getInstance("Queue Mode",
                        "Play Next queue is enabled. The latest request will be queued after the playing track or video")
                        .show(getSupportFragmentManager(), InfoDialog.FRAGMENT_TAG);
            } else if (jukebox.getQueueMode() == Jukebox.QUEUE_MODE_STANDARD) {
                InfoDialog.getInstance("Queue Mode",
                        "Standard queue is enabled. All requests are queued at the end of the playlist.")
                        .show(getSupportFragmentManager(), InfoDialog.FRAGMENT_TAG);
            }
        });
    }

    /**
     * The text depends only on whether the jukebox requires identification, while the icon also
     * depends on the user. If identification is required, a signed-in user gets the done icon and
     * a null user gets the warning icon. If it is not required, the done icon is shown for any
     * user.
     */
    private void updateViewDependentOnUserAuth(FirebaseUser user) {
        String verify_text = "Verified User ";
        if (jukebox.isRequireIdentification()) {
            verify_text += "enabled";
            if (user != null) {
                jukeboxVerifyIssue.setColorFilter(Color.parseColor("#FF4CAF50"));
                jukeboxVerifyIssue.setImageResource(R.drawable.ic_done_black_24dp);

            } else {
                jukeboxVerifyIssue.setColorFilter(Color.parseColor("#FFF44336"));
                jukeboxVerifyIssue.setImageResource(R.drawable.ic_warning_black_24dp);
            }

        } else {
            verify_text += "disabled";
            jukeboxVerifyIssue.setColorFilter(Color.parseColor("#FF4CAF50"));
            jukeboxVerifyIssue.setImageResource(R.drawable.ic_done_black_24dp);
        }
        jukeboxVerify.setText(verify_text);
    }

    /**
     * Calls the inherited handler first and then re-evaluates the verify row, so signing out on a
     * jukebox that requires identification switches the icon to the warning.
     */
    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        super.onAuthStateChanged(firebaseAuth);
        FirebaseUser user = firebaseAuth.getCurrentUser();
        updateViewDependentOnUserAuth(user);
    }

    /**
     * The up arrow uses supportFinishAfterTransition so the configured return transition plays
     * before the activity closes; returning true marks the item as handled, and other items go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
