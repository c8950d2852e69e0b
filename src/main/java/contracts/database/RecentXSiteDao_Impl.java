/*
 * Keeps a list of recently visited sites in the `RecentXSite` table through Room. Writes go
 * through two adapters built once in the constructor: an INSERT OR ABORT statement for single rows
 * and a DELETE keyed on `url` for batches. `load` returns an Observable that re-queries whenever
 * Room reports a change to that table, so inserts and deletes made here reach its subscribers.
 * `insert` and `delete` return Rx types that do nothing until subscribed, and then each runs in
 * its own transaction.
 */
package contracts.database;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import entities.data.common.RecentXSite;
import io.reactivex.Observable;
import io.reactivex.Single;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores the recently opened xSites in the `RecentXSite` table of the device database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecentXSiteDao_Impl implements RecentXSiteDao {
  // The Room database that every query, adapter and transaction in this class runs against.
  private final RoomDatabase __db;

  // Binds all six columns in order, with `timestamp` taken from `getDate()`. With OR ABORT, a
  // constraint conflict makes the insert throw, so the Single from `insert` fails instead of
  // replacing the row.
  private final EntityInsertionAdapter<RecentXSite> __insertionAdapterOfRecentXSite_1;

  // Matches rows only by `url`, so any other field of the passed objects plays no part in which
  // rows go.
  private final EntityDeletionOrUpdateAdapter<RecentXSite> __deletionAdapterOfRecentXSite;

  public RecentXSiteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentXSite_1 = new EntityInsertionAdapter<RecentXSite>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `RecentXSite` (`url`,`timestamp`,`businessTitle`,`businessId`,`businessLogoUrl`,`businessType`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentXSite value) {
        // Null strings must be bound as SQL NULL explicitly, because the statement keeps its slots
        // by position.
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        stmt.bindLong(2, value.getDate());
        if (value.getBusinessTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBusinessTitle());
        }
        if (value.getBusinessId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBusinessId());
        }
        if (value.getBusinessLogoUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBusinessLogoUrl());
        }
        if (value.getBusinessType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBusinessType());
        }
      }
    };
    this.__deletionAdapterOfRecentXSite = new EntityDeletionOrUpdateAdapter<RecentXSite>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `RecentXSite` WHERE `url` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentXSite value) {
        // A null url is bound as NULL, and `url = NULL` is never true in SQL, so that object
        // deletes nothing.
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
      }
    };
  }

  @Override
  public Observable<List<RecentXSite>> load() {
    // Newest first: a row with timestamp 200 comes before one with 100.
    final String _sql = "SELECT * FROM RecentXSite ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Registers interest in the `RecentXSite` table, so Room runs this callable again and emits a
    // fresh list after each change to it.
    return RxRoom.createObservable(__db, new String[]{"RecentXSite"}, new Callable<List<RecentXSite>>() {
      @Override
      public List<RecentXSite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfBusinessTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "businessTitle");
          final int _cursorIndexOfBusinessId = CursorUtil.getColumnIndexOrThrow(_cursor, "businessId");
          final int _cursorIndexOfBusinessLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "businessLogoUrl");
          final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "businessType");
          // An empty table yields an empty list, not null.
          final List<RecentXSite> _result = new ArrayList<RecentXSite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecentXSite _item;
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpBusinessTitle;
            _tmpBusinessTitle = _cursor.getString(_cursorIndexOfBusinessTitle);
            final String _tmpBusinessId;
            _tmpBusinessId = _cursor.getString(_cursorIndexOfBusinessId);
            final String _tmpBusinessLogoUrl;
            _tmpBusinessLogoUrl = _cursor.getString(_cursorIndexOfBusinessLogoUrl);
            final String _tmpBusinessType;
            _tmpBusinessType = _cursor.getString(_cursorIndexOfBusinessType);
            _item = new RecentXSite(_tmpUrl,_tmpTimestamp,_tmpBusinessTitle,_tmpBusinessId,_tmpBusinessLogoUrl,_tmpBusinessType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object is pooled and stays in use for as long as the Observable lives, so it is
      // returned to the pool only when this callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<Long> insert(final RecentXSite recentXSite) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the new row id that SQLite assigns.
          Long _result = __insertionAdapterOfRecentXSite_1.insertAndReturnId(recentXSite);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Integer> delete(final List<RecentXSite> recentXSite) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          int _total = 0;
          // Runs the DELETE once per list element and sums the affected rows. For example, three
          // objects whose urls match two stored rows give 2, and an empty list gives 0.
          _total +=__deletionAdapterOfRecentXSite.handleMultiple(recentXSite);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }
}
