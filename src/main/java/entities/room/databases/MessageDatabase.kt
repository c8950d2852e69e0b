/*
 * Room database holding Message rows, reached through messageDao; version 20 is the target of
 * MessageMigration20.
 */
package entities.room.databases

import androidx.room.Database
import androidx.room.RoomDatabase

import contracts.database.MessageDao
import entities.data.message.Message as MessageEntity

@Database(entities = [MessageEntity::class], version = 20, exportSchema = false)
abstract class MessageDatabase: RoomDatabase() {
    abstract val messageDao: MessageDao
}
