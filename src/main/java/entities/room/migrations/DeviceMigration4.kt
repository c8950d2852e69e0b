package entities.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Suppress("ClassName")
class DeviceMigration4 : Migration(3, 4) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // The MeOnMapM entity gained its xSites and the dynamic-location flag. isDynamic is a
        // non-null Boolean, so its NOT NULL column needs a default for the rows already stored.
        database.execSQL("ALTER TABLE MeOnMapM ADD COLUMN xsites TEXT")
        database.execSQL("ALTER TABLE MeOnMapM ADD COLUMN isDynamic INTEGER NOT NULL DEFAULT 1")
    }
}
