package entities.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Suppress("ClassName")
class DeviceMigration5 : Migration(4, 5) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // The time of the last position update, and the account's price per minute. The account
        // is embedded and may be null, so its price column is nullable too.
        database.execSQL("ALTER TABLE MeOnMapM ADD COLUMN geoPosUpdatedOn TEXT")
        database.execSQL("ALTER TABLE MeOnMapM ADD COLUMN accountprice REAL")
    }
}
