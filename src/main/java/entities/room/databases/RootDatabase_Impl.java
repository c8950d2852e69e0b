/*
 * Builds and opens the local SQLite store that holds four tables (contacts, calls, per-chat latest
 * messages and consult records), checks on open that their shape on disk matches what the code
 * expects, and hands out one data-access object per table. createOpenHelper wires a RoomOpenHelper
 * delegate whose hooks create, drop, validate and open the tables; the opened database is stored
 * in the inherited mDatabase and used to start change tracking over the table names listed in
 * createInvalidationTracker. The getters lazily build each data-access object around this database
 * instance, and clearAllTables empties all four tables in one transaction before compacting the
 * file.
 */
package entities.room.databases;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import consulting.dao.XPointConsultDao;
import consulting.dao.XPointConsultDao_Impl;

import contracts.database.CallDao;
import contracts.database.CallDao_Impl;
import contracts.database.ContactDao;
import contracts.database.ContactDao_Impl;
import contracts.database.RecentMessageDao;
import contracts.database.RecentMessageDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database that backs the abstract RootDatabase getters. Each table it knows about
 * appears in four places that must stay in agreement: the CREATE statement, the expected column
 * map in onValidateSchema, the DROP and DELETE lists, and the table names given to the
 * invalidation tracker. Adding a column in only one of these makes validation fail on open.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RootDatabase_Impl extends RootDatabase {
  // Cached contact data-access object, null until the first getContactDao call. It is volatile so
  // that a thread reading it outside the lock sees a fully built object, not a half-published
  // reference.
  private volatile ContactDao _contactDao;

  // Cached call data-access object, built once by getCallDao under the same double-checked scheme
  // as the contact one.
  private volatile CallDao _callDao;

  // Cached recent-message data-access object, created on first use by getRecentMessageDao and then
  // reused for the life of this database instance.
  private volatile RecentMessageDao _recentMessageDao;

  // Cached consult data-access object, filled lazily by getXPointConsultDao and shared by all
  // later callers.
  private volatile XPointConsultDao _xPointConsultDao;

  // Called by the base class while it is being set up; returns the helper through which every
  // connection to the file is opened. The returned helper owns the callback below, so the table
  // hooks run only when a connection is first opened, not when this method returns.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The number 29 is the schema version; RoomOpenHelper compares it with the version stored in
    // the file to choose between creating, migrating or just opening. The first hash given after
    // the delegate must equal the value written into room_master_table by createAllTables,
    // otherwise opening an existing file is rejected as a schema mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(29) {
      // Runs on a brand-new file, and also after dropAllTables during a destructive migration.
      // Every statement uses IF NOT EXISTS or INSERT OR REPLACE, so running it over tables that
      // already exist leaves them as they are rather than failing.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Contact rows are keyed by id. The columns prefixed user_ hold a nested user record
        // flattened into this row, and user_user_plan_ holds a plan record nested inside that
        // user; all of those are nullable, so a contact with no user is stored as nulls across
        // that whole group. The NOT NULL flags here must match the notNull arguments in
        // onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Contact` (`id` TEXT NOT NULL, `contactName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `updatedOn` TEXT, `favorite` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `known` INTEGER NOT NULL, `invited` INTEGER NOT NULL, `pendingRequest` INTEGER NOT NULL, `user_id` TEXT, `user_email` TEXT, `user_username` TEXT, `user_description` TEXT, `user_firstName` TEXT, `user_updatedOn` TEXT, `user_lastName` TEXT, `user_logoUrl` TEXT, `user_contactsHash` TEXT, `user_price` REAL, `user_availablebalance` REAL, `user_xPointsOwned` INTEGER, `user_xPointsConsulted` INTEGER, `user_user_plan_identifier` TEXT, `user_user_plan_paymentMethod` TEXT, `user_user_plan_createDate` TEXT, `user_user_plan_cancellationDate` TEXT, `user_user_plan_lastPaymentDate` TEXT, `user_user_plan_nextDueDate` TEXT, `user_user_plan_planAmount` REAL, `user_user_plan_currentReviewsForPayPeriod` INTEGER, `user_user_plan_currentRefereesForPayPeriod` INTEGER, `user_user_plan_numberOfReviewsRequired` INTEGER, `user_user_plan_numberOfRefereesRequired` INTEGER, `user_user_plan_maxCreateXPointsAsConsultant` INTEGER, `user_user_plan_maxCreateXPointsAsOwner` INTEGER, `user_user_plan_status` INTEGER, PRIMARY KEY(`id`))");
        // Call rows use the same flattened user and plan layout as Contact but with the type_
        // prefix, so the two tables can be changed independently. Boolean-looking fields such as
        // isInitiator and isVideoCall are INTEGER NOT NULL columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Call` (`id` TEXT NOT NULL, `duration` INTEGER NOT NULL, `isInitiator` INTEGER NOT NULL, `isVideoCall` INTEGER NOT NULL, `date` INTEGER NOT NULL, `username` TEXT NOT NULL, `type_id` TEXT, `type_email` TEXT, `type_username` TEXT, `type_description` TEXT, `type_firstName` TEXT, `type_updatedOn` TEXT, `type_lastName` TEXT, `type_logoUrl` TEXT, `type_contactsHash` TEXT, `type_price` REAL, `type_availablebalance` REAL, `type_xPointsOwned` INTEGER, `type_xPointsConsulted` INTEGER, `type_user_plan_identifier` TEXT, `type_user_plan_paymentMethod` TEXT, `type_user_plan_createDate` TEXT, `type_user_plan_cancellationDate` TEXT, `type_user_plan_lastPaymentDate` TEXT, `type_user_plan_nextDueDate` TEXT, `type_user_plan_planAmount` REAL, `type_user_plan_currentReviewsForPayPeriod` INTEGER, `type_user_plan_currentRefereesForPayPeriod` INTEGER, `type_user_plan_numberOfReviewsRequired` INTEGER, `type_user_plan_numberOfRefereesRequired` INTEGER, `type_user_plan_maxCreateXPointsAsConsultant` INTEGER, `type_user_plan_maxCreateXPointsAsOwner` INTEGER, `type_user_plan_status` INTEGER, PRIMARY KEY(`id`))");
        // Keyed by chatWith, so the table holds at most one row per chat partner; writing a second
        // row with the same chatWith conflicts with the primary key. The message_ columns flatten
        // a single message, including nested forward, media and paid-session groups, all nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecentMessage` (`chatWith` TEXT NOT NULL, `date` INTEGER NOT NULL, `unreadMessagesCount` INTEGER NOT NULL, `isPrivateChat` INTEGER NOT NULL, `displayName` TEXT, `logoUrl` TEXT, `message_id` TEXT, `message_text` TEXT, `message_to` TEXT, `message_from` TEXT, `message_status` TEXT, `message_timestamp` INTEGER, `message_sequence` INTEGER, `message_layout` INTEGER, `message_endOfChain` INTEGER, `message_type` TEXT, `message_x_forwardchannel` TEXT, `message_x_forwardto` TEXT, `message_x_forwardfrom` TEXT, `message_x_forwardmetadatabusiness_infoname` TEXT, `message_x_forwardmetadatabusiness_infoid` TEXT, `message_x_forwardmetadatabusiness_infobusiness_type` TEXT, `message_x_forwardmetadatauser_infouser_name` TEXT, `message_x_forwardmetadatauser_infoid` TEXT, `message_mediatype` TEXT, `message_mediacontent` TEXT, `message_mediastage` INTEGER, `message_medialocalPath` TEXT, `message_mediasendingProgress` INTEGER, `message_paid_info_action` TEXT, `message_paid_info_initiator` TEXT, `message_paid_info_price_per_minute` REAL, `message_paid_info_receiver` TEXT, `message_paid_info_sessionId` TEXT, `message_paid_info_status` INTEGER, PRIMARY KEY(`chatWith`))");
        // Consult records keyed by id. Columns such as screens, contacts and businessType are TEXT
        // NOT NULL, so whatever object fills them must always produce a non-null text value; lat
        // and lon are REAL NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `XPointConsult` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `tagLine` TEXT, `upVotesCount` INTEGER NOT NULL, `userId` TEXT, `ratingBreakdown` TEXT, `ratingPercentage` REAL, `iconUrl` TEXT, `coverUrl` TEXT, `username` TEXT, `screens` TEXT NOT NULL, `contacts` TEXT NOT NULL, `businessType` TEXT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `address` TEXT NOT NULL, `xSite` TEXT, `xPointMeta` TEXT, `addressParts` TEXT, `webLink` TEXT, `email` TEXT, `phone` TEXT, `facebook` TEXT, `localIntervals` TEXT, `utcIntervals` TEXT, `parentId` TEXT, `pastEvents` TEXT, `upcomingEvents` TEXT, `currentEvents` TEXT, `updatedon` TEXT, `isclaimable` INTEGER, `subtype` TEXT, `parentType` TEXT, `parentTitle` TEXT, `isHotPoint` INTEGER, `admission` TEXT, `consultant` TEXT, `apkUrl` TEXT, `androidBundle` TEXT, `iosLink` TEXT, `iosBundle` TEXT, `amazonLink` TEXT, `playMarketLink` TEXT, `xType` TEXT, PRIMARY KEY(`id`))");
        // Bookkeeping table read by RoomOpenHelper on later opens to check that the file was
        // created for this exact schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id keeps this table at one row: each run replaces the same row instead of
        // adding another. The stored hash is the value later compared against the first hash
        // passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f2333f1d9dec074c96ff55becb032b2e')");
      }

      // Used when no migration path exists and destructive fallback is allowed: drops the four
      // data tables, then lets callers react. room_master_table is left in place; createAllTables
      // afterwards rewrites its single row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Contact`");
        _db.execSQL("DROP TABLE IF EXISTS `Call`");
        _db.execSQL("DROP TABLE IF EXISTS `RecentMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `XPointConsult`");
        // mCallbacks comes from the base class and is null when no callbacks were registered, so
        // the null check keeps destructive migration from failing in that case. Callbacks run in
        // list order after all tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once after the tables of a new file have been created; it adds no SQL of its own and
      // only forwards the event to each registered callback in order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration and after validation. The steps are
      // ordered: mDatabase must hold the connection before change tracking is started on it, and
      // registered callbacks see the database only once tracking is in place.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Sets up the base class change tracking on this connection, so writes to the tracked
        // tables can be reported to observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step and removes full-text sync triggers through the library
      // helper, so a migration that reshapes tables is not tripped up by triggers tied to the old
      // shape.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Rebuilds, for each table in turn, the shape the code expects and compares it with what
      // TableInfo.read finds in the file. It stops at the first table that differs and returns a
      // failed result naming that table with both descriptions; only when all four match does it
      // return success.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map is sized to the 36 columns that follow, one entry per column in the Contact
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(36);
        // Column arguments are name, SQL type, not-null flag, position in the primary key, default
        // value and origin. Here position 1 marks id as the first and only primary-key column;
        // every other column below passes 0, meaning it is not part of the key.
        _columnsContact.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("contactName", new TableInfo.Column("contactName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Passing false for not-null matches the missing NOT NULL on updatedOn in the CREATE
        // statement; if the two disagree, equals fails and the open is rejected.
        _columnsContact.put("updatedOn", new TableInfo.Column("updatedOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("known", new TableInfo.Column("known", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("invited", new TableInfo.Column("invited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("pendingRequest", new TableInfo.Column("pendingRequest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // From here on every user_ column is nullable, matching the flattened user group that may
        // be absent as a whole.
        _columnsContact.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_email", new TableInfo.Column("user_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_username", new TableInfo.Column("user_username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_description", new TableInfo.Column("user_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_firstName", new TableInfo.Column("user_firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_updatedOn", new TableInfo.Column("user_updatedOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_lastName", new TableInfo.Column("user_lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_logoUrl", new TableInfo.Column("user_logoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_contactsHash", new TableInfo.Column("user_contactsHash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_price", new TableInfo.Column("user_price", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_availablebalance", new TableInfo.Column("user_availablebalance", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_xPointsOwned", new TableInfo.Column("user_xPointsOwned", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_xPointsConsulted", new TableInfo.Column("user_xPointsConsulted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_user_plan_identifier", new TableInfo.Column("user_user_plan_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_user_plan_paymentMethod", new TableInfo.Column("user_user_plan_paymentMethod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_user_plan_createDate", new TableInfo.Column("user_user_plan_createDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_user_plan_cancellationDate", new TableInfo.Column("user_user_plan_cancellationDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_user_plan_lastPaymentDate", new TableInfo.Column("user_user_plan_lastPaymentDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_user_plan_nextDueDate", new TableInfo.Column("user_user_plan_nextDueDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_user_plan_planAmount", new TableInfo.Column("user_user_plan_planAmount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_user_plan_currentReviewsForPayPeriod", new TableInfo.Column("user_user_plan_currentReviewsForPayPeriod", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_user_plan_currentRefereesForPayPeriod", new TableInfo.Column("user_user_plan_currentRefereesForPayPeriod", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_user_plan_numberOfReviewsRequired", new TableInfo.Column("user_user_plan_numberOfReviewsRequired", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_user_plan_numberOfRefereesRequired", new TableInfo.Column("user_user_plan_numberOfRefereesRequired", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_user_plan_maxCreateXPointsAsConsultant", new TableInfo.Column("user_user_plan_maxCreateXPointsAsConsultant", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_user_plan_maxCreateXPointsAsOwner", new TableInfo.Column("user_user_plan_maxCreateXPointsAsOwner", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("user_user_plan_status", new TableInfo.Column("user_user_plan_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Contact declares no foreign keys and no indices, so both expected sets are empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(0);
        // Assembles the expected description from the name, columns, keys and indices built above;
        // this is the value compared with the file.
        final TableInfo _infoContact = new TableInfo("Contact", _columnsContact, _foreignKeysContact, _indicesContact);
        // Reads the table's actual columns, keys and indices from the open file. If the table is
        // missing, the result has no columns and the comparison below fails.
        final TableInfo _existingContact = TableInfo.read(_db, "Contact");
        // On mismatch RoomOpenHelper refuses the database using this message, which prints the
        // expected and the found descriptions so the differing column can be spotted. The text
        // before the newline names the table and the entity class it maps.
        if (!_infoContact.equals(_existingContact)) {
          return new RoomOpenHelper.ValidationResult(false, "Contact(entities.data.common.Contact).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        // Same check for Call, sized for its 33 columns; only id is in the primary key.
        final HashMap<String, TableInfo.Column> _columnsCall = new HashMap<String, TableInfo.Column>(33);
        _columnsCall.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("isInitiator", new TableInfo.Column("isInitiator", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("isVideoCall", new TableInfo.Column("isVideoCall", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The type_ group is nullable throughout, mirroring the Contact user group under a
        // different prefix.
        _columnsCall.put("type_id", new TableInfo.Column("type_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_email", new TableInfo.Column("type_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_username", new TableInfo.Column("type_username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_description", new TableInfo.Column("type_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_firstName", new TableInfo.Column("type_firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_updatedOn", new TableInfo.Column("type_updatedOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_lastName", new TableInfo.Column("type_lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_logoUrl", new TableInfo.Column("type_logoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_contactsHash", new TableInfo.Column("type_contactsHash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_price", new TableInfo.Column("type_price", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_availablebalance", new TableInfo.Column("type_availablebalance", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_xPointsOwned", new TableInfo.Column("type_xPointsOwned", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_xPointsConsulted", new TableInfo.Column("type_xPointsConsulted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_user_plan_identifier", new TableInfo.Column("type_user_plan_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_user_plan_paymentMethod", new TableInfo.Column("type_user_plan_paymentMethod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_user_plan_createDate", new TableInfo.Column("type_user_plan_createDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_user_plan_cancellationDate", new TableInfo.Column("type_user_plan_cancellationDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_user_plan_lastPaymentDate", new TableInfo.Column("type_user_plan_lastPaymentDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_user_plan_nextDueDate", new TableInfo.Column("type_user_plan_nextDueDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_user_plan_planAmount", new TableInfo.Column("type_user_plan_planAmount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_user_plan_currentReviewsForPayPeriod", new TableInfo.Column("type_user_plan_currentReviewsForPayPeriod", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_user_plan_currentRefereesForPayPeriod", new TableInfo.Column("type_user_plan_currentRefereesForPayPeriod", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_user_plan_numberOfReviewsRequired", new TableInfo.Column("type_user_plan_numberOfReviewsRequired", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_user_plan_numberOfRefereesRequired", new TableInfo.Column("type_user_plan_numberOfRefereesRequired", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_user_plan_maxCreateXPointsAsConsultant", new TableInfo.Column("type_user_plan_maxCreateXPointsAsConsultant", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_user_plan_maxCreateXPointsAsOwner", new TableInfo.Column("type_user_plan_maxCreateXPointsAsOwner", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("type_user_plan_status", new TableInfo.Column("type_user_plan_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCall = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCall = new HashSet<TableInfo.Index>(0);
        // Call also has no foreign keys or indices, so the expected description consists of the
        // columns alone.
        final TableInfo _infoCall = new TableInfo("Call", _columnsCall, _foreignKeysCall, _indicesCall);
        // Reads the file's current shape of Call for the equality check below.
        final TableInfo _existingCall = TableInfo.read(_db, "Call");
        // A mismatch here is reported only if Contact already matched, since the method returns at
        // the first failing table.
        if (!_infoCall.equals(_existingCall)) {
          return new RoomOpenHelper.ValidationResult(false, "Call(entities.data.common.Call).\n"
                  + " Expected:\n" + _infoCall + "\n"
                  + " Found:\n" + _existingCall);
        }
        // Same check for RecentMessage with its 35 columns; chatWith carries primary-key position
        // 1.
        final HashMap<String, TableInfo.Column> _columnsRecentMessage = new HashMap<String, TableInfo.Column>(35);
        _columnsRecentMessage.put("chatWith", new TableInfo.Column("chatWith", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("unreadMessagesCount", new TableInfo.Column("unreadMessagesCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("isPrivateChat", new TableInfo.Column("isPrivateChat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("logoUrl", new TableInfo.Column("logoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // All message_ columns are nullable, so a row may exist for a chat partner with no stored
        // message.
        _columnsRecentMessage.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_text", new TableInfo.Column("message_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_to", new TableInfo.Column("message_to", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_from", new TableInfo.Column("message_from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_status", new TableInfo.Column("message_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_timestamp", new TableInfo.Column("message_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_sequence", new TableInfo.Column("message_sequence", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_layout", new TableInfo.Column("message_layout", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_endOfChain", new TableInfo.Column("message_endOfChain", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_type", new TableInfo.Column("message_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_x_forwardchannel", new TableInfo.Column("message_x_forwardchannel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_x_forwardto", new TableInfo.Column("message_x_forwardto", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_x_forwardfrom", new TableInfo.Column("message_x_forwardfrom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_x_forwardmetadatabusiness_infoname", new TableInfo.Column("message_x_forwardmetadatabusiness_infoname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_x_forwardmetadatabusiness_infoid", new TableInfo.Column("message_x_forwardmetadatabusiness_infoid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_x_forwardmetadatabusiness_infobusiness_type", new TableInfo.Column("message_x_forwardmetadatabusiness_infobusiness_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_x_forwardmetadatauser_infouser_name", new TableInfo.Column("message_x_forwardmetadatauser_infouser_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_x_forwardmetadatauser_infoid", new TableInfo.Column("message_x_forwardmetadatauser_infoid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_mediatype", new TableInfo.Column("message_mediatype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_mediacontent", new TableInfo.Column("message_mediacontent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_mediastage", new TableInfo.Column("message_mediastage", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_medialocalPath", new TableInfo.Column("message_medialocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_mediasendingProgress", new TableInfo.Column("message_mediasendingProgress", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_paid_info_action", new TableInfo.Column("message_paid_info_action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_paid_info_initiator", new TableInfo.Column("message_paid_info_initiator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_paid_info_price_per_minute", new TableInfo.Column("message_paid_info_price_per_minute", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_paid_info_receiver", new TableInfo.Column("message_paid_info_receiver", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_paid_info_sessionId", new TableInfo.Column("message_paid_info_sessionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentMessage.put("message_paid_info_status", new TableInfo.Column("message_paid_info_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentMessage = new HashSet<TableInfo.Index>(0);
        // RecentMessage has no foreign keys or indices either; its description is built from the
        // column map alone.
        final TableInfo _infoRecentMessage = new TableInfo("RecentMessage", _columnsRecentMessage, _foreignKeysRecentMessage, _indicesRecentMessage);
        // Reads RecentMessage from the file for comparison with the expected description.
        final TableInfo _existingRecentMessage = TableInfo.read(_db, "RecentMessage");
        // Checked third, so it is reached only after Contact and Call both matched.
        if (!_infoRecentMessage.equals(_existingRecentMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "RecentMessage(entities.data.common.RecentMessage).\n"
                  + " Expected:\n" + _infoRecentMessage + "\n"
                  + " Found:\n" + _existingRecentMessage);
        }
        // Same check for XPointConsult, sized for its 45 columns; id is the sole primary-key
        // column.
        final HashMap<String, TableInfo.Column> _columnsXPointConsult = new HashMap<String, TableInfo.Column>(45);
        _columnsXPointConsult.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("tagLine", new TableInfo.Column("tagLine", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("upVotesCount", new TableInfo.Column("upVotesCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("ratingBreakdown", new TableInfo.Column("ratingBreakdown", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("ratingPercentage", new TableInfo.Column("ratingPercentage", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // screens, contacts, businessType and address are the TEXT columns marked not-null here,
        // in step with their NOT NULL in the CREATE statement.
        _columnsXPointConsult.put("screens", new TableInfo.Column("screens", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("contacts", new TableInfo.Column("contacts", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("businessType", new TableInfo.Column("businessType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // lat and lon are REAL and not-null, so a record without coordinates cannot be stored.
        _columnsXPointConsult.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("xSite", new TableInfo.Column("xSite", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("xPointMeta", new TableInfo.Column("xPointMeta", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("addressParts", new TableInfo.Column("addressParts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("webLink", new TableInfo.Column("webLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("facebook", new TableInfo.Column("facebook", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("localIntervals", new TableInfo.Column("localIntervals", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("utcIntervals", new TableInfo.Column("utcIntervals", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("pastEvents", new TableInfo.Column("pastEvents", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("upcomingEvents", new TableInfo.Column("upcomingEvents", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("currentEvents", new TableInfo.Column("currentEvents", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("updatedon", new TableInfo.Column("updatedon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("isclaimable", new TableInfo.Column("isclaimable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("subtype", new TableInfo.Column("subtype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("parentType", new TableInfo.Column("parentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("parentTitle", new TableInfo.Column("parentTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("isHotPoint", new TableInfo.Column("isHotPoint", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("admission", new TableInfo.Column("admission", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("consultant", new TableInfo.Column("consultant", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("apkUrl", new TableInfo.Column("apkUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("androidBundle", new TableInfo.Column("androidBundle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("iosLink", new TableInfo.Column("iosLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("iosBundle", new TableInfo.Column("iosBundle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("amazonLink", new TableInfo.Column("amazonLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("playMarketLink", new TableInfo.Column("playMarketLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXPointConsult.put("xType", new TableInfo.Column("xType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysXPointConsult = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesXPointConsult = new HashSet<TableInfo.Index>(0);
        // XPointConsult is the last table checked; like the others it has no foreign keys or
        // indices.
        final TableInfo _infoXPointConsult = new TableInfo("XPointConsult", _columnsXPointConsult, _foreignKeysXPointConsult, _indicesXPointConsult);
        // Reads the consult table's actual shape from the file.
        final TableInfo _existingXPointConsult = TableInfo.read(_db, "XPointConsult");
        // The message names the consult entity class, which lives in a different package from the
        // other three.
        if (!_infoXPointConsult.equals(_existingXPointConsult)) {
          return new RoomOpenHelper.ValidationResult(false, "XPointConsult(consulting.models.XPointConsult).\n"
                  + " Expected:\n" + _infoXPointConsult + "\n"
                  + " Found:\n" + _existingXPointConsult);
        }
        // Reached only when all four tables matched; a null message accompanies a successful
        // result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing runs after migrations; change tracking is set up later in onOpen.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "f2333f1d9dec074c96ff55becb032b2e", "c8fe2c86984d6e7a5f68b6fd62c11bc0");
    // The helper configuration uses the file name from the database configuration; a null name
    // there opens an in-memory database in the standard helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite implementation backs the helper;
    // this class only supplies the callback and name.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Builds the tracker that reports writes to the four tables to observers.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No full-text tables are declared, so there are no shadow tables to map back to their owners.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // No views are declared, so no view needs to be linked to its underlying tables.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Each name here must match a table created above; a table left off this list would be written
    // without observers being told.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Contact","Call","RecentMessage","XPointConsult");
  }

  // Deletes every row from all four tables atomically, then compacts the file. The tables
  // themselves and room_master_table are kept, so the schema stays valid for the next open.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed in the
    // configuration, because the deletes and VACUUM can block.
    super.assertNotMainThread();
    // Opening the writable database here may itself run create, migrate and validate if no
    // connection is open yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the base class transaction methods so the deletes run as one unit and observers are
      // notified when it ends.
      super.beginTransaction();
      // No foreign keys are declared, so the four deletes can run in any order without constraint
      // errors.
      _db.execSQL("DELETE FROM `Contact`");
      _db.execSQL("DELETE FROM `Call`");
      _db.execSQL("DELETE FROM `RecentMessage`");
      _db.execSQL("DELETE FROM `XPointConsult`");
      // Marks the transaction for commit only after all four deletes succeed; if one throws, this
      // is skipped and endTransaction rolls every delete back.
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always closed, whether the deletes succeeded or
      // failed.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deleted pages are moved into the main file
      // before it is compacted; the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller was already inside an outer
      // transaction, endTransaction above only closed the nested level, so compaction is skipped
      // rather than failing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation. The first read outside the lock returns the cached object
  // cheaply; the second check inside the lock keeps two racing threads from building two objects.
  // For example, if threads A and B both see null, A builds the object while B waits on the lock,
  // then B sees it is non-null and returns the same instance.
  @Override
  public ContactDao getContactDao() {
    if (_contactDao != null) {
      return _contactDao;
    } else {
      // Locks on this database instance, the same monitor the other getters use, so their first
      // calls wait on one another briefly.
      synchronized(this) {
        if(_contactDao == null) {
          // The data-access object receives this database instance and works through its
          // connections and transactions.
          _contactDao = new ContactDao_Impl(this);
        }
        return _contactDao;
      }
    }
  }

  // Same lazy scheme as getContactDao: at most one CallDao_Impl is built per database instance.
  @Override
  public CallDao getCallDao() {
    if (_callDao != null) {
      return _callDao;
    } else {
      synchronized(this) {
        if(_callDao == null) {
          // Built only while holding the lock and only when the field is still null.
          _callDao = new CallDao_Impl(this);
        }
        return _callDao;
      }
    }
  }

  // Same lazy scheme; every caller receives one shared RecentMessageDao_Impl.
  @Override
  public RecentMessageDao getRecentMessageDao() {
    if (_recentMessageDao != null) {
      return _recentMessageDao;
    } else {
      synchronized(this) {
        if(_recentMessageDao == null) {
          // Reached only by the first thread to win the lock while the field is null.
          _recentMessageDao = new RecentMessageDao_Impl(this);
        }
        return _recentMessageDao;
      }
    }
  }

  // Same lazy scheme for the consult data-access object, which is shared by all callers once
  // built.
  @Override
  public XPointConsultDao getXPointConsultDao() {
    if (_xPointConsultDao != null) {
      return _xPointConsultDao;
    } else {
      synchronized(this) {
        if(_xPointConsultDao == null) {
          // The volatile write publishes the finished object, so callers taking the lock-free path
          // later see it fully built.
          _xPointConsultDao = new XPointConsultDao_Impl(this);
        }
        return _xPointConsultDao;
      }
    }
  }
}
