/*
 * Keeps Call records in one SQLite table managed by Room, flattening each call's optional User,
 * and that user's optional UserPlan, into 33 columns. The user's columns carry the prefix type_
 * and the plan's columns carry type_user_plan_. The constructor builds three entity adapters and
 * one shared statement over the given RoomDatabase. The write methods run that SQL inside a
 * beginTransaction, setTransactionSuccessful, endTransaction bracket, so an exception thrown
 * mid-write leaves the table unchanged. The read methods run SELECT * queries and rebuild Call,
 * User and UserPlan row by row, turning a block of all-NULL columns back into a null object. One
 * Converters instance maps plan identifier and status in both directions.
 */
package contracts.database;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import consulting.convertes.Converters;

import entities.data.common.Call;
import entities.data.common.User;
import entities.data.common.UserPlan;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import subscriptions.PlanIdentifier;
import subscriptions.PlanStatus;

/**
 * Each public method overrides a CallDao method. insert and delete return deferred Singles, while
 * insertSync, update, deleteAll, loadAll and find block the calling thread until SQLite answers.
 */
public final class CallDao_Impl implements CallDao {
  /**
   * Every adapter, shared statement, query and transaction in this class runs against this one
   * database handle, so all of them see each other's committed writes.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by both insert and insertSync. Its SQL and its
   * 33-position binding are defined together below and must stay in the same column order.
   */
  private final EntityInsertionAdapter<Call> __insertionAdapterOfCall;

  /**
   * The same instance serves both directions. bind calls its to… methods when writing plan
   * identifier and status, and the three readers call its from… methods when rebuilding a
   * UserPlan.
   */
  private final Converters __converters = new Converters();

  /**
   * Deletes by id only. No other field of the Call passed in affects which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<Call> __deletionAdapterOfCall;

  /**
   * Used only by update(List). It rewrites every column of the row whose id matches the Call's id.
   */
  private final EntityDeletionOrUpdateAdapter<Call> __updateAdapterOfCall;

  /**
   * Holds one compiled DELETE statement that deleteAll borrows through acquire and hands back
   * through release on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only wires each adapter and the shared statement to __db and defines their SQL text and
   * parameter binding. The query methods further down build their own statements per call.
   */
  public CallDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCall = new EntityInsertionAdapter<Call>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes SQLite delete any existing row that would break a uniqueness constraint
        // before inserting, so saving a call whose key already exists overwrites it instead of
        // failing. The 33 placeholders follow the column list exactly, and bind must fill
        // positions 1 to 33 in that same order.
        return "INSERT OR REPLACE INTO `Call` (`id`,`duration`,`isInitiator`,`isVideoCall`,`date`,`username`,`type_id`,`type_email`,`type_username`,`type_description`,`type_firstName`,`type_updatedOn`,`type_lastName`,`type_logoUrl`,`type_contactsHash`,`type_price`,`type_availablebalance`,`type_xPointsOwned`,`type_xPointsConsulted`,`type_user_plan_identifier`,`type_user_plan_paymentMethod`,`type_user_plan_createDate`,`type_user_plan_cancellationDate`,`type_user_plan_lastPaymentDate`,`type_user_plan_nextDueDate`,`type_user_plan_planAmount`,`type_user_plan_currentReviewsForPayPeriod`,`type_user_plan_currentRefereesForPayPeriod`,`type_user_plan_numberOfReviewsRequired`,`type_user_plan_numberOfRefereesRequired`,`type_user_plan_maxCreateXPointsAsConsultant`,`type_user_plan_maxCreateXPointsAsOwner`,`type_user_plan_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Call value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // duration and date come from primitive getters, so these two columns always receive a
        // number and are never NULL for a stored call.
        stmt.bindLong(2, value.getDuration());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers turn it back
        // with != 0.
        _tmp = value.isInitiator() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isVideoCall() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        stmt.bindLong(5, value.getDate());
        if (value.getUsername() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUsername());
        }
        // When the call has a user, positions 7 to 19 take the user's own fields and positions 20
        // to 33 take its plan's fields. The else branch at the bottom covers the absent-user case.
        final User _tmpType = value.getUser();
        if (_tmpType != null) {
          if (_tmpType.getId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpType.getId());
          }
          if (_tmpType.getEmail() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpType.getEmail());
          }
          if (_tmpType.getUsername() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpType.getUsername());
          }
          if (_tmpType.getDescription() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpType.getDescription());
          }
          if (_tmpType.getFirstName() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpType.getFirstName());
          }
          if (_tmpType.getUpdatedOn() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpType.getUpdatedOn());
          }
          if (_tmpType.getLastName() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpType.getLastName());
          }
          if (_tmpType.getLogoUrl() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpType.getLogoUrl());
          }
          if (_tmpType.getContactsHash() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpType.getContactsHash());
          }
          // price, availablebalance and the two point counts are primitives and are always
          // written. A present User therefore always leaves type_price non-NULL, which is what
          // lets the readers tell "user with all strings null" apart from "no user".
          stmt.bindDouble(16, _tmpType.getPrice());
          stmt.bindDouble(17, _tmpType.getAvailablebalance());
          stmt.bindLong(18, _tmpType.getXPointsOwned());
          stmt.bindLong(19, _tmpType.getXPointsConsulted());
          // The nested plan is handled like the user one level up. When it is present it fills
          // positions 20 to 33, and when it is null all fourteen of those positions are bound to
          // NULL.
          final UserPlan _tmpUser_plan = _tmpType.getUserPlan();
          if (_tmpUser_plan != null) {
            // The plan identifier is stored as whatever String the converter returns, and a null
            // result is written as NULL rather than as text.
            final String _tmp_2 = __converters.toPlanIdentifier(_tmpUser_plan.getIdentifier());
            if (_tmp_2 == null) {
              stmt.bindNull(20);
            } else {
              stmt.bindString(20, _tmp_2);
            }
            if (_tmpUser_plan.getPaymentMethod() == null) {
              stmt.bindNull(21);
            } else {
              stmt.bindString(21, _tmpUser_plan.getPaymentMethod());
            }
            if (_tmpUser_plan.getCreateDate() == null) {
              stmt.bindNull(22);
            } else {
              stmt.bindString(22, _tmpUser_plan.getCreateDate());
            }
            if (_tmpUser_plan.getCancellationDate() == null) {
              stmt.bindNull(23);
            } else {
              stmt.bindString(23, _tmpUser_plan.getCancellationDate());
            }
            if (_tmpUser_plan.getLastPaymentDate() == null) {
              stmt.bindNull(24);
            } else {
              stmt.bindString(24, _tmpUser_plan.getLastPaymentDate());
            }
            if (_tmpUser_plan.getNextDueDate() == null) {
              stmt.bindNull(25);
            } else {
              stmt.bindString(25, _tmpUser_plan.getNextDueDate());
            }
            // planAmount is a primitive, so a present plan always writes a number here. The
            // readers' all-NULL test therefore never mistakes a stored plan for a missing one.
            stmt.bindDouble(26, _tmpUser_plan.getPlanAmount());
            stmt.bindLong(27, _tmpUser_plan.getCurrentReviewsForPayPeriod());
            stmt.bindLong(28, _tmpUser_plan.getCurrentRefereesForPayPeriod());
            stmt.bindLong(29, _tmpUser_plan.getNumberOfReviewsRequired());
            stmt.bindLong(30, _tmpUser_plan.getNumberOfRefereesRequired());
            stmt.bindLong(31, _tmpUser_plan.getMaxCreateXPointsAsConsultant());
            stmt.bindLong(32, _tmpUser_plan.getMaxCreateXPointsAsOwner());
            // Status is stored through the converter as a nullable Integer. Null becomes NULL, and
            // any other value is widened to a long for bindLong.
            final Integer _tmp_3 = __converters.toPlanStatus(_tmpUser_plan.getStatus());
            if (_tmp_3 == null) {
              stmt.bindNull(33);
            } else {
              stmt.bindLong(33, _tmp_3);
            }
          } else {
            // A user without a plan writes NULL to all fourteen plan columns. This is exactly the
            // pattern the readers' second isNull chain treats as "plan is null".
            stmt.bindNull(20);
            stmt.bindNull(21);
            stmt.bindNull(22);
            stmt.bindNull(23);
            stmt.bindNull(24);
            stmt.bindNull(25);
            stmt.bindNull(26);
            stmt.bindNull(27);
            stmt.bindNull(28);
            stmt.bindNull(29);
            stmt.bindNull(30);
            stmt.bindNull(31);
            stmt.bindNull(32);
            stmt.bindNull(33);
          }
        } else {
          // A call without a user writes NULL to all 27 columns from position 7 to 33. That makes
          // every check in the readers' first isNull chain pass, so the user reads back as null.
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
        }
      }
    };
    this.__deletionAdapterOfCall = new EntityDeletionOrUpdateAdapter<Call>(__db) {
      @Override
      public String createQuery() {
        // The only parameter is the id. If the id is null, `id = NULL` is never true in SQL, so no
        // row is removed and delete reports 0.
        return "DELETE FROM `Call` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Call value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfCall = new EntityDeletionOrUpdateAdapter<Call>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes SQLite stop this statement and raise an error on a constraint conflict.
        // Inside update's transaction, that error also discards earlier rows in the batch. There
        // are 34 placeholders: 33 SET values in insert order, plus the id in the WHERE clause.
        return "UPDATE OR ABORT `Call` SET `id` = ?,`duration` = ?,`isInitiator` = ?,`isVideoCall` = ?,`date` = ?,`username` = ?,`type_id` = ?,`type_email` = ?,`type_username` = ?,`type_description` = ?,`type_firstName` = ?,`type_updatedOn` = ?,`type_lastName` = ?,`type_logoUrl` = ?,`type_contactsHash` = ?,`type_price` = ?,`type_availablebalance` = ?,`type_xPointsOwned` = ?,`type_xPointsConsulted` = ?,`type_user_plan_identifier` = ?,`type_user_plan_paymentMethod` = ?,`type_user_plan_createDate` = ?,`type_user_plan_cancellationDate` = ?,`type_user_plan_lastPaymentDate` = ?,`type_user_plan_nextDueDate` = ?,`type_user_plan_planAmount` = ?,`type_user_plan_currentReviewsForPayPeriod` = ?,`type_user_plan_currentRefereesForPayPeriod` = ?,`type_user_plan_numberOfReviewsRequired` = ?,`type_user_plan_numberOfRefereesRequired` = ?,`type_user_plan_maxCreateXPointsAsConsultant` = ?,`type_user_plan_maxCreateXPointsAsOwner` = ?,`type_user_plan_status` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Call value) {
        // Positions 1 to 33 repeat the insertion adapter's binding one for one. A column added to
        // or removed from one adapter must be changed in the other and in the three readers as
        // well.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getDuration());
        final int _tmp;
        _tmp = value.isInitiator() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isVideoCall() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        stmt.bindLong(5, value.getDate());
        if (value.getUsername() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUsername());
        }
        final User _tmpType = value.getUser();
        if (_tmpType != null) {
          if (_tmpType.getId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpType.getId());
          }
          if (_tmpType.getEmail() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpType.getEmail());
          }
          if (_tmpType.getUsername() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpType.getUsername());
          }
          if (_tmpType.getDescription() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpType.getDescription());
          }
          if (_tmpType.getFirstName() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpType.getFirstName());
          }
          if (_tmpType.getUpdatedOn() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpType.getUpdatedOn());
          }
          if (_tmpType.getLastName() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpType.getLastName());
          }
          if (_tmpType.getLogoUrl() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpType.getLogoUrl());
          }
          if (_tmpType.getContactsHash() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpType.getContactsHash());
          }
          stmt.bindDouble(16, _tmpType.getPrice());
          stmt.bindDouble(17, _tmpType.getAvailablebalance());
          stmt.bindLong(18, _tmpType.getXPointsOwned());
          stmt.bindLong(19, _tmpType.getXPointsConsulted());
          final UserPlan _tmpUser_plan = _tmpType.getUserPlan();
          if (_tmpUser_plan != null) {
            final String _tmp_2 = __converters.toPlanIdentifier(_tmpUser_plan.getIdentifier());
            if (_tmp_2 == null) {
              stmt.bindNull(20);
            } else {
              stmt.bindString(20, _tmp_2);
            }
            if (_tmpUser_plan.getPaymentMethod() == null) {
              stmt.bindNull(21);
            } else {
              stmt.bindString(21, _tmpUser_plan.getPaymentMethod());
            }
            if (_tmpUser_plan.getCreateDate() == null) {
              stmt.bindNull(22);
            } else {
              stmt.bindString(22, _tmpUser_plan.getCreateDate());
            }
            if (_tmpUser_plan.getCancellationDate() == null) {
              stmt.bindNull(23);
            } else {
              stmt.bindString(23, _tmpUser_plan.getCancellationDate());
            }
            if (_tmpUser_plan.getLastPaymentDate() == null) {
              stmt.bindNull(24);
            } else {
              stmt.bindString(24, _tmpUser_plan.getLastPaymentDate());
            }
            if (_tmpUser_plan.getNextDueDate() == null) {
              stmt.bindNull(25);
            } else {
              stmt.bindString(25, _tmpUser_plan.getNextDueDate());
            }
            stmt.bindDouble(26, _tmpUser_plan.getPlanAmount());
            stmt.bindLong(27, _tmpUser_plan.getCurrentReviewsForPayPeriod());
            stmt.bindLong(28, _tmpUser_plan.getCurrentRefereesForPayPeriod());
            stmt.bindLong(29, _tmpUser_plan.getNumberOfReviewsRequired());
            stmt.bindLong(30, _tmpUser_plan.getNumberOfRefereesRequired());
            stmt.bindLong(31, _tmpUser_plan.getMaxCreateXPointsAsConsultant());
            stmt.bindLong(32, _tmpUser_plan.getMaxCreateXPointsAsOwner());
            final Integer _tmp_3 = __converters.toPlanStatus(_tmpUser_plan.getStatus());
            if (_tmp_3 == null) {
              stmt.bindNull(33);
            } else {
              stmt.bindLong(33, _tmp_3);
            }
          } else {
            stmt.bindNull(20);
            stmt.bindNull(21);
            stmt.bindNull(22);
            stmt.bindNull(23);
            stmt.bindNull(24);
            stmt.bindNull(25);
            stmt.bindNull(26);
            stmt.bindNull(27);
            stmt.bindNull(28);
            stmt.bindNull(29);
            stmt.bindNull(30);
            stmt.bindNull(31);
            stmt.bindNull(32);
            stmt.bindNull(33);
          }
        } else {
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
        }
        // Position 34 is the WHERE key. It gets the same id as position 1, so the row keeps its
        // id. A null id matches no row, which makes update count 0 for that element.
        if (value.getId() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite matches table names without regard to case, so `call` here names the same table
        // as the quoted `Call` in the adapters. With no WHERE clause, every row is removed.
        final String _query = "DELETE FROM call";
        return _query;
      }
    };
  }

  @Override
  public Single<Long> insert(final Call call) {
    // Nothing touches the database until the Single is subscribed to. The insert then runs on
    // whatever thread the subscriber's scheduler gives it, and each further subscription inserts
    // the row again.
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // setTransactionSuccessful is reached only if the insert returns normally. endTransaction
        // in finally then commits, or rolls back after an exception, and that exception reaches
        // the subscriber as the Single's error.
        __db.beginTransaction();
        try {
          // Returns the rowid SQLite assigns to the inserted row. After a REPLACE, this is the id
          // of the new row that took the old one's place.
          long _result = __insertionAdapterOfCall.insertAndReturnId(call);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public long insertSync(final Call call) {
    // Room's guard against making this blocking call from inside a suspending transaction. It
    // throws in that case before any transaction is opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same insert as the deferred version, but the row id is returned straight to the caller on
      // the current thread.
      long _result = __insertionAdapterOfCall.insertAndReturnId(call);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<Integer> delete(final Call call) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Starts at zero, so a call whose id matches no row completes the Single with 0 rather
        // than an error.
        int _total = 0;
        __db.beginTransaction();
        try {
          // handle binds the call's id and runs the DELETE, adding the number of rows SQLite
          // reports as removed.
          _total +=__deletionAdapterOfCall.handle(call);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public int update(final List<Call> calls) {
    // Blocking like insertSync, with the same guard against running inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs the UPDATE once per element and sums the rows changed. For three calls
      // of which two exist, the result is 2, and an empty list gives 0. Because the whole loop
      // sits in one transaction, a conflict on any element rolls back every earlier update as
      // well.
      _total +=__updateAdapterOfCall.handleMultiple(calls);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens, and it is released in finally only
    // after endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows were removed. For example, a table holding 5
      // calls gives 5, and an empty table gives 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, Call> load() {
    // DESC puts the largest date first. Stored dates 100, 300 and 200 come out as 300, 200, 100.
    // Rows with equal dates have no order fixed by this query.
    final String _sql = "SELECT * FROM call ORDER BY date DESC";
    // Built with zero bind arguments and acquired once, when load is called. Every data source the
    // factory creates shares this same query object.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Call>() {
      // Each call to create returns a fresh data source over the shared query. After the source is
      // invalidated by a change to the call table, the paging library asks for a new one.
      public LimitOffsetDataSource<Call> create() {
        // false means the count and page queries are not wrapped in a transaction, and "call" is
        // the table whose changes invalidate this source. LimitOffsetDataSource adds LIMIT and
        // OFFSET to the query to cut it into pages.
        return new LimitOffsetDataSource<Call>(__db, _statement, false, "call") {
          @Override
          protected List<Call> convertRows(Cursor cursor) {
            // Columns are located by name because SELECT * fixes no column positions in this code.
            // A column missing from the table makes the lookup throw before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            final int _cursorIndexOfIsInitiator = CursorUtil.getColumnIndexOrThrow(cursor, "isInitiator");
            final int _cursorIndexOfIsVideoCall = CursorUtil.getColumnIndexOrThrow(cursor, "isVideoCall");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(cursor, "username");
            final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(cursor, "type_id");
            final int _cursorIndexOfTypeEmail = CursorUtil.getColumnIndexOrThrow(cursor, "type_email");
            final int _cursorIndexOfTypeUsername = CursorUtil.getColumnIndexOrThrow(cursor, "type_username");
            final int _cursorIndexOfTypeDescription = CursorUtil.getColumnIndexOrThrow(cursor, "type_description");
            final int _cursorIndexOfTypeFirstName = CursorUtil.getColumnIndexOrThrow(cursor, "type_firstName");
            final int _cursorIndexOfTypeUpdatedOn = CursorUtil.getColumnIndexOrThrow(cursor, "type_updatedOn");
            final int _cursorIndexOfTypeLastName = CursorUtil.getColumnIndexOrThrow(cursor, "type_lastName");
            final int _cursorIndexOfTypeLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "type_logoUrl");
            final int _cursorIndexOfTypeContactsHash = CursorUtil.getColumnIndexOrThrow(cursor, "type_contactsHash");
            final int _cursorIndexOfTypePrice = CursorUtil.getColumnIndexOrThrow(cursor, "type_price");
            final int _cursorIndexOfTypeAvailablebalance = CursorUtil.getColumnIndexOrThrow(cursor, "type_availablebalance");
            final int _cursorIndexOfTypeXPointsOwned = CursorUtil.getColumnIndexOrThrow(cursor, "type_xPointsOwned");
            final int _cursorIndexOfTypeXPointsConsulted = CursorUtil.getColumnIndexOrThrow(cursor, "type_xPointsConsulted");
            final int _cursorIndexOfTypeUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "type_user_plan_identifier");
            final int _cursorIndexOfTypeUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(cursor, "type_user_plan_paymentMethod");
            final int _cursorIndexOfTypeUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(cursor, "type_user_plan_createDate");
            final int _cursorIndexOfTypeUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(cursor, "type_user_plan_cancellationDate");
            final int _cursorIndexOfTypeUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(cursor, "type_user_plan_lastPaymentDate");
            final int _cursorIndexOfTypeUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(cursor, "type_user_plan_nextDueDate");
            final int _cursorIndexOfTypeUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(cursor, "type_user_plan_planAmount");
            final int _cursorIndexOfTypeUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(cursor, "type_user_plan_currentReviewsForPayPeriod");
            final int _cursorIndexOfTypeUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(cursor, "type_user_plan_currentRefereesForPayPeriod");
            final int _cursorIndexOfTypeUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(cursor, "type_user_plan_numberOfReviewsRequired");
            final int _cursorIndexOfTypeUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(cursor, "type_user_plan_numberOfRefereesRequired");
            final int _cursorIndexOfTypeUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(cursor, "type_user_plan_maxCreateXPointsAsConsultant");
            final int _cursorIndexOfTypeUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(cursor, "type_user_plan_maxCreateXPointsAsOwner");
            final int _cursorIndexOfTypeUserPlanStatus = CursorUtil.getColumnIndexOrThrow(cursor, "type_user_plan_status");
            // Sized to the page's row count, so the list does not grow while rows are added.
            final List<Call> _result = new ArrayList<Call>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row in order and
            // stops with false after the last one.
            while(cursor.moveToNext()) {
              final Call _item;
              final String _tmpId;
              _tmpId = cursor.getString(_cursorIndexOfId);
              final long _tmpDuration;
              _tmpDuration = cursor.getLong(_cursorIndexOfDuration);
              final boolean _tmpIsInitiator;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfIsInitiator);
              // Any nonzero stored value reads as true. 1 gives true, 0 gives false, and a stray 2
              // would also give true.
              _tmpIsInitiator = _tmp != 0;
              final boolean _tmpIsVideoCall;
              final int _tmp_1;
              _tmp_1 = cursor.getInt(_cursorIndexOfIsVideoCall);
              _tmpIsVideoCall = _tmp_1 != 0;
              final long _tmpDate;
              _tmpDate = cursor.getLong(_cursorIndexOfDate);
              final String _tmpUsername;
              _tmpUsername = cursor.getString(_cursorIndexOfUsername);
              final User _tmpUser;
              // The user is treated as absent only when all 27 user and plan columns are NULL. For
              // example, a call saved with a user whose strings are all null still has type_price
              // set to 0.0, so that check fails and a User with null strings is rebuilt.
              if (cursor.isNull(_cursorIndexOfTypeId) && cursor.isNull(_cursorIndexOfTypeEmail) && cursor.isNull(_cursorIndexOfTypeUsername) && cursor.isNull(_cursorIndexOfTypeDescription) && cursor.isNull(_cursorIndexOfTypeFirstName) && cursor.isNull(_cursorIndexOfTypeUpdatedOn) && cursor.isNull(_cursorIndexOfTypeLastName) && cursor.isNull(_cursorIndexOfTypeLogoUrl) && cursor.isNull(_cursorIndexOfTypeContactsHash) && cursor.isNull(_cursorIndexOfTypePrice) && cursor.isNull(_cursorIndexOfTypeAvailablebalance) && cursor.isNull(_cursorIndexOfTypeXPointsOwned) && cursor.isNull(_cursorIndexOfTypeXPointsConsulted) && cursor.isNull(_cursorIndexOfTypeUserPlanIdentifier) && cursor.isNull(_cursorIndexOfTypeUserPlanPaymentMethod) && cursor.isNull(_cursorIndexOfTypeUserPlanCreateDate) && cursor.isNull(_cursorIndexOfTypeUserPlanCancellationDate) && cursor.isNull(_cursorIndexOfTypeUserPlanLastPaymentDate) && cursor.isNull(_cursorIndexOfTypeUserPlanNextDueDate) && cursor.isNull(_cursorIndexOfTypeUserPlanPlanAmount) && cursor.isNull(_cursorIndexOfTypeUserPlanCurrentReviewsForPayPeriod) && cursor.isNull(_cursorIndexOfTypeUserPlanCurrentRefereesForPayPeriod) && cursor.isNull(_cursorIndexOfTypeUserPlanNumberOfReviewsRequired) && cursor.isNull(_cursorIndexOfTypeUserPlanNumberOfRefereesRequired) && cursor.isNull(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsConsultant) && cursor.isNull(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsOwner) && cursor.isNull(_cursorIndexOfTypeUserPlanStatus)) {
                _tmpUser = null;
              } else {
                final String _tmpType;
                // The user's String columns may be NULL individually. getString then yields null,
                // which is passed to the User constructor unchanged.
                _tmpType = cursor.getString(_cursorIndexOfTypeId);
                final String _tmpType_1;
                _tmpType_1 = cursor.getString(_cursorIndexOfTypeEmail);
                final String _tmpType_2;
                _tmpType_2 = cursor.getString(_cursorIndexOfTypeUsername);
                final String _tmpType_3;
                _tmpType_3 = cursor.getString(_cursorIndexOfTypeDescription);
                final String _tmpType_4;
                _tmpType_4 = cursor.getString(_cursorIndexOfTypeFirstName);
                final String _tmpType_5;
                _tmpType_5 = cursor.getString(_cursorIndexOfTypeUpdatedOn);
                final String _tmpType_6;
                _tmpType_6 = cursor.getString(_cursorIndexOfTypeLastName);
                final String _tmpType_7;
                _tmpType_7 = cursor.getString(_cursorIndexOfTypeLogoUrl);
                final String _tmpType_8;
                _tmpType_8 = cursor.getString(_cursorIndexOfTypeContactsHash);
                final double _tmpType_9;
                _tmpType_9 = cursor.getDouble(_cursorIndexOfTypePrice);
                final double _tmpType_10;
                _tmpType_10 = cursor.getDouble(_cursorIndexOfTypeAvailablebalance);
                final int _tmpType_11;
                _tmpType_11 = cursor.getInt(_cursorIndexOfTypeXPointsOwned);
                final int _tmpType_12;
                _tmpType_12 = cursor.getInt(_cursorIndexOfTypeXPointsConsulted);
                final PlanIdentifier _tmpType_13;
                final UserPlan _tmpUser_plan;
                // Same rule one level down. The plan is null only when all fourteen
                // type_user_plan_ columns are NULL, and a row with just planAmount set still
                // yields a plan.
                if (cursor.isNull(_cursorIndexOfTypeUserPlanIdentifier) && cursor.isNull(_cursorIndexOfTypeUserPlanPaymentMethod) && cursor.isNull(_cursorIndexOfTypeUserPlanCreateDate) && cursor.isNull(_cursorIndexOfTypeUserPlanCancellationDate) && cursor.isNull(_cursorIndexOfTypeUserPlanLastPaymentDate) && cursor.isNull(_cursorIndexOfTypeUserPlanNextDueDate) && cursor.isNull(_cursorIndexOfTypeUserPlanPlanAmount) && cursor.isNull(_cursorIndexOfTypeUserPlanCurrentReviewsForPayPeriod) && cursor.isNull(_cursorIndexOfTypeUserPlanCurrentRefereesForPayPeriod) && cursor.isNull(_cursorIndexOfTypeUserPlanNumberOfReviewsRequired) && cursor.isNull(_cursorIndexOfTypeUserPlanNumberOfRefereesRequired) && cursor.isNull(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsConsultant) && cursor.isNull(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsOwner) && cursor.isNull(_cursorIndexOfTypeUserPlanStatus)) {
                  _tmpUser_plan = null;
                } else {
                  final String _tmp_2;
                  _tmp_2 = cursor.getString(_cursorIndexOfTypeUserPlanIdentifier);
                  // The stored text, possibly null, goes to the converter as is, and the
                  // PlanIdentifier it returns is the plan's first constructor argument.
                  _tmpType_13 = __converters.fromPlanIdentifier(_tmp_2);
                  final String _tmpPaymentMethod;
                  _tmpPaymentMethod = cursor.getString(_cursorIndexOfTypeUserPlanPaymentMethod);
                  final String _tmpCreateDate;
                  _tmpCreateDate = cursor.getString(_cursorIndexOfTypeUserPlanCreateDate);
                  final String _tmpCancellationDate;
                  _tmpCancellationDate = cursor.getString(_cursorIndexOfTypeUserPlanCancellationDate);
                  final String _tmpLastPaymentDate;
                  _tmpLastPaymentDate = cursor.getString(_cursorIndexOfTypeUserPlanLastPaymentDate);
                  final String _tmpNextDueDate;
                  _tmpNextDueDate = cursor.getString(_cursorIndexOfTypeUserPlanNextDueDate);
                  final double _tmpPlanAmount;
                  _tmpPlanAmount = cursor.getDouble(_cursorIndexOfTypeUserPlanPlanAmount);
                  final int _tmpCurrentReviewsForPayPeriod;
                  _tmpCurrentReviewsForPayPeriod = cursor.getInt(_cursorIndexOfTypeUserPlanCurrentReviewsForPayPeriod);
                  final int _tmpCurrentRefereesForPayPeriod;
                  _tmpCurrentRefereesForPayPeriod = cursor.getInt(_cursorIndexOfTypeUserPlanCurrentRefereesForPayPeriod);
                  final int _tmpNumberOfReviewsRequired;
                  _tmpNumberOfReviewsRequired = cursor.getInt(_cursorIndexOfTypeUserPlanNumberOfReviewsRequired);
                  final int _tmpNumberOfRefereesRequired;
                  _tmpNumberOfRefereesRequired = cursor.getInt(_cursorIndexOfTypeUserPlanNumberOfRefereesRequired);
                  final int _tmpMaxCreateXPointsAsConsultant;
                  _tmpMaxCreateXPointsAsConsultant = cursor.getInt(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsConsultant);
                  final int _tmpMaxCreateXPointsAsOwner;
                  _tmpMaxCreateXPointsAsOwner = cursor.getInt(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsOwner);
                  final Integer _tmp_3;
                  // Status is the one numeric plan column read as a nullable Integer, so a NULL
                  // reaches fromPlanStatus as null rather than as a number.
                  if (cursor.isNull(_cursorIndexOfTypeUserPlanStatus)) {
                    _tmp_3 = null;
                  } else {
                    _tmp_3 = cursor.getInt(_cursorIndexOfTypeUserPlanStatus);
                  }
                  final PlanStatus _tmpStatus;
                  _tmpStatus = __converters.fromPlanStatus(_tmp_3);
                  // The arguments follow the plan columns 20 to 33 in order. Reordering either
                  // side silently swaps values of matching types, such as the four int counts.
                  _tmpUser_plan = new UserPlan(_tmpType_13,_tmpPaymentMethod,_tmpCreateDate,_tmpCancellationDate,_tmpLastPaymentDate,_tmpNextDueDate,_tmpPlanAmount,_tmpCurrentReviewsForPayPeriod,_tmpCurrentRefereesForPayPeriod,_tmpNumberOfReviewsRequired,_tmpNumberOfRefereesRequired,_tmpMaxCreateXPointsAsConsultant,_tmpMaxCreateXPointsAsOwner,_tmpStatus);
                }
                // The plan may be null here, which gives a user without a plan, matching how bind
                // wrote it.
                _tmpUser = new User(_tmpType,_tmpType_1,_tmpType_2,_tmpType_3,_tmpType_4,_tmpType_5,_tmpType_6,_tmpType_7,_tmpType_8,_tmpType_9,_tmpType_10,_tmpType_11,_tmpType_12,_tmpUser_plan);
              }
              // Each row becomes a new Call. Its user is null when the first all-NULL check
              // matched.
              _item = new Call(_tmpId,_tmpDuration,_tmpIsInitiator,_tmpIsVideoCall,_tmpDate,_tmpUsername,_tmpUser);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public List<Call> loadAll() {
    // Unlike load there is no ORDER BY, so the order of the returned list is whatever order SQLite
    // produces and should not be relied on.
    final String _sql = "SELECT * FROM call";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Blocking query, guarded the same way as the blocking writes.
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil to return the live cursor rather than a copy, and null supplies no
    // cancellation signal. The cursor must therefore be closed here, which the finally block does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIsInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "isInitiator");
      final int _cursorIndexOfIsVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideoCall");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
      final int _cursorIndexOfTypeEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "type_email");
      final int _cursorIndexOfTypeUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "type_username");
      final int _cursorIndexOfTypeDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "type_description");
      final int _cursorIndexOfTypeFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "type_firstName");
      final int _cursorIndexOfTypeUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "type_updatedOn");
      final int _cursorIndexOfTypeLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "type_lastName");
      final int _cursorIndexOfTypeLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "type_logoUrl");
      final int _cursorIndexOfTypeContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "type_contactsHash");
      final int _cursorIndexOfTypePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "type_price");
      final int _cursorIndexOfTypeAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "type_availablebalance");
      final int _cursorIndexOfTypeXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "type_xPointsOwned");
      final int _cursorIndexOfTypeXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "type_xPointsConsulted");
      final int _cursorIndexOfTypeUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_identifier");
      final int _cursorIndexOfTypeUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_paymentMethod");
      final int _cursorIndexOfTypeUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_createDate");
      final int _cursorIndexOfTypeUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_cancellationDate");
      final int _cursorIndexOfTypeUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_lastPaymentDate");
      final int _cursorIndexOfTypeUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_nextDueDate");
      final int _cursorIndexOfTypeUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_planAmount");
      final int _cursorIndexOfTypeUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_currentReviewsForPayPeriod");
      final int _cursorIndexOfTypeUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_currentRefereesForPayPeriod");
      final int _cursorIndexOfTypeUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_numberOfReviewsRequired");
      final int _cursorIndexOfTypeUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_numberOfRefereesRequired");
      final int _cursorIndexOfTypeUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_maxCreateXPointsAsConsultant");
      final int _cursorIndexOfTypeUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_maxCreateXPointsAsOwner");
      final int _cursorIndexOfTypeUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_status");
      // An empty table yields an empty list of capacity zero, never null.
      final List<Call> _result = new ArrayList<Call>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Call _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final boolean _tmpIsInitiator;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsInitiator);
        _tmpIsInitiator = _tmp != 0;
        final boolean _tmpIsVideoCall;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVideoCall);
        _tmpIsVideoCall = _tmp_1 != 0;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        final User _tmpUser;
        // Same absent-user rule as the paged reader. For a call stored with user null, every one
        // of these 27 checks passes and _tmpUser is null.
        if (_cursor.isNull(_cursorIndexOfTypeId) && _cursor.isNull(_cursorIndexOfTypeEmail) && _cursor.isNull(_cursorIndexOfTypeUsername) && _cursor.isNull(_cursorIndexOfTypeDescription) && _cursor.isNull(_cursorIndexOfTypeFirstName) && _cursor.isNull(_cursorIndexOfTypeUpdatedOn) && _cursor.isNull(_cursorIndexOfTypeLastName) && _cursor.isNull(_cursorIndexOfTypeLogoUrl) && _cursor.isNull(_cursorIndexOfTypeContactsHash) && _cursor.isNull(_cursorIndexOfTypePrice) && _cursor.isNull(_cursorIndexOfTypeAvailablebalance) && _cursor.isNull(_cursorIndexOfTypeXPointsOwned) && _cursor.isNull(_cursorIndexOfTypeXPointsConsulted) && _cursor.isNull(_cursorIndexOfTypeUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfTypeUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfTypeUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfTypeUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfTypeUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfTypeUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfTypeUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfTypeUserPlanStatus)) {
          _tmpUser = null;
        } else {
          final String _tmpType;
          _tmpType = _cursor.getString(_cursorIndexOfTypeId);
          final String _tmpType_1;
          _tmpType_1 = _cursor.getString(_cursorIndexOfTypeEmail);
          final String _tmpType_2;
          _tmpType_2 = _cursor.getString(_cursorIndexOfTypeUsername);
          final String _tmpType_3;
          _tmpType_3 = _cursor.getString(_cursorIndexOfTypeDescription);
          final String _tmpType_4;
          _tmpType_4 = _cursor.getString(_cursorIndexOfTypeFirstName);
          final String _tmpType_5;
          _tmpType_5 = _cursor.getString(_cursorIndexOfTypeUpdatedOn);
          final String _tmpType_6;
          _tmpType_6 = _cursor.getString(_cursorIndexOfTypeLastName);
          final String _tmpType_7;
          _tmpType_7 = _cursor.getString(_cursorIndexOfTypeLogoUrl);
          final String _tmpType_8;
          _tmpType_8 = _cursor.getString(_cursorIndexOfTypeContactsHash);
          final double _tmpType_9;
          _tmpType_9 = _cursor.getDouble(_cursorIndexOfTypePrice);
          final double _tmpType_10;
          _tmpType_10 = _cursor.getDouble(_cursorIndexOfTypeAvailablebalance);
          final int _tmpType_11;
          _tmpType_11 = _cursor.getInt(_cursorIndexOfTypeXPointsOwned);
          final int _tmpType_12;
          _tmpType_12 = _cursor.getInt(_cursorIndexOfTypeXPointsConsulted);
          final PlanIdentifier _tmpType_13;
          final UserPlan _tmpUser_plan;
          // A present user whose plan was null when saved has NULL in all fourteen plan columns,
          // so this chain passes and _tmpUser_plan becomes null.
          if (_cursor.isNull(_cursorIndexOfTypeUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfTypeUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfTypeUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfTypeUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfTypeUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfTypeUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfTypeUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfTypeUserPlanStatus)) {
            _tmpUser_plan = null;
          } else {
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfTypeUserPlanIdentifier);
            _tmpType_13 = __converters.fromPlanIdentifier(_tmp_2);
            final String _tmpPaymentMethod;
            _tmpPaymentMethod = _cursor.getString(_cursorIndexOfTypeUserPlanPaymentMethod);
            final String _tmpCreateDate;
            _tmpCreateDate = _cursor.getString(_cursorIndexOfTypeUserPlanCreateDate);
            final String _tmpCancellationDate;
            _tmpCancellationDate = _cursor.getString(_cursorIndexOfTypeUserPlanCancellationDate);
            final String _tmpLastPaymentDate;
            _tmpLastPaymentDate = _cursor.getString(_cursorIndexOfTypeUserPlanLastPaymentDate);
            final String _tmpNextDueDate;
            _tmpNextDueDate = _cursor.getString(_cursorIndexOfTypeUserPlanNextDueDate);
            final double _tmpPlanAmount;
            _tmpPlanAmount = _cursor.getDouble(_cursorIndexOfTypeUserPlanPlanAmount);
            final int _tmpCurrentReviewsForPayPeriod;
            _tmpCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfTypeUserPlanCurrentReviewsForPayPeriod);
            final int _tmpCurrentRefereesForPayPeriod;
            _tmpCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfTypeUserPlanCurrentRefereesForPayPeriod);
            final int _tmpNumberOfReviewsRequired;
            _tmpNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfTypeUserPlanNumberOfReviewsRequired);
            final int _tmpNumberOfRefereesRequired;
            _tmpNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfTypeUserPlanNumberOfRefereesRequired);
            final int _tmpMaxCreateXPointsAsConsultant;
            _tmpMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsConsultant);
            final int _tmpMaxCreateXPointsAsOwner;
            _tmpMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsOwner);
            final Integer _tmp_3;
            // A NULL status column stays null instead of being read with getInt.
            if (_cursor.isNull(_cursorIndexOfTypeUserPlanStatus)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfTypeUserPlanStatus);
            }
            final PlanStatus _tmpStatus;
            _tmpStatus = __converters.fromPlanStatus(_tmp_3);
            _tmpUser_plan = new UserPlan(_tmpType_13,_tmpPaymentMethod,_tmpCreateDate,_tmpCancellationDate,_tmpLastPaymentDate,_tmpNextDueDate,_tmpPlanAmount,_tmpCurrentReviewsForPayPeriod,_tmpCurrentRefereesForPayPeriod,_tmpNumberOfReviewsRequired,_tmpNumberOfRefereesRequired,_tmpMaxCreateXPointsAsConsultant,_tmpMaxCreateXPointsAsOwner,_tmpStatus);
          }
          _tmpUser = new User(_tmpType,_tmpType_1,_tmpType_2,_tmpType_3,_tmpType_4,_tmpType_5,_tmpType_6,_tmpType_7,_tmpType_8,_tmpType_9,_tmpType_10,_tmpType_11,_tmpType_12,_tmpUser_plan);
        }
        _item = new Call(_tmpId,_tmpDuration,_tmpIsInitiator,_tmpIsVideoCall,_tmpDate,_tmpUsername,_tmpUser);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if decoding throws. The cursor is closed first, then the query object is
      // released for reuse, so it must not be touched after this point.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Call find(final String id) {
    // LIMIT 1 caps the result at one row even if several rows share the id. Which one comes back
    // is then not fixed by the query.
    final String _sql = "SELECT * FROM call WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL. Because `id = NULL` never matches in SQL, find(null) always
    // returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Checked after binding but before the query runs, so a blocked call never opens a cursor.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIsInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "isInitiator");
      final int _cursorIndexOfIsVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideoCall");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
      final int _cursorIndexOfTypeEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "type_email");
      final int _cursorIndexOfTypeUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "type_username");
      final int _cursorIndexOfTypeDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "type_description");
      final int _cursorIndexOfTypeFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "type_firstName");
      final int _cursorIndexOfTypeUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "type_updatedOn");
      final int _cursorIndexOfTypeLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "type_lastName");
      final int _cursorIndexOfTypeLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "type_logoUrl");
      final int _cursorIndexOfTypeContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "type_contactsHash");
      final int _cursorIndexOfTypePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "type_price");
      final int _cursorIndexOfTypeAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "type_availablebalance");
      final int _cursorIndexOfTypeXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "type_xPointsOwned");
      final int _cursorIndexOfTypeXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "type_xPointsConsulted");
      final int _cursorIndexOfTypeUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_identifier");
      final int _cursorIndexOfTypeUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_paymentMethod");
      final int _cursorIndexOfTypeUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_createDate");
      final int _cursorIndexOfTypeUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_cancellationDate");
      final int _cursorIndexOfTypeUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_lastPaymentDate");
      final int _cursorIndexOfTypeUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_nextDueDate");
      final int _cursorIndexOfTypeUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_planAmount");
      final int _cursorIndexOfTypeUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_currentReviewsForPayPeriod");
      final int _cursorIndexOfTypeUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_currentRefereesForPayPeriod");
      final int _cursorIndexOfTypeUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_numberOfReviewsRequired");
      final int _cursorIndexOfTypeUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_numberOfRefereesRequired");
      final int _cursorIndexOfTypeUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_maxCreateXPointsAsConsultant");
      final int _cursorIndexOfTypeUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_maxCreateXPointsAsOwner");
      final int _cursorIndexOfTypeUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user_plan_status");
      final Call _result;
      // moveToFirst returns false on an empty result, which is the only path to a null return.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final boolean _tmpIsInitiator;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsInitiator);
        _tmpIsInitiator = _tmp != 0;
        final boolean _tmpIsVideoCall;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVideoCall);
        _tmpIsVideoCall = _tmp_1 != 0;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        final User _tmpUser;
        // The same 27-column all-NULL test decides between a null user and a rebuilt one, exactly
        // as in loadAll.
        if (_cursor.isNull(_cursorIndexOfTypeId) && _cursor.isNull(_cursorIndexOfTypeEmail) && _cursor.isNull(_cursorIndexOfTypeUsername) && _cursor.isNull(_cursorIndexOfTypeDescription) && _cursor.isNull(_cursorIndexOfTypeFirstName) && _cursor.isNull(_cursorIndexOfTypeUpdatedOn) && _cursor.isNull(_cursorIndexOfTypeLastName) && _cursor.isNull(_cursorIndexOfTypeLogoUrl) && _cursor.isNull(_cursorIndexOfTypeContactsHash) && _cursor.isNull(_cursorIndexOfTypePrice) && _cursor.isNull(_cursorIndexOfTypeAvailablebalance) && _cursor.isNull(_cursorIndexOfTypeXPointsOwned) && _cursor.isNull(_cursorIndexOfTypeXPointsConsulted) && _cursor.isNull(_cursorIndexOfTypeUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfTypeUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfTypeUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfTypeUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfTypeUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfTypeUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfTypeUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfTypeUserPlanStatus)) {
          _tmpUser = null;
        } else {
          final String _tmpType;
          _tmpType = _cursor.getString(_cursorIndexOfTypeId);
          final String _tmpType_1;
          _tmpType_1 = _cursor.getString(_cursorIndexOfTypeEmail);
          final String _tmpType_2;
          _tmpType_2 = _cursor.getString(_cursorIndexOfTypeUsername);
          final String _tmpType_3;
          _tmpType_3 = _cursor.getString(_cursorIndexOfTypeDescription);
          final String _tmpType_4;
          _tmpType_4 = _cursor.getString(_cursorIndexOfTypeFirstName);
          final String _tmpType_5;
          _tmpType_5 = _cursor.getString(_cursorIndexOfTypeUpdatedOn);
          final String _tmpType_6;
          _tmpType_6 = _cursor.getString(_cursorIndexOfTypeLastName);
          final String _tmpType_7;
          _tmpType_7 = _cursor.getString(_cursorIndexOfTypeLogoUrl);
          final String _tmpType_8;
          _tmpType_8 = _cursor.getString(_cursorIndexOfTypeContactsHash);
          final double _tmpType_9;
          _tmpType_9 = _cursor.getDouble(_cursorIndexOfTypePrice);
          final double _tmpType_10;
          _tmpType_10 = _cursor.getDouble(_cursorIndexOfTypeAvailablebalance);
          final int _tmpType_11;
          _tmpType_11 = _cursor.getInt(_cursorIndexOfTypeXPointsOwned);
          final int _tmpType_12;
          _tmpType_12 = _cursor.getInt(_cursorIndexOfTypeXPointsConsulted);
          final PlanIdentifier _tmpType_13;
          final UserPlan _tmpUser_plan;
          if (_cursor.isNull(_cursorIndexOfTypeUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfTypeUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfTypeUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfTypeUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfTypeUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfTypeUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfTypeUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfTypeUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfTypeUserPlanStatus)) {
            _tmpUser_plan = null;
          } else {
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfTypeUserPlanIdentifier);
            // The converter sees the raw identifier text, or null when that one column is NULL
            // while other plan columns are set.
            _tmpType_13 = __converters.fromPlanIdentifier(_tmp_2);
            final String _tmpPaymentMethod;
            _tmpPaymentMethod = _cursor.getString(_cursorIndexOfTypeUserPlanPaymentMethod);
            final String _tmpCreateDate;
            _tmpCreateDate = _cursor.getString(_cursorIndexOfTypeUserPlanCreateDate);
            final String _tmpCancellationDate;
            _tmpCancellationDate = _cursor.getString(_cursorIndexOfTypeUserPlanCancellationDate);
            final String _tmpLastPaymentDate;
            _tmpLastPaymentDate = _cursor.getString(_cursorIndexOfTypeUserPlanLastPaymentDate);
            final String _tmpNextDueDate;
            _tmpNextDueDate = _cursor.getString(_cursorIndexOfTypeUserPlanNextDueDate);
            final double _tmpPlanAmount;
            _tmpPlanAmount = _cursor.getDouble(_cursorIndexOfTypeUserPlanPlanAmount);
            final int _tmpCurrentReviewsForPayPeriod;
            _tmpCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfTypeUserPlanCurrentReviewsForPayPeriod);
            final int _tmpCurrentRefereesForPayPeriod;
            _tmpCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfTypeUserPlanCurrentRefereesForPayPeriod);
            final int _tmpNumberOfReviewsRequired;
            _tmpNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfTypeUserPlanNumberOfReviewsRequired);
            final int _tmpNumberOfRefereesRequired;
            _tmpNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfTypeUserPlanNumberOfRefereesRequired);
            final int _tmpMaxCreateXPointsAsConsultant;
            _tmpMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsConsultant);
            final int _tmpMaxCreateXPointsAsOwner;
            _tmpMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfTypeUserPlanMaxCreateXPointsAsOwner);
            final Integer _tmp_3;
            // Reading status as a nullable Integer keeps a NULL column as null when it is passed
            // to fromPlanStatus.
            if (_cursor.isNull(_cursorIndexOfTypeUserPlanStatus)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfTypeUserPlanStatus);
            }
            final PlanStatus _tmpStatus;
            _tmpStatus = __converters.fromPlanStatus(_tmp_3);
            _tmpUser_plan = new UserPlan(_tmpType_13,_tmpPaymentMethod,_tmpCreateDate,_tmpCancellationDate,_tmpLastPaymentDate,_tmpNextDueDate,_tmpPlanAmount,_tmpCurrentReviewsForPayPeriod,_tmpCurrentRefereesForPayPeriod,_tmpNumberOfReviewsRequired,_tmpNumberOfRefereesRequired,_tmpMaxCreateXPointsAsConsultant,_tmpMaxCreateXPointsAsOwner,_tmpStatus);
          }
          _tmpUser = new User(_tmpType,_tmpType_1,_tmpType_2,_tmpType_3,_tmpType_4,_tmpType_5,_tmpType_6,_tmpType_7,_tmpType_8,_tmpType_9,_tmpType_10,_tmpType_11,_tmpType_12,_tmpUser_plan);
        }
        // Built from the single matched row, with the same field order as the other two readers.
        _result = new Call(_tmpId,_tmpDuration,_tmpIsInitiator,_tmpIsVideoCall,_tmpDate,_tmpUsername,_tmpUser);
      } else {
        // No row has this id, so the caller receives null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement happen on both the found and not-found
      // paths, and also when decoding throws.
      _cursor.close();
      _statement.release();
    }
  }
}
