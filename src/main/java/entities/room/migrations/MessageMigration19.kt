/*
 * Moves the message database from version 18 to 19 by adding three nullable media columns to
 * Message.
 */
package entities.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Suppress("ClassName")
class MessageMigration19 : Migration(18, 19) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // No DEFAULT is given, so existing rows read NULL in each added column.
        database.execSQL("ALTER TABLE Message ADD COLUMN mediastage INTEGER")
        database.execSQL("ALTER TABLE Message ADD COLUMN medialocalPath TEXT")
        database.execSQL("ALTER TABLE Message ADD COLUMN mediasendingProgress INTEGER")
    }
}
