/*
 * Moves the message database from version 17 to 18 by adding a nullable mediacontent text column
 * to Message.
 */
package entities.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Suppress("ClassName")
class MessageMigration18 : Migration(17, 18) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE Message ADD COLUMN mediacontent TEXT")
    }
}
