/*
 * Room database for contacts, recent messages and XPointConsult entries, exposing one DAO per
 * area; version 27 is the target of RootMigration27.
 */
package entities.room.databases

import androidx.room.Database
import androidx.room.RoomDatabase

import consulting.dao.XPointConsultDao

import contracts.database.CallDao
import contracts.database.ContactDao
import contracts.database.RecentMessageDao
import entities.data.common.Contact
import entities.data.common.RecentMessage
import consulting.models.XPointConsult

/**
 * Each listed entity maps to a table, so any change to these entities needs a new migration and a
 * higher version.
 */
@Database(entities = [Contact::class, RecentMessage::class, XPointConsult::class], version = 27, exportSchema = false)
abstract class RootDatabase : RoomDatabase() {
    abstract val contactDao: ContactDao
    abstract val callDao: CallDao
    abstract val recentMessageDao: RecentMessageDao
    abstract val xPointConsultDao: XPointConsultDao
}
