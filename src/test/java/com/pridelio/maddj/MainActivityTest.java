/*
 * Robolectric tests that sign in through LoginActivity and then follow the drawer's items. setUp
 * signs Firebase out and adds a Google account to the shadow AccountManager; startSignedIn drives
 * the first launch through signInWith, gives the result back to MainActivity and clears the
 * intents started so far. Robolectric records started activities without running them, so each
 * test reads the recorded intent and builds that activity itself.
 */
package com.pridelio.maddj;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.pridelio.maddj.ui.help.ContactDialog;
import com.pridelio.maddj.ui.help.HelpActivity;
import com.pridelio.maddj.ui.help.HelpDetailActivity;
import com.pridelio.maddj.ui.login.LoginActivity;
import com.pridelio.maddj.ui.settings.MainSettings;
import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.AppConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's jobs, run from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Signing out and draining the looper means no Firebase user carries over from an earlier
        // test.
        FirebaseAuth.getInstance().signOut();
        idle();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("dj@example.com", "com.google"));
    }

    /**
     * Public so other test classes can drain the main looper the same way.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drives LoginActivity through the sign-in stand-in; returns LoginActivity's result code. */
    public static int signInWith(Intent loginIntent) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        login.findViewById(R.id.signInButton).performClick();
        // The sign-in click must have started an activity; its intent is used both to build that
        // activity and as the request in receiveResult.
        Intent signInIntent = shadowOf(login).getNextStartedActivity();
        // Only created, not resumed; the result code and intent read next are whatever it set by
        // then, and they are handed to LoginActivity as if it had returned.
        Activity signIn = Robolectric.buildActivity(GoogleSignInActivity.class, signInIntent).create().get();
        shadowOf(login).receiveResult(signInIntent, shadowOf(signIn).getResultCode(),
                shadowOf(signIn).getResultIntent());
        idle();
        // LoginActivity must finish itself after handling the sign-in result; its result code is
        // what the caller checks.
        assertTrue(login.isFinishing());
        return shadowOf(login).getResultCode();
    }

    /** First start: LoginActivity for request 100, signed in, its result handed back. */
    private static MainActivity startSignedIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no signed-in user, MainActivity's setup asks for LoginActivity for a result, with
        // request code 100.
        ShadowActivity.IntentForResult loginRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), loginRequest.intent.getComponent().getClassName());
        assertEquals(100, loginRequest.requestCode);
        assertEquals(Activity.RESULT_OK, signInWith(loginRequest.intent));
        // MainActivity gets RESULT_OK with no data intent; the login result intent is not passed
        // on.
        shadowOf(main).receiveResult(loginRequest.intent, Activity.RESULT_OK, null);
        idle();
        // Without this, the sign-in request would still be queued and later getNextStartedActivity
        // calls would return it instead of the intent the test's own click started.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static void selectDrawerItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Finds the preference's row by identity among the adapter's items and clicks it; a key that
     * is not in the list clicks nothing, so the failure shows only at a later assertion.
     */
    private static void clickPreference(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    private static String headerText(MainActivity main, int id) {
        // Reads a TextView of the navigation view's first header view.
        return ((TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(id)).getText().toString();
    }

    /** J1 + J2: the first start signs in through LoginActivity; the next start does not ask again. */
    @Test
    public void firstStartSignsInOnceAndShowsUser() {
        MainActivity main = startSignedIn();
        assertEquals("dj@example.com", AccountUtils.getUserEmail(main));
        assertEquals("dj", AccountUtils.getUserName(main));
        assertEquals("dj@example.com", headerText(main, R.id.useremail));
        assertEquals("dj", headerText(main, R.id.username));

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** J3: the settings write the keys AppConfigUtils reads; log-out clears the data, returns 101's RESULT_OK. */
    @Test
    public void settingsWritePreferencesAndLogOut() {
        MainActivity main = startSignedIn();
        selectDrawerItem(main, R.id.nav_settings);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainSettings.class.getName(), request.intent.getComponent().getClassName());
        // Settings are opened for a result with request code 101, which MainActivity receives back
        // below.
        assertEquals(101, request.requestCode);

        MainSettings settings = Robolectric.buildActivity(MainSettings.class, request.intent).setup().get();
        idle();
        // MainSettings puts its PreferenceFragment in android.R.id.content through the platform
        // fragment manager, not the support one.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // The cache preference's key comes from a string resource, while the other keys are
        // literals.
        String cacheKey = settings.getString(R.string.settings_spotify_cache_pref);
        // Each click flips one checkbox: per the assertions below, vibration, Bluetooth
        // auto-connect and the cache go from off to on, and incoming notifications go from on to
        // off.
        for (String key : new String[]{"notification_pref_vibrate", "auto_connect_blt_pref", cacheKey,
                "notification_pref_inc"}) {
            clickPreference(fragment, key);
        }
        assertTrue(AppConfigUtils.getAppAllowVibration(main));
        assertTrue(AppConfigUtils.getAppAutoLaunchBltConnect(main));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(cacheKey, false));
        assertFalse(AppConfigUtils.getAppAllowNotification(main));

        // Clicking the log-out preference finishes the settings activity at once with RESULT_OK.
        clickPreference(fragment, MainSettings.LOGOUT_PREF);
        // The log-out cleared the account (and the Bluetooth flag with the app config), signed out.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // After log-out the stored email reads as an empty string.
        assertEquals("", AccountUtils.getUserEmail(main));
        assertFalse(AppConfigUtils.getAppAutoLaunchBltConnect(main));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The settings result is handed to MainActivity by hand; once the looper runs, the drawer
        // header shows the default user name.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(main.getString(R.string.default_user_name), headerText(main, R.id.username));
    }

    /** J4: a help topic shows its assets page; feedback opens ContactDialog; rate opens the store. */
    @Test
    public void helpShowsTopicFeedbackAndRate() {
        MainActivity main = startSignedIn();
        selectDrawerItem(main, R.id.nav_help);
        Intent helpIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), helpIntent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, helpIntent).setup().get();

        // The third help topic opens HelpDetailActivity with an intent that leads to
        // app_help_3.html.
        help.findViewById(R.id.help3).performClick();
        Intent detailIntent = shadowOf(help).getNextStartedActivity();
        assertEquals(HelpDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        HelpDetailActivity detail = Robolectric.buildActivity(HelpDetailActivity.class, detailIntent)
                .setup().get();
        // The detail page's WebView is the first child of the content frame.
        WebView webView = (WebView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/app_help_3.html", shadowOf(webView).getLastLoadedUrl());

        // clickMenuItem is true only when the activity handled the feedback item.
        assertTrue(shadowOf(help).clickMenuItem(R.id.action_feedback));
        idle();
        // The dialog is looked up by its tag in the support fragment manager, after the looper has
        // run the transaction.
        assertTrue(help.getSupportFragmentManager().findFragmentByTag(ContactDialog.FRAGMENT_TAG)
                instanceof ContactDialog);

        help.findViewById(R.id.rateApp).performClick();
        Intent rate = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate button opens the store's details page for the app's package.
        assertEquals(Uri.parse("market://details?id=com.pridelio.maddj"), rate.getData());
    }

    /** J5: the drawer's invite carries the assets' invitation HTML. */
    @Test
    public void inviteCarriesEmailHtml() throws Exception {
        MainActivity main = startSignedIn();
        selectDrawerItem(main, R.id.shareApp);
        ShadowActivity.IntentForResult invite = shadowOf(main).getNextStartedActivityForResult();
        // The invite is started for a result with request code 102.
        assertEquals(102, invite.requestCode);
        assertEquals(AppInviteInvitation.ACTION_APP_INVITE, invite.intent.getAction());
        try (InputStream in = main.getAssets().open("app_invite_email.html")) {
            // The words as a reader sees them: tags and line breaks part words alike.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            String sent = invite.intent.getStringExtra(AppInviteInvitation.EXTRA_EMAIL_HTML_CONTENT);
            // For example "<p>Join\n the <b>party</b></p>" gives [Join, the, party] on both sides,
            // so only a difference in words or their order fails.
            assertEquals(Arrays.asList(html.replaceAll("<[^>]*>", " ").trim().split("\\s+")),
                    Arrays.asList(sent.replaceAll("<[^>]*>", " ").trim().split("\\s+")));
        }
    }
}
