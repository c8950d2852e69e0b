/*
 * Hosts the backup flow by swapping one fragment at a time into the content view. It is also the
 * callback target that those fragments cast their context to. Launch extras choose the first
 * screen: a non-empty backup list goes to restore, and otherwise a foreword or an immediate create
 * runs. Fragments report back through the interface methods, which move on to the availability,
 * selector or restore screens, and done finishes the activity.
 */
package backup

import activities.ActivityBase
import android.os.Bundle
import androidx.fragment.app.Fragment
import backup.availability.BackupAvailability
import backup.availability.BackupAvailabilityFragment
import backup.foreword.BackupForeword
import backup.foreword.BackupForewordFragment
import backup.restore.BackupRestoreFragment
import backup.selector.BackupSelector
import backup.selector.BackupSelectorFragment

class BackupActivity : ActivityBase(), BackupInteraction, BackupForeword, BackupAvailability, BackupSelector {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the current screen, so going on here would
        // reset the flow to its first screen.
        if (savedInstanceState != null)
            return

        val backups = intent.getParcelableArrayListExtra<Backup>("backups")

        if (backups.isNullOrEmpty())
            if (intent.getBooleanExtra("foreword", true))
                showFragment(BackupForewordFragment())
            else
                createBackup()
        else
            restore(backups)
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content)
        // The restore screen handles back itself, and every other screen gets the default
        // behaviour.
        if (fragment is BackupRestoreFragment)
            fragment.onBackPressed()
        else
            super.onBackPressed()
    }

    override fun createBackup() {
        showFragment(BackupAvailabilityFragment.newInstance("create"))
    }

    override fun restoreFromBackup() {
        showFragment(BackupAvailabilityFragment.newInstance("requestBackup"))
    }

    override fun onBackupSelected(backup: Backup) {
        showFragment(BackupRestoreFragment.newInstance(backup))
    }

    override fun restore(backups: ArrayList<Backup>) {
        // A single backup skips the selector: a list of one goes straight to the restore screen,
        // while two or more show the selector.
        if (backups.count() == 1)
            onBackupSelected(backups[0])
        else
            showFragment(BackupSelectorFragment.newInstance(backups))
    }

    override fun done() {
        finish()
    }

    // Methods

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(android.R.id.content, fragment)
            .commit()
    }
}
