/*
 * Hosts the app's settings screen. The activity sets up a toolbar with an up arrow and places a
 * preference fragment in its layout. The fragment inflates the general preferences XML and seeds
 * each switch from the values kept by utils.Preference. On every change it writes the new value
 * back through the matching setter. The hardware acceleration switch also enables or disables the
 * two encoder switches, the backup entry opens BackupActivity, and the location switch broadcasts
 * a change notice.
 */
package activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference

import backup.BackupActivity

import com.google.android.material.appbar.MaterialToolbar

import core.MyArea

import net.talrolor.xmap.R

class SettingsActivity : ActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The layout must be inflated first, since the toolbar is looked up inside it.
        setSupportActionBar(findViewById<MaterialToolbar>(net.talrolor.calldoctors.R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportFragmentManager.beginTransaction()
            .replace(R.id.settings, SettingsFragment())
            .commit()
    }

    /**
     * The up arrow closes the activity rather than navigating to a parent. The item is still
     * passed to the superclass, and that result is what gets returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Kept as a nested, not inner, class so it has the no-argument constructor the fragment
     * manager needs to recreate it after a configuration change.
     */
    class SettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preference_general, rootKey)

            // Everything below runs only while the fragment is attached. When context is null, no
            // switch is seeded and no listener is set. The captured context is then reused inside
            // each listener.
            context?.let {

                // Each cast like this assumes the key exists in the XML as a SwitchPreference.
                val hardwareAccelerationPreference =
                  findPreference(R.string.hardware_acceleration_preference) as SwitchPreference
                hardwareAccelerationPreference.isChecked = utils.Preference.isHardwareAcceleration(it)
                // The encoder options only apply while hardware acceleration is on
                hardwareAccelerationPreference.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _, newValue: Any? ->
                        if (newValue is Boolean) {
                            val hardwareAcceleration: Boolean = newValue
                            utils.Preference.setHardwareAcceleration(it, hardwareAcceleration)
                            // Both lookups go through the key-based helper below and use safe
                            // calls, so a missing encoder entry is skipped.
                            findPreference(R.string.intel_vp8_encoder_preference)?.isEnabled =
                                hardwareAcceleration
                            findPreference(R.string.h264_high_profile_preference)?.isEnabled =
                                hardwareAcceleration
                        }
                        // Returning true lets the switch accept the change and store it under its
                        // own key, in addition to the explicit setter call. The same holds for
                        // every change listener here.
                        true
                    }

                val usingIntelVP8EncoderPreference =
                    findPreference(R.string.intel_vp8_encoder_preference) as SwitchPreference
                usingIntelVP8EncoderPreference.isChecked = utils.Preference.isIntelVP8Encoder(it)
                // Seeding the enabled state from the stored flag keeps the dependency correct when
                // the screen first opens, not only after the user toggles acceleration. For
                // example, with acceleration off, both encoder switches start greyed out.
                usingIntelVP8EncoderPreference.isEnabled = utils.Preference.isHardwareAcceleration(it)
                usingIntelVP8EncoderPreference.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _, newValue: Any? ->
                        if (newValue is Boolean) {
                            utils.Preference.setIntelVP8Encoder(it, newValue)
                        }
                        true
                    }

                val usingH264HighProfilePreference =
                    findPreference(R.string.h264_high_profile_preference) as SwitchPreference
                usingH264HighProfilePreference.isChecked = utils.Preference.isH264HighProfile(it)
                usingH264HighProfilePreference.isEnabled = utils.Preference.isHardwareAcceleration(it)
                usingH264HighProfilePreference.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _, newValue: Any? ->
                        if (newValue is Boolean) {
                            utils.Preference.setH264HighProfile(it, newValue)
                        }
                        true
                    }

                val compressMediaPreference =
                    findPreference(R.string.user_msg_media_compression_preference) as SwitchPreference
                compressMediaPreference.isChecked = utils.Preference.getUserMsgMediaCompression(it)
                compressMediaPreference.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _, newValue: Any? ->
                        if (newValue is Boolean) {
                            val bCompress: Boolean = newValue
                            utils.Preference.setUserMsgMediaCompression(it, bCompress)
                        }
                        true
                    }

                val backupPreference: Preference? = findPreference(R.string.backup_preference)
                // Authentication is checked once, when preferences are created, so a login change
                // while this screen is open does not re-enable the entry.
                backupPreference?.isEnabled = MyArea.isAuthenticated()
                backupPreference?.onPreferenceClickListener =
                    object: Preference.OnPreferenceClickListener {
                        override fun onPreferenceClick(preference: Preference): Boolean {
                            // Uses the preference's own context, so the launch does not depend on
                            // the captured one.
                            startActivity(Intent(preference.context, BackupActivity::class.java))
                            return true
                        }
                    }

                val savingMediaFilesPreference =
                    findPreference(R.string.saving_media_files_preference) as SwitchPreference
                savingMediaFilesPreference.isChecked = utils.Preference.getSavingMediaFiles(it)
                savingMediaFilesPreference.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _, newValue: Any? ->
                        if (newValue is Boolean) {
                            utils.Preference.setSavingMediaFiles(it, newValue)
                        }
                        true
                    }

                val allowLocationToTheseUsersPreference =
                    findPreference(R.string.location_enabled_preference) as SwitchPreference
                allowLocationToTheseUsersPreference.isChecked = utils.Preference.getLocationSetting(it)
                allowLocationToTheseUsersPreference.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _, newValue: Any? ->
                        if (newValue is Boolean) {
                            utils.Preference.setLocationSetting(it, newValue)
                        }
                        // Sent after every change, even when the new value is not a Boolean. It is
                        // an implicit broadcast carrying only an action string, so receivers must
                        // register for that exact action.
                        it.sendBroadcast(Intent("locationSettingChanged"))
                        true
                    }

            }
        }

        /**
         * Resolves a string resource id to the preference key and delegates to the library's key
         * lookup. Returns null when no preference has that key.
         */
        private fun findPreference(id: Int): Preference? {
            return this.findPreference(getString(id))
        }

    }
}
