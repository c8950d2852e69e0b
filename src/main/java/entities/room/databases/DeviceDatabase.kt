package entities.room.databases

import androidx.room.Database
import androidx.room.RoomDatabase

import contracts.database.RecentXSiteDao

import discover.interfaces.DiscoverDao
import discover.models.City

import eltavex.dao.MeOnMapDao
import eltavex.models.MeOnMapM

import entities.data.common.RecentXSite

/**
 * Version 5 is the target of DeviceMigration5; raise it together with each new migration.
 */
@Database(entities = [City::class, RecentXSite::class, MeOnMapM::class], version = 5, exportSchema = false)
abstract class DeviceDatabase : RoomDatabase() {
    abstract val discoverDao: DiscoverDao
    abstract val recentXSiteDao: RecentXSiteDao
    abstract val meOnMapDao: MeOnMapDao
}
