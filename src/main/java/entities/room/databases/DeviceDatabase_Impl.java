/*
 * Builds the SQLite open helper for the device database and hands out its three DAOs.
 * createOpenHelper wires a RoomOpenHelper delegate. On a new file the delegate creates the three
 * tables plus room_master_table. When a destructive migration is allowed it drops them. On every
 * open it compares each table with the columns the entities expect before the database is used.
 * The invalidation tracker watches the same three table names, so DAO queries that observe them
 * rerun after writes. Each DAO is built once, on first request, against this database.
 */
package entities.room.databases;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import contracts.database.RecentXSiteDao;
import contracts.database.RecentXSiteDao_Impl;
import discover.interfaces.DiscoverDao;
import discover.interfaces.DiscoverDao_Impl;
import eltavex.dao.MeOnMapDao;
import eltavex.dao.MeOnMapDao_Impl;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The device database at version 5: the discover cities, the recently opened xSites and the cached MeOnMap
 * profiles. MeOnMapM has the shape that DeviceMigration3, 4 and 5 give it, so a migrated file validates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceDatabase_Impl extends DeviceDatabase {
  // volatile makes the double-checked lazy creation in the getter hand other threads a fully built
  // DAO; the same holds for the two fields below.
  private volatile DiscoverDao _discoverDao;

  private volatile RecentXSiteDao _recentXSiteDao;

  private volatile MeOnMapDao _meOnMapDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Room compares the 5 given here with the file's user_version. A new file gets
    // createAllTables. An older file runs the registered migrations, for example 3 to 4 and then 4
    // to 5. Either way onValidateSchema runs afterwards. The first hash at the end of this call is
    // the identity hash, which must match the value inserted into room_master_table below. The
    // second is the legacy hash for files written before identity hashes were stored.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every cities column is NOT NULL and the text id is the primary key, so inserting an
        // existing id conflicts instead of adding a second row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cities` (`id` TEXT NOT NULL, `city` TEXT NOT NULL, `country` TEXT NOT NULL, `cityForUrl` TEXT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, PRIMARY KEY(`id`))");
        // RecentXSite is keyed by url, so each url has at most one row; only url and timestamp are
        // required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecentXSite` (`url` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `businessTitle` TEXT, `businessId` TEXT, `businessLogoUrl` TEXT, `businessType` TEXT, PRIMARY KEY(`url`))");
        // Nested objects are flattened into prefixed columns such as media, account and paid_info.
        // Every account-prefixed column is nullable, which matches accountprice being added by
        // ALTER TABLE without NOT NULL. Validation compares columns by name, not position, so a
        // migrated table with xsites, isDynamic, geoPosUpdatedOn and accountprice appended at the
        // end still matches this definition.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MeOnMapM` (`id` TEXT NOT NULL, `userId` TEXT, `description` TEXT, `priceRange` TEXT NOT NULL, `webLink` TEXT, `facebookLink` TEXT, `ratingPercentage` TEXT, `isFeatured` INTEGER, `addedon` TEXT, `updatedon` TEXT, `geoPosUpdatedOn` TEXT, `address` TEXT, `addressParts` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `businessType` TEXT NOT NULL, `subtype` TEXT, `email` TEXT, `phone` TEXT, `mapRank` INTEGER NOT NULL, `username` TEXT NOT NULL, `screens` TEXT NOT NULL, `timeZoneNameIata` TEXT NOT NULL, `pastEvents` TEXT, `upcomingEvents` TEXT, `currentevents` TEXT, `ratingBreakdown` TEXT, `xsites` TEXT, `isDynamic` INTEGER NOT NULL, `accountfirstName` TEXT, `accountlastName` TEXT, `accountmeonmapXpointId` TEXT, `accountmeonmapEnabled` INTEGER, `accountmeonmapStatus` INTEGER, `accountmeonmapAreaCenterLat` REAL, `accountmeonmapAreaCenterLon` REAL, `accountmeonmapAreaRadiusmeters` INTEGER, `accountavatarURL` TEXT, `accountcoverUrl` TEXT, `accountprice` REAL, PRIMARY KEY(`id`))");
        // Row 42 of room_master_table stores the identity hash. Room reads it on open and refuses
        // a file whose hash differs from the one passed to RoomOpenHelper.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c37bb83edfb62d71d57e1a5cb43ffbad')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // This runs only on the destructive-migration path, where every table is dropped and then
        // recreated through createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `cities`");
        _db.execSQL("DROP TABLE IF EXISTS `RecentXSite`");
        _db.execSQL("DROP TABLE IF EXISTS `MeOnMapM`");
        // mCallbacks holds callbacks registered on the database builder, and it is null when none
        // were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is set up, so the tracker and later queries
        // use this open connection.
        mDatabase = _db;
        // Installs Room's change tracking for the tables named in createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // This runs before any Migration.migrate call. It removes Room's FTS content-sync triggers
        // so that table changes made by a migration do not fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 6 equals the column count. The Column arguments are name, SQLite type, NOT NULL
        // flag, primary-key position (1 for the first key column, 0 for none), default value and
        // origin.
        final HashMap<String, TableInfo.Column> _columnsCities = new HashMap<String, TableInfo.Column>(6);
        _columnsCities.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("cityForUrl", new TableInfo.Column("cityForUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCities = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCities = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCities = new TableInfo("cities", _columnsCities, _foreignKeysCities, _indicesCities);
        // Reads the table as it stands in the file. A missing table yields a description with no
        // columns, which never equals the expected one.
        final TableInfo _existingCities = TableInfo.read(_db, "cities");
        // Tables are checked in order and the first mismatch is returned, so a wrong cities table
        // hides any problem in the later two.
        if (! _infoCities.equals(_existingCities)) {
          // Room puts this text, with both table descriptions, into the exception it throws when
          // validation fails after a migration.
          return new RoomOpenHelper.ValidationResult(false, "cities(discover.models.City).\n"
                  + " Expected:\n" + _infoCities + "\n"
                  + " Found:\n" + _existingCities);
        }
        final HashMap<String, TableInfo.Column> _columnsRecentXSite = new HashMap<String, TableInfo.Column>(6);
        _columnsRecentXSite.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentXSite.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentXSite.put("businessTitle", new TableInfo.Column("businessTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentXSite.put("businessId", new TableInfo.Column("businessId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentXSite.put("businessLogoUrl", new TableInfo.Column("businessLogoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentXSite.put("businessType", new TableInfo.Column("businessType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentXSite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentXSite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentXSite = new TableInfo("RecentXSite", _columnsRecentXSite, _foreignKeysRecentXSite, _indicesRecentXSite);
        final TableInfo _existingRecentXSite = TableInfo.read(_db, "RecentXSite");
        if (! _infoRecentXSite.equals(_existingRecentXSite)) {
          return new RoomOpenHelper.ValidationResult(false, "RecentXSite(entities.data.common.RecentXSite).\n"
                  + " Expected:\n" + _infoRecentXSite + "\n"
                  + " Found:\n" + _existingRecentXSite);
        }
        // 40 columns, one for each column in the CREATE statement above, including the flattened
        // account fields.
        final HashMap<String, TableInfo.Column> _columnsMeOnMapM = new HashMap<String, TableInfo.Column>(40);
        _columnsMeOnMapM.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("priceRange", new TableInfo.Column("priceRange", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("webLink", new TableInfo.Column("webLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("facebookLink", new TableInfo.Column("facebookLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("ratingPercentage", new TableInfo.Column("ratingPercentage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("isFeatured", new TableInfo.Column("isFeatured", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("addedon", new TableInfo.Column("addedon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("updatedon", new TableInfo.Column("updatedon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("geoPosUpdatedOn", new TableInfo.Column("geoPosUpdatedOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("addressParts", new TableInfo.Column("addressParts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // lat and lon are NOT NULL here. A file whose columns allow null therefore fails
        // validation even if no stored row holds a null.
        _columnsMeOnMapM.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("businessType", new TableInfo.Column("businessType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("subtype", new TableInfo.Column("subtype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("mapRank", new TableInfo.Column("mapRank", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // username, screens and timeZoneNameIata are required text. Rows copied in by a migration
        // must already have values for them.
        _columnsMeOnMapM.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("screens", new TableInfo.Column("screens", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("timeZoneNameIata", new TableInfo.Column("timeZoneNameIata", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("pastEvents", new TableInfo.Column("pastEvents", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("upcomingEvents", new TableInfo.Column("upcomingEvents", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("currentevents", new TableInfo.Column("currentevents", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("ratingBreakdown", new TableInfo.Column("ratingBreakdown", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("xsites", new TableInfo.Column("xsites", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isDynamic must be NOT NULL in the file. A column added with a default, as in ALTER TABLE
        // ... NOT NULL DEFAULT 1, satisfies this, and existing rows take the default.
        _columnsMeOnMapM.put("isDynamic", new TableInfo.Column("isDynamic", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("accountfirstName", new TableInfo.Column("accountfirstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("accountlastName", new TableInfo.Column("accountlastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("accountmeonmapXpointId", new TableInfo.Column("accountmeonmapXpointId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("accountmeonmapEnabled", new TableInfo.Column("accountmeonmapEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("accountmeonmapStatus", new TableInfo.Column("accountmeonmapStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("accountmeonmapAreaCenterLat", new TableInfo.Column("accountmeonmapAreaCenterLat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("accountmeonmapAreaCenterLon", new TableInfo.Column("accountmeonmapAreaCenterLon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("accountmeonmapAreaRadiusmeters", new TableInfo.Column("accountmeonmapAreaRadiusmeters", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("accountavatarURL", new TableInfo.Column("accountavatarURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeOnMapM.put("accountcoverUrl", new TableInfo.Column("accountcoverUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // accountprice is nullable, matching a plain REAL column added by ALTER TABLE.
        _columnsMeOnMapM.put("accountprice", new TableInfo.Column("accountprice", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeOnMapM = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeOnMapM = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeOnMapM = new TableInfo("MeOnMapM", _columnsMeOnMapM, _foreignKeysMeOnMapM, _indicesMeOnMapM);
        final TableInfo _existingMeOnMapM = TableInfo.read(_db, "MeOnMapM");
        if (! _infoMeOnMapM.equals(_existingMeOnMapM)) {
          return new RoomOpenHelper.ValidationResult(false, "MeOnMapM(eltavex.models.MeOnMapM).\n"
                  + " Expected:\n" + _infoMeOnMapM + "\n"
                  + " Found:\n" + _existingMeOnMapM);
        }
        // All three tables matched, so Room can finish opening the file.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c37bb83edfb62d71d57e1a5cb43ffbad", "8040726f1728a9c34da16b6839513ed6");
    // configuration.name comes from the database builder. A null name gives an in-memory database
    // that is lost when closed.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory also comes from the builder; it turns the callback above into the helper that
    // opens the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the created tables exactly, or observers of a misspelled table would
    // never be told of changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "cities","RecentXSite","MeOnMapM");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so either all three tables end up empty or none
      // changes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `cities`");
      _db.execSQL("DELETE FROM `RecentXSite`");
      _db.execSQL("DELETE FROM `MeOnMapM`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint writes the write-ahead log back into the main file so that the VACUUM
      // below can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When the caller still holds an outer transaction,
      // the space is left unreclaimed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DiscoverDao getDiscoverDao() {
    // The unlocked read covers every call after the first. The second null check inside the lock
    // stops two threads that both saw null from building two DAOs.
    if (_discoverDao != null) {
      return _discoverDao;
    } else {
      synchronized(this) {
        if(_discoverDao == null) {
          _discoverDao = new DiscoverDao_Impl(this);
        }
        return _discoverDao;
      }
    }
  }

  @Override
  public RecentXSiteDao getRecentXSiteDao() {
    if (_recentXSiteDao != null) {
      return _recentXSiteDao;
    } else {
      synchronized(this) {
        if(_recentXSiteDao == null) {
          _recentXSiteDao = new RecentXSiteDao_Impl(this);
        }
        return _recentXSiteDao;
      }
    }
  }

  @Override
  public MeOnMapDao getMeOnMapDao() {
    if (_meOnMapDao != null) {
      return _meOnMapDao;
    } else {
      synchronized(this) {
        if(_meOnMapDao == null) {
          _meOnMapDao = new MeOnMapDao_Impl(this);
        }
        return _meOnMapDao;
      }
    }
  }
}
