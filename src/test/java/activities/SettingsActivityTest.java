/*
 * Opens settings through the drawer and checks that the two encoder preferences follow the
 * hardware-acceleration switch. Both start disabled; one click on the switch stores the setting in
 * utils.Preference and enables both. Backup stays disabled because no user is signed in during
 * this test.
 */
package activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.LocalServers;
import utils.MainScreen;

/** Settings from the main screen's drawer: the encoder options follow hardware acceleration, which is stored,
 *  and backup needs a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void hardwareAccelerationIsStoredAndEnablesTheEncoderOptions() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = MainScreen.open(MainScreen.launcher());
            MainScreen.drawer(main, R.id.settings);
            SettingsActivity activity = MainScreen.next(main, SettingsActivity.class);
            // The preference fragment is found in the activity's R.id.settings container, the same
            // id used for the drawer item.
            PreferenceFragmentCompat settings =
                    (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
            SwitchPreference hardware = settings.findPreference(activity.getString(R.string.hardware_acceleration_preference));
            Preference vp8 = settings.findPreference(activity.getString(R.string.intel_vp8_encoder_preference));
            Preference h264 = settings.findPreference(activity.getString(R.string.h264_high_profile_preference));
            // Disabled encoder options at the start rely on hardware acceleration being off on a
            // fresh install.
            assertFalse(vp8.isEnabled());
            assertFalse(h264.isEnabled());

            hardware.performClick();
            assertTrue(utils.Preference.INSTANCE.isHardwareAcceleration(activity));
            assertTrue(vp8.isEnabled());
            assertTrue(h264.isEnabled());

            // No sign-in happens in this test, so the backup preference stays disabled.
            assertFalse(settings.findPreference(activity.getString(R.string.backup_preference)).isEnabled());
        }
    }
}
