/*
 * Hosts the main screen, built around a navigation drawer whose items either swap the player and
 * DJ fragments in the main container or launch the invite, settings and help screens. onCreate
 * restores or defaults the selected item and passes it to setProperView. For fragment items,
 * setProperView calls replaceFragment, which manages the back stack. onBackStackChanged then
 * checks the drawer item that matches the new stack depth. currentViewId is the shared state: it
 * is saved in onSaveInstanceState and read back when the activity is recreated. The drawer header
 * is data-bound to a User object that onAuthStateChanged fills from the signed-in account or from
 * default strings.
 */
package com.pridelio.maddj;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridelio.maddj.databinding.ViewNavHeaderMainBinding;
import com.pridelio.maddj.models.binding.User;
import com.pridelio.maddj.ui.help.HelpActivity;
import com.pridelio.maddj.ui.home.DJFragment;
import com.pridelio.maddj.ui.home.PlayerFragment;
import com.pridelio.maddj.ui.login.LoginActivity;
import com.pridelio.maddj.ui.settings.MainSettings;
import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.AppConfigUtils;
import com.pridelio.maddj.util.LogUtils;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.auth.FirebaseAuth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import static com.pridelio.maddj.Configs.GOOGLE_APP_INVITE;
import static com.pridelio.maddj.Configs.GOOGLE_LOGOUT_CODE;
import static com.pridelio.maddj.Configs.GOOGLE_SCREEN_SIGNIN_CODE;
import static com.pridelio.maddj.util.LogUtils.LOGI;

public class MainActivity extends DebuggableActivity
        implements NavigationView.OnNavigationItemSelectedListener, FragmentManager.OnBackStackChangedListener {

    private static final String TAG = LogUtils.makeLogTag(MainActivity.class);
    private static final String SAVED_CURRENT_VIEW_KEY = "com.pridelio.maddj.SAVED_CURRENT_VIEW_KEY";
    private static final String ORIENTATION_CHANGE = "com.pridelio.maddj.ORIENTATION_CHANGE";
    /**
     * Menu position that is checked when there is no saved view.
     */
    private static final int DEFAULT_SELECTION = 0;

    @Bind(R.id.main)
    CoordinatorLayout rootLayout;
    @Bind(R.id.nav_view)
    NavigationView navigationView;
    @Bind(R.id.drawer_layout)
    DrawerLayout drawer;

    private User bindingUser;
    /**
     * -1 means no view has been chosen yet. Only the home and shareMusic items overwrite it, so
     * launching settings, help or the invite leaves the last fragment view in place for restore.
     */
    private int currentViewId = -1;
    /**
     * Built once on first request and cached, so every call returns the same listener instance.
     */
    private NavigationView.OnNavigationItemSelectedListener debugDrawerListener;

    public MainActivity() {
        setSubClassName(MainActivity.class);
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected int getDebuggableMenu() {
        return R.menu.menu_main_debug;
    }

    @Override
    protected NavigationView.OnNavigationItemSelectedListener getNavDrawerListener() {
        if (this.debugDrawerListener == null) {
            // Forwards the item id to MainActivityDebug and then closes the debug drawer.
            // Returning true marks the click as handled.
            this.debugDrawerListener = item -> {
                MainActivityDebug.handleMenuClick(item.getItemId(), this);
                closeDebugDrawer();
                return true;
            };
        }
        return this.debugDrawerListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar);
        boolean signupShown = AppConfigUtils.getAppShownSignup(this);
        // On the first run the login screen is started with request code
        // GOOGLE_SCREEN_SIGNIN_CODE, and onActivityResult saves the signed-in user for that code.
        // The GPS flag is cleared before super.onCreate runs so that it is already in effect there.
        if (!signupShown) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, GOOGLE_SCREEN_SIGNIN_CODE);
            shouldConnectGPS = false;
        }
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Reads back the id stored by onSaveInstanceState. The -1 default keeps the fresh-start
        // meaning when the key is absent.
        if (savedInstanceState != null) {
            currentViewId = savedInstanceState.getInt(SAVED_CURRENT_VIEW_KEY, -1);
        }
        if (currentViewId != -1) {
            navigationView.getMenu().findItem(currentViewId).setChecked(true);
            setProperView(currentViewId);
        } else {
            // With nothing saved, the item at position 0 is checked and the view falls back to
            // home, so currentViewId is never left at -1 after onCreate.
            navigationView.getMenu().getItem(DEFAULT_SELECTION).setChecked(true);
            currentViewId = R.id.home;
            setProperView(currentViewId);
        }
        navigationView.setNavigationItemSelectedListener(this);
        View navHeaderView = navigationView.inflateHeaderView(R.layout.view_nav_header_main);
        ViewNavHeaderMainBinding binding = DataBindingUtil.bind(navHeaderView);
        // onAuthStateChanged writes straight into bindingUser, so it relies on this object already
        // being bound to the header.
        bindingUser = new User();
        binding.setUser(bindingUser);
        // From here on, every push or pop of the fragment back stack re-syncs the checked drawer
        // item in onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    public void setDrawerToggle(Toolbar toolbar) {
        setSupportActionBar(toolbar);

        // The toggle is registered as a drawer listener so its icon follows the drawer's slide.
        // syncState sets the icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    public void openDrawer() {
        // Guarded against a null drawer, and does nothing when the drawer is already open.
        if (drawer != null && !drawer.isDrawerOpen(Gravity.START)) {
            drawer.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press. Only when it is closed does the default back
        // handling run, such as popping the DJ fragment.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The selected id is routed through the same switch used on startup. Returning true below
        // lets the tapped item show as selected.
        setProperView(id);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result stops here for every request code, including the invite
        // (GOOGLE_APP_INVITE).
        if (resultCode != RESULT_OK) {
            LOGI(TAG, "Result not OK, nothing to do here");
            return;
        }
        if (requestCode == GOOGLE_SCREEN_SIGNIN_CODE) {
            // gg signed in from the sign in screen bro
            LOGI(TAG, "Signed in from login screen BRUH: " + data);
            // Request code GOOGLE_SCREEN_SIGNIN_CODE comes from the login screen, GOOGLE_LOGOUT_CODE
            // from settings, and GOOGLE_APP_INVITE from the invite. Only GOOGLE_SCREEN_SIGNIN_CODE
            // stores user data.
            AccountUtils.saveUserData(this, firebaseAuth.getCurrentUser());
        } else if (requestCode == GOOGLE_LOGOUT_CODE) {
            // gg signed the f out bro
            LOGI(TAG, "Logout from setting screen BRUH");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is stored even when it is still -1, and onCreate treats that as no saved view.
        outState.putInt(SAVED_CURRENT_VIEW_KEY, currentViewId);
        // The orientation flag is written only when the activity is being recreated rather than
        // finishing.
        if (!this.isFinishing()) {
            outState.putBoolean(ORIENTATION_CHANGE, true);
        }
    }

    @Override
    protected void disconnectApiClientOnStop() {
        super.disconnectApiClientOnStop();
        disconnectApiClient();
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        super.onAuthStateChanged(firebaseAuth);

        // With no signed-in user, the header shows the default name, image and email from string
        // resources.
        if (user == null) {
            bindingUser.setName(getString(R.string.default_user_name));
            bindingUser.setImage(getString(R.string.default_user_image));
            bindingUser.setEmail(getString(R.string.default_user_email));
        } else {
            bindingUser.setEmail(user.getEmail());
            bindingUser.setName(user.getDisplayName());
            // If the account has no photo, the previously bound image stays. Otherwise the photo
            // URL string gets "?sz=240" appended, so a URL ending in "photo.jpg" becomes
            // "photo.jpg?sz=240".
            if (user.getPhotoUrl() != null) {
                bindingUser.setImage(user.getPhotoUrl().toString() + "?sz=240");
            }
        }
    }

    private void setProperView(int id){
        switch (id) {
            case R.id.home:
                currentViewId = id;
                // Home is passed with backstack false, so picking it unwinds any DJ entries
                // instead of stacking another fragment.
                replaceFragment(PlayerFragment.getInstance(), PlayerFragment.FRAGMENT_TAG, false);
                break;
            case R.id.shareMusic:
                currentViewId = id;
                replaceFragment(DJFragment.getInstance(), DJFragment.FRAGMENT_TAG, true);
                break;
            case R.id.shareApp:
                // The invite's email body is the asset file read by readFile, with its line breaks
                // removed. The result arrives in onActivityResult under GOOGLE_APP_INVITE.
                Intent inviteIntent = new AppInviteInvitation.IntentBuilder("MadDJ Invitation")
                        .setMessage("MadDJ Invitation")
                        .setEmailHtmlContent(readFile("app_invite_email.html"))
                        .setEmailSubject("MadDJ Invitation")
                        .build();
                startActivityForResult(inviteIntent, GOOGLE_APP_INVITE);
                break;
            case R.id.nav_settings:
                Intent intent = new Intent(this, MainSettings.class);
                // Settings is started for a result under GOOGLE_LOGOUT_CODE, using a scene
                // transition animation.
                startActivityForResult(intent, GOOGLE_LOGOUT_CODE, ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle());
                break;
            case R.id.nav_help:
                Intent helpIintent = new Intent(this, HelpActivity.class);
                startActivity(helpIintent, ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle());
                break;
            default:
                LOGI(TAG, "Unknown nav drawer item selected");
                break;
        }
    }

    private void replaceFragment(Fragment fragment, String tag, boolean backstack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();

        // With backstack true, the fragment is pushed only when the stack is empty or its top
        // entry's name differs from the tag, ignoring case. Asking for DJ while DJ is already on
        // top commits an empty transaction.
        if (backstack) {
            // If a fragment exists and its not the top fragment, then add
            if (backStackCount == 0 || !getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1).getName().equalsIgnoreCase(tag)) {
                ft.replace(R.id.main, fragment, tag);
                ft.addToBackStack(tag);
            }
        } else {
            // Example: the stack holds one DJ entry and home is requested. At i = 0 the entry's
            // name is not the home tag, so one pop is queued. That leaves the home fragment, which
            // was placed without a stack entry, visible again.
            if (backStackCount > 0) {
                // If a non-backstack fragment is requested, remove all backstack fragments
                for (int i = backStackCount - 1; i >= 0; i--) {
                    // Terminate the loop if we reach the destination fragment
                    if (getSupportFragmentManager().getBackStackEntryAt(i).getName().equalsIgnoreCase(tag)) {
                        break;
                    }
                    // Pop the fragment
                    getSupportFragmentManager().popBackStack();
                }
            } else {
                // If first time load, add the fragment
                ft.replace(R.id.main, fragment, tag);
            }
        }

        // The transaction is committed even when nothing was added to it, as on the pop and
        // already-on-top paths.
        ft.commit();
    }

    @Override
    public void onBackStackChanged() {
        int backstackCount = getSupportFragmentManager().getBackStackEntryCount();
        // Depth 0 checks menu position 0 and depth 1 checks menu position 1. Deeper stacks leave
        // the checked item unchanged.
        switch (backstackCount) {
            case 0:
                navigationView.getMenu().getItem(0).setChecked(true);
                break;
            case 1:
                navigationView.getMenu().getItem(1).setChecked(true);
                break;
            default:
                break;
        }
    }

    private String readFile(String file) {
        // Lines are appended without separators, so an N-line file becomes one string with its
        // newlines dropped.
        StringBuilder sb = new StringBuilder();

        try {
            InputStream inputStream = getAssets().open(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String str;

            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }

            reader.close();
        } catch (IOException e) {
            // On an IOException the stack trace is printed and whatever was read so far is
            // returned. That is an empty string if the asset could not be opened.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
