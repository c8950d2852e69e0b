/*
 * Opens one message database file and hands out its single MessageDao. The RoomOpenHelper delegate
 * creates the Message table and room_master_table on a new file, drops the table on a destructive
 * migration, and on each open checks that the file's Message columns equal the 29 the entity
 * expects. The invalidation tracker watches Message, so DAO queries observing it rerun after
 * writes. clearAllTables empties the table in one transaction and then compacts the file.
 */
package entities.room.databases;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import contracts.database.MessageDao;
import contracts.database.MessageDao_Impl;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * One chat's message database at version 20: the Message table, with the media columns of
 * MessageMigration18 and 19 and the type and paid_info_ columns of MessageMigration20.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDatabase_Impl extends MessageDatabase {
  // volatile lets the double-checked creation in getMessageDao publish a fully built DAO to other
  // threads.
  private volatile MessageDao _messageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // With 20 as the target version, an older file is upgraded step by step through the registered
    // migrations, and the result is then validated. The first hash passed at the end must equal
    // the one written into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(20) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The to and from columns are quoted with backticks because both are SQL keywords. The
        // prefixed columns are nested objects flattened into this one table, and all of them are
        // nullable, so a message without forwarding, media or payment data stores nulls there.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Message` (`message_id` TEXT NOT NULL, `text` TEXT NOT NULL, `to` TEXT NOT NULL, `from` TEXT NOT NULL, `status` TEXT, `timestamp` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `layout` INTEGER NOT NULL, `endOfChain` INTEGER NOT NULL, `type` TEXT, `x_forwardchannel` TEXT, `x_forwardto` TEXT, `x_forwardfrom` TEXT, `x_forwardmetadatabusiness_infoname` TEXT, `x_forwardmetadatabusiness_infoid` TEXT, `x_forwardmetadatabusiness_infobusiness_type` TEXT, `x_forwardmetadatauser_infouser_name` TEXT, `x_forwardmetadatauser_infoid` TEXT, `mediatype` TEXT, `mediacontent` TEXT, `mediastage` INTEGER, `medialocalPath` TEXT, `mediasendingProgress` INTEGER, `paid_info_action` TEXT, `paid_info_initiator` TEXT, `paid_info_price_per_minute` REAL, `paid_info_receiver` TEXT, `paid_info_session_id` TEXT, `paid_info_status` INTEGER, PRIMARY KEY(`message_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room compares this stored hash with the expected one on every open and rejects a file
        // whose schema came from another entity definition.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8d1cf3ef3482edfe6010e6ff93a41e45')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Dropping Message loses every stored message of this file; createAllTables then rebuilds
        // it empty.
        _db.execSQL("DROP TABLE IF EXISTS `Message`");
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
        // The connection is stored and tracking is set up before user callbacks run, so a callback
        // that queries sees a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before the migrations and removes Room's FTS content-sync triggers so they cannot
        // interfere with table changes.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 29 equals the number of Message columns.
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(29);
        // message_id is primary-key position 1, so inserting an existing id conflicts instead of
        // duplicating the message.
        _columnsMessage.put("message_id", new TableInfo.Column("message_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("to", new TableInfo.Column("to", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("from", new TableInfo.Column("from", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // timestamp, sequence, layout and endOfChain are required integers; endOfChain, if the
        // entity field is a Boolean, is stored as 0 or 1.
        _columnsMessage.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("layout", new TableInfo.Column("layout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("endOfChain", new TableInfo.Column("endOfChain", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // type is nullable, so rows that existed before the column was added validate with null in
        // it.
        _columnsMessage.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("x_forwardchannel", new TableInfo.Column("x_forwardchannel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("x_forwardto", new TableInfo.Column("x_forwardto", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("x_forwardfrom", new TableInfo.Column("x_forwardfrom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("x_forwardmetadatabusiness_infoname", new TableInfo.Column("x_forwardmetadatabusiness_infoname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("x_forwardmetadatabusiness_infoid", new TableInfo.Column("x_forwardmetadatabusiness_infoid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("x_forwardmetadatabusiness_infobusiness_type", new TableInfo.Column("x_forwardmetadatabusiness_infobusiness_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("x_forwardmetadatauser_infouser_name", new TableInfo.Column("x_forwardmetadatauser_infouser_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("x_forwardmetadatauser_infoid", new TableInfo.Column("x_forwardmetadatauser_infoid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("mediatype", new TableInfo.Column("mediatype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("mediacontent", new TableInfo.Column("mediacontent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The media stage and sending progress are nullable integers, so a message without media
        // leaves both null.
        _columnsMessage.put("mediastage", new TableInfo.Column("mediastage", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("medialocalPath", new TableInfo.Column("medialocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("mediasendingProgress", new TableInfo.Column("mediasendingProgress", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("paid_info_action", new TableInfo.Column("paid_info_action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("paid_info_initiator", new TableInfo.Column("paid_info_initiator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The price per minute is a nullable REAL, so a message with no payment data leaves it
        // null.
        _columnsMessage.put("paid_info_price_per_minute", new TableInfo.Column("paid_info_price_per_minute", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("paid_info_receiver", new TableInfo.Column("paid_info_receiver", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("paid_info_session_id", new TableInfo.Column("paid_info_session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("paid_info_status", new TableInfo.Column("paid_info_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessage = new TableInfo("Message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        // A missing Message table gives an empty description and so fails the comparison below.
        final TableInfo _existingMessage = TableInfo.read(_db, "Message");
        if (! _infoMessage.equals(_existingMessage)) {
          // This text, with both table descriptions, ends up in the exception Room throws when a
          // migration leaves the table in a different shape.
          return new RoomOpenHelper.ValidationResult(false, "Message(entities.data.message.Message).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        // The table matched, so Room finishes opening the file.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8d1cf3ef3482edfe6010e6ff93a41e45", "1b39c56d38c1aac4c67c52bc8b71c665");
    // configuration.name decides which file this is; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only Message is tracked, and its name must match the created table exactly.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Message");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed on the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction; if it throws, endTransaction rolls it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Message`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves the write-ahead log into the main file so VACUUM can release the
      // freed pages.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when an outer transaction is still
      // open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MessageDao getMessageDao() {
    // After the first call this returns without locking; the null check inside the lock keeps the
    // DAO to one instance.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }
}
