/*
 * Moves the root database from version 22 to 23 by creating the table behind the XPointConsult
 * entity that RootDatabase lists. After migration, Room compares this table with the entity's
 * expected schema, so each column name, type affinity, NOT NULL flag and the primary key must
 * match the entity. Databases already at version 23 never run this again, so later changes to the
 * entity need a new migration rather than an edit here.
 */
package entities.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Suppress("ClassName")
class RootMigration23 : Migration(22, 23) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // id is the sole primary key. title, description, upVotesCount, screens, contacts,
        // businessType, lat, lon and address are NOT NULL with no default, so every insert must
        // supply them. Structured fields such as screens, contacts and ratingBreakdown are TEXT
        // columns, so their values must reach the table as text.
        database.execSQL("""CREATE TABLE "XPointConsult" (
                                "id"	TEXT NOT NULL,
                                "title"	TEXT NOT NULL,
                                "description"	TEXT NOT NULL,
                                "tagLine"	TEXT,
                                "upVotesCount"	INTEGER NOT NULL,
                                "userId"	TEXT,
                                "ratingBreakdown"	TEXT,
                                "ratingPercentage"	REAL,
                                "iconUrl"	TEXT,
                                "coverUrl"	TEXT,
                                "username"	TEXT,
                                "screens"	TEXT NOT NULL,
                                "contacts"	TEXT NOT NULL,
                                "businessType"	TEXT NOT NULL,
                                "lat"	REAL NOT NULL,
                                "lon"	REAL NOT NULL,
                                "address"	TEXT NOT NULL,
                                "xSite"	TEXT,
                                "xPointMeta"	TEXT,
                                "addressParts"	TEXT,
                                "webLink"	TEXT,
                                "email"	TEXT,
                                "phone"	TEXT,
                                "facebook"	TEXT,
                                "localIntervals"	TEXT,
                                "utcIntervals"	TEXT,
                                "parentId"	TEXT,
                                "pastEvents"	TEXT,
                                "upcomingEvents"	TEXT,
                                "currentEvents"	TEXT,
                                "updatedon"	TEXT,
                                "isclaimable"	INTEGER,
                                "subtype"	TEXT,
                                "parentType"	TEXT,
                                "parentTitle"	TEXT,
                                "isHotPoint"	INTEGER,
                                "admission"	TEXT,
                                "consultant"	TEXT,
                                "apkUrl"	TEXT,
                                "androidBundle"	TEXT,
                                "iosLink"	TEXT,
                                "iosBundle"	TEXT,
                                "amazonLink"	TEXT,
                                "playMarketLink"	TEXT,
                                "xType"	TEXT,
                                PRIMARY KEY("id"));""")
    }
}
