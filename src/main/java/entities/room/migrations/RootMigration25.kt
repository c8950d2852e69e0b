/*
 * Moves the root database from version 24 to 25 by adding to RecentMessage the three nullable
 * media columns that MessageMigration19 added to Message, each with a message_ prefix.
 */
package entities.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class RootMigration25: Migration(24, 25) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE RecentMessage ADD COLUMN message_mediastage INTEGER")
        database.execSQL("ALTER TABLE RecentMessage ADD COLUMN message_medialocalPath TEXT")
        database.execSQL("ALTER TABLE RecentMessage ADD COLUMN message_mediasendingProgress INTEGER")
    }
}
