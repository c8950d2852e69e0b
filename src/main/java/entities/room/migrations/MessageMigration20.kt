/*
 * Moves the message database from version 19 to 20 by adding a type column and six paid_info
 * columns to Message, all nullable, so existing rows read NULL in each.
 */
package entities.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Suppress("ClassName")
class MessageMigration20 : Migration(19, 20) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite adds one column per ALTER TABLE statement, so each column needs its own call.
        database.execSQL("ALTER TABLE Message ADD COLUMN type TEXT")
        database.execSQL("ALTER TABLE Message ADD COLUMN paid_info_action TEXT")
        database.execSQL("ALTER TABLE Message ADD COLUMN paid_info_initiator TEXT")
        // Price per minute uses REAL and status uses INTEGER; Room checks these affinities against
        // the entity.
        database.execSQL("ALTER TABLE Message ADD COLUMN paid_info_price_per_minute REAL")
        database.execSQL("ALTER TABLE Message ADD COLUMN paid_info_receiver TEXT")
        database.execSQL("ALTER TABLE Message ADD COLUMN paid_info_session_id TEXT")
        database.execSQL("ALTER TABLE Message ADD COLUMN paid_info_status INTEGER")
    }
}
