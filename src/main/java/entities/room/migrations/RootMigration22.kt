/*
 * Moves the root database from version 21 to 22 by dropping recentXSite; without IF EXISTS, the
 * drop throws if that table is absent.
 */
package entities.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Suppress("ClassName")
class RootMigration22 : Migration(21, 22) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE recentXSite")
    }
}
