/*
 * Stores and reads XPointConsult records in the xpointconsult table through Room's RoomDatabase.
 * Writes run at once on the calling thread, each inside its own transaction: a batch
 * insert-or-replace, a delete of every row, and a delete by a list of ids. Reads are wrapped in
 * Callables that run only when the returned RxJava Observable or Single is subscribed. Every
 * nested object is turned into a string column by one shared Converters instance when written, and
 * turned back when read. Boolean fields are stored as 1, 0 or NULL.
 */
package consulting.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import consulting.convertes.Converters;
import consulting.models.XPointConsult;

import entities.data.applications.BusinessContact;
import entities.data.applications.DateIntervals;
import entities.data.applications.EventListDetails;
import entities.data.applications.RatingBreakdown;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import zenrolor.models.XPointAddress;
import zenrolor.models.XPointMeta;
import zenrolor.models.XPointMinimDetails;
import zenrolor.models.XSiteData;

/**
 * Implements the XPointConsultDao queries by hand-binding statement parameters and reading cursor
 * columns. The column order written in the insert query must match the bind positions used in
 * bind().
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class XPointConsultDao_Impl implements XPointConsultDao {
  // Database shared by every query here; used for transactions, compiled statements and cursor
  // queries.
  private final RoomDatabase __db;

  // Reused for every batch insert so the INSERT statement is compiled once per adapter, not once
  // per row.
  private final EntityInsertionAdapter<XPointConsult> __insertionAdapterOfXPointConsult;

  // One instance serves both directions. Each to* call used when binding must stay paired with the
  // matching from* call used when reading, or stored rows will not read back.
  private final Converters __converters = new Converters();

  // Shared DELETE statement. Callers must acquire it and release it again so it can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds both statement holders up front. Neither one compiles SQL until its first use.
  public XPointConsultDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfXPointConsult = new EntityInsertionAdapter<XPointConsult>(__db) {
      @Override
      public String createQuery() {
        // SQLite table names ignore case, so `XPointConsult` here names the same table as
        // xpointconsult in the other queries. OR REPLACE deletes any row that clashes on a unique
        // or primary key and then inserts the new one, so writing the same record twice leaves one
        // row.
        return "INSERT OR REPLACE INTO `XPointConsult` (`id`,`title`,`description`,`tagLine`,`upVotesCount`,`userId`,`ratingBreakdown`,`ratingPercentage`,`iconUrl`,`coverUrl`,`username`,`screens`,`contacts`,`businessType`,`lat`,`lon`,`address`,`xSite`,`xPointMeta`,`addressParts`,`webLink`,`email`,`phone`,`facebook`,`localIntervals`,`utcIntervals`,`parentId`,`pastEvents`,`upcomingEvents`,`currentEvents`,`updatedon`,`isclaimable`,`subtype`,`parentType`,`parentTitle`,`isHotPoint`,`admission`,`consultant`,`apkUrl`,`androidBundle`,`iosLink`,`iosBundle`,`amazonLink`,`playMarketLink`,`xType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 45 placeholders in the same order as the column list above, starting at 1.
      // Nullable values become SQL NULL instead of throwing.
      @Override
      public void bind(SupportSQLiteStatement stmt, XPointConsult value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getTagLine() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTagLine());
        }
        // No null branch here, so the value is always written as an integer. getXPointByID reads
        // it back with getInt.
        stmt.bindLong(5, value.getUpVotesCount());
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserId());
        }
        final String _tmp;
        // Nested objects are stored as converter-made strings. When the converter returns null,
        // the column gets NULL, and the value passed to fromRatingBreakdown when reading is null
        // too.
        _tmp = __converters.toRatingBreakdown(value.getRatingBreakdown());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        // Written with bindDouble, but getXPointByID reads it back as a Float through getFloat. A
        // value that needs more than float precision comes back rounded.
        if (value.getRatingPercentage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getRatingPercentage());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIconUrl());
        }
        if (value.getCoverUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCoverUrl());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUsername());
        }
        // The screens list is stored as one string column. fromScreens rebuilds the List<String>
        // when reading.
        final String _tmp_1;
        _tmp_1 = __converters.toScreens(value.getScreens());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __converters.toContacts(value.getContacts());
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_2);
        }
        if (value.getBusinessType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getBusinessType());
        }
        // Latitude and longitude are bound without a null check and read back with getDouble.
        stmt.bindDouble(15, value.getLat());
        stmt.bindDouble(16, value.getLon());
        if (value.getAddress() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAddress());
        }
        final String _tmp_3;
        _tmp_3 = __converters.toXSite(value.getXSite());
        if (_tmp_3 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __converters.toXPointMeta(value.getXPointMeta());
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __converters.toXPointAddress(value.getAddressParts());
        if (_tmp_5 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_5);
        }
        if (value.getWebLink() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getWebLink());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getEmail());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPhone());
        }
        if (value.getFacebook() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getFacebook());
        }
        // Both interval lists, local and UTC, go through toLocalIntervals, and both are read back
        // through fromLocalIntervals. They share one string format.
        final String _tmp_6;
        _tmp_6 = __converters.toLocalIntervals(value.getLocalIntervals());
        if (_tmp_6 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = __converters.toLocalIntervals(value.getUtcIntervals());
        if (_tmp_7 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_7);
        }
        if (value.getParentId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getParentId());
        }
        final String _tmp_8;
        _tmp_8 = __converters.toEventListDetails(value.getPastEvents());
        if (_tmp_8 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_8);
        }
        final String _tmp_9;
        _tmp_9 = __converters.toEventListDetails(value.getUpcomingEvents());
        if (_tmp_9 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, _tmp_9);
        }
        final String _tmp_10;
        _tmp_10 = __converters.toEventListDetails(value.getCurrentEvents());
        if (_tmp_10 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_10);
        }
        if (value.getUpdatedon() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getUpdatedon());
        }
        // A tri-state Boolean becomes an Integer first: null stays NULL, true becomes 1, false
        // becomes 0. Reading reverses this, so a stored 1 gives true and NULL gives null.
        final Integer _tmp_11;
        if (value.getIsclaimable() == null) {
          _tmp_11 = null;
        } else {
          _tmp_11 = value.getIsclaimable() ? 1 : 0;
        }
        if (_tmp_11 == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindLong(32, _tmp_11);
        }
        if (value.getSubtype() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getSubtype());
        }
        if (value.getParentType() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getParentType());
        }
        if (value.getParentTitle() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getParentTitle());
        }
        // Same tri-state mapping as isclaimable, here for the isHotPoint flag in column 36.
        final Integer _tmp_12;
        if (value.isHotPoint() == null) {
          _tmp_12 = null;
        } else {
          _tmp_12 = value.isHotPoint() ? 1 : 0;
        }
        if (_tmp_12 == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, _tmp_12);
        }
        if (value.getAdmission() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getAdmission());
        }
        if (value.getConsultant() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getConsultant());
        }
        if (value.getApkUrl() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getApkUrl());
        }
        if (value.getAndroidBundle() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getAndroidBundle());
        }
        if (value.getIosLink() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getIosLink());
        }
        if (value.getIosBundle() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.getIosBundle());
        }
        if (value.getAmazonLink() == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.getAmazonLink());
        }
        if (value.getPlayMarketLink() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getPlayMarketLink());
        }
        // Last placeholder. Adding a column means extending both the column list and this chain,
        // with the next index, 46.
        if (value.getXType() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getXType());
        }
      }
    };
    // DELETE with no WHERE clause: it removes every row of the table.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM xpointconsult";
        return _query;
      }
    };
  }

  // Writes the whole list in one transaction, so either every element is stored or, if an
  // exception escapes, none is.
  @Override
  public List<Long> insertXPointConsults(List<XPointConsult> xppoints) {
    // Fails fast when called from inside a transaction that belongs to a suspended coroutine,
    // where this blocking call could not join that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per element, in list order. For an empty list, nothing is written and
      // the list is empty.
      final List<Long> _result = __insertionAdapterOfXPointConsult.insertAndReturnIdsList(xppoints);
      // Marks the work for commit. Without this line, endTransaction below would roll back the
      // inserts.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and on failure. If setTransactionSuccessful was never reached, the
      // transaction rolls back.
      __db.endTransaction();
    }
  }

  // Returns the number of rows removed. An empty table gives 0.
  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement. It is handed back in the finally block so later calls can reuse
    // it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports how many rows the DELETE changed. That count becomes the
      // return value.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The release comes after the transaction ends and runs even when the delete throws, so the
      // shared statement is always returned.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Emits a light projection of up to limit rows of one xType. The query runs again whenever Room
  // reports a change to the xpointconsult table.
  @Override
  public Observable<List<XPointMinimDetails>> loadAllXPointConsultWithLimit(String xtype,
      final int limit) {
    // The query has no ORDER BY, so SQL does not fix which rows fall inside the LIMIT. In SQLite a
    // negative limit means no limit. For example, limit 10 gives at most 10 items, while -1
    // returns every match.
    final String _sql = "SELECT id,title,tagLine,businessType FROM xpointconsult where xType = ? LIMIT ?";
    // Acquires a pooled query with two arguments. The arguments are bound now, once, and reused by
    // every re-run of the Observable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null xtype binds NULL. `xType = NULL` is never true in SQL, so the list is then always
    // empty, not a list of rows whose xType is null.
    if (xtype == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, xtype);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    // The table-name array tells RxRoom which table's changes should trigger a new emission.
    return RxRoom.createObservable(__db, new String[]{"xpointconsult"}, new Callable<List<XPointMinimDetails>>() {
      @Override
      public List<XPointMinimDetails> call() throws Exception {
        // Runs on whatever scheduler the subscriber uses, once per emission. Each run opens a
        // fresh cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTagLine = CursorUtil.getColumnIndexOrThrow(_cursor, "tagLine");
          final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "businessType");
          // Presized to the row count. When nothing matches, an empty list is emitted, not an
          // error.
          final List<XPointMinimDetails> _result = new ArrayList<XPointMinimDetails>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final XPointMinimDetails _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpTagLine;
            _tmpTagLine = _cursor.getString(_cursorIndexOfTagLine);
            final String _tmpBusinessType;
            _tmpBusinessType = _cursor.getString(_cursorIndexOfBusinessType);
            _item = new XPointMinimDetails(_tmpId,_tmpTitle,_tmpTagLine,_tmpBusinessType);
            _result.add(_item);
          }
          // Each item is built from four columns only. The other fields of the record are not
          // loaded.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back to Room only when this Callable is garbage-collected, because
        // it must outlive every re-run of the query.
        _statement.release();
      }
    });
  }

  // Unlike the Observable above, the Single runs the query once per subscription and does not
  // watch for later table changes.
  @Override
  public Single<XPointConsult> getXPointByID(String id) {
    // SELECT * is read through named column indexes, so the order of columns in the table does not
    // matter, but each named column must exist.
    final String _sql = "SELECT * FROM xpointconsult where id = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Nothing touches the database until subscription. Each subscriber runs the query again.
    return Single.fromCallable(new Callable<XPointConsult>() {
      @Override
      public XPointConsult call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Throws IllegalArgumentException if a column is missing, which turns into an error from
          // the Single.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfTagLine = CursorUtil.getColumnIndexOrThrow(_cursor, "tagLine");
          final int _cursorIndexOfUpVotesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "upVotesCount");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfRatingBreakdown = CursorUtil.getColumnIndexOrThrow(_cursor, "ratingBreakdown");
          final int _cursorIndexOfRatingPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "ratingPercentage");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
          final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfScreens = CursorUtil.getColumnIndexOrThrow(_cursor, "screens");
          final int _cursorIndexOfContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "contacts");
          final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "businessType");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfXSite = CursorUtil.getColumnIndexOrThrow(_cursor, "xSite");
          final int _cursorIndexOfXPointMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "xPointMeta");
          final int _cursorIndexOfAddressParts = CursorUtil.getColumnIndexOrThrow(_cursor, "addressParts");
          final int _cursorIndexOfWebLink = CursorUtil.getColumnIndexOrThrow(_cursor, "webLink");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
          final int _cursorIndexOfLocalIntervals = CursorUtil.getColumnIndexOrThrow(_cursor, "localIntervals");
          final int _cursorIndexOfUtcIntervals = CursorUtil.getColumnIndexOrThrow(_cursor, "utcIntervals");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfPastEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "pastEvents");
          final int _cursorIndexOfUpcomingEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "upcomingEvents");
          final int _cursorIndexOfCurrentEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "currentEvents");
          final int _cursorIndexOfUpdatedon = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedon");
          final int _cursorIndexOfIsclaimable = CursorUtil.getColumnIndexOrThrow(_cursor, "isclaimable");
          final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
          final int _cursorIndexOfParentType = CursorUtil.getColumnIndexOrThrow(_cursor, "parentType");
          final int _cursorIndexOfParentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "parentTitle");
          final int _cursorIndexOfIsHotPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "isHotPoint");
          final int _cursorIndexOfAdmission = CursorUtil.getColumnIndexOrThrow(_cursor, "admission");
          final int _cursorIndexOfConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "consultant");
          final int _cursorIndexOfApkUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "apkUrl");
          final int _cursorIndexOfAndroidBundle = CursorUtil.getColumnIndexOrThrow(_cursor, "androidBundle");
          final int _cursorIndexOfIosLink = CursorUtil.getColumnIndexOrThrow(_cursor, "iosLink");
          final int _cursorIndexOfIosBundle = CursorUtil.getColumnIndexOrThrow(_cursor, "iosBundle");
          final int _cursorIndexOfAmazonLink = CursorUtil.getColumnIndexOrThrow(_cursor, "amazonLink");
          final int _cursorIndexOfPlayMarketLink = CursorUtil.getColumnIndexOrThrow(_cursor, "playMarketLink");
          final int _cursorIndexOfXType = CursorUtil.getColumnIndexOrThrow(_cursor, "xType");
          final XPointConsult _result;
          // Only the first row is read. If more than one row matched, the rest are ignored.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpTagLine;
            _tmpTagLine = _cursor.getString(_cursorIndexOfTagLine);
            final int _tmpUpVotesCount;
            _tmpUpVotesCount = _cursor.getInt(_cursorIndexOfUpVotesCount);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final RatingBreakdown _tmpRatingBreakdown;
            final String _tmp;
            // getString returns null for a NULL column. The converter therefore has to accept null
            // input.
            _tmp = _cursor.getString(_cursorIndexOfRatingBreakdown);
            _tmpRatingBreakdown = __converters.fromRatingBreakdown(_tmp);
            final Float _tmpRatingPercentage;
            // isNull is checked first because getFloat would return 0 for NULL. This keeps a
            // missing percentage as null instead of 0.
            if (_cursor.isNull(_cursorIndexOfRatingPercentage)) {
              _tmpRatingPercentage = null;
            } else {
              _tmpRatingPercentage = _cursor.getFloat(_cursorIndexOfRatingPercentage);
            }
            final String _tmpIconUrl;
            _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            final String _tmpCoverUrl;
            _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final List<String> _tmpScreens;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
            _tmpScreens = __converters.fromScreens(_tmp_1);
            final List<BusinessContact> _tmpContacts;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfContacts);
            _tmpContacts = __converters.fromContacts(_tmp_2);
            final String _tmpBusinessType;
            _tmpBusinessType = _cursor.getString(_cursorIndexOfBusinessType);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLon;
            _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final XSiteData _tmpXSite;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfXSite);
            _tmpXSite = __converters.fromXSite(_tmp_3);
            final XPointMeta _tmpXPointMeta;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfXPointMeta);
            _tmpXPointMeta = __converters.fromXPointMeta(_tmp_4);
            final XPointAddress _tmpAddressParts;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfAddressParts);
            _tmpAddressParts = __converters.fromXPointAddress(_tmp_5);
            final String _tmpWebLink;
            _tmpWebLink = _cursor.getString(_cursorIndexOfWebLink);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final String _tmpFacebook;
            _tmpFacebook = _cursor.getString(_cursorIndexOfFacebook);
            final ArrayList<DateIntervals> _tmpLocalIntervals;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfLocalIntervals);
            _tmpLocalIntervals = __converters.fromLocalIntervals(_tmp_6);
            final ArrayList<DateIntervals> _tmpUtcIntervals;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfUtcIntervals);
            _tmpUtcIntervals = __converters.fromLocalIntervals(_tmp_7);
            final String _tmpParentId;
            _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
            final EventListDetails _tmpPastEvents;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfPastEvents);
            _tmpPastEvents = __converters.fromEventListDetails(_tmp_8);
            final EventListDetails _tmpUpcomingEvents;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfUpcomingEvents);
            _tmpUpcomingEvents = __converters.fromEventListDetails(_tmp_9);
            final EventListDetails _tmpCurrentEvents;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfCurrentEvents);
            _tmpCurrentEvents = __converters.fromEventListDetails(_tmp_10);
            final String _tmpUpdatedon;
            _tmpUpdatedon = _cursor.getString(_cursorIndexOfUpdatedon);
            final Boolean _tmpIsclaimable;
            final Integer _tmp_11;
            // The same null-first check. getInt on NULL would give 0 and would wrongly read as
            // false.
            if (_cursor.isNull(_cursorIndexOfIsclaimable)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getInt(_cursorIndexOfIsclaimable);
            }
            if (_tmp_11 == null) {
              _tmpIsclaimable = null;
            } else {
              // Any non-zero value counts as true. For example, a stored 2 gives true and a stored
              // 0 gives false.
              _tmpIsclaimable = _tmp_11 != 0;
            }
            final String _tmpSubtype;
            _tmpSubtype = _cursor.getString(_cursorIndexOfSubtype);
            final String _tmpParentType;
            _tmpParentType = _cursor.getString(_cursorIndexOfParentType);
            final String _tmpParentTitle;
            _tmpParentTitle = _cursor.getString(_cursorIndexOfParentTitle);
            final Boolean _tmpIsHotPoint;
            final Integer _tmp_12;
            if (_cursor.isNull(_cursorIndexOfIsHotPoint)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getInt(_cursorIndexOfIsHotPoint);
            }
            if (_tmp_12 == null) {
              _tmpIsHotPoint = null;
            } else {
              _tmpIsHotPoint = _tmp_12 != 0;
            }
            final String _tmpAdmission;
            _tmpAdmission = _cursor.getString(_cursorIndexOfAdmission);
            final String _tmpConsultant;
            _tmpConsultant = _cursor.getString(_cursorIndexOfConsultant);
            final String _tmpApkUrl;
            _tmpApkUrl = _cursor.getString(_cursorIndexOfApkUrl);
            final String _tmpAndroidBundle;
            _tmpAndroidBundle = _cursor.getString(_cursorIndexOfAndroidBundle);
            final String _tmpIosLink;
            _tmpIosLink = _cursor.getString(_cursorIndexOfIosLink);
            final String _tmpIosBundle;
            _tmpIosBundle = _cursor.getString(_cursorIndexOfIosBundle);
            final String _tmpAmazonLink;
            _tmpAmazonLink = _cursor.getString(_cursorIndexOfAmazonLink);
            final String _tmpPlayMarketLink;
            _tmpPlayMarketLink = _cursor.getString(_cursorIndexOfPlayMarketLink);
            final String _tmpXType;
            _tmpXType = _cursor.getString(_cursorIndexOfXType);
            // The constructor arguments follow the same field order as the insert columns, from id
            // through xType.
            _result = new XPointConsult(_tmpId,_tmpTitle,_tmpDescription,_tmpTagLine,_tmpUpVotesCount,_tmpUserId,_tmpRatingBreakdown,_tmpRatingPercentage,_tmpIconUrl,_tmpCoverUrl,_tmpUsername,_tmpScreens,_tmpContacts,_tmpBusinessType,_tmpLat,_tmpLon,_tmpAddress,_tmpXSite,_tmpXPointMeta,_tmpAddressParts,_tmpWebLink,_tmpEmail,_tmpPhone,_tmpFacebook,_tmpLocalIntervals,_tmpUtcIntervals,_tmpParentId,_tmpPastEvents,_tmpUpcomingEvents,_tmpCurrentEvents,_tmpUpdatedon,_tmpIsclaimable,_tmpSubtype,_tmpParentType,_tmpParentTitle,_tmpIsHotPoint,_tmpAdmission,_tmpConsultant,_tmpApkUrl,_tmpAndroidBundle,_tmpIosLink,_tmpIosBundle,_tmpAmazonLink,_tmpPlayMarketLink,_tmpXType);
          } else {
            _result = null;
          }
          // When no row exists for the id, the Single fails with EmptyResultSetException carrying
          // the SQL text, rather than emitting null, which RxJava does not allow.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed on success, when no row was found, and on any conversion error.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this Callable is garbage-collected, because every
        // new subscription reuses it.
        _statement.release();
      }
    });
  }

  // Deletes every row whose id is in the list. The number of deleted rows is discarded.
  @Override
  public void deleteRecords(List<String> id) {
    // Same suspended-transaction guard as the other write methods.
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM xpointconsult where id in (");
    // A null list throws NullPointerException here, before any SQL runs.
    final int _inputSize = id.size();
    // Writes one placeholder per id, separated by commas. For example, three ids give `where id in
    // (?,?,?)`.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The SQL text changes with the list size, so a new statement is compiled on each call and is
    // not shared.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Binds ids in list order from index 1. A null element binds NULL, which never matches an IN
    // test, so it deletes nothing.
    for (String _item : id) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Wraps the single DELETE in a transaction. An exception rolls it back through endTransaction
    // in the finally block.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
