package backup.foreword

/**
 * Define a callback to create or restore a backup.
 */
interface BackupForeword {

    /**
     * This function will be called when the user wants to create a backup.
     */
    fun createBackup()

    /**
     * This function will be called when the user wants to restore from an existing backup.
     */
    fun restoreFromBackup()
}
