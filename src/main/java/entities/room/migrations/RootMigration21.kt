/*
 * Moves the root database from version 20 to 21 by adding a nullable message_mediacontent text
 * column to RecentMessage.
 */
package entities.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Suppress("ClassName")
class RootMigration21 : Migration(20, 21) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE RecentMessage ADD COLUMN message_mediacontent TEXT")
    }
}
