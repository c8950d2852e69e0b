/*
 * Moves the root database from version 26 to 27 by adding to RecentMessage the type and paid_info
 * columns that MessageMigration20 added to Message, each with a message_ prefix.
 */
package entities.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class RootMigration27: Migration(26, 27) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // All seven columns are nullable with no default, so existing rows read NULL in each; the
        // RecentMessage entity must use the same affinities, REAL for price and INTEGER for
        // status.
        database.execSQL("ALTER TABLE RecentMessage ADD COLUMN message_type TEXT")
        database.execSQL("ALTER TABLE RecentMessage ADD COLUMN message_paid_info_action TEXT")
        database.execSQL("ALTER TABLE RecentMessage ADD COLUMN message_paid_info_initiator TEXT")
        database.execSQL("ALTER TABLE RecentMessage ADD COLUMN message_paid_info_price_per_minute REAL")
        database.execSQL("ALTER TABLE RecentMessage ADD COLUMN message_paid_info_receiver TEXT")
        database.execSQL("ALTER TABLE RecentMessage ADD COLUMN message_paid_info_session_id TEXT")
        database.execSQL("ALTER TABLE RecentMessage ADD COLUMN message_paid_info_status INTEGER")
    }
}
