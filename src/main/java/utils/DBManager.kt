/*
 * Builds the app's Room databases: one shared root database, message databases keyed by name, and
 * a device database under the files directory. Each builder registers its migrations and falls
 * back to destructive migration, so an upgrade with no matching path recreates the tables and
 * loses their data. Root keeps one lazily built instance, Message caches an instance only when
 * asked to, and Device builds a new database on every call.
 */
package utils

import android.content.Context
import androidx.room.Room
import entities.room.databases.DeviceDatabase
import entities.room.databases.MessageDatabase
import entities.room.databases.RootDatabase
import entities.room.migrations.DeviceMigration3
import entities.room.migrations.DeviceMigration4
import entities.room.migrations.DeviceMigration5
import entities.room.migrations.MessageMigration18
import entities.room.migrations.MessageMigration19
import entities.room.migrations.MessageMigration20
import entities.room.migrations.RootMigration21
import entities.room.migrations.RootMigration22
import entities.room.migrations.RootMigration23
import entities.room.migrations.RootMigration24
import entities.room.migrations.RootMigration25
import entities.room.migrations.RootMigration27
import java.util.Locale

object DBManager {
    object Root{
        /**
         * Built on the first getInstance call and then returned to every caller, whatever context
         * they pass.
         */
        private var rootDatabase: RootDatabase? = null
        private const val databaseName="rootDatabase"

        fun getInstance(context: Context): RootDatabase {

            if (rootDatabase == null)
                rootDatabase =
                    Room.databaseBuilder(context, RootDatabase::class.java, databaseName)
                        .addMigrations(
                            RootMigration21(),
                            RootMigration22(),
                            RootMigration23(),
                            RootMigration24(),
                            RootMigration25(),
                            RootMigration27()
                        )

                        .fallbackToDestructiveMigration()
                        .build()


            return rootDatabase!!
        }
    }
    object Message{
        /**
         * Keys are lower-cased names, so "UserA" and "usera" share one entry and one database
         * file.
         */
        private val map= mutableMapOf<String,MessageDatabase>()

        /**
         * Returns a cached instance if one exists; otherwise it builds one and stores it only when
         * observe is true, so unobserved calls get a fresh database each time.
         */
        fun getInstance(context: Context,databaseName:String,observe:Boolean=false):MessageDatabase{
            val dataName=databaseName.lowercase(Locale.ROOT)

            var messageDatabase= map[dataName]
            if (messageDatabase==null){
                messageDatabase=getDatabase(context,dataName)
                if(observe) map[dataName]=messageDatabase
            }

            return messageDatabase
        }

        fun hasDbInstance(name:String):Boolean{
            return map.containsKey(name.lowercase(Locale.ROOT))
        }

        /**
         * Only drops the cache entry; the database instance is not closed here.
         */
        fun removeDbInstance(name:String){
            val dataName=name.lowercase(Locale.ROOT)
            map.remove(dataName)

        }
        /**
         * The lower-cased name becomes the database file name, so each distinct name has its own
         * file; this method never consults the cache.
         */
        fun getDatabase(context: Context,username:String):MessageDatabase{
            val dbName=username.lowercase(Locale.ROOT)
             //todo migration3
                val roomDatabase=
                    Room.databaseBuilder(context, MessageDatabase::class.java, dbName)
                        .addMigrations(
                            MessageMigration18(),
                            MessageMigration19(),
                            MessageMigration20()
                        )
                        .fallbackToDestructiveMigration()
                        .build()
            return  roomDatabase
        }
    }

    object Device{
        private const val databaseName="deviceDatabase"
        fun getDatabase(context: Context): DeviceDatabase {
            // An absolute path under filesDir puts the file there instead of in the default
            // databases directory.
            val dbName="${context.filesDir.path}/$databaseName"
            return    Room.databaseBuilder(context, DeviceDatabase::class.java, dbName)
                .addMigrations(                                 //todo device3
                    DeviceMigration3(),
                    DeviceMigration4(),
                    DeviceMigration5()
                )

                .fallbackToDestructiveMigration()
                .build()

        }
    }
}
