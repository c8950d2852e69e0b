/*
 * Callback the host implements to receive the backup the user tapped.
 */
package backup.selector

import backup.Backup

interface BackupSelector {

	fun onBackupSelected(backup: Backup)
}
