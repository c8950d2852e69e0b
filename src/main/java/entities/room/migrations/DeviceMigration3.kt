/*
 * Moves the device database from version 2 to 3 by creating the MeOnMapM table for the MeOnMapM
 * entity. After migrate runs, Room checks the table against the entity's expected schema, so each
 * column name, type affinity, NOT NULL flag and the primary key must match the entity's fields.
 * The double-quoted identifiers keep mixed-case names such as accountmeonmapAreaRadiusmeters
 * exactly as written.
 */
package entities.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Suppress("ClassName")
class DeviceMigration3 : Migration(2, 3) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // No column has a default, so every insert must supply the NOT NULL columns: id,
        // priceRange, lat, lon, businessType, mapRank, username, screens and timeZoneNameIata. id
        // is the sole primary key, so a second row with the same id conflicts. Without IF NOT
        // EXISTS, this statement throws if MeOnMapM already exists.
        database.execSQL("""CREATE TABLE "MeOnMapM" (
                                "id"	TEXT NOT NULL,
                                "userId"	TEXT,
                                "description"	TEXT,
                                "priceRange"	TEXT NOT NULL,
                                "webLink"	TEXT,
                                "facebookLink"	TEXT,
                                "ratingPercentage"	TEXT,
                                "isFeatured"	INTEGER,
                                "addedon"	TEXT,
                                "updatedon"	TEXT,
                                "address"	TEXT,
                                "addressParts"	TEXT,
                                "lat"	REAL NOT NULL,
                                "lon"	REAL NOT NULL,
                                "businessType"	TEXT NOT NULL,
                                "subtype"	TEXT,
                                "email"	TEXT,
                                "phone"	TEXT,
                                "mapRank"	INTEGER NOT NULL,
                                "username"	TEXT NOT NULL,
                                "screens"	TEXT NOT NULL,
                                "timeZoneNameIata"	TEXT NOT NULL,
                                "pastEvents"	TEXT,
                                "upcomingEvents"	TEXT,
                                "currentevents"	TEXT,
                                "ratingBreakdown"	TEXT,
                                "accountfirstName"	TEXT,
                                "accountlastName"	TEXT,
                                "accountmeonmapXpointId"	TEXT,
                                "accountmeonmapEnabled"	INTEGER,
                                "accountmeonmapStatus"	INTEGER,
                                "accountmeonmapAreaCenterLat"	REAL,
                                "accountmeonmapAreaCenterLon"	REAL,
                                "accountmeonmapAreaRadiusmeters"	INTEGER,
                                "accountavatarURL"	TEXT,
                                "accountcoverUrl"	TEXT,
                                PRIMARY KEY("id"));""")
    }
}
