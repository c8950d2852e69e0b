package entities.room.databases

import androidx.room.Database
import androidx.room.RoomDatabase

import contracts.database.RecentXSiteDao

import discover.interfaces.DiscoverDao

import eltavex.dao.MeOnMapDao

/**
 * Version 3 is the target of DeviceMigration3; raise it together with each new migration.
 */
@Database(entities = [Discover::class, RecentXSite::class, MeOnMapM::class], version = 3, exportSchema = false)
abstract class DeviceDatabase : RoomDatabase() {
    abstract val discoverDao: DiscoverDao
    abstract val recentXSiteDao: RecentXSiteDao
    abstract val meOnMapDao: MeOnMapDao
}
