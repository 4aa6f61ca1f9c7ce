/*
 * Checks that the generated binding for the own-jukebox layout shows a Jukebox's title, PIN label
 * and PIN switch, and that a later change to the bound model reaches the views once
 * executePendingBindings runs again.
 */
package com.pridelio.maddj.databinding;

import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.pridelio.maddj.R;

import com.pridelio.maddj.models.binding.Jukebox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentMyJukeboxBindingTest {

    @Test
    public void bindsJukeboxAndFollowsItsChanges() {
        Jukebox jukebox = new Jukebox();
        jukebox.setTitle("Friday Mix");
        jukebox.setPin("1234");
        jukebox.setRequirePin(true);

        // The layout is inflated through a ContextThemeWrapper with the app theme, so its support
        // widgets inflate under that theme rather than under the bare application context.
        FragmentMyJukeboxBinding binding =
                FragmentMyJukeboxBinding.inflate(LayoutInflater.from(
                        new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)));
        binding.setJukebox(jukebox);
        binding.executePendingBindings();

        assertEquals("Friday Mix", binding.jukeboxTitle.getText().toString());
        assertEquals("PIN: 1234", binding.pinButton.getText().toString());
        assertTrue(((SwitchCompat) binding.getRoot().findViewById(R.id.pinSwitch)).isChecked());

        // Only the setter is called before the bindings run again, so the new title shows only if
        // the Jukebox reports its change to the binding.
        jukebox.setTitle("Saturday Mix");
        binding.executePendingBindings();
        assertEquals("Saturday Mix", binding.jukeboxTitle.getText().toString());
    }
}
