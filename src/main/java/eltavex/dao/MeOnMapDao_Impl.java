/*
 * Stores MeOnMapM records in a SQLite table through Room and reads them back; the nested
 * MeOnMapAccountM is flattened into eleven columns whose names start with "account". The
 * constructor builds the write objects once: an insert adapter, a delete adapter and two shared
 * UPDATE statements. Every later call reuses them, and all of them run against the RoomDatabase
 * passed in. Structured fields (address parts, screens, three event lists, rating breakdown,
 * xsites) become strings through one Converters instance when written and are parsed back when
 * read. Insert, delete and both lookups do their work only when the returned Single or Maybe is
 * subscribed, while the two update methods run immediately on the caller's thread. Both lookups
 * map the first matching row column by column in the same way.
 */
package eltavex.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import consulting.convertes.Converters;

import entities.data.applications.EventListDetails;
import entities.data.applications.RatingBreakdown;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.Callable;

import eltavex.models.MeOnMapAccountM;
import eltavex.models.MeOnMapM;

import zenrolor.models.XPointAddress;
import zenrolor.models.XSites;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MeOnMapDao_Impl implements MeOnMapDao {
  // Database that every adapter, statement and query in this class runs against; all transactions
  // begin and end on it.
  private final RoomDatabase __db;

  // Writes a full MeOnMapM row, all 40 columns, and is used only by insertItem.
  private final EntityInsertionAdapter<MeOnMapM> __insertionAdapterOfMeOnMapM;

  // Deletes by id alone; all other fields of the passed object are ignored.
  private final EntityDeletionOrUpdateAdapter<MeOnMapM> __deletionAdapterOfMeOnMapM;

  // Reusable UPDATE that sets only the accountmeonmapEnabled column of one row; used by
  // updateChangeStatus.
  private final SharedSQLiteStatement __preparedStmtOfUpdateChangeStatus;

  // Reusable UPDATE that sets only the accountmeonmapStatus column of one row; used by
  // updateChangeAvailable.
  private final SharedSQLiteStatement __preparedStmtOfUpdateChangeAvailable;

  // One converter instance is shared by the insert binding and both read paths, so a value written
  // with toX is parsed back with the matching fromX.
  private final Converters __converters = new Converters();

  public MeOnMapDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list fixes the placeholder numbers used in bind below: placeholder n receives the
    // value for the nth column listed, so adding or reordering a column means renumbering every
    // later bind. Because of OR REPLACE, a row that clashes with an existing row on a unique or
    // primary key replaces it instead of failing the insert.
    this.__insertionAdapterOfMeOnMapM = new EntityInsertionAdapter<MeOnMapM>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MeOnMapM` (`id`,`userId`,`description`,`priceRange`,`webLink`,`facebookLink`,`ratingPercentage`,`isFeatured`,`addedon`,`updatedon`,`geoPosUpdatedOn`,`address`,`addressParts`,`lat`,`lon`,`businessType`,`subtype`,`email`,`phone`,`mapRank`,`username`,`screens`,`timeZoneNameIata`,`pastEvents`,`upcomingEvents`,`currentevents`,`ratingBreakdown`,`xsites`,`isDynamic`,`accountfirstName`,`accountlastName`,`accountmeonmapXpointId`,`accountmeonmapEnabled`,`accountmeonmapStatus`,`accountmeonmapAreaCenterLat`,`accountmeonmapAreaCenterLon`,`accountmeonmapAreaRadiusmeters`,`accountavatarURL`,`accountcoverUrl`,`accountprice`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeOnMapM value) {
        // Each nullable string is checked first because a SupportSQLiteStatement string bind does
        // not take null; a null field is stored as SQL NULL and reads back as null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getPriceRange() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPriceRange());
        }
        if (value.getWebLink() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWebLink());
        }
        if (value.getFacebookLink() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFacebookLink());
        }
        // The rating is widened to double for binding and narrowed back with getFloat on read;
        // float-to-double widening is exact, so a value such as 87.5 round-trips unchanged.
        if (value.getRatingPercentage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getRatingPercentage());
        }
        // A Boolean with three states: null is stored as NULL, true as 1 and false as 0, and the
        // read paths turn NULL back into null.
        final Integer _tmp;
        if (value.isFeatured() == null) {
          _tmp = null;
        } else {
          _tmp = value.isFeatured() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        if (value.getAddedon() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAddedon());
        }
        if (value.getUpdatedon() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUpdatedon());
        }
        if (value.getGeoPosUpdatedOn() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGeoPosUpdatedOn());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAddress());
        }
        // The converter decides the string form of the address parts; if it returns null, the
        // column is written as NULL.
        final String _tmp_1 = __converters.toXPointAddress(value.getAddressParts());
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_1);
        }
        // Latitude and longitude are primitives, so they are always bound and never NULL for a row
        // written here.
        stmt.bindDouble(14, value.getLat());
        stmt.bindDouble(15, value.getLon());
        if (value.getBusinessType() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getBusinessType());
        }
        if (value.getSubtype() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSubtype());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getEmail());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPhone());
        }
        // mapRank is a primitive int bound as a long, so it is always present.
        stmt.bindLong(20, value.getMapRank());
        if (value.getUsername() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getUsername());
        }
        // The screens list goes into a single text column through the converter and is parsed back
        // with fromScreens on read.
        final String _tmp_2 = __converters.toScreens(value.getScreens());
        if (_tmp_2 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_2);
        }
        if (value.getTimeZoneNameIata() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getTimeZoneNameIata());
        }
        // The past, upcoming and current event lists use the same converter pair, each stored in
        // its own column (24, 25 and 26).
        final String _tmp_3 = __converters.toEventListDetails(value.getPastEvents());
        if (_tmp_3 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_3);
        }
        final String _tmp_4 = __converters.toEventListDetails(value.getUpcomingEvents());
        if (_tmp_4 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_4);
        }
        final String _tmp_5 = __converters.toEventListDetails(value.getCurrentevents());
        if (_tmp_5 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_5);
        }
        final String _tmp_6 = __converters.toRatingBreakdown(value.getRatingBreakdown());
        if (_tmp_6 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, _tmp_6);
        }
        final String _tmp_7 = __converters.toXSites(value.getXsites());
        if (_tmp_7 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_7);
        }
        // isDynamic is a primitive boolean stored as 1 or 0 and always bound.
        final int _tmp_8 = value.isDynamic() ? 1 : 0;
        stmt.bindLong(29, _tmp_8);
        // The account is stored inline in columns 30–40 instead of in its own table. A missing
        // account writes NULL to all eleven columns, and the read paths treat "all eleven NULL" as
        // no account.
        final MeOnMapAccountM _tmpAccount = value.getAccount();
        if (_tmpAccount != null) {
          if (_tmpAccount.getFirstName() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpAccount.getFirstName());
          }
          if (_tmpAccount.getLastName() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmpAccount.getLastName());
          }
          if (_tmpAccount.getMeonmapXpointId() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmpAccount.getMeonmapXpointId());
          }
          // Because enabled, status, area centre, radius and price are primitives, a non-null
          // account always writes non-NULL values to columns 33–37 and 40, so it reads back as a
          // non-null account even if all its strings are null.
          final int _tmp_9 = _tmpAccount.getMeonmapEnabled() ? 1 : 0;
          stmt.bindLong(33, _tmp_9);
          stmt.bindLong(34, _tmpAccount.getMeonmapStatus());
          stmt.bindDouble(35, _tmpAccount.getMeonmapAreaCenterLat());
          stmt.bindDouble(36, _tmpAccount.getMeonmapAreaCenterLon());
          stmt.bindLong(37, _tmpAccount.getMeonmapAreaRadiusmeters());
          if (_tmpAccount.getAvatarURL() == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmpAccount.getAvatarURL());
          }
          if (_tmpAccount.getCoverUrl() == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmpAccount.getCoverUrl());
          }
          stmt.bindDouble(40, _tmpAccount.getPrice());
        } else {
          // Every account column gets NULL here so that the all-NULL test on read rebuilds a null
          // account; leaving any one of them non-NULL would make it construct an account instead.
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
        }
      }
    };
    // Matches rows by id only. If the id is null, the comparison `id = NULL` is never true in SQL,
    // so no row is deleted and the count is 0.
    this.__deletionAdapterOfMeOnMapM = new EntityDeletionOrUpdateAdapter<MeOnMapM>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MeOnMapM` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeOnMapM value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfUpdateChangeStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite matches table and column names without regard to case, so meonmapm names the same
        // table as MeOnMapM in the insert.
        final String _query = "UPDATE meonmapm set accountmeonmapEnabled = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateChangeAvailable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE meonmapm set accountmeonmapStatus = ? where id = ?";
        return _query;
      }
    };
  }

  // Nothing is written until subscription, and each subscription repeats the insert; because of OR
  // REPLACE, repeating it overwrites the same row instead of failing. The Single emits the row id
  // that the insert adapter returns.
  @Override
  public Single<Long> insertItem(MeOnMapM item) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The insert runs in its own transaction: it is committed only if setTransactionSuccessful
        // is reached, and any exception rolls it back in finally and reaches the subscriber as an
        // error.
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfMeOnMapM.insertAndReturnId(item);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Deferred until subscription like insertItem; the Single emits how many rows the delete adapter
  // removed, which is 0 when no row has the item's id.
  @Override
  public Single<Integer> delete(MeOnMapM item) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the item's id into the DELETE and returns the number of affected rows.
          int _total = __deletionAdapterOfMeOnMapM.handle(item);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Runs at once on the calling thread and returns nothing, so a caller cannot tell whether any
  // row matched the id; an unknown id changes zero rows without error.
  @Override
  public void updateChangeStatus(boolean status, String id) {
    // Room guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement; both bindings below overwrite whatever
    // values a previous call left on it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChangeStatus.acquire();
    int _argIndex = 1;
    // The flag is stored as an integer: true binds 1 and false binds 0, the same encoding the
    // insert uses for column 33.
    final int _tmp = status ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    // The update is wrapped in a transaction so it either fully commits or is rolled back if
    // executeUpdateDelete throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release sits in finally so the shared statement is returned even when the update fails;
      // without it, the next call could not reuse the statement.
      __preparedStmtOfUpdateChangeStatus.release(_stmt);
    }
  }

  // Sets accountmeonmapStatus to the given integer for the row with this id; it runs synchronously
  // like updateChangeStatus, and an unknown id again changes nothing.
  @Override
  public void updateChangeAvailable(int status, String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChangeAvailable.acquire();
    int _argIndex = 1;
    // The int status is bound as is, with no range check here; whatever value is passed is what
    // getMeOnMapById later returns for the account status.
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateChangeAvailable.release(_stmt);
    }
  }

  // The id is bound when this method is called, but the query runs only on subscription and again
  // for each subscription with the same bound id. A null return from the callable makes the Maybe
  // complete empty, so an id with no row yields no item and no error.
  @Override
  public Maybe<MeOnMapM> getMeOnMapById(String id) {
    // Selecting every column means the mapping below finds columns by name, not by position.
    final String _sql = "SELECT * FROM meonmapm where id = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return Maybe.fromCallable(new Callable<MeOnMapM>() {
      @Override
      public MeOnMapM call() throws Exception {
        // The row is read directly, without copying the cursor and without a cancellation signal,
        // and the cursor is always closed in the finally block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up by name and throws if the column is missing, so a
          // schema without one of these 40 columns fails here before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfPriceRange = CursorUtil.getColumnIndexOrThrow(_cursor, "priceRange");
          final int _cursorIndexOfWebLink = CursorUtil.getColumnIndexOrThrow(_cursor, "webLink");
          final int _cursorIndexOfFacebookLink = CursorUtil.getColumnIndexOrThrow(_cursor, "facebookLink");
          final int _cursorIndexOfRatingPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "ratingPercentage");
          final int _cursorIndexOfIsFeatured = CursorUtil.getColumnIndexOrThrow(_cursor, "isFeatured");
          final int _cursorIndexOfAddedon = CursorUtil.getColumnIndexOrThrow(_cursor, "addedon");
          final int _cursorIndexOfUpdatedon = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedon");
          final int _cursorIndexOfGeoPosUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "geoPosUpdatedOn");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfAddressParts = CursorUtil.getColumnIndexOrThrow(_cursor, "addressParts");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
          final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "businessType");
          final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfMapRank = CursorUtil.getColumnIndexOrThrow(_cursor, "mapRank");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfScreens = CursorUtil.getColumnIndexOrThrow(_cursor, "screens");
          final int _cursorIndexOfTimeZoneNameIata = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneNameIata");
          final int _cursorIndexOfPastEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "pastEvents");
          final int _cursorIndexOfUpcomingEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "upcomingEvents");
          final int _cursorIndexOfCurrentevents = CursorUtil.getColumnIndexOrThrow(_cursor, "currentevents");
          final int _cursorIndexOfRatingBreakdown = CursorUtil.getColumnIndexOrThrow(_cursor, "ratingBreakdown");
          final int _cursorIndexOfXsites = CursorUtil.getColumnIndexOrThrow(_cursor, "xsites");
          final int _cursorIndexOfIsDynamic = CursorUtil.getColumnIndexOrThrow(_cursor, "isDynamic");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountfirstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountlastName");
          final int _cursorIndexOfMeonmapXpointId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountmeonmapXpointId");
          final int _cursorIndexOfMeonmapEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "accountmeonmapEnabled");
          final int _cursorIndexOfMeonmapStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "accountmeonmapStatus");
          final int _cursorIndexOfMeonmapAreaCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "accountmeonmapAreaCenterLat");
          final int _cursorIndexOfMeonmapAreaCenterLon = CursorUtil.getColumnIndexOrThrow(_cursor, "accountmeonmapAreaCenterLon");
          final int _cursorIndexOfMeonmapAreaRadiusmeters = CursorUtil.getColumnIndexOrThrow(_cursor, "accountmeonmapAreaRadiusmeters");
          final int _cursorIndexOfAvatarURL = CursorUtil.getColumnIndexOrThrow(_cursor, "accountavatarURL");
          final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "accountcoverUrl");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "accountprice");
          final MeOnMapM _result;
          // Only the first row is mapped; if no row matches, the result stays null.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpPriceRange;
            _tmpPriceRange = _cursor.getString(_cursorIndexOfPriceRange);
            final String _tmpWebLink;
            _tmpWebLink = _cursor.getString(_cursorIndexOfWebLink);
            final String _tmpFacebookLink;
            _tmpFacebookLink = _cursor.getString(_cursorIndexOfFacebookLink);
            final Float _tmpRatingPercentage;
            // NULL is tested before getFloat so that a missing rating stays null and is not
            // replaced by whatever getFloat returns for NULL.
            if (_cursor.isNull(_cursorIndexOfRatingPercentage)) {
              _tmpRatingPercentage = null;
            } else {
              _tmpRatingPercentage = _cursor.getFloat(_cursorIndexOfRatingPercentage);
            }
            final Boolean _tmpIsFeatured;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsFeatured)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsFeatured);
            }
            // NULL gives null, 0 gives false, and any other integer gives true; for example, a
            // stored 2 reads as true.
            _tmpIsFeatured = _tmp == null ? null : _tmp != 0;
            final String _tmpAddedon;
            _tmpAddedon = _cursor.getString(_cursorIndexOfAddedon);
            final String _tmpUpdatedon;
            _tmpUpdatedon = _cursor.getString(_cursorIndexOfUpdatedon);
            final String _tmpGeoPosUpdatedOn;
            _tmpGeoPosUpdatedOn = _cursor.getString(_cursorIndexOfGeoPosUpdatedOn);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final XPointAddress _tmpAddressParts;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfAddressParts);
            // The stored string, which may be null, is handed to the converter as is; what comes
            // back for a NULL column is up to Converters.
            _tmpAddressParts = __converters.fromXPointAddress(_tmp_1);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLon;
            _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
            final String _tmpBusinessType;
            _tmpBusinessType = _cursor.getString(_cursorIndexOfBusinessType);
            final String _tmpSubtype;
            _tmpSubtype = _cursor.getString(_cursorIndexOfSubtype);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final int _tmpMapRank;
            _tmpMapRank = _cursor.getInt(_cursorIndexOfMapRank);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final List<String> _tmpScreens;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfScreens);
            _tmpScreens = __converters.fromScreens(_tmp_2);
            final String _tmpTimeZoneNameIata;
            _tmpTimeZoneNameIata = _cursor.getString(_cursorIndexOfTimeZoneNameIata);
            final EventListDetails _tmpPastEvents;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfPastEvents);
            _tmpPastEvents = __converters.fromEventListDetails(_tmp_3);
            final EventListDetails _tmpUpcomingEvents;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfUpcomingEvents);
            _tmpUpcomingEvents = __converters.fromEventListDetails(_tmp_4);
            final EventListDetails _tmpCurrentevents;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfCurrentevents);
            _tmpCurrentevents = __converters.fromEventListDetails(_tmp_5);
            final RatingBreakdown _tmpRatingBreakdown;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfRatingBreakdown);
            _tmpRatingBreakdown = __converters.fromRatingBreakdown(_tmp_6);
            final XSites _tmpXsites;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfXsites);
            _tmpXsites = __converters.fromXSites(_tmp_7);
            final boolean _tmpIsDynamic;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsDynamic);
            // Any non-zero value gives true, matching the 1/0 written by the insert.
            _tmpIsDynamic = _tmp_8 != 0;
            final MeOnMapAccountM _tmpAccount;
            // An account is built unless every one of its eleven columns is NULL, which is exactly
            // the pattern the insert writes for a missing account.
            if (! (_cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfMeonmapXpointId) && _cursor.isNull(_cursorIndexOfMeonmapEnabled) && _cursor.isNull(_cursorIndexOfMeonmapStatus) && _cursor.isNull(_cursorIndexOfMeonmapAreaCenterLat) && _cursor.isNull(_cursorIndexOfMeonmapAreaCenterLon) && _cursor.isNull(_cursorIndexOfMeonmapAreaRadiusmeters) && _cursor.isNull(_cursorIndexOfAvatarURL) && _cursor.isNull(_cursorIndexOfCoverUrl) && _cursor.isNull(_cursorIndexOfPrice))) {
              final String _tmpFirstName;
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
              final String _tmpLastName;
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
              final String _tmpMeonmapXpointId;
              _tmpMeonmapXpointId = _cursor.getString(_cursorIndexOfMeonmapXpointId);
              final boolean _tmpMeonmapEnabled;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfMeonmapEnabled);
              // Enabled is decoded the same way as isDynamic: non-zero is true.
              _tmpMeonmapEnabled = _tmp_9 != 0;
              final int _tmpMeonmapStatus;
              _tmpMeonmapStatus = _cursor.getInt(_cursorIndexOfMeonmapStatus);
              final double _tmpMeonmapAreaCenterLat;
              _tmpMeonmapAreaCenterLat = _cursor.getDouble(_cursorIndexOfMeonmapAreaCenterLat);
              final double _tmpMeonmapAreaCenterLon;
              _tmpMeonmapAreaCenterLon = _cursor.getDouble(_cursorIndexOfMeonmapAreaCenterLon);
              final int _tmpMeonmapAreaRadiusmeters;
              _tmpMeonmapAreaRadiusmeters = _cursor.getInt(_cursorIndexOfMeonmapAreaRadiusmeters);
              final String _tmpAvatarURL;
              _tmpAvatarURL = _cursor.getString(_cursorIndexOfAvatarURL);
              final String _tmpCoverUrl;
              _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
              final double _tmpPrice;
              _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
              // The constructor arguments follow the account's column order: names, xpoint id,
              // enabled, status, centre latitude and longitude, radius, avatar, cover, price.
              _tmpAccount = new MeOnMapAccountM(_tmpFirstName,_tmpLastName,_tmpMeonmapXpointId,_tmpMeonmapEnabled,_tmpMeonmapStatus,_tmpMeonmapAreaCenterLat,_tmpMeonmapAreaCenterLon,_tmpMeonmapAreaRadiusmeters,_tmpAvatarURL,_tmpCoverUrl,_tmpPrice);
            } else {
              _tmpAccount = null;
            }
            // The MeOnMapM constructor takes the account before xsites and isDynamic, which
            // differs from the column order, so arguments must be matched by meaning and not by
            // column position.
            _result = new MeOnMapM(_tmpId,_tmpUserId,_tmpDescription,_tmpPriceRange,_tmpWebLink,_tmpFacebookLink,_tmpRatingPercentage,_tmpIsFeatured,_tmpAddedon,_tmpUpdatedon,_tmpGeoPosUpdatedOn,_tmpAddress,_tmpAddressParts,_tmpLat,_tmpLon,_tmpBusinessType,_tmpSubtype,_tmpEmail,_tmpPhone,_tmpMapRank,_tmpUsername,_tmpScreens,_tmpTimeZoneNameIata,_tmpPastEvents,_tmpUpcomingEvents,_tmpCurrentevents,_tmpRatingBreakdown,_tmpAccount,_tmpXsites,_tmpIsDynamic);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is garbage collected, so it stays
      // bound and is reused by every subscription to this Maybe.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The match ignores case: LOWER on both sides means, for example, "Alice" and "alice" find the
  // same row. SQLite's built-in lower() folds only ASCII letters, so other letters must match
  // exactly. A null userName makes both sides NULL, so no row matches.
  @Override
  public Single<MeOnMapM> getMeOnMapByUserName(String userName) {
    // A username with several rows that differ only in case can match more than once; only the
    // first row the cursor returns is used.
    final String _sql = "SELECT * FROM meonmapm where LOWER(username) = LOWER(?) ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    // Single.fromCallable runs the callable on each subscription. It also turns a null result into
    // an error, which the check below does explicitly.
    return Single.fromCallable(new Callable<MeOnMapM>() {
      @Override
      public MeOnMapM call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column lookup and row mapping repeat getMeOnMapById step for step, so any change to
          // one mapping has to be made in both.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfPriceRange = CursorUtil.getColumnIndexOrThrow(_cursor, "priceRange");
          final int _cursorIndexOfWebLink = CursorUtil.getColumnIndexOrThrow(_cursor, "webLink");
          final int _cursorIndexOfFacebookLink = CursorUtil.getColumnIndexOrThrow(_cursor, "facebookLink");
          final int _cursorIndexOfRatingPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "ratingPercentage");
          final int _cursorIndexOfIsFeatured = CursorUtil.getColumnIndexOrThrow(_cursor, "isFeatured");
          final int _cursorIndexOfAddedon = CursorUtil.getColumnIndexOrThrow(_cursor, "addedon");
          final int _cursorIndexOfUpdatedon = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedon");
          final int _cursorIndexOfGeoPosUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "geoPosUpdatedOn");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfAddressParts = CursorUtil.getColumnIndexOrThrow(_cursor, "addressParts");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
          final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "businessType");
          final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfMapRank = CursorUtil.getColumnIndexOrThrow(_cursor, "mapRank");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfScreens = CursorUtil.getColumnIndexOrThrow(_cursor, "screens");
          final int _cursorIndexOfTimeZoneNameIata = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneNameIata");
          final int _cursorIndexOfPastEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "pastEvents");
          final int _cursorIndexOfUpcomingEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "upcomingEvents");
          final int _cursorIndexOfCurrentevents = CursorUtil.getColumnIndexOrThrow(_cursor, "currentevents");
          final int _cursorIndexOfRatingBreakdown = CursorUtil.getColumnIndexOrThrow(_cursor, "ratingBreakdown");
          final int _cursorIndexOfXsites = CursorUtil.getColumnIndexOrThrow(_cursor, "xsites");
          final int _cursorIndexOfIsDynamic = CursorUtil.getColumnIndexOrThrow(_cursor, "isDynamic");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountfirstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountlastName");
          final int _cursorIndexOfMeonmapXpointId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountmeonmapXpointId");
          final int _cursorIndexOfMeonmapEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "accountmeonmapEnabled");
          final int _cursorIndexOfMeonmapStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "accountmeonmapStatus");
          final int _cursorIndexOfMeonmapAreaCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "accountmeonmapAreaCenterLat");
          final int _cursorIndexOfMeonmapAreaCenterLon = CursorUtil.getColumnIndexOrThrow(_cursor, "accountmeonmapAreaCenterLon");
          final int _cursorIndexOfMeonmapAreaRadiusmeters = CursorUtil.getColumnIndexOrThrow(_cursor, "accountmeonmapAreaRadiusmeters");
          final int _cursorIndexOfAvatarURL = CursorUtil.getColumnIndexOrThrow(_cursor, "accountavatarURL");
          final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "accountcoverUrl");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "accountprice");
          final MeOnMapM _result;
          // An empty result leaves _result null, which the check after mapping turns into an error
          // instead of an empty completion.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpPriceRange;
            _tmpPriceRange = _cursor.getString(_cursorIndexOfPriceRange);
            final String _tmpWebLink;
            _tmpWebLink = _cursor.getString(_cursorIndexOfWebLink);
            final String _tmpFacebookLink;
            _tmpFacebookLink = _cursor.getString(_cursorIndexOfFacebookLink);
            final Float _tmpRatingPercentage;
            if (_cursor.isNull(_cursorIndexOfRatingPercentage)) {
              _tmpRatingPercentage = null;
            } else {
              _tmpRatingPercentage = _cursor.getFloat(_cursorIndexOfRatingPercentage);
            }
            final Boolean _tmpIsFeatured;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsFeatured)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsFeatured);
            }
            // The isFeatured encoding is the same as in the id lookup: NULL is null, 0 is false,
            // anything else is true.
            _tmpIsFeatured = _tmp == null ? null : _tmp != 0;
            final String _tmpAddedon;
            _tmpAddedon = _cursor.getString(_cursorIndexOfAddedon);
            final String _tmpUpdatedon;
            _tmpUpdatedon = _cursor.getString(_cursorIndexOfUpdatedon);
            final String _tmpGeoPosUpdatedOn;
            _tmpGeoPosUpdatedOn = _cursor.getString(_cursorIndexOfGeoPosUpdatedOn);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final XPointAddress _tmpAddressParts;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfAddressParts);
            _tmpAddressParts = __converters.fromXPointAddress(_tmp_1);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLon;
            _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
            final String _tmpBusinessType;
            _tmpBusinessType = _cursor.getString(_cursorIndexOfBusinessType);
            final String _tmpSubtype;
            _tmpSubtype = _cursor.getString(_cursorIndexOfSubtype);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final int _tmpMapRank;
            _tmpMapRank = _cursor.getInt(_cursorIndexOfMapRank);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final List<String> _tmpScreens;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfScreens);
            _tmpScreens = __converters.fromScreens(_tmp_2);
            final String _tmpTimeZoneNameIata;
            _tmpTimeZoneNameIata = _cursor.getString(_cursorIndexOfTimeZoneNameIata);
            final EventListDetails _tmpPastEvents;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfPastEvents);
            _tmpPastEvents = __converters.fromEventListDetails(_tmp_3);
            final EventListDetails _tmpUpcomingEvents;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfUpcomingEvents);
            _tmpUpcomingEvents = __converters.fromEventListDetails(_tmp_4);
            final EventListDetails _tmpCurrentevents;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfCurrentevents);
            _tmpCurrentevents = __converters.fromEventListDetails(_tmp_5);
            final RatingBreakdown _tmpRatingBreakdown;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfRatingBreakdown);
            _tmpRatingBreakdown = __converters.fromRatingBreakdown(_tmp_6);
            final XSites _tmpXsites;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfXsites);
            _tmpXsites = __converters.fromXSites(_tmp_7);
            final boolean _tmpIsDynamic;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsDynamic);
            _tmpIsDynamic = _tmp_8 != 0;
            final MeOnMapAccountM _tmpAccount;
            // As in the id lookup, the account is null only when all eleven account columns are
            // NULL.
            if (! (_cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfMeonmapXpointId) && _cursor.isNull(_cursorIndexOfMeonmapEnabled) && _cursor.isNull(_cursorIndexOfMeonmapStatus) && _cursor.isNull(_cursorIndexOfMeonmapAreaCenterLat) && _cursor.isNull(_cursorIndexOfMeonmapAreaCenterLon) && _cursor.isNull(_cursorIndexOfMeonmapAreaRadiusmeters) && _cursor.isNull(_cursorIndexOfAvatarURL) && _cursor.isNull(_cursorIndexOfCoverUrl) && _cursor.isNull(_cursorIndexOfPrice))) {
              final String _tmpFirstName;
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
              final String _tmpLastName;
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
              final String _tmpMeonmapXpointId;
              _tmpMeonmapXpointId = _cursor.getString(_cursorIndexOfMeonmapXpointId);
              final boolean _tmpMeonmapEnabled;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfMeonmapEnabled);
              _tmpMeonmapEnabled = _tmp_9 != 0;
              final int _tmpMeonmapStatus;
              _tmpMeonmapStatus = _cursor.getInt(_cursorIndexOfMeonmapStatus);
              final double _tmpMeonmapAreaCenterLat;
              _tmpMeonmapAreaCenterLat = _cursor.getDouble(_cursorIndexOfMeonmapAreaCenterLat);
              final double _tmpMeonmapAreaCenterLon;
              _tmpMeonmapAreaCenterLon = _cursor.getDouble(_cursorIndexOfMeonmapAreaCenterLon);
              final int _tmpMeonmapAreaRadiusmeters;
              _tmpMeonmapAreaRadiusmeters = _cursor.getInt(_cursorIndexOfMeonmapAreaRadiusmeters);
              final String _tmpAvatarURL;
              _tmpAvatarURL = _cursor.getString(_cursorIndexOfAvatarURL);
              final String _tmpCoverUrl;
              _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
              final double _tmpPrice;
              _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
              _tmpAccount = new MeOnMapAccountM(_tmpFirstName,_tmpLastName,_tmpMeonmapXpointId,_tmpMeonmapEnabled,_tmpMeonmapStatus,_tmpMeonmapAreaCenterLat,_tmpMeonmapAreaCenterLon,_tmpMeonmapAreaRadiusmeters,_tmpAvatarURL,_tmpCoverUrl,_tmpPrice);
            } else {
              _tmpAccount = null;
            }
            // Arguments are in the same order as in the id lookup, with the account before xsites
            // and isDynamic.
            _result = new MeOnMapM(_tmpId,_tmpUserId,_tmpDescription,_tmpPriceRange,_tmpWebLink,_tmpFacebookLink,_tmpRatingPercentage,_tmpIsFeatured,_tmpAddedon,_tmpUpdatedon,_tmpGeoPosUpdatedOn,_tmpAddress,_tmpAddressParts,_tmpLat,_tmpLon,_tmpBusinessType,_tmpSubtype,_tmpEmail,_tmpPhone,_tmpMapRank,_tmpUsername,_tmpScreens,_tmpTimeZoneNameIata,_tmpPastEvents,_tmpUpcomingEvents,_tmpCurrentevents,_tmpRatingBreakdown,_tmpAccount,_tmpXsites,_tmpIsDynamic);
          } else {
            _result = null;
          }
          // With no matching row, subscribers receive EmptyResultSetException carrying the SQL
          // text instead of a value; this is how "not found" reaches them through this Single.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when the exception above is thrown.
          _cursor.close();
        }
      }

      // As with the id lookup, the bound query goes back to Room's pool only when this callable is
      // collected, so repeated subscriptions reuse the same bound username.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
