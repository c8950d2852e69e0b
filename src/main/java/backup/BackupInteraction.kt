/*
 * Callback a backup screen calls to end the flow.
 */
package backup

interface BackupInteraction {

    fun done()
}
