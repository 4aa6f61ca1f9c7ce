/*
 * Drives PlayerFragment inside MainActivity and reads back the jukebox that UserJukeboxUtils
 * saves, so each assertion checks both the stored model and the screen. setUp reuses
 * MainActivityTest's setup, marks sign-up as shown and finds the fragment by its tag. editInDialog
 * plays a user opening an edit dialog, typing and confirming. One test covers the title and PIN
 * limits and the switches and spinners; the other follows the play button from a signed-out
 * snackbar through LoginActivity to the provider's player.
 */
package com.pridelio.maddj.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.TextInputLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.pridelio.maddj.MainActivity;
import com.pridelio.maddj.MainActivityTest;
import com.pridelio.maddj.R;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.ui.login.LoginActivity;
import com.pridelio.maddj.ui.music.MusicPlaylistActivity;
import com.pridelio.maddj.ui.video.VideoPlayerActivity;
import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.AppConfigUtils;
import com.pridelio.maddj.util.UserJukeboxUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen of the launcher: the user's own jukebox. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    private MainActivity main;
    private PlayerFragment fragment;

    @Before
    public void setUp() {
        // A fresh MainActivityTest instance runs its own setup so that this test starts from the
        // same state.
        new MainActivityTest().setUp();
        // Sign-up already shown, signed out: MainActivity opens straight on PlayerFragment.
        AppConfigUtils.setAppShownSignup(RuntimeEnvironment.getApplication(), true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets pending work run before the fragment is looked up by its tag.
        MainActivityTest.idle();
        fragment = (PlayerFragment) main.getSupportFragmentManager().findFragmentByTag(PlayerFragment.FRAGMENT_TAG);
    }

    private Jukebox saved() {
        return UserJukeboxUtils.getUserJukeboxInfo(main);
    }

    /** Opens the dialog by tapping view, types text and taps OK; returns whether it stayed open. */
    private boolean editInDialog(int view, String tag, int field, String text) {
        fragment.getView().findViewById(view).performClick();
        MainActivityTest.idle();
        // The edit dialogs are children of PlayerFragment, so they are found in its child fragment
        // manager under their own tags.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        ((TextInputLayout) dialog.findViewById(field)).getEditText().setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainActivityTest.idle();
        // A dialog still showing after OK means the input was refused; it is cancelled so that the
        // next call opens a fresh one.
        boolean open = dialog.isShowing();
        if (open) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            MainActivityTest.idle();
        }
        return open;
    }

    /** J6: dialogs, switches and spinners save the jukebox; long or empty titles and long PINs are refused. */
    @Test
    public void editsSaveTheJukebox() {
        assertEquals("My Jukebox", saved().getTitle());
        // A 31-character title is refused and so is an empty one, and neither changes the saved
        // title; Friday Mix closes the dialog and is both saved and shown.
        assertTrue(editInDialog(R.id.jukeboxTitle, JukeboxTitleEditDialog.FRAGMENT_TAG, R.id.title,
                "0123456789012345678901234567890"));
        assertTrue(editInDialog(R.id.jukeboxTitle, JukeboxTitleEditDialog.FRAGMENT_TAG, R.id.title, ""));
        assertEquals("My Jukebox", saved().getTitle());
        assertFalse(editInDialog(R.id.jukeboxTitle, JukeboxTitleEditDialog.FRAGMENT_TAG, R.id.title,
                "Friday Mix"));
        assertEquals("Friday Mix", saved().getTitle());
        assertEquals("Friday Mix", ((TextView) fragment.getView().findViewById(R.id.jukeboxTitle)).getText().toString());

        // Six digits are refused and the saved PIN stays 0000; five digits are accepted and saved.
        assertTrue(editInDialog(R.id.pinButton, JukeboxPinEditDialog.FRAGMENT_TAG, R.id.pin, "123456"));
        assertEquals("0000", saved().getPin());
        assertFalse(editInDialog(R.id.pinButton, JukeboxPinEditDialog.FRAGMENT_TAG, R.id.pin, "12345"));
        assertEquals("12345", saved().getPin());

        // One click on each access container; the reads below show the states that result: PIN and
        // identification required, media control off.
        fragment.getView().findViewById(R.id.pinAccessContainer).performClick();
        fragment.getView().findViewById(R.id.authAccessContainer).performClick();
        fragment.getView().findViewById(R.id.mediaControlAccessContainer).performClick();
        ((Spinner) fragment.getView().findViewById(R.id.queueModeSpinner)).setSelection(0, false);
        ((Spinner) fragment.getView().findViewById(R.id.providerSpinner)).setSelection(1, false);
        // Runs the spinners' pending selection callbacks before the saved jukebox is read back.
        MainActivityTest.idle();
        Jukebox jukebox = saved();
        assertTrue(jukebox.isRequirePin());
        assertTrue(jukebox.isRequireIdentification());
        assertFalse(jukebox.isAllowMediaControl());
        assertEquals(0, jukebox.getQueueMode());
        assertEquals(1, jukebox.getProvider());
        // The PIN accepted earlier survives the later switch and spinner saves.
        assertEquals("12345", jukebox.getPin());
    }

    /** J7: signed out the play button offers sign-in and then goes on; signed in it opens the provider's player. */
    @Test
    public void playButtonSignsInThenOpensPlayer() {
        // Signed out, the play button shows a snackbar whose action starts LoginActivity for a
        // result.
        fragment.getView().findViewById(R.id.jukeboxPlay).performClick();
        MainActivityTest.idle();
        main.findViewById(R.id.snackbar_action).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // signInWith completes the login on that intent; handing RESULT_OK back to MainActivity
        // lets the fragment go on and start VideoPlayerActivity.
        assertEquals(Activity.RESULT_OK, MainActivityTest.signInWith(login.intent));
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        MainActivityTest.idle();
        assertEquals(VideoPlayerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After sign-in the account email is stored and also copied into the saved jukebox.
        assertEquals("dj@example.com", AccountUtils.getUserEmail(main));
        assertEquals("dj@example.com", UserJukeboxUtils.getUserJukeboxInfo(main).getEmail());

        ((Spinner) fragment.getView().findViewById(R.id.providerSpinner)).setSelection(1, false);
        // Once provider 1 is saved from the spinner, the next tap on play opens
        // MusicPlaylistActivity instead of the video player, and the email stays in the jukebox.
        MainActivityTest.idle();
        fragment.getView().findViewById(R.id.jukeboxPlay).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlaylistActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("dj@example.com", saved().getEmail());
    }
}
