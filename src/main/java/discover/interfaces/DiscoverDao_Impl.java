/*
 * Reads and writes the discover cities in the `cities` table through Room. One REPLACE adapter,
 * built in the constructor, writes batches of cities inside a transaction. The two query methods
 * build and bind their SQL as soon as they are called. The Single they return runs the query on
 * subscription and maps each cursor row to a `City` in the same way. `insert` works synchronously
 * on the calling thread, unlike the reads.
 */
package discover.interfaces;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import discover.models.City;
import io.reactivex.Single;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores the cities of the discover screen in the `cities` table of the device database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DiscoverDao_Impl implements DiscoverDao {
  // The Room database shared by the adapter, both queries and the insert transaction.
  private final RoomDatabase __db;

  // With OR REPLACE, a conflict on a constraint such as the key deletes the stored row and writes
  // the new one, so inserting the same city again refreshes it instead of failing.
  private final EntityInsertionAdapter<City> __insertionAdapterOfCity;

  public DiscoverDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCity = new EntityInsertionAdapter<City>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `cities` (`id`,`city`,`country`,`cityForUrl`,`lat`,`lon`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, City value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getCity() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCity());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountry());
        }
        if (value.getCityForUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCityForUrl());
        }
        // Latitude and longitude are primitive doubles, so they are bound directly with no null
        // branch.
        stmt.bindDouble(5, value.getLat());
        stmt.bindDouble(6, value.getLon());
      }
    };
  }

  @Override
  public Single<List<City>> loadTop(final List<String> cityIds) {
    // Builds an IN clause with one placeholder per id. For example, three ids produce `id in
    // (?,?,?)`, bound at positions 1 to 3 in list order.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM cities WHERE id in (");
    final int _inputSize = cityIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The result is sorted by city name in reverse alphabetical order, not by the order of the
    // given ids. Ids with no row are simply missing from the result.
    _stringBuilder.append(") ORDER by city DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = _inputSize;
    // The id values are bound here, when `loadTop` is called, so changes made to the list after
    // the call do not reach the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item100 : cityIds) {
      if (_item100 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item100);
      }
      _argIndex ++;
    }
    return Single.fromCallable(new Callable<List<City>>() {
      @Override
      public List<City> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfCityForUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cityForUrl");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
          // The cursor's row count sizes the list, and no match gives an empty list.
          final List<City> _result = new ArrayList<City>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final City _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCity;
            _tmpCity = _cursor.getString(_cursorIndexOfCity);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpCityForUrl;
            _tmpCityForUrl = _cursor.getString(_cursorIndexOfCityForUrl);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLon;
            _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
            _item = new City(_tmpId,_tmpCity,_tmpCountry,_tmpCityForUrl,_tmpLat,_tmpLon);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query object returns to the pool only once the callable is garbage-collected,
      // which lets the Single be subscribed more than once.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<City>> loadByQuery(final String query) {
    // The same text fills all three placeholders and is wrapped in `%`, so it matches anywhere in
    // the field. For example, "par" becomes `%par%` and matches both "Paris" and "Parma", since
    // SQLite's LIKE ignores ASCII case. At most 50 rows come back, in no set order.
    final String _sql = "SELECT * FROM cities WHERE  city LIKE ('%' || ? || '%') OR  city LIKE ('%' || ? || '%')  OR  country LIKE ('%' || ? || '%') LIMIT 50";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // With a null query, `'%' || NULL || '%'` is NULL, so no LIKE matches and the list is empty.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 3;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    return Single.fromCallable(new Callable<List<City>>() {
      @Override
      public List<City> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfCityForUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cityForUrl");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
          final List<City> _result = new ArrayList<City>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final City _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCity;
            _tmpCity = _cursor.getString(_cursorIndexOfCity);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpCityForUrl;
            _tmpCityForUrl = _cursor.getString(_cursorIndexOfCityForUrl);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLon;
            _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
            _item = new City(_tmpId,_tmpCity,_tmpCountry,_tmpCityForUrl,_tmpLat,_tmpLon);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Runs at once on the calling thread, and the assert throws if the call comes from inside a
  // suspending Room transaction.
  @Override
  public List<Long> insert(final List<City> cities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per city, in the same order as the input list. Because the batch is one
      // transaction, a failure rolls the whole batch back.
      List<Long> _result = __insertionAdapterOfCity.insertAndReturnIdsList(cities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
