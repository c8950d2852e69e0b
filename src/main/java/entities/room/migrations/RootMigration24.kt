/*
 * Moves the root database from version 23 to 24 by adding pendingRequest to Contact; SQLite needs
 * DEFAULT 0 to fill existing rows under NOT NULL.
 */
package entities.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Suppress("ClassName")
class RootMigration24 : Migration(23, 24) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE Contact ADD COLUMN pendingRequest INT NOT NULL DEFAULT 0")
    }
}
