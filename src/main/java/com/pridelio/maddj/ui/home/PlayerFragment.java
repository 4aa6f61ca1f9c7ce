/*
 * Shows and edits the user's own jukebox settings and starts the player for the chosen provider. A
 * single Jukebox object is loaded from UserJukeboxUtils storage, or created and stored, in
 * onViewCreated. It is handed to the data binding and is mutated by every listener: each switch
 * and spinner change updates it and writes it straight back. While the fragment is resumed,
 * onSharedPreferenceChanged copies title, description and pin from the stored JSON into it. The
 * play button needs a signed-in Firebase user; without one it offers sign-in, remembers the target
 * screen in pendingAction, and onActivityResult completes the navigation. The backdrop shows the
 * image of the current or first queued item read from Realm.
 */
package com.pridelio.maddj.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.pridelio.maddj.Configs;
import com.pridelio.maddj.LoggingSupportFragment;
import com.pridelio.maddj.MainActivity;
import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.JukeboxConfigSpinner;
import com.pridelio.maddj.databinding.FragmentMyJukeboxBinding;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.models.db.RealmableMusic;
import com.pridelio.maddj.models.db.RealmableVideo;
import com.pridelio.maddj.ui.login.LoginActivity;
import com.pridelio.maddj.ui.music.MusicPlaylistActivity;
import com.pridelio.maddj.ui.video.VideoPlayerActivity;
import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.JsonUtils;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.RealmUtils;
import com.pridelio.maddj.util.UserJukeboxUtils;
import com.pridelio.maddj.util.VideoUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class PlayerFragment extends LoggingSupportFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Both tags come from makeLogTag on this class; FRAGMENT_TAG is the public one, for callers
     * that add or find the fragment.
     */
    private static final String TAG = LogUtils.makeLogTag(PlayerFragment.class);
    public static final String FRAGMENT_TAG = LogUtils.makeLogTag(PlayerFragment.class);
    /**
     * Values for pendingAction: the screen to open once sign-in returns. ACTION_NONE means no
     * navigation is waiting.
     */
    private static final int ACTION_NONE = -1;
    private static final int GO_TO_VIDEO = 0;
    private static final int GO_TO_MUSIC = 1;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.pinSwitch)
    SwitchCompat pinSwitch;
    @Bind(R.id.identificationSwitch)
    SwitchCompat identificationSwitch;
    @Bind(R.id.mediaControlSwitch)
    SwitchCompat mediaControlSwitch;
    @Bind(R.id.jukeboxPlay)
    FloatingActionButton jukeboxPlay;
    @Bind(R.id.queueModeSpinner)
    Spinner queueModeSpinner;
    @Bind(R.id.providerSpinner)
    Spinner providerSpinner;
    @Bind(R.id.providerImage)
    ImageView providerImage;
    @Bind(R.id.backdrop)
    ImageView backdrop;
    @Bind(R.id.pinAccessContainer)
    View pinAccessContainer;
    @Bind(R.id.authAccessContainer)
    View authAccessContainer;
    @Bind(R.id.mediaControlAccessContainer)
    View mediaControlAccessContainer;
    @Bind(R.id.pinButton)
    TextView pinButton;
    @Bind(R.id.jukeboxTitle)
    TextView jukeboxTitle;

    /**
     * Assigned in onViewCreated and then mutated in place, so the data binding and all listeners
     * keep seeing the same object.
     */
    private Jukebox userJukebox;
    /**
     * Set when the Sign In snackbar action is tapped, then read and reset in onActivityResult.
     */
    private int pendingAction = ACTION_NONE;

    public PlayerFragment() {
        setSubClassName(PlayerFragment.class);
    }

    public static PlayerFragment getInstance() {
        return new PlayerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps userJukebox and pendingAction across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Fade transitions are set only on KitKat and later, where android.transition.Fade is
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setEnterTransition(new Fade());
            setReturnTransition(new Fade());
            setExitTransition(new Fade());
            setReenterTransition(new Fade());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_my_jukebox, container, false);
        // Fills the @Bind fields from root, so they are usable from onViewCreated onwards.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Data binding is attached to the same root view; the Jukebox set on it below feeds the
        // layout's binding expressions.
        FragmentMyJukeboxBinding binding = DataBindingUtil.bind(view);
        // The cast assumes the host is MainActivity; any other host fails here with
        // ClassCastException.
        MainActivity activity = (MainActivity) getActivity();
        activity.setDrawerToggle(toolbar);

        userJukebox = UserJukeboxUtils.getUserJukeboxInfo(getContext());
        // On first use nothing is stored, so a default jukebox is built and saved at once, and
        // later reads find it.
        if (userJukebox == null) {
            userJukebox = createDefaultJukebox();
            UserJukeboxUtils.setUserJukeboxInfo(userJukebox, getContext());
        }
        binding.setJukebox(userJukebox);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are attached again on every start. Each lambda reads the userJukebox field
        // when it fires, not when it is created.
        pinButton.setOnClickListener(v ->
                JukeboxPinEditDialog.getInstance().show(getChildFragmentManager(), JukeboxPinEditDialog.FRAGMENT_TAG));
        jukeboxTitle.setOnClickListener(v ->
                JukeboxTitleEditDialog.getInstance().show(getChildFragmentManager(), JukeboxTitleEditDialog.FRAGMENT_TAG));

        // Each switch change sets one flag and writes the whole jukebox back to storage.
        pinSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userJukebox.setRequirePin(isChecked);
            UserJukeboxUtils.setUserJukeboxInfo(userJukebox, getContext());
        });
        identificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userJukebox.setRequireIdentification(isChecked);
            UserJukeboxUtils.setUserJukeboxInfo(userJukebox, getContext());
        });
        mediaControlSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userJukebox.setAllowMediaControl(isChecked);
            UserJukeboxUtils.setUserJukeboxInfo(userJukebox, getContext());
        });

        // Tapping a row toggles its switch, which fires that switch's listener above, so the
        // change is persisted too.
        pinAccessContainer.setOnClickListener(v -> pinSwitch.toggle());
        authAccessContainer.setOnClickListener(v -> identificationSwitch.toggle());
        mediaControlAccessContainer.setOnClickListener(v -> mediaControlSwitch.toggle());

        jukeboxPlay.setOnClickListener(v -> {
            // Navigation needs a signed-in Firebase user. With none, the target screen is recorded
            // and opened from onActivityResult after a successful sign-in.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user == null) {
                Snackbar.make(v, "You are not logged in", Snackbar.LENGTH_LONG)
                        .setAction("Sign In", view -> {
                            // The provider is read when Sign In is tapped, so a provider change
                            // made before that tap decides the target.
                            if (userJukebox.getProvider() == Jukebox.PROVIDER_YOUTUBE)
                                pendingAction = GO_TO_VIDEO;
                            else
                                pendingAction = GO_TO_MUSIC;
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            // Request code GOOGLE_SCREEN_SIGNIN_CODE must match the check in
                            // onActivityResult.
                            startActivityForResult(intent, Configs.GOOGLE_SCREEN_SIGNIN_CODE);
                        }).show();
            }
            else {
                // The owner's email and photo are refreshed from the current user before every
                // launch.
                saveJukeboxOwner(user);

                if (userJukebox.getProvider() == Jukebox.PROVIDER_YOUTUBE)
                    goToVideo();
                else
                    goToMusic();
            }
        });

        JukeboxConfigSpinner adapter = new JukeboxConfigSpinner(getResources().getStringArray(R.array.queueModeValues),
                getResources().getStringArray(R.array.queueModeDetailValues));
        queueModeSpinner.setAdapter(adapter);
        queueModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // The spinner position is stored as the queue mode itself, so row order in
                // queueModeValues must match the queue mode constants.
                userJukebox.setQueueMode(position);
                UserJukeboxUtils.setUserJukeboxInfo(userJukebox, getContext());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The listener is attached before setSelection, so restoring the selection may fire
        // onItemSelected and write the same value back.
        queueModeSpinner.setSelection(userJukebox.getQueueMode());

        JukeboxConfigSpinner providerAdapter = new JukeboxConfigSpinner(getResources().getStringArray(R.array.providerValues),
                getResources().getStringArray(R.array.providerDetailValues));
        providerSpinner.setAdapter(providerAdapter);
        providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Position 0 means YouTube and any other position means Spotify; the icon, the
                // play button tint and the backdrop follow the change.
                if (position == 0) {
                    userJukebox.setProvider(Jukebox.PROVIDER_YOUTUBE);
                    setProviderIcons(Jukebox.PROVIDER_YOUTUBE);
                }
                else {
                    userJukebox.setProvider(Jukebox.PROVIDER_SPOTIFY);
                    setProviderIcons(Jukebox.PROVIDER_SPOTIFY);
                }
                UserJukeboxUtils.setUserJukeboxInfo(userJukebox, getContext());
                showBackdropImage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The stored provider is used directly as a row position. It matches the mapping above
        // only while PROVIDER_YOUTUBE is 0 and PROVIDER_SPOTIFY is a Spotify row.
        providerSpinner.setSelection(userJukebox.getProvider());
        // Also called here so the backdrop appears even when setSelection does not trigger the
        // listener.
        showBackdropImage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the sign-in request with code GOOGLE_SCREEN_SIGNIN_CODE is
        // handled. On cancel, pendingAction keeps its value until the next sign-in tap sets it
        // again.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == Configs.GOOGLE_SCREEN_SIGNIN_CODE)) {
            // The user is read again from FirebaseAuth rather than from the result Intent.
            AccountUtils.saveUserData(getContext(), FirebaseAuth.getInstance().getCurrentUser());
            saveJukeboxOwner(FirebaseAuth.getInstance().getCurrentUser());

            if (pendingAction == GO_TO_VIDEO) {
                goToVideo();
            }
            else if (pendingAction == GO_TO_MUSIC) {
                goToMusic();
            }
            // Reset so that a later sign-in result does not repeat the navigation.
            pendingAction = ACTION_NONE;
        }
    }

    /**
     * Records the signed-in user as owner, then persists the jukebox. A missing photo is stored as
     * an empty string rather than null.
     */
    private void saveJukeboxOwner(FirebaseUser user) {
        userJukebox.setEmail(user.getEmail());

        if (user.getPhotoUrl() != null)
            userJukebox.setImageUrl(user.getPhotoUrl().toString());
        else
            userJukebox.setImageUrl("");

        UserJukeboxUtils.setUserJukeboxInfo(userJukebox, getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so preference callbacks arrive only while
        // the fragment is resumed.
        PreferenceManager.getDefaultSharedPreferences(getContext()).
                registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getContext()).
                unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_frag_my_jukebox, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the edit action is handled here; any other item returns the superclass result.
        boolean handled = false;
        if (item.getItemId() == R.id.action_edit_jukebox) {
            JukeboxDescriptionEditDialog dialog = JukeboxDescriptionEditDialog.getInstance();
            dialog.show(getChildFragmentManager(), JukeboxDescriptionEditDialog.FRAGMENT_TAG);

            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the jukebox key is handled, and an empty stored value is skipped. Only title,
        // description and pin are copied, so the flags, provider and queue mode held in memory
        // stay as they are. This fragment's own writes also arrive here and copy back the same
        // values.
        if (key.equals(UserJukeboxUtils.USER_JUKEBOX_INFO)) {
            String data = sharedPreferences.getString(key, "");
            LogUtils.LOGI(TAG, "onSharedPreferenceChanged: " + key);
            if (!TextUtils.isEmpty(data)) {
                Jukebox jb = (Jukebox) JsonUtils.getObject(data, Jukebox.class);
                userJukebox.setTitle(jb.getTitle());
                userJukebox.setDescription(jb.getDescription());
                userJukebox.setPin(jb.getPin());
            }
        }
    }

    // Private method(s)
    private void setProviderIcons(int provider) {
        // Sets the provider icon and the play button tint. A provider other than these two leaves
        // both unchanged.
        if (provider == Jukebox.PROVIDER_YOUTUBE) {
            providerImage.setImageResource(R.drawable.youtube_play);
            jukeboxPlay.setBackgroundTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorAccent)));
        }
        else if (provider == Jukebox.PROVIDER_SPOTIFY) {
            providerImage.setImageResource(R.drawable.spotify);
            jukeboxPlay.setBackgroundTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorAccentSecondaryDark)));
        }
    }

    /**
     * Chooses the image source by provider: any provider other than YouTube uses the music queue.
     */
    private void showBackdropImage() {
        Realm realm = RealmUtils.getRealmInstance(getContext());
        if (userJukebox.getProvider() == Jukebox.PROVIDER_YOUTUBE)
            showVideoImageAsBackDrop(realm);
        else
            showMusicImageAsBackDrop(realm);
    }

    private void showVideoImageAsBackDrop(Realm realm) {
        String image = null;
        try {
            // Prefers the video whose index equals the stored current position. For example,
            // position 2 looks for index 2; if no such row exists, it falls back to the lowest
            // index in the queue.
            int playingVideoIndex = VideoUtils.getCurrentVideoPosition(getContext());
            RealmResults<RealmableVideo> currentPlayingResults = realm.where(RealmableVideo.class)
                    .equalTo("index", playingVideoIndex)
                    .findAll();
            // If video is playing
            if (currentPlayingResults.size() > 0) {
                // The HD image is used when it is non-empty, otherwise the standard image.
                if (!TextUtils.isEmpty(currentPlayingResults.first().getImageHD()))
                    image = currentPlayingResults.first().getImageHD();
                else
                    image = currentPlayingResults.first().getImage();
            }
            else {
                RealmResults<RealmableVideo> firstVideoInQueueResults = realm.where(RealmableVideo.class)
                        .findAllSorted("index", Sort.ASCENDING);
                // If we have a first video in queue
                if (firstVideoInQueueResults.size() > 0) {
                    if (!TextUtils.isEmpty(firstVideoInQueueResults.first().getImageHD()))
                        image = firstVideoInQueueResults.first().getImageHD();
                    else
                        image = firstVideoInQueueResults.first().getImage();
                }
            }

            // If no video was found, image is still null here and is passed to Glide unchanged.
            // The placeholder covers loading, with a 500 ms cross-fade.
            Glide.with(this).load(image)
                    .placeholder(R.drawable.image_wp_5)
                    .crossFade(500)
                    .into(backdrop);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.LOGE(TAG, "No default item");
        }
        catch (IllegalArgumentException e) {
            LogUtils.LOGE(TAG, "Image path is empty");
        }
    }

    private void showMusicImageAsBackDrop(Realm realm) {
        String image = null;
        try {
            // Music has no current-position lookup; the track with the lowest index supplies the
            // image.
            RealmResults<RealmableMusic> firstTrackInQueue = realm.where(RealmableMusic.class)
                    .findAllSorted("index", Sort.ASCENDING);
            // If we have a first track in queue
            if (firstTrackInQueue.size() > 0) {
                if (!TextUtils.isEmpty(firstTrackInQueue.first().getImageHD()))
                    image = firstTrackInQueue.first().getImageHD();
                else
                    image = firstTrackInQueue.first().getImage();
            }

            Glide.with(this).load(image)
                    .placeholder(R.drawable.image_wp_5)
                    .crossFade(500)
                    .into(backdrop);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.LOGE(TAG, "No default item");
        }
        catch (IllegalArgumentException e) {
            LogUtils.LOGE(TAG, "Image path is empty");
        }
    }

    /**
     * Both launches use a scene transition built from the host activity.
     */
    private void goToMusic() {
        startActivity(new Intent(getContext(), MusicPlaylistActivity.class),
                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle());
    }

    private void goToVideo() {
        startActivity(new Intent(getContext(), VideoPlayerActivity.class),
                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle());
    }

    /**
     * Defaults: owner email and image come from AccountUtils, the provider is YouTube, queue mode
     * is instant play, neither pin nor identification is required, and media control is allowed.
     */
    private Jukebox createDefaultJukebox() {
        Jukebox userJukebox = new Jukebox();
        userJukebox.setTitle("My Jukebox");
        userJukebox.setEmail(AccountUtils.getUserEmail(getContext()));
        userJukebox.setImageUrl(AccountUtils.getUserImage(getContext()));
        userJukebox.setDescription("");
        userJukebox.setPin("0000");
        userJukebox.setQueueMode(Jukebox.QUEUE_MODE_INSTANT_PLAY);
        userJukebox.setProvider(Jukebox.PROVIDER_YOUTUBE);
        userJukebox.setRequirePin(false);
        userJukebox.setRequireIdentification(false);
        userJukebox.setAllowMediaControl(true);
        return userJukebox;
    }
}
