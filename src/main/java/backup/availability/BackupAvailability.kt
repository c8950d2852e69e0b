/*
 * Host callbacks that let the availability screen finish or start a restore.
 */
package backup.availability

import backup.Backup
import backup.BackupInteraction

interface BackupAvailability : BackupInteraction {

    fun restore(backups: ArrayList<Backup>)
}
