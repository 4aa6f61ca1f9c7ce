/*
 * Hosts a preference screen inside its own content area and reacts to one entry, the logout
 * preference, by wiping local state before signing out of Firebase and closing.
 */
package com.pridelio.maddj.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.pridelio.maddj.LoggingSupportActivity;
import com.pridelio.maddj.R;
import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.AppConfigUtils;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The settings screen: the preferences AppConfigUtils and SpotifyService read, and log out, which
 * clears the account and app data, signs out and returns RESULT_OK (request code 101).
 */
public class MainSettings extends LoggingSupportActivity {

    public static final String LOGOUT_PREF = "logout_pref";

    public MainSettings() {
        super();
        setSubClassName(MainSettings.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it only on
        // a first launch avoids a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_main);
            // pref_main must define a preference with this key, or findPreference returns null
            // here.
            findPreference(LOGOUT_PREF).setOnPreferenceClickListener(preference -> {
                Activity activity = getActivity();
                AccountUtils.clearUserData(activity);
                AppConfigUtils.clearAppConfigData(activity);
                FirebaseAuth.getInstance().signOut();
                // The result is set before finish so the caller receives it.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                // Returning true marks the click as handled.
                return true;
            });
        }
    }
}
