package entities.room.databases

import androidx.room.Database
import androidx.room.RoomDatabase

import contracts.database.MessageDao

/**
 * Version 20 is the target of MessageMigration20; raise both together.
 */
@Database(entities = [MessageEntity::class], version = 20, exportSchema = false)
abstract class MessageDatabase: RoomDatabase() {
    abstract val messageDao: MessageDao
}
