/*
 * Implements ContactDao on the RoomDatabase it is given. The constructor builds three entity
 * adapters and two shared delete statements once, and each write method reuses them inside a
 * transaction that commits only when no exception escapes. Each read acquires its own
 * RoomSQLiteQuery, looks its columns up by name, and rebuilds Contact, User and UserPlan field by
 * field, turning an all-NULL block of columns back into a null User or UserPlan. Reads come in
 * three forms: blocking calls, Single or Maybe that run the query on every subscription, and
 * RxRoom Observables that query again after each committed change to the Contact table.
 */
package contracts.database;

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
import entities.data.common.Contact;
import entities.data.common.User;
import entities.data.common.UserPlan;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import subscriptions.PlanIdentifier;
import subscriptions.PlanStatus;

/**
 * Stores each Contact as one row of the `Contact` table, with its User and that user's plan flattened
 * into user_ and user_user_plan_ columns. Writes run inside a transaction on __db.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDao_Impl implements ContactDao {
  // Every adapter, shared statement and query below runs against this database. RxRoom also
  // watches it for changes to the Contact table, which is what lets the Observable readers emit
  // again.
  private final RoomDatabase __db;

  // Used by all three insert methods. Its SQL is INSERT OR REPLACE, so inserting a Contact whose
  // id is already stored replaces that row instead of failing. For example, inserting the same
  // contact twice leaves one row that holds the values from the second call.
  private final EntityInsertionAdapter<Contact> __insertionAdapterOfContact;

  // Backs update and updateAsync. handle returns how many rows the UPDATE changed: 0 when no
  // stored row has the Contact's id, 1 when one does.
  private final EntityDeletionOrUpdateAdapter<Contact> __updateAdapterOfContact;

  // Backs delete(Contact) and deleteAsync. Only the id is bound, so none of the Contact's other
  // fields affect which row is removed.
  private final EntityDeletionOrUpdateAdapter<Contact> __deletionAdapterOfContact;

  // One instance serves every bind and every read. It converts the plan identifier to and from a
  // String column, and the plan status to and from an Integer column. Changing what these
  // converters produce changes what rows already on disk read back as.
  private final Converters __converters = new Converters();

  // The compiled statement behind delete(String). It is acquired and released around each call
  // instead of being rebuilt from SQL every time.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // The compiled statement behind deleteAll. It has no arguments, so nothing is bound between
  // acquire and execute.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the adapters and statements. No SQL runs until one of the DAO methods is called.
  public ContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Pairs the INSERT text below with a bind method that fills all 36 placeholders from one
    // Contact. The compiled statement is reused for every Contact of a list insert.
    this.__insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind index of every value below. id is 1, contactName to
        // updatedOn are 2 to 4, the five flags are 5 to 9, user columns run 10 to 22 and plan
        // columns 23 to 36. For example, user_price is the 19th name, so the price is bound at 19.
        // Adding or moving a column means renumbering every later bind, both here and in the
        // update adapter.
        return "INSERT OR REPLACE INTO `Contact` (`id`,`contactName`,`displayName`,`updatedOn`,`favorite`,`deleted`,`known`,`invited`,`pendingRequest`,`user_id`,`user_email`,`user_username`,`user_description`,`user_firstName`,`user_updatedOn`,`user_lastName`,`user_logoUrl`,`user_contactsHash`,`user_price`,`user_availablebalance`,`user_xPointsOwned`,`user_xPointsConsulted`,`user_user_plan_identifier`,`user_user_plan_paymentMethod`,`user_user_plan_createDate`,`user_user_plan_cancellationDate`,`user_user_plan_lastPaymentDate`,`user_user_plan_nextDueDate`,`user_user_plan_planAmount`,`user_user_plan_currentReviewsForPayPeriod`,`user_user_plan_currentRefereesForPayPeriod`,`user_user_plan_numberOfReviewsRequired`,`user_user_plan_numberOfRefereesRequired`,`user_user_plan_maxCreateXPointsAsConsultant`,`user_user_plan_maxCreateXPointsAsOwner`,`user_user_plan_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the placeholders in column order. A nullable String becomes SQL NULL when absent, a
      // boolean becomes 1 or 0, and the numeric user and plan fields are bound as they are
      // whenever their owning object exists.
      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        // A null id is bound as NULL instead of being skipped, so every later index stays in
        // place. Whether the table accepts a NULL id is decided by its schema, not here.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getContactName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContactName());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDisplayName());
        }
        // updatedOn, like every other date-like field in this row, is stored as the String the
        // Contact carries. No parsing or checking happens on the way in.
        if (value.getUpdatedOn() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUpdatedOn());
        }
        // favorite, deleted, known, invited and pendingRequest are stored as 1 for true and 0 for
        // false. The readers turn any non-zero value back into true. load() and
        // loadContactNameList compare deleted with exactly these two numbers.
        final int _tmp;
        _tmp = value.getFavorite() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getKnown() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getInvited() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getPendingRequest() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        // The embedded User controls indexes 10 to 36 as one block. When it is present, its fields
        // and its plan are bound. When it is absent, all 27 are set to NULL in the else branch
        // below.
        final User _tmpUser = value.getUser();
        if (_tmpUser != null) {
          // user_id is the column that loadByUserId, findById and findByUserID match on. A Contact
          // saved with a User whose id is null stores NULL here and cannot be found through those
          // lookups.
          if (_tmpUser.getId() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpUser.getId());
          }
          if (_tmpUser.getEmail() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpUser.getEmail());
          }
          if (_tmpUser.getUsername() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpUser.getUsername());
          }
          // Description, names, logo URL and contacts hash are plain optional text. Each becomes
          // NULL when the User lacks it, and that alone does not make the User read back as null.
          if (_tmpUser.getDescription() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpUser.getDescription());
          }
          if (_tmpUser.getFirstName() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpUser.getFirstName());
          }
          if (_tmpUser.getUpdatedOn() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpUser.getUpdatedOn());
          }
          if (_tmpUser.getLastName() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpUser.getLastName());
          }
          if (_tmpUser.getLogoUrl() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpUser.getLogoUrl());
          }
          if (_tmpUser.getContactsHash() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpUser.getContactsHash());
          }
          // Price and available balance are primitive doubles and are bound even when they are
          // zero. A stored User therefore always leaves user_price and user_availablebalance
          // non-NULL. The readers return a null User only when every user column is NULL, so any
          // User written here comes back as a User.
          stmt.bindDouble(19, _tmpUser.getPrice());
          stmt.bindDouble(20, _tmpUser.getAvailablebalance());
          // The two xPoints counts are ints stored as SQLite integers. A count of 0 is stored as
          // 0, not NULL, so it also marks the User as present.
          stmt.bindLong(21, _tmpUser.getXPointsOwned());
          stmt.bindLong(22, _tmpUser.getXPointsConsulted());
          // The plan is nested inside the User. A User without a plan still fills 10 to 22 and
          // leaves 23 to 36 NULL in the else branch further down.
          final UserPlan _tmpUserPlan = _tmpUser.getUserPlan();
          if (_tmpUserPlan != null) {
            // The identifier first goes through the converter, and whatever String comes back is
            // stored. If the converter returns null the column is NULL. That alone does not make
            // the plan read back as null, because planAmount is still bound below.
            final String _tmp_5 = __converters.toPlanIdentifier(_tmpUserPlan.getIdentifier());
            if (_tmp_5 == null) {
              stmt.bindNull(23);
            } else {
              stmt.bindString(23, _tmp_5);
            }
            // Payment method and the four plan dates are stored verbatim as Strings, or NULL when
            // missing.
            if (_tmpUserPlan.getPaymentMethod() == null) {
              stmt.bindNull(24);
            } else {
              stmt.bindString(24, _tmpUserPlan.getPaymentMethod());
            }
            if (_tmpUserPlan.getCreateDate() == null) {
              stmt.bindNull(25);
            } else {
              stmt.bindString(25, _tmpUserPlan.getCreateDate());
            }
            if (_tmpUserPlan.getCancellationDate() == null) {
              stmt.bindNull(26);
            } else {
              stmt.bindString(26, _tmpUserPlan.getCancellationDate());
            }
            if (_tmpUserPlan.getLastPaymentDate() == null) {
              stmt.bindNull(27);
            } else {
              stmt.bindString(27, _tmpUserPlan.getLastPaymentDate());
            }
            if (_tmpUserPlan.getNextDueDate() == null) {
              stmt.bindNull(28);
            } else {
              stmt.bindString(28, _tmpUserPlan.getNextDueDate());
            }
            // planAmount and the six counters are primitives bound unconditionally. A stored
            // UserPlan therefore always leaves user_user_plan_planAmount non-NULL, and it reads
            // back as a UserPlan even if every one of its String fields was null.
            stmt.bindDouble(29, _tmpUserPlan.getPlanAmount());
            stmt.bindLong(30, _tmpUserPlan.getCurrentReviewsForPayPeriod());
            stmt.bindLong(31, _tmpUserPlan.getCurrentRefereesForPayPeriod());
            stmt.bindLong(32, _tmpUserPlan.getNumberOfReviewsRequired());
            stmt.bindLong(33, _tmpUserPlan.getNumberOfRefereesRequired());
            stmt.bindLong(34, _tmpUserPlan.getMaxCreateXPointsAsConsultant());
            stmt.bindLong(35, _tmpUserPlan.getMaxCreateXPointsAsOwner());
            // Status is stored as whatever Integer the converter yields, and a null result becomes
            // NULL. The readers check this column for NULL and hand null back to fromPlanStatus.
            final Integer _tmp_6 = __converters.toPlanStatus(_tmpUserPlan.getStatus());
            if (_tmp_6 == null) {
              stmt.bindNull(36);
            } else {
              stmt.bindLong(36, _tmp_6);
            }
          } else {
            // No plan: the 14 plan columns are bound NULL explicitly. The compiled statement is
            // reused for each Contact of a list, and a binding left unset would keep the previous
            // Contact's value. Inserting [A with a plan, B without] would otherwise store A's plan
            // in B's row.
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
            stmt.bindNull(34);
            stmt.bindNull(35);
            stmt.bindNull(36);
          }
        } else {
          // No user: all 27 user and plan columns are NULL. This is the only state the readers map
          // back to a null User. The explicit binds also stop values from the previous Contact in
          // a batch from carrying over.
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
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
        }
      }
    };
    // Update adapter. It uses the same 36 columns as the insert, plus the id a second time for the
    // WHERE clause.
    this.__updateAdapterOfContact = new EntityDeletionOrUpdateAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation undoes this statement's change and throws.
        // update() then never reaches setTransactionSuccessful, so its transaction is rolled back.
        // SET id = ? receives the same id that the WHERE clause matches, so a row's key never
        // changes through this statement.
        return "UPDATE OR ABORT `Contact` SET `id` = ?,`contactName` = ?,`displayName` = ?,`updatedOn` = ?,`favorite` = ?,`deleted` = ?,`known` = ?,`invited` = ?,`pendingRequest` = ?,`user_id` = ?,`user_email` = ?,`user_username` = ?,`user_description` = ?,`user_firstName` = ?,`user_updatedOn` = ?,`user_lastName` = ?,`user_logoUrl` = ?,`user_contactsHash` = ?,`user_price` = ?,`user_availablebalance` = ?,`user_xPointsOwned` = ?,`user_xPointsConsulted` = ?,`user_user_plan_identifier` = ?,`user_user_plan_paymentMethod` = ?,`user_user_plan_createDate` = ?,`user_user_plan_cancellationDate` = ?,`user_user_plan_lastPaymentDate` = ?,`user_user_plan_nextDueDate` = ?,`user_user_plan_planAmount` = ?,`user_user_plan_currentReviewsForPayPeriod` = ?,`user_user_plan_currentRefereesForPayPeriod` = ?,`user_user_plan_numberOfReviewsRequired` = ?,`user_user_plan_numberOfRefereesRequired` = ?,`user_user_plan_maxCreateXPointsAsConsultant` = ?,`user_user_plan_maxCreateXPointsAsOwner` = ?,`user_user_plan_status` = ? WHERE `id` = ?";
      }

      // Indexes 1 to 36 are bound exactly as the insertion adapter binds them; only index 37 is
      // extra. Keeping both bind methods in step matters, because a row inserted by one and
      // rewritten by the other must read back the same.
      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getContactName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContactName());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDisplayName());
        }
        if (value.getUpdatedOn() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUpdatedOn());
        }
        // Flags are written in the same 1 and 0 form as the insert. A contact updated with deleted
        // true drops out of load() at once, and one updated back to false reappears there.
        final int _tmp;
        _tmp = value.getFavorite() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getKnown() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getInvited() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getPendingRequest() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        // An UPDATE changes only the columns it sets, and this one sets all of them. A Contact
        // whose User was removed therefore overwrites the stored user and plan columns with NULL
        // instead of leaving the old user in place.
        final User _tmpUser = value.getUser();
        if (_tmpUser != null) {
          // Giving a Contact a User with a different id moves the row to that user_id, so after
          // this update the user-id lookups find it under the new id only.
          if (_tmpUser.getId() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpUser.getId());
          }
          if (_tmpUser.getEmail() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpUser.getEmail());
          }
          if (_tmpUser.getUsername() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpUser.getUsername());
          }
          if (_tmpUser.getDescription() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpUser.getDescription());
          }
          if (_tmpUser.getFirstName() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpUser.getFirstName());
          }
          if (_tmpUser.getUpdatedOn() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpUser.getUpdatedOn());
          }
          if (_tmpUser.getLastName() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpUser.getLastName());
          }
          if (_tmpUser.getLogoUrl() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpUser.getLogoUrl());
          }
          if (_tmpUser.getContactsHash() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpUser.getContactsHash());
          }
          // As in the insert, price and balance are always bound when a User exists, so an updated
          // row with a User keeps reading back as one.
          stmt.bindDouble(19, _tmpUser.getPrice());
          stmt.bindDouble(20, _tmpUser.getAvailablebalance());
          stmt.bindLong(21, _tmpUser.getXPointsOwned());
          stmt.bindLong(22, _tmpUser.getXPointsConsulted());
          final UserPlan _tmpUserPlan = _tmpUser.getUserPlan();
          if (_tmpUserPlan != null) {
            // The identifier passes through the same converter as on insert. Rows written by
            // either path therefore store the identifier in one format.
            final String _tmp_5 = __converters.toPlanIdentifier(_tmpUserPlan.getIdentifier());
            if (_tmp_5 == null) {
              stmt.bindNull(23);
            } else {
              stmt.bindString(23, _tmp_5);
            }
            if (_tmpUserPlan.getPaymentMethod() == null) {
              stmt.bindNull(24);
            } else {
              stmt.bindString(24, _tmpUserPlan.getPaymentMethod());
            }
            if (_tmpUserPlan.getCreateDate() == null) {
              stmt.bindNull(25);
            } else {
              stmt.bindString(25, _tmpUserPlan.getCreateDate());
            }
            if (_tmpUserPlan.getCancellationDate() == null) {
              stmt.bindNull(26);
            } else {
              stmt.bindString(26, _tmpUserPlan.getCancellationDate());
            }
            if (_tmpUserPlan.getLastPaymentDate() == null) {
              stmt.bindNull(27);
            } else {
              stmt.bindString(27, _tmpUserPlan.getLastPaymentDate());
            }
            if (_tmpUserPlan.getNextDueDate() == null) {
              stmt.bindNull(28);
            } else {
              stmt.bindString(28, _tmpUserPlan.getNextDueDate());
            }
            // Amount and counters overwrite the stored ones even when they are 0. An update cannot
            // leave an earlier plan's numbers in place.
            stmt.bindDouble(29, _tmpUserPlan.getPlanAmount());
            stmt.bindLong(30, _tmpUserPlan.getCurrentReviewsForPayPeriod());
            stmt.bindLong(31, _tmpUserPlan.getCurrentRefereesForPayPeriod());
            stmt.bindLong(32, _tmpUserPlan.getNumberOfReviewsRequired());
            stmt.bindLong(33, _tmpUserPlan.getNumberOfRefereesRequired());
            stmt.bindLong(34, _tmpUserPlan.getMaxCreateXPointsAsConsultant());
            stmt.bindLong(35, _tmpUserPlan.getMaxCreateXPointsAsOwner());
            final Integer _tmp_6 = __converters.toPlanStatus(_tmpUserPlan.getStatus());
            if (_tmp_6 == null) {
              stmt.bindNull(36);
            } else {
              stmt.bindLong(36, _tmp_6);
            }
          } else {
            // Removing the plan from a User clears the 14 plan columns. The next read then returns
            // that User with a null plan.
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
            stmt.bindNull(34);
            stmt.bindNull(35);
            stmt.bindNull(36);
          }
        } else {
          // No user: all 27 columns are cleared. The statement is shared between calls, so these
          // binds also stop the previous call's values from leaking into this one.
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
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
        }
        // Placeholder 37 is the WHERE id. With a null id the comparison id = NULL is never true,
        // so nothing is updated and handle returns 0 instead of failing.
        if (value.getId() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getId());
        }
      }
    };
    // Deletion adapter: it binds only the key.
    this.__deletionAdapterOfContact = new EntityDeletionOrUpdateAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        // Matches on id only. Deleting a Contact whose other fields are stale still removes the
        // stored row, as long as the id is the same.
        return "DELETE FROM `Contact` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        // A null id binds NULL. id = NULL matches no row, so the delete count is 0.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Shared statement for delete(String), keyed on the name instead of the id.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unlike the adapters, this statement matches on contactName. It removes every row with
        // that exact name, not just one, and the call returns how many rows went.
        final String _query = "DELETE FROM Contact WHERE contactName = ?";
        return _query;
      }
    };
    // Shared statement for deleteAll.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so it removes every row, whether or not the row is flagged deleted.
        final String _query = "DELETE FROM Contact";
        return _query;
      }
    };
  }

  // Returns one snapshot of every contact as a Single, including rows flagged deleted.
  @Override
  public Single<List<Contact>> loadSingle() {
    // Unlike load(), there is no filter on deleted. Rows are ordered by contactName only, so rows
    // with equal names come back in whatever order SQLite produces them.
    final String _sql = "SELECT * FROM Contact ORDER BY contactName ASC";
    // The 0 is the number of bound arguments. The query object comes from Room's pool and is
    // returned to it only by finalize below, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Nothing runs at this call. The Callable executes each time the Single is subscribed, on the
    // subscribing thread, so the caller chooses the scheduler. Two subscriptions mean two queries,
    // which may see different data.
    return Single.fromCallable(new Callable<List<Contact>>() {
      @Override
      public List<Contact> call() throws Exception {
        // Opens the cursor through the database without a cancellation signal, so once started the
        // query runs to the end. Room's query path rejects the main thread unless the database was
        // built to allow main-thread queries.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column is looked up by name once per query, so the column order of SELECT * does
          // not matter. A column missing from the table throws IllegalArgumentException here,
          // before any row is read, and that reaches the subscriber as onError.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "known");
          final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
          final int _cursorIndexOfPendingRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingRequest");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
          final int _cursorIndexOfUserUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "user_username");
          final int _cursorIndexOfUserDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "user_description");
          final int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_firstName");
          final int _cursorIndexOfUserUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "user_updatedOn");
          final int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_lastName");
          final int _cursorIndexOfUserLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_logoUrl");
          final int _cursorIndexOfUserContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "user_contactsHash");
          final int _cursorIndexOfUserPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "user_price");
          final int _cursorIndexOfUserAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "user_availablebalance");
          final int _cursorIndexOfUserXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsOwned");
          final int _cursorIndexOfUserXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsConsulted");
          final int _cursorIndexOfUserUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_identifier");
          final int _cursorIndexOfUserUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_paymentMethod");
          final int _cursorIndexOfUserUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_createDate");
          final int _cursorIndexOfUserUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_cancellationDate");
          final int _cursorIndexOfUserUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_lastPaymentDate");
          final int _cursorIndexOfUserUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_nextDueDate");
          final int _cursorIndexOfUserUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_planAmount");
          final int _cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentReviewsForPayPeriod");
          final int _cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentRefereesForPayPeriod");
          final int _cursorIndexOfUserUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfReviewsRequired");
          final int _cursorIndexOfUserUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfRefereesRequired");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsConsultant");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsOwner");
          final int _cursorIndexOfUserUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_status");
          // The list is sized from the row count. An empty table gives an empty list, and the
          // Single succeeds with it instead of failing.
          final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits each row once and is
          // skipped entirely when there are none.
          while(_cursor.moveToNext()) {
            final Contact _item;
            final String _tmpId;
            // getString returns null for a NULL column, which is how a Contact can come back with
            // a null id or name.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpUpdatedOn;
            _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
            // Flags decode with != 0. A stored 1 reads as true and 0 as false, and any other
            // number, such as 2 written by a raw SQL update, also reads as true.
            final boolean _tmpFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp != 0;
            final boolean _tmpDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_1 != 0;
            final boolean _tmpKnown;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfKnown);
            _tmpKnown = _tmp_2 != 0;
            final boolean _tmpInvited;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfInvited);
            _tmpInvited = _tmp_3 != 0;
            final boolean _tmpPendingRequest;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPendingRequest);
            _tmpPendingRequest = _tmp_4 != 0;
            final User _tmpUser;
            // A null User comes back only when all 27 user and plan columns are NULL. The writers
            // always bind user_price when a User exists, so a stored User never takes this branch.
            // A row whose only non-NULL user column is user_email still yields a User.
            if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUserEmail) && _cursor.isNull(_cursorIndexOfUserUsername) && _cursor.isNull(_cursorIndexOfUserDescription) && _cursor.isNull(_cursorIndexOfUserFirstName) && _cursor.isNull(_cursorIndexOfUserUpdatedOn) && _cursor.isNull(_cursorIndexOfUserLastName) && _cursor.isNull(_cursorIndexOfUserLogoUrl) && _cursor.isNull(_cursorIndexOfUserContactsHash) && _cursor.isNull(_cursorIndexOfUserPrice) && _cursor.isNull(_cursorIndexOfUserAvailablebalance) && _cursor.isNull(_cursorIndexOfUserXPointsOwned) && _cursor.isNull(_cursorIndexOfUserXPointsConsulted) && _cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
              _tmpUser = null;
            } else {
              final String _tmpUserId;
              // The User's fields are read one column at a time and passed to the constructor
              // further down in the same positions.
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              final String _tmpUserEmail;
              _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
              final String _tmpUserUsername;
              _tmpUserUsername = _cursor.getString(_cursorIndexOfUserUsername);
              final String _tmpUserDescription;
              _tmpUserDescription = _cursor.getString(_cursorIndexOfUserDescription);
              final String _tmpUserFirstName;
              _tmpUserFirstName = _cursor.getString(_cursorIndexOfUserFirstName);
              final String _tmpUserUpdatedOn;
              _tmpUserUpdatedOn = _cursor.getString(_cursorIndexOfUserUpdatedOn);
              final String _tmpUserLastName;
              _tmpUserLastName = _cursor.getString(_cursorIndexOfUserLastName);
              final String _tmpUserLogoUrl;
              _tmpUserLogoUrl = _cursor.getString(_cursorIndexOfUserLogoUrl);
              final String _tmpUserContactsHash;
              _tmpUserContactsHash = _cursor.getString(_cursorIndexOfUserContactsHash);
              final double _tmpUserPrice;
              // Price and balance are read as doubles, and the xPoints counts as ints, the same
              // types the writers bound.
              _tmpUserPrice = _cursor.getDouble(_cursorIndexOfUserPrice);
              final double _tmpUserAvailablebalance;
              _tmpUserAvailablebalance = _cursor.getDouble(_cursorIndexOfUserAvailablebalance);
              final int _tmpUserXPointsOwned;
              _tmpUserXPointsOwned = _cursor.getInt(_cursorIndexOfUserXPointsOwned);
              final int _tmpUserXPointsConsulted;
              _tmpUserXPointsConsulted = _cursor.getInt(_cursorIndexOfUserXPointsConsulted);
              final UserPlan _tmpUserPlan;
              // The plan block applies the same rule to its own 14 columns: all NULL gives a null
              // plan, and any one value gives a UserPlan. A User with a null plan can only come
              // back this way.
              if (_cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                _tmpUserPlan = null;
              } else {
                final PlanIdentifier _tmpUserUserPlanIdentifier;
                final String _tmp_5;
                // The identifier String, possibly null, is handed to the converter as it is.
                // Converters decides what a null or unrecognised String turns into.
                _tmp_5 = _cursor.getString(_cursorIndexOfUserUserPlanIdentifier);
                _tmpUserUserPlanIdentifier = __converters.fromPlanIdentifier(_tmp_5);
                final String _tmpUserUserPlanPaymentMethod;
                _tmpUserUserPlanPaymentMethod = _cursor.getString(_cursorIndexOfUserUserPlanPaymentMethod);
                final String _tmpUserUserPlanCreateDate;
                _tmpUserUserPlanCreateDate = _cursor.getString(_cursorIndexOfUserUserPlanCreateDate);
                final String _tmpUserUserPlanCancellationDate;
                _tmpUserUserPlanCancellationDate = _cursor.getString(_cursorIndexOfUserUserPlanCancellationDate);
                final String _tmpUserUserPlanLastPaymentDate;
                _tmpUserUserPlanLastPaymentDate = _cursor.getString(_cursorIndexOfUserUserPlanLastPaymentDate);
                final String _tmpUserUserPlanNextDueDate;
                _tmpUserUserPlanNextDueDate = _cursor.getString(_cursorIndexOfUserUserPlanNextDueDate);
                final double _tmpUserUserPlanPlanAmount;
                // planAmount and the counters use getDouble and getInt without a NULL check. In
                // rows written by this class they are always set whenever a plan exists.
                _tmpUserUserPlanPlanAmount = _cursor.getDouble(_cursorIndexOfUserUserPlanPlanAmount);
                final int _tmpUserUserPlanCurrentReviewsForPayPeriod;
                _tmpUserUserPlanCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod);
                final int _tmpUserUserPlanCurrentRefereesForPayPeriod;
                _tmpUserUserPlanCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod);
                final int _tmpUserUserPlanNumberOfReviewsRequired;
                _tmpUserUserPlanNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfReviewsRequired);
                final int _tmpUserUserPlanNumberOfRefereesRequired;
                _tmpUserUserPlanNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfRefereesRequired);
                final int _tmpUserUserPlanMaxCreateXPointsAsConsultant;
                _tmpUserUserPlanMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant);
                final int _tmpUserUserPlanMaxCreateXPointsAsOwner;
                _tmpUserUserPlanMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner);
                final PlanStatus _tmpUserUserPlanStatus;
                final Integer _tmp_6;
                // Status is checked for NULL before getInt, so a cleared column reaches
                // fromPlanStatus as null and not as a number.
                if (_cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                  _tmp_6 = null;
                } else {
                  _tmp_6 = _cursor.getInt(_cursorIndexOfUserUserPlanStatus);
                }
                _tmpUserUserPlanStatus = __converters.fromPlanStatus(_tmp_6);
                // Constructor arguments are positional, so their order must follow UserPlan's
                // parameter list. Swapping two of the int counters would still compile but would
                // put each value in the other's field.
                _tmpUserPlan = new UserPlan(_tmpUserUserPlanIdentifier,_tmpUserUserPlanPaymentMethod,_tmpUserUserPlanCreateDate,_tmpUserUserPlanCancellationDate,_tmpUserUserPlanLastPaymentDate,_tmpUserUserPlanNextDueDate,_tmpUserUserPlanPlanAmount,_tmpUserUserPlanCurrentReviewsForPayPeriod,_tmpUserUserPlanCurrentRefereesForPayPeriod,_tmpUserUserPlanNumberOfReviewsRequired,_tmpUserUserPlanNumberOfRefereesRequired,_tmpUserUserPlanMaxCreateXPointsAsConsultant,_tmpUserUserPlanMaxCreateXPointsAsOwner,_tmpUserUserPlanStatus);
              }
              // The User is built with the plan, or null, as its last argument, the same order its
              // columns were bound in.
              _tmpUser = new User(_tmpUserId,_tmpUserEmail,_tmpUserUsername,_tmpUserDescription,_tmpUserFirstName,_tmpUserUpdatedOn,_tmpUserLastName,_tmpUserLogoUrl,_tmpUserContactsHash,_tmpUserPrice,_tmpUserAvailablebalance,_tmpUserXPointsOwned,_tmpUserXPointsConsulted,_tmpUserPlan);
            }
            // The Contact gets its four strings, the five decoded flags and the User, which may be
            // null, in constructor order.
            _item = new Contact(_tmpId,_tmpContactName,_tmpDisplayName,_tmpUpdatedOn,_tmpFavorite,_tmpDeleted,_tmpKnown,_tmpInvited,_tmpPendingRequest,_tmpUser);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when mapping throws. The query object stays acquired so
          // later subscriptions to this same Single can run it again.
          _cursor.close();
        }
      }

      // Hands the query back to Room's pool only when this Callable is garbage-collected, because
      // the same Callable serves every subscription.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the same rows as loadSingle, but as a stream that stays open.
  @Override
  public Observable<List<Contact>> loadObservable() {
    // Same SQL as loadSingle: all rows, including those flagged deleted, ordered by name.
    final String _sql = "SELECT * FROM Contact ORDER BY contactName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom runs the Callable on Room's own scheduler when subscribed, and again after each
    // committed write to the Contact table, emitting a new list each time. Writes through any DAO
    // count. The stream never completes on its own, so the subscriber must dispose it to stop the
    // re-queries.
    return RxRoom.createObservable(__db, new String[]{"Contact"}, new Callable<List<Contact>>() {
      @Override
      public List<Contact> call() throws Exception {
        // Each emission opens a new cursor. The mapping below is the same as loadSingle's, so a
        // column change has to be made in every reader of this class.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "known");
          final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
          final int _cursorIndexOfPendingRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingRequest");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
          final int _cursorIndexOfUserUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "user_username");
          final int _cursorIndexOfUserDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "user_description");
          final int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_firstName");
          final int _cursorIndexOfUserUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "user_updatedOn");
          final int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_lastName");
          final int _cursorIndexOfUserLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_logoUrl");
          final int _cursorIndexOfUserContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "user_contactsHash");
          final int _cursorIndexOfUserPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "user_price");
          final int _cursorIndexOfUserAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "user_availablebalance");
          final int _cursorIndexOfUserXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsOwned");
          final int _cursorIndexOfUserXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsConsulted");
          final int _cursorIndexOfUserUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_identifier");
          final int _cursorIndexOfUserUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_paymentMethod");
          final int _cursorIndexOfUserUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_createDate");
          final int _cursorIndexOfUserUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_cancellationDate");
          final int _cursorIndexOfUserUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_lastPaymentDate");
          final int _cursorIndexOfUserUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_nextDueDate");
          final int _cursorIndexOfUserUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_planAmount");
          final int _cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentReviewsForPayPeriod");
          final int _cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentRefereesForPayPeriod");
          final int _cursorIndexOfUserUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfReviewsRequired");
          final int _cursorIndexOfUserUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfRefereesRequired");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsConsultant");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsOwner");
          final int _cursorIndexOfUserUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_status");
          // A table emptied by deleteAll produces an empty list here, not an error, and the stream
          // stays open for later inserts.
          final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
          // Each emission maps the whole table again, not only the rows that changed.
          while(_cursor.moveToNext()) {
            final Contact _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpUpdatedOn;
            _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
            final boolean _tmpFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp != 0;
            final boolean _tmpDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_1 != 0;
            final boolean _tmpKnown;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfKnown);
            _tmpKnown = _tmp_2 != 0;
            final boolean _tmpInvited;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfInvited);
            _tmpInvited = _tmp_3 != 0;
            final boolean _tmpPendingRequest;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPendingRequest);
            _tmpPendingRequest = _tmp_4 != 0;
            final User _tmpUser;
            if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUserEmail) && _cursor.isNull(_cursorIndexOfUserUsername) && _cursor.isNull(_cursorIndexOfUserDescription) && _cursor.isNull(_cursorIndexOfUserFirstName) && _cursor.isNull(_cursorIndexOfUserUpdatedOn) && _cursor.isNull(_cursorIndexOfUserLastName) && _cursor.isNull(_cursorIndexOfUserLogoUrl) && _cursor.isNull(_cursorIndexOfUserContactsHash) && _cursor.isNull(_cursorIndexOfUserPrice) && _cursor.isNull(_cursorIndexOfUserAvailablebalance) && _cursor.isNull(_cursorIndexOfUserXPointsOwned) && _cursor.isNull(_cursorIndexOfUserXPointsConsulted) && _cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
              _tmpUser = null;
            } else {
              final String _tmpUserId;
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              final String _tmpUserEmail;
              _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
              final String _tmpUserUsername;
              _tmpUserUsername = _cursor.getString(_cursorIndexOfUserUsername);
              final String _tmpUserDescription;
              _tmpUserDescription = _cursor.getString(_cursorIndexOfUserDescription);
              final String _tmpUserFirstName;
              _tmpUserFirstName = _cursor.getString(_cursorIndexOfUserFirstName);
              final String _tmpUserUpdatedOn;
              _tmpUserUpdatedOn = _cursor.getString(_cursorIndexOfUserUpdatedOn);
              final String _tmpUserLastName;
              _tmpUserLastName = _cursor.getString(_cursorIndexOfUserLastName);
              final String _tmpUserLogoUrl;
              _tmpUserLogoUrl = _cursor.getString(_cursorIndexOfUserLogoUrl);
              final String _tmpUserContactsHash;
              _tmpUserContactsHash = _cursor.getString(_cursorIndexOfUserContactsHash);
              final double _tmpUserPrice;
              _tmpUserPrice = _cursor.getDouble(_cursorIndexOfUserPrice);
              final double _tmpUserAvailablebalance;
              _tmpUserAvailablebalance = _cursor.getDouble(_cursorIndexOfUserAvailablebalance);
              final int _tmpUserXPointsOwned;
              _tmpUserXPointsOwned = _cursor.getInt(_cursorIndexOfUserXPointsOwned);
              final int _tmpUserXPointsConsulted;
              _tmpUserXPointsConsulted = _cursor.getInt(_cursorIndexOfUserXPointsConsulted);
              final UserPlan _tmpUserPlan;
              if (_cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                _tmpUserPlan = null;
              } else {
                final PlanIdentifier _tmpUserUserPlanIdentifier;
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfUserUserPlanIdentifier);
                _tmpUserUserPlanIdentifier = __converters.fromPlanIdentifier(_tmp_5);
                final String _tmpUserUserPlanPaymentMethod;
                _tmpUserUserPlanPaymentMethod = _cursor.getString(_cursorIndexOfUserUserPlanPaymentMethod);
                final String _tmpUserUserPlanCreateDate;
                _tmpUserUserPlanCreateDate = _cursor.getString(_cursorIndexOfUserUserPlanCreateDate);
                final String _tmpUserUserPlanCancellationDate;
                _tmpUserUserPlanCancellationDate = _cursor.getString(_cursorIndexOfUserUserPlanCancellationDate);
                final String _tmpUserUserPlanLastPaymentDate;
                _tmpUserUserPlanLastPaymentDate = _cursor.getString(_cursorIndexOfUserUserPlanLastPaymentDate);
                final String _tmpUserUserPlanNextDueDate;
                _tmpUserUserPlanNextDueDate = _cursor.getString(_cursorIndexOfUserUserPlanNextDueDate);
                final double _tmpUserUserPlanPlanAmount;
                _tmpUserUserPlanPlanAmount = _cursor.getDouble(_cursorIndexOfUserUserPlanPlanAmount);
                final int _tmpUserUserPlanCurrentReviewsForPayPeriod;
                _tmpUserUserPlanCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod);
                final int _tmpUserUserPlanCurrentRefereesForPayPeriod;
                _tmpUserUserPlanCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod);
                final int _tmpUserUserPlanNumberOfReviewsRequired;
                _tmpUserUserPlanNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfReviewsRequired);
                final int _tmpUserUserPlanNumberOfRefereesRequired;
                _tmpUserUserPlanNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfRefereesRequired);
                final int _tmpUserUserPlanMaxCreateXPointsAsConsultant;
                _tmpUserUserPlanMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant);
                final int _tmpUserUserPlanMaxCreateXPointsAsOwner;
                _tmpUserUserPlanMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner);
                final PlanStatus _tmpUserUserPlanStatus;
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                  _tmp_6 = null;
                } else {
                  _tmp_6 = _cursor.getInt(_cursorIndexOfUserUserPlanStatus);
                }
                _tmpUserUserPlanStatus = __converters.fromPlanStatus(_tmp_6);
                _tmpUserPlan = new UserPlan(_tmpUserUserPlanIdentifier,_tmpUserUserPlanPaymentMethod,_tmpUserUserPlanCreateDate,_tmpUserUserPlanCancellationDate,_tmpUserUserPlanLastPaymentDate,_tmpUserUserPlanNextDueDate,_tmpUserUserPlanPlanAmount,_tmpUserUserPlanCurrentReviewsForPayPeriod,_tmpUserUserPlanCurrentRefereesForPayPeriod,_tmpUserUserPlanNumberOfReviewsRequired,_tmpUserUserPlanNumberOfRefereesRequired,_tmpUserUserPlanMaxCreateXPointsAsConsultant,_tmpUserUserPlanMaxCreateXPointsAsOwner,_tmpUserUserPlanStatus);
              }
              _tmpUser = new User(_tmpUserId,_tmpUserEmail,_tmpUserUsername,_tmpUserDescription,_tmpUserFirstName,_tmpUserUpdatedOn,_tmpUserLastName,_tmpUserLogoUrl,_tmpUserContactsHash,_tmpUserPrice,_tmpUserAvailablebalance,_tmpUserXPointsOwned,_tmpUserXPointsConsulted,_tmpUserPlan);
            }
            _item = new Contact(_tmpId,_tmpContactName,_tmpDisplayName,_tmpUpdatedOn,_tmpFavorite,_tmpDeleted,_tmpKnown,_tmpInvited,_tmpPendingRequest,_tmpUser);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each emission. The query object is reused for the next one
          // and goes back to the pool only in finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking read of the contacts that are not flagged deleted.
  @Override
  public List<Contact> load() {
    // deleted = 0 matches the 0 the writers store for false. A contact saved with deleted true is
    // stored as 1 and is left out.
    final String _sql = "SELECT * FROM Contact WHERE deleted = 0 ORDER BY contactName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's guard: this blocking read must not be made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread and returns only after every row is mapped.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "known");
      final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
      final int _cursorIndexOfPendingRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingRequest");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
      final int _cursorIndexOfUserUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "user_username");
      final int _cursorIndexOfUserDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "user_description");
      final int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_firstName");
      final int _cursorIndexOfUserUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "user_updatedOn");
      final int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_lastName");
      final int _cursorIndexOfUserLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_logoUrl");
      final int _cursorIndexOfUserContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "user_contactsHash");
      final int _cursorIndexOfUserPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "user_price");
      final int _cursorIndexOfUserAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "user_availablebalance");
      final int _cursorIndexOfUserXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsOwned");
      final int _cursorIndexOfUserXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsConsulted");
      final int _cursorIndexOfUserUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_identifier");
      final int _cursorIndexOfUserUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_paymentMethod");
      final int _cursorIndexOfUserUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_createDate");
      final int _cursorIndexOfUserUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_cancellationDate");
      final int _cursorIndexOfUserUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_lastPaymentDate");
      final int _cursorIndexOfUserUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_nextDueDate");
      final int _cursorIndexOfUserUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_planAmount");
      final int _cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentReviewsForPayPeriod");
      final int _cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentRefereesForPayPeriod");
      final int _cursorIndexOfUserUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfReviewsRequired");
      final int _cursorIndexOfUserUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfRefereesRequired");
      final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsConsultant");
      final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsOwner");
      final int _cursorIndexOfUserUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_status");
      // An empty result, including the case where every row is flagged deleted, gives an empty
      // list and not null.
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpContactName;
        _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final String _tmpUpdatedOn;
        _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp != 0;
        final boolean _tmpDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_1 != 0;
        final boolean _tmpKnown;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfKnown);
        _tmpKnown = _tmp_2 != 0;
        final boolean _tmpInvited;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfInvited);
        _tmpInvited = _tmp_3 != 0;
        final boolean _tmpPendingRequest;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPendingRequest);
        _tmpPendingRequest = _tmp_4 != 0;
        final User _tmpUser;
        if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUserEmail) && _cursor.isNull(_cursorIndexOfUserUsername) && _cursor.isNull(_cursorIndexOfUserDescription) && _cursor.isNull(_cursorIndexOfUserFirstName) && _cursor.isNull(_cursorIndexOfUserUpdatedOn) && _cursor.isNull(_cursorIndexOfUserLastName) && _cursor.isNull(_cursorIndexOfUserLogoUrl) && _cursor.isNull(_cursorIndexOfUserContactsHash) && _cursor.isNull(_cursorIndexOfUserPrice) && _cursor.isNull(_cursorIndexOfUserAvailablebalance) && _cursor.isNull(_cursorIndexOfUserXPointsOwned) && _cursor.isNull(_cursorIndexOfUserXPointsConsulted) && _cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
          // Contacts saved without a User come back from this list with a null user, so callers
          // reading user fields must allow for that.
          _tmpUser = null;
        } else {
          final String _tmpUserId;
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
          final String _tmpUserEmail;
          _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
          final String _tmpUserUsername;
          _tmpUserUsername = _cursor.getString(_cursorIndexOfUserUsername);
          final String _tmpUserDescription;
          _tmpUserDescription = _cursor.getString(_cursorIndexOfUserDescription);
          final String _tmpUserFirstName;
          _tmpUserFirstName = _cursor.getString(_cursorIndexOfUserFirstName);
          final String _tmpUserUpdatedOn;
          _tmpUserUpdatedOn = _cursor.getString(_cursorIndexOfUserUpdatedOn);
          final String _tmpUserLastName;
          _tmpUserLastName = _cursor.getString(_cursorIndexOfUserLastName);
          final String _tmpUserLogoUrl;
          _tmpUserLogoUrl = _cursor.getString(_cursorIndexOfUserLogoUrl);
          final String _tmpUserContactsHash;
          _tmpUserContactsHash = _cursor.getString(_cursorIndexOfUserContactsHash);
          final double _tmpUserPrice;
          _tmpUserPrice = _cursor.getDouble(_cursorIndexOfUserPrice);
          final double _tmpUserAvailablebalance;
          _tmpUserAvailablebalance = _cursor.getDouble(_cursorIndexOfUserAvailablebalance);
          final int _tmpUserXPointsOwned;
          _tmpUserXPointsOwned = _cursor.getInt(_cursorIndexOfUserXPointsOwned);
          final int _tmpUserXPointsConsulted;
          _tmpUserXPointsConsulted = _cursor.getInt(_cursorIndexOfUserXPointsConsulted);
          final UserPlan _tmpUserPlan;
          if (_cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
            _tmpUserPlan = null;
          } else {
            final PlanIdentifier _tmpUserUserPlanIdentifier;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfUserUserPlanIdentifier);
            _tmpUserUserPlanIdentifier = __converters.fromPlanIdentifier(_tmp_5);
            final String _tmpUserUserPlanPaymentMethod;
            _tmpUserUserPlanPaymentMethod = _cursor.getString(_cursorIndexOfUserUserPlanPaymentMethod);
            final String _tmpUserUserPlanCreateDate;
            _tmpUserUserPlanCreateDate = _cursor.getString(_cursorIndexOfUserUserPlanCreateDate);
            final String _tmpUserUserPlanCancellationDate;
            _tmpUserUserPlanCancellationDate = _cursor.getString(_cursorIndexOfUserUserPlanCancellationDate);
            final String _tmpUserUserPlanLastPaymentDate;
            _tmpUserUserPlanLastPaymentDate = _cursor.getString(_cursorIndexOfUserUserPlanLastPaymentDate);
            final String _tmpUserUserPlanNextDueDate;
            _tmpUserUserPlanNextDueDate = _cursor.getString(_cursorIndexOfUserUserPlanNextDueDate);
            final double _tmpUserUserPlanPlanAmount;
            _tmpUserUserPlanPlanAmount = _cursor.getDouble(_cursorIndexOfUserUserPlanPlanAmount);
            final int _tmpUserUserPlanCurrentReviewsForPayPeriod;
            _tmpUserUserPlanCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod);
            final int _tmpUserUserPlanCurrentRefereesForPayPeriod;
            _tmpUserUserPlanCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod);
            final int _tmpUserUserPlanNumberOfReviewsRequired;
            _tmpUserUserPlanNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfReviewsRequired);
            final int _tmpUserUserPlanNumberOfRefereesRequired;
            _tmpUserUserPlanNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfRefereesRequired);
            final int _tmpUserUserPlanMaxCreateXPointsAsConsultant;
            _tmpUserUserPlanMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant);
            final int _tmpUserUserPlanMaxCreateXPointsAsOwner;
            _tmpUserUserPlanMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner);
            final PlanStatus _tmpUserUserPlanStatus;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfUserUserPlanStatus);
            }
            _tmpUserUserPlanStatus = __converters.fromPlanStatus(_tmp_6);
            _tmpUserPlan = new UserPlan(_tmpUserUserPlanIdentifier,_tmpUserUserPlanPaymentMethod,_tmpUserUserPlanCreateDate,_tmpUserUserPlanCancellationDate,_tmpUserUserPlanLastPaymentDate,_tmpUserUserPlanNextDueDate,_tmpUserUserPlanPlanAmount,_tmpUserUserPlanCurrentReviewsForPayPeriod,_tmpUserUserPlanCurrentRefereesForPayPeriod,_tmpUserUserPlanNumberOfReviewsRequired,_tmpUserUserPlanNumberOfRefereesRequired,_tmpUserUserPlanMaxCreateXPointsAsConsultant,_tmpUserUserPlanMaxCreateXPointsAsOwner,_tmpUserUserPlanStatus);
          }
          _tmpUser = new User(_tmpUserId,_tmpUserEmail,_tmpUserUsername,_tmpUserDescription,_tmpUserFirstName,_tmpUserUpdatedOn,_tmpUserLastName,_tmpUserLogoUrl,_tmpUserContactsHash,_tmpUserPrice,_tmpUserAvailablebalance,_tmpUserXPointsOwned,_tmpUserXPointsConsulted,_tmpUserPlan);
        }
        _item = new Contact(_tmpId,_tmpContactName,_tmpDisplayName,_tmpUpdatedOn,_tmpFavorite,_tmpDeleted,_tmpKnown,_tmpInvited,_tmpPendingRequest,_tmpUser);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query goes back to the pool here. A blocking call has no
      // later reuse, unlike the Rx readers, which wait for finalize.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns only the names, either of the kept rows or of the rows flagged deleted.
  @Override
  public Single<List<String>> loadContactNameList(final boolean deleted) {
    // Selects one column, filtered by the flag and sorted by name.
    final String _sql = "SELECT contactName FROM Contact WHERE deleted = ? ORDER BY contactName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The Boolean becomes the same 1 or 0 the writers store. false selects kept contacts and true
    // selects flagged ones. The value is bound now, when the method is called, not when the Single
    // is subscribed.
    final int _tmp_100 = deleted ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_100);
    // Each subscription reruns the query with the flag bound above.
    return Single.fromCallable(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            // Column 0 is the only one selected. A NULL name arrives as a null element of the
            // list.
            _item = _cursor.getString(0);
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

  // Searches contactName for a substring and emits again on every table change.
  @Override
  public Observable<List<Contact>> load(final String query) {
    // The bound text is wrapped in % on both sides, so "an" finds both "Dan" and "Anna", because
    // SQLite's LIKE ignores ASCII case by default. A % or _ inside the text still acts as a
    // wildcard, so "a_b" also matches "axb". Rows flagged deleted are included, and without ORDER
    // BY the row order is not fixed.
    final String _sql = "SELECT * FROM Contact WHERE  contactName LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null query binds NULL. '%' || NULL || '%' is NULL, and LIKE NULL is never true, so every
    // emission is an empty list.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // Queried again after each committed change to Contact. The search text stays the one bound at
    // call time, so new text needs a new call and a new subscription.
    return RxRoom.createObservable(__db, new String[]{"Contact"}, new Callable<List<Contact>>() {
      @Override
      public List<Contact> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "known");
          final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
          final int _cursorIndexOfPendingRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingRequest");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
          final int _cursorIndexOfUserUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "user_username");
          final int _cursorIndexOfUserDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "user_description");
          final int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_firstName");
          final int _cursorIndexOfUserUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "user_updatedOn");
          final int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_lastName");
          final int _cursorIndexOfUserLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_logoUrl");
          final int _cursorIndexOfUserContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "user_contactsHash");
          final int _cursorIndexOfUserPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "user_price");
          final int _cursorIndexOfUserAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "user_availablebalance");
          final int _cursorIndexOfUserXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsOwned");
          final int _cursorIndexOfUserXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsConsulted");
          final int _cursorIndexOfUserUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_identifier");
          final int _cursorIndexOfUserUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_paymentMethod");
          final int _cursorIndexOfUserUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_createDate");
          final int _cursorIndexOfUserUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_cancellationDate");
          final int _cursorIndexOfUserUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_lastPaymentDate");
          final int _cursorIndexOfUserUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_nextDueDate");
          final int _cursorIndexOfUserUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_planAmount");
          final int _cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentReviewsForPayPeriod");
          final int _cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentRefereesForPayPeriod");
          final int _cursorIndexOfUserUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfReviewsRequired");
          final int _cursorIndexOfUserUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfRefereesRequired");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsConsultant");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsOwner");
          final int _cursorIndexOfUserUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_status");
          // A match is decided per row by SQLite. The list holds every matching contact, with no
          // limit on how many.
          final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Contact _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpUpdatedOn;
            _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
            final boolean _tmpFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp != 0;
            final boolean _tmpDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_1 != 0;
            final boolean _tmpKnown;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfKnown);
            _tmpKnown = _tmp_2 != 0;
            final boolean _tmpInvited;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfInvited);
            _tmpInvited = _tmp_3 != 0;
            final boolean _tmpPendingRequest;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPendingRequest);
            _tmpPendingRequest = _tmp_4 != 0;
            final User _tmpUser;
            if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUserEmail) && _cursor.isNull(_cursorIndexOfUserUsername) && _cursor.isNull(_cursorIndexOfUserDescription) && _cursor.isNull(_cursorIndexOfUserFirstName) && _cursor.isNull(_cursorIndexOfUserUpdatedOn) && _cursor.isNull(_cursorIndexOfUserLastName) && _cursor.isNull(_cursorIndexOfUserLogoUrl) && _cursor.isNull(_cursorIndexOfUserContactsHash) && _cursor.isNull(_cursorIndexOfUserPrice) && _cursor.isNull(_cursorIndexOfUserAvailablebalance) && _cursor.isNull(_cursorIndexOfUserXPointsOwned) && _cursor.isNull(_cursorIndexOfUserXPointsConsulted) && _cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
              _tmpUser = null;
            } else {
              final String _tmpUserId;
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              final String _tmpUserEmail;
              _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
              final String _tmpUserUsername;
              _tmpUserUsername = _cursor.getString(_cursorIndexOfUserUsername);
              final String _tmpUserDescription;
              _tmpUserDescription = _cursor.getString(_cursorIndexOfUserDescription);
              final String _tmpUserFirstName;
              _tmpUserFirstName = _cursor.getString(_cursorIndexOfUserFirstName);
              final String _tmpUserUpdatedOn;
              _tmpUserUpdatedOn = _cursor.getString(_cursorIndexOfUserUpdatedOn);
              final String _tmpUserLastName;
              _tmpUserLastName = _cursor.getString(_cursorIndexOfUserLastName);
              final String _tmpUserLogoUrl;
              _tmpUserLogoUrl = _cursor.getString(_cursorIndexOfUserLogoUrl);
              final String _tmpUserContactsHash;
              _tmpUserContactsHash = _cursor.getString(_cursorIndexOfUserContactsHash);
              final double _tmpUserPrice;
              _tmpUserPrice = _cursor.getDouble(_cursorIndexOfUserPrice);
              final double _tmpUserAvailablebalance;
              _tmpUserAvailablebalance = _cursor.getDouble(_cursorIndexOfUserAvailablebalance);
              final int _tmpUserXPointsOwned;
              _tmpUserXPointsOwned = _cursor.getInt(_cursorIndexOfUserXPointsOwned);
              final int _tmpUserXPointsConsulted;
              _tmpUserXPointsConsulted = _cursor.getInt(_cursorIndexOfUserXPointsConsulted);
              final UserPlan _tmpUserPlan;
              if (_cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                _tmpUserPlan = null;
              } else {
                final PlanIdentifier _tmpUserUserPlanIdentifier;
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfUserUserPlanIdentifier);
                _tmpUserUserPlanIdentifier = __converters.fromPlanIdentifier(_tmp_5);
                final String _tmpUserUserPlanPaymentMethod;
                _tmpUserUserPlanPaymentMethod = _cursor.getString(_cursorIndexOfUserUserPlanPaymentMethod);
                final String _tmpUserUserPlanCreateDate;
                _tmpUserUserPlanCreateDate = _cursor.getString(_cursorIndexOfUserUserPlanCreateDate);
                final String _tmpUserUserPlanCancellationDate;
                _tmpUserUserPlanCancellationDate = _cursor.getString(_cursorIndexOfUserUserPlanCancellationDate);
                final String _tmpUserUserPlanLastPaymentDate;
                _tmpUserUserPlanLastPaymentDate = _cursor.getString(_cursorIndexOfUserUserPlanLastPaymentDate);
                final String _tmpUserUserPlanNextDueDate;
                _tmpUserUserPlanNextDueDate = _cursor.getString(_cursorIndexOfUserUserPlanNextDueDate);
                final double _tmpUserUserPlanPlanAmount;
                _tmpUserUserPlanPlanAmount = _cursor.getDouble(_cursorIndexOfUserUserPlanPlanAmount);
                final int _tmpUserUserPlanCurrentReviewsForPayPeriod;
                _tmpUserUserPlanCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod);
                final int _tmpUserUserPlanCurrentRefereesForPayPeriod;
                _tmpUserUserPlanCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod);
                final int _tmpUserUserPlanNumberOfReviewsRequired;
                _tmpUserUserPlanNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfReviewsRequired);
                final int _tmpUserUserPlanNumberOfRefereesRequired;
                _tmpUserUserPlanNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfRefereesRequired);
                final int _tmpUserUserPlanMaxCreateXPointsAsConsultant;
                _tmpUserUserPlanMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant);
                final int _tmpUserUserPlanMaxCreateXPointsAsOwner;
                _tmpUserUserPlanMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner);
                final PlanStatus _tmpUserUserPlanStatus;
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                  _tmp_6 = null;
                } else {
                  _tmp_6 = _cursor.getInt(_cursorIndexOfUserUserPlanStatus);
                }
                _tmpUserUserPlanStatus = __converters.fromPlanStatus(_tmp_6);
                _tmpUserPlan = new UserPlan(_tmpUserUserPlanIdentifier,_tmpUserUserPlanPaymentMethod,_tmpUserUserPlanCreateDate,_tmpUserUserPlanCancellationDate,_tmpUserUserPlanLastPaymentDate,_tmpUserUserPlanNextDueDate,_tmpUserUserPlanPlanAmount,_tmpUserUserPlanCurrentReviewsForPayPeriod,_tmpUserUserPlanCurrentRefereesForPayPeriod,_tmpUserUserPlanNumberOfReviewsRequired,_tmpUserUserPlanNumberOfRefereesRequired,_tmpUserUserPlanMaxCreateXPointsAsConsultant,_tmpUserUserPlanMaxCreateXPointsAsOwner,_tmpUserUserPlanStatus);
              }
              _tmpUser = new User(_tmpUserId,_tmpUserEmail,_tmpUserUsername,_tmpUserDescription,_tmpUserFirstName,_tmpUserUpdatedOn,_tmpUserLastName,_tmpUserLogoUrl,_tmpUserContactsHash,_tmpUserPrice,_tmpUserAvailablebalance,_tmpUserXPointsOwned,_tmpUserXPointsConsulted,_tmpUserPlan);
            }
            _item = new Contact(_tmpId,_tmpContactName,_tmpDisplayName,_tmpUpdatedOn,_tmpFavorite,_tmpDeleted,_tmpKnown,_tmpInvited,_tmpPendingRequest,_tmpUser);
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

  // Looks up one contact by exact name as a Single that fails when nothing matches.
  @Override
  public Single<Contact> loadAsync(final String contactName) {
    // LIMIT 1 keeps at most one row. The ORDER BY is on the column the WHERE already fixes, so it
    // does not choose between several rows with that name; which one is returned is left to
    // SQLite.
    final String _sql = "SELECT * FROM Contact WHERE contactName = ? ORDER BY contactName ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL. contactName = NULL is never true, so the Single fails with
    // EmptyResultSetException.
    if (contactName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactName);
    }
    return Single.fromCallable(new Callable<Contact>() {
      @Override
      public Contact call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // All 36 columns are resolved before checking for a row, so a missing column throws even
          // when no contact matches.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "known");
          final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
          final int _cursorIndexOfPendingRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingRequest");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
          final int _cursorIndexOfUserUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "user_username");
          final int _cursorIndexOfUserDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "user_description");
          final int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_firstName");
          final int _cursorIndexOfUserUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "user_updatedOn");
          final int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_lastName");
          final int _cursorIndexOfUserLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_logoUrl");
          final int _cursorIndexOfUserContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "user_contactsHash");
          final int _cursorIndexOfUserPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "user_price");
          final int _cursorIndexOfUserAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "user_availablebalance");
          final int _cursorIndexOfUserXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsOwned");
          final int _cursorIndexOfUserXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsConsulted");
          final int _cursorIndexOfUserUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_identifier");
          final int _cursorIndexOfUserUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_paymentMethod");
          final int _cursorIndexOfUserUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_createDate");
          final int _cursorIndexOfUserUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_cancellationDate");
          final int _cursorIndexOfUserUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_lastPaymentDate");
          final int _cursorIndexOfUserUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_nextDueDate");
          final int _cursorIndexOfUserUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_planAmount");
          final int _cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentReviewsForPayPeriod");
          final int _cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentRefereesForPayPeriod");
          final int _cursorIndexOfUserUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfReviewsRequired");
          final int _cursorIndexOfUserUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfRefereesRequired");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsConsultant");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsOwner");
          final int _cursorIndexOfUserUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_status");
          final Contact _result;
          // moveToFirst is false on an empty result, which leaves _result null for the check
          // below.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpUpdatedOn;
            _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
            final boolean _tmpFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp != 0;
            final boolean _tmpDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_1 != 0;
            final boolean _tmpKnown;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfKnown);
            _tmpKnown = _tmp_2 != 0;
            final boolean _tmpInvited;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfInvited);
            _tmpInvited = _tmp_3 != 0;
            final boolean _tmpPendingRequest;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPendingRequest);
            _tmpPendingRequest = _tmp_4 != 0;
            final User _tmpUser;
            if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUserEmail) && _cursor.isNull(_cursorIndexOfUserUsername) && _cursor.isNull(_cursorIndexOfUserDescription) && _cursor.isNull(_cursorIndexOfUserFirstName) && _cursor.isNull(_cursorIndexOfUserUpdatedOn) && _cursor.isNull(_cursorIndexOfUserLastName) && _cursor.isNull(_cursorIndexOfUserLogoUrl) && _cursor.isNull(_cursorIndexOfUserContactsHash) && _cursor.isNull(_cursorIndexOfUserPrice) && _cursor.isNull(_cursorIndexOfUserAvailablebalance) && _cursor.isNull(_cursorIndexOfUserXPointsOwned) && _cursor.isNull(_cursorIndexOfUserXPointsConsulted) && _cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
              _tmpUser = null;
            } else {
              final String _tmpUserId;
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              final String _tmpUserEmail;
              _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
              final String _tmpUserUsername;
              _tmpUserUsername = _cursor.getString(_cursorIndexOfUserUsername);
              final String _tmpUserDescription;
              _tmpUserDescription = _cursor.getString(_cursorIndexOfUserDescription);
              final String _tmpUserFirstName;
              _tmpUserFirstName = _cursor.getString(_cursorIndexOfUserFirstName);
              final String _tmpUserUpdatedOn;
              _tmpUserUpdatedOn = _cursor.getString(_cursorIndexOfUserUpdatedOn);
              final String _tmpUserLastName;
              _tmpUserLastName = _cursor.getString(_cursorIndexOfUserLastName);
              final String _tmpUserLogoUrl;
              _tmpUserLogoUrl = _cursor.getString(_cursorIndexOfUserLogoUrl);
              final String _tmpUserContactsHash;
              _tmpUserContactsHash = _cursor.getString(_cursorIndexOfUserContactsHash);
              final double _tmpUserPrice;
              _tmpUserPrice = _cursor.getDouble(_cursorIndexOfUserPrice);
              final double _tmpUserAvailablebalance;
              _tmpUserAvailablebalance = _cursor.getDouble(_cursorIndexOfUserAvailablebalance);
              final int _tmpUserXPointsOwned;
              _tmpUserXPointsOwned = _cursor.getInt(_cursorIndexOfUserXPointsOwned);
              final int _tmpUserXPointsConsulted;
              _tmpUserXPointsConsulted = _cursor.getInt(_cursorIndexOfUserXPointsConsulted);
              final UserPlan _tmpUserPlan;
              if (_cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                _tmpUserPlan = null;
              } else {
                final PlanIdentifier _tmpUserUserPlanIdentifier;
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfUserUserPlanIdentifier);
                _tmpUserUserPlanIdentifier = __converters.fromPlanIdentifier(_tmp_5);
                final String _tmpUserUserPlanPaymentMethod;
                _tmpUserUserPlanPaymentMethod = _cursor.getString(_cursorIndexOfUserUserPlanPaymentMethod);
                final String _tmpUserUserPlanCreateDate;
                _tmpUserUserPlanCreateDate = _cursor.getString(_cursorIndexOfUserUserPlanCreateDate);
                final String _tmpUserUserPlanCancellationDate;
                _tmpUserUserPlanCancellationDate = _cursor.getString(_cursorIndexOfUserUserPlanCancellationDate);
                final String _tmpUserUserPlanLastPaymentDate;
                _tmpUserUserPlanLastPaymentDate = _cursor.getString(_cursorIndexOfUserUserPlanLastPaymentDate);
                final String _tmpUserUserPlanNextDueDate;
                _tmpUserUserPlanNextDueDate = _cursor.getString(_cursorIndexOfUserUserPlanNextDueDate);
                final double _tmpUserUserPlanPlanAmount;
                _tmpUserUserPlanPlanAmount = _cursor.getDouble(_cursorIndexOfUserUserPlanPlanAmount);
                final int _tmpUserUserPlanCurrentReviewsForPayPeriod;
                _tmpUserUserPlanCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod);
                final int _tmpUserUserPlanCurrentRefereesForPayPeriod;
                _tmpUserUserPlanCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod);
                final int _tmpUserUserPlanNumberOfReviewsRequired;
                _tmpUserUserPlanNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfReviewsRequired);
                final int _tmpUserUserPlanNumberOfRefereesRequired;
                _tmpUserUserPlanNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfRefereesRequired);
                final int _tmpUserUserPlanMaxCreateXPointsAsConsultant;
                _tmpUserUserPlanMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant);
                final int _tmpUserUserPlanMaxCreateXPointsAsOwner;
                _tmpUserUserPlanMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner);
                final PlanStatus _tmpUserUserPlanStatus;
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                  _tmp_6 = null;
                } else {
                  _tmp_6 = _cursor.getInt(_cursorIndexOfUserUserPlanStatus);
                }
                _tmpUserUserPlanStatus = __converters.fromPlanStatus(_tmp_6);
                _tmpUserPlan = new UserPlan(_tmpUserUserPlanIdentifier,_tmpUserUserPlanPaymentMethod,_tmpUserUserPlanCreateDate,_tmpUserUserPlanCancellationDate,_tmpUserUserPlanLastPaymentDate,_tmpUserUserPlanNextDueDate,_tmpUserUserPlanPlanAmount,_tmpUserUserPlanCurrentReviewsForPayPeriod,_tmpUserUserPlanCurrentRefereesForPayPeriod,_tmpUserUserPlanNumberOfReviewsRequired,_tmpUserUserPlanNumberOfRefereesRequired,_tmpUserUserPlanMaxCreateXPointsAsConsultant,_tmpUserUserPlanMaxCreateXPointsAsOwner,_tmpUserUserPlanStatus);
              }
              _tmpUser = new User(_tmpUserId,_tmpUserEmail,_tmpUserUsername,_tmpUserDescription,_tmpUserFirstName,_tmpUserUpdatedOn,_tmpUserLastName,_tmpUserLogoUrl,_tmpUserContactsHash,_tmpUserPrice,_tmpUserAvailablebalance,_tmpUserXPointsOwned,_tmpUserXPointsConsulted,_tmpUserPlan);
            }
            // Built only when a row exists, and mapped with the same rules as the list readers.
            _result = new Contact(_tmpId,_tmpContactName,_tmpDisplayName,_tmpUpdatedOn,_tmpFavorite,_tmpDeleted,_tmpKnown,_tmpInvited,_tmpPendingRequest,_tmpUser);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so no match becomes onError carrying
          // EmptyResultSetException and this SQL. A caller that treats "not found" as normal must
          // handle that error; loadSync returns null instead.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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

  // Blocking form of loadAsync that reports no match as null.
  @Override
  public Contact loadSync(final String contactName) {
    final String _sql = "SELECT * FROM Contact WHERE contactName = ? ORDER BY contactName ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contactName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactName);
    }
    // Same guard as the other blocking readers, and the same SQL as loadAsync.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "known");
      final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
      final int _cursorIndexOfPendingRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingRequest");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
      final int _cursorIndexOfUserUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "user_username");
      final int _cursorIndexOfUserDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "user_description");
      final int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_firstName");
      final int _cursorIndexOfUserUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "user_updatedOn");
      final int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_lastName");
      final int _cursorIndexOfUserLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_logoUrl");
      final int _cursorIndexOfUserContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "user_contactsHash");
      final int _cursorIndexOfUserPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "user_price");
      final int _cursorIndexOfUserAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "user_availablebalance");
      final int _cursorIndexOfUserXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsOwned");
      final int _cursorIndexOfUserXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsConsulted");
      final int _cursorIndexOfUserUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_identifier");
      final int _cursorIndexOfUserUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_paymentMethod");
      final int _cursorIndexOfUserUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_createDate");
      final int _cursorIndexOfUserUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_cancellationDate");
      final int _cursorIndexOfUserUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_lastPaymentDate");
      final int _cursorIndexOfUserUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_nextDueDate");
      final int _cursorIndexOfUserUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_planAmount");
      final int _cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentReviewsForPayPeriod");
      final int _cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentRefereesForPayPeriod");
      final int _cursorIndexOfUserUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfReviewsRequired");
      final int _cursorIndexOfUserUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfRefereesRequired");
      final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsConsultant");
      final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsOwner");
      final int _cursorIndexOfUserUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_status");
      final Contact _result;
      // Only the first row is read; with LIMIT 1 there is no second one.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpContactName;
        _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final String _tmpUpdatedOn;
        _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp != 0;
        final boolean _tmpDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_1 != 0;
        final boolean _tmpKnown;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfKnown);
        _tmpKnown = _tmp_2 != 0;
        final boolean _tmpInvited;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfInvited);
        _tmpInvited = _tmp_3 != 0;
        final boolean _tmpPendingRequest;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPendingRequest);
        _tmpPendingRequest = _tmp_4 != 0;
        final User _tmpUser;
        if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUserEmail) && _cursor.isNull(_cursorIndexOfUserUsername) && _cursor.isNull(_cursorIndexOfUserDescription) && _cursor.isNull(_cursorIndexOfUserFirstName) && _cursor.isNull(_cursorIndexOfUserUpdatedOn) && _cursor.isNull(_cursorIndexOfUserLastName) && _cursor.isNull(_cursorIndexOfUserLogoUrl) && _cursor.isNull(_cursorIndexOfUserContactsHash) && _cursor.isNull(_cursorIndexOfUserPrice) && _cursor.isNull(_cursorIndexOfUserAvailablebalance) && _cursor.isNull(_cursorIndexOfUserXPointsOwned) && _cursor.isNull(_cursorIndexOfUserXPointsConsulted) && _cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
          _tmpUser = null;
        } else {
          final String _tmpUserId;
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
          final String _tmpUserEmail;
          _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
          final String _tmpUserUsername;
          _tmpUserUsername = _cursor.getString(_cursorIndexOfUserUsername);
          final String _tmpUserDescription;
          _tmpUserDescription = _cursor.getString(_cursorIndexOfUserDescription);
          final String _tmpUserFirstName;
          _tmpUserFirstName = _cursor.getString(_cursorIndexOfUserFirstName);
          final String _tmpUserUpdatedOn;
          _tmpUserUpdatedOn = _cursor.getString(_cursorIndexOfUserUpdatedOn);
          final String _tmpUserLastName;
          _tmpUserLastName = _cursor.getString(_cursorIndexOfUserLastName);
          final String _tmpUserLogoUrl;
          _tmpUserLogoUrl = _cursor.getString(_cursorIndexOfUserLogoUrl);
          final String _tmpUserContactsHash;
          _tmpUserContactsHash = _cursor.getString(_cursorIndexOfUserContactsHash);
          final double _tmpUserPrice;
          _tmpUserPrice = _cursor.getDouble(_cursorIndexOfUserPrice);
          final double _tmpUserAvailablebalance;
          _tmpUserAvailablebalance = _cursor.getDouble(_cursorIndexOfUserAvailablebalance);
          final int _tmpUserXPointsOwned;
          _tmpUserXPointsOwned = _cursor.getInt(_cursorIndexOfUserXPointsOwned);
          final int _tmpUserXPointsConsulted;
          _tmpUserXPointsConsulted = _cursor.getInt(_cursorIndexOfUserXPointsConsulted);
          final UserPlan _tmpUserPlan;
          if (_cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
            _tmpUserPlan = null;
          } else {
            final PlanIdentifier _tmpUserUserPlanIdentifier;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfUserUserPlanIdentifier);
            _tmpUserUserPlanIdentifier = __converters.fromPlanIdentifier(_tmp_5);
            final String _tmpUserUserPlanPaymentMethod;
            _tmpUserUserPlanPaymentMethod = _cursor.getString(_cursorIndexOfUserUserPlanPaymentMethod);
            final String _tmpUserUserPlanCreateDate;
            _tmpUserUserPlanCreateDate = _cursor.getString(_cursorIndexOfUserUserPlanCreateDate);
            final String _tmpUserUserPlanCancellationDate;
            _tmpUserUserPlanCancellationDate = _cursor.getString(_cursorIndexOfUserUserPlanCancellationDate);
            final String _tmpUserUserPlanLastPaymentDate;
            _tmpUserUserPlanLastPaymentDate = _cursor.getString(_cursorIndexOfUserUserPlanLastPaymentDate);
            final String _tmpUserUserPlanNextDueDate;
            _tmpUserUserPlanNextDueDate = _cursor.getString(_cursorIndexOfUserUserPlanNextDueDate);
            final double _tmpUserUserPlanPlanAmount;
            _tmpUserUserPlanPlanAmount = _cursor.getDouble(_cursorIndexOfUserUserPlanPlanAmount);
            final int _tmpUserUserPlanCurrentReviewsForPayPeriod;
            _tmpUserUserPlanCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod);
            final int _tmpUserUserPlanCurrentRefereesForPayPeriod;
            _tmpUserUserPlanCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod);
            final int _tmpUserUserPlanNumberOfReviewsRequired;
            _tmpUserUserPlanNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfReviewsRequired);
            final int _tmpUserUserPlanNumberOfRefereesRequired;
            _tmpUserUserPlanNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfRefereesRequired);
            final int _tmpUserUserPlanMaxCreateXPointsAsConsultant;
            _tmpUserUserPlanMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant);
            final int _tmpUserUserPlanMaxCreateXPointsAsOwner;
            _tmpUserUserPlanMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner);
            final PlanStatus _tmpUserUserPlanStatus;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfUserUserPlanStatus);
            }
            _tmpUserUserPlanStatus = __converters.fromPlanStatus(_tmp_6);
            _tmpUserPlan = new UserPlan(_tmpUserUserPlanIdentifier,_tmpUserUserPlanPaymentMethod,_tmpUserUserPlanCreateDate,_tmpUserUserPlanCancellationDate,_tmpUserUserPlanLastPaymentDate,_tmpUserUserPlanNextDueDate,_tmpUserUserPlanPlanAmount,_tmpUserUserPlanCurrentReviewsForPayPeriod,_tmpUserUserPlanCurrentRefereesForPayPeriod,_tmpUserUserPlanNumberOfReviewsRequired,_tmpUserUserPlanNumberOfRefereesRequired,_tmpUserUserPlanMaxCreateXPointsAsConsultant,_tmpUserUserPlanMaxCreateXPointsAsOwner,_tmpUserUserPlanStatus);
          }
          _tmpUser = new User(_tmpUserId,_tmpUserEmail,_tmpUserUsername,_tmpUserDescription,_tmpUserFirstName,_tmpUserUpdatedOn,_tmpUserLastName,_tmpUserLogoUrl,_tmpUserContactsHash,_tmpUserPrice,_tmpUserAvailablebalance,_tmpUserXPointsOwned,_tmpUserXPointsConsulted,_tmpUserPlan);
        }
        _result = new Contact(_tmpId,_tmpContactName,_tmpDisplayName,_tmpUpdatedOn,_tmpFavorite,_tmpDeleted,_tmpKnown,_tmpInvited,_tmpPendingRequest,_tmpUser);
      } else {
        // No match returns null to the caller instead of throwing.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking lookup of the contact whose embedded User has the given id.
  @Override
  public Contact loadByUserId(final String userId) {
    // Matches user_id, the flattened User.id column, not the Contact's own id. There is no LIMIT:
    // if several contacts carry the same user, all are selected but only the row moveToFirst lands
    // on is returned.
    final String _sql = "SELECT * FROM Contact WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL and matches nothing, not even the contacts without a User, whose
    // user_id is also NULL. The result is null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "known");
      final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
      final int _cursorIndexOfPendingRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingRequest");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
      final int _cursorIndexOfUserUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "user_username");
      final int _cursorIndexOfUserDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "user_description");
      final int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_firstName");
      final int _cursorIndexOfUserUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "user_updatedOn");
      final int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_lastName");
      final int _cursorIndexOfUserLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_logoUrl");
      final int _cursorIndexOfUserContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "user_contactsHash");
      final int _cursorIndexOfUserPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "user_price");
      final int _cursorIndexOfUserAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "user_availablebalance");
      final int _cursorIndexOfUserXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsOwned");
      final int _cursorIndexOfUserXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsConsulted");
      final int _cursorIndexOfUserUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_identifier");
      final int _cursorIndexOfUserUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_paymentMethod");
      final int _cursorIndexOfUserUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_createDate");
      final int _cursorIndexOfUserUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_cancellationDate");
      final int _cursorIndexOfUserUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_lastPaymentDate");
      final int _cursorIndexOfUserUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_nextDueDate");
      final int _cursorIndexOfUserUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_planAmount");
      final int _cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentReviewsForPayPeriod");
      final int _cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentRefereesForPayPeriod");
      final int _cursorIndexOfUserUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfReviewsRequired");
      final int _cursorIndexOfUserUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfRefereesRequired");
      final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsConsultant");
      final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsOwner");
      final int _cursorIndexOfUserUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_status");
      final Contact _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpContactName;
        _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final String _tmpUpdatedOn;
        _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp != 0;
        final boolean _tmpDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_1 != 0;
        final boolean _tmpKnown;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfKnown);
        _tmpKnown = _tmp_2 != 0;
        final boolean _tmpInvited;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfInvited);
        _tmpInvited = _tmp_3 != 0;
        final boolean _tmpPendingRequest;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPendingRequest);
        _tmpPendingRequest = _tmp_4 != 0;
        final User _tmpUser;
        if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUserEmail) && _cursor.isNull(_cursorIndexOfUserUsername) && _cursor.isNull(_cursorIndexOfUserDescription) && _cursor.isNull(_cursorIndexOfUserFirstName) && _cursor.isNull(_cursorIndexOfUserUpdatedOn) && _cursor.isNull(_cursorIndexOfUserLastName) && _cursor.isNull(_cursorIndexOfUserLogoUrl) && _cursor.isNull(_cursorIndexOfUserContactsHash) && _cursor.isNull(_cursorIndexOfUserPrice) && _cursor.isNull(_cursorIndexOfUserAvailablebalance) && _cursor.isNull(_cursorIndexOfUserXPointsOwned) && _cursor.isNull(_cursorIndexOfUserXPointsConsulted) && _cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
          _tmpUser = null;
        } else {
          final String _tmpUserId;
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
          final String _tmpUserEmail;
          _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
          final String _tmpUserUsername;
          _tmpUserUsername = _cursor.getString(_cursorIndexOfUserUsername);
          final String _tmpUserDescription;
          _tmpUserDescription = _cursor.getString(_cursorIndexOfUserDescription);
          final String _tmpUserFirstName;
          _tmpUserFirstName = _cursor.getString(_cursorIndexOfUserFirstName);
          final String _tmpUserUpdatedOn;
          _tmpUserUpdatedOn = _cursor.getString(_cursorIndexOfUserUpdatedOn);
          final String _tmpUserLastName;
          _tmpUserLastName = _cursor.getString(_cursorIndexOfUserLastName);
          final String _tmpUserLogoUrl;
          _tmpUserLogoUrl = _cursor.getString(_cursorIndexOfUserLogoUrl);
          final String _tmpUserContactsHash;
          _tmpUserContactsHash = _cursor.getString(_cursorIndexOfUserContactsHash);
          final double _tmpUserPrice;
          _tmpUserPrice = _cursor.getDouble(_cursorIndexOfUserPrice);
          final double _tmpUserAvailablebalance;
          _tmpUserAvailablebalance = _cursor.getDouble(_cursorIndexOfUserAvailablebalance);
          final int _tmpUserXPointsOwned;
          _tmpUserXPointsOwned = _cursor.getInt(_cursorIndexOfUserXPointsOwned);
          final int _tmpUserXPointsConsulted;
          _tmpUserXPointsConsulted = _cursor.getInt(_cursorIndexOfUserXPointsConsulted);
          final UserPlan _tmpUserPlan;
          if (_cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
            _tmpUserPlan = null;
          } else {
            final PlanIdentifier _tmpUserUserPlanIdentifier;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfUserUserPlanIdentifier);
            _tmpUserUserPlanIdentifier = __converters.fromPlanIdentifier(_tmp_5);
            final String _tmpUserUserPlanPaymentMethod;
            _tmpUserUserPlanPaymentMethod = _cursor.getString(_cursorIndexOfUserUserPlanPaymentMethod);
            final String _tmpUserUserPlanCreateDate;
            _tmpUserUserPlanCreateDate = _cursor.getString(_cursorIndexOfUserUserPlanCreateDate);
            final String _tmpUserUserPlanCancellationDate;
            _tmpUserUserPlanCancellationDate = _cursor.getString(_cursorIndexOfUserUserPlanCancellationDate);
            final String _tmpUserUserPlanLastPaymentDate;
            _tmpUserUserPlanLastPaymentDate = _cursor.getString(_cursorIndexOfUserUserPlanLastPaymentDate);
            final String _tmpUserUserPlanNextDueDate;
            _tmpUserUserPlanNextDueDate = _cursor.getString(_cursorIndexOfUserUserPlanNextDueDate);
            final double _tmpUserUserPlanPlanAmount;
            _tmpUserUserPlanPlanAmount = _cursor.getDouble(_cursorIndexOfUserUserPlanPlanAmount);
            final int _tmpUserUserPlanCurrentReviewsForPayPeriod;
            _tmpUserUserPlanCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod);
            final int _tmpUserUserPlanCurrentRefereesForPayPeriod;
            _tmpUserUserPlanCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod);
            final int _tmpUserUserPlanNumberOfReviewsRequired;
            _tmpUserUserPlanNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfReviewsRequired);
            final int _tmpUserUserPlanNumberOfRefereesRequired;
            _tmpUserUserPlanNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfRefereesRequired);
            final int _tmpUserUserPlanMaxCreateXPointsAsConsultant;
            _tmpUserUserPlanMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant);
            final int _tmpUserUserPlanMaxCreateXPointsAsOwner;
            _tmpUserUserPlanMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner);
            final PlanStatus _tmpUserUserPlanStatus;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfUserUserPlanStatus);
            }
            _tmpUserUserPlanStatus = __converters.fromPlanStatus(_tmp_6);
            _tmpUserPlan = new UserPlan(_tmpUserUserPlanIdentifier,_tmpUserUserPlanPaymentMethod,_tmpUserUserPlanCreateDate,_tmpUserUserPlanCancellationDate,_tmpUserUserPlanLastPaymentDate,_tmpUserUserPlanNextDueDate,_tmpUserUserPlanPlanAmount,_tmpUserUserPlanCurrentReviewsForPayPeriod,_tmpUserUserPlanCurrentRefereesForPayPeriod,_tmpUserUserPlanNumberOfReviewsRequired,_tmpUserUserPlanNumberOfRefereesRequired,_tmpUserUserPlanMaxCreateXPointsAsConsultant,_tmpUserUserPlanMaxCreateXPointsAsOwner,_tmpUserUserPlanStatus);
          }
          _tmpUser = new User(_tmpUserId,_tmpUserEmail,_tmpUserUsername,_tmpUserDescription,_tmpUserFirstName,_tmpUserUpdatedOn,_tmpUserLastName,_tmpUserLogoUrl,_tmpUserContactsHash,_tmpUserPrice,_tmpUserAvailablebalance,_tmpUserXPointsOwned,_tmpUserXPointsConsulted,_tmpUserPlan);
        }
        _result = new Contact(_tmpId,_tmpContactName,_tmpDisplayName,_tmpUpdatedOn,_tmpFavorite,_tmpDeleted,_tmpKnown,_tmpInvited,_tmpPendingRequest,_tmpUser);
      } else {
        _result = null;
      }
      // null when no contact carries that user id.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Streams the contacts whose User has the given id.
  @Override
  public Observable<List<Contact>> findById(final String id) {
    // The filter is on user_id, the embedded User's id, so the argument is a user id and not a
    // value of the id column. For example, a contact with id "c1" whose user has id "u7" is found
    // by findById("u7").
    final String _sql = "SELECT * FROM Contact WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Every committed change to Contact emits the full list for that user id again. An empty list
    // means no contact holds that user at that moment, for instance right after delete removes the
    // last one.
    return RxRoom.createObservable(__db, new String[]{"Contact"}, new Callable<List<Contact>>() {
      @Override
      public List<Contact> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "known");
          final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
          final int _cursorIndexOfPendingRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingRequest");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
          final int _cursorIndexOfUserUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "user_username");
          final int _cursorIndexOfUserDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "user_description");
          final int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_firstName");
          final int _cursorIndexOfUserUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "user_updatedOn");
          final int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_lastName");
          final int _cursorIndexOfUserLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_logoUrl");
          final int _cursorIndexOfUserContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "user_contactsHash");
          final int _cursorIndexOfUserPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "user_price");
          final int _cursorIndexOfUserAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "user_availablebalance");
          final int _cursorIndexOfUserXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsOwned");
          final int _cursorIndexOfUserXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsConsulted");
          final int _cursorIndexOfUserUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_identifier");
          final int _cursorIndexOfUserUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_paymentMethod");
          final int _cursorIndexOfUserUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_createDate");
          final int _cursorIndexOfUserUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_cancellationDate");
          final int _cursorIndexOfUserUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_lastPaymentDate");
          final int _cursorIndexOfUserUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_nextDueDate");
          final int _cursorIndexOfUserUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_planAmount");
          final int _cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentReviewsForPayPeriod");
          final int _cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentRefereesForPayPeriod");
          final int _cursorIndexOfUserUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfReviewsRequired");
          final int _cursorIndexOfUserUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfRefereesRequired");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsConsultant");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsOwner");
          final int _cursorIndexOfUserUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_status");
          // Unlike loadByUserId, this keeps every matching row, so two contacts that share a user
          // both appear.
          final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Contact _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpUpdatedOn;
            _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
            final boolean _tmpFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp != 0;
            final boolean _tmpDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_1 != 0;
            final boolean _tmpKnown;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfKnown);
            _tmpKnown = _tmp_2 != 0;
            final boolean _tmpInvited;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfInvited);
            _tmpInvited = _tmp_3 != 0;
            final boolean _tmpPendingRequest;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPendingRequest);
            _tmpPendingRequest = _tmp_4 != 0;
            final User _tmpUser;
            if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUserEmail) && _cursor.isNull(_cursorIndexOfUserUsername) && _cursor.isNull(_cursorIndexOfUserDescription) && _cursor.isNull(_cursorIndexOfUserFirstName) && _cursor.isNull(_cursorIndexOfUserUpdatedOn) && _cursor.isNull(_cursorIndexOfUserLastName) && _cursor.isNull(_cursorIndexOfUserLogoUrl) && _cursor.isNull(_cursorIndexOfUserContactsHash) && _cursor.isNull(_cursorIndexOfUserPrice) && _cursor.isNull(_cursorIndexOfUserAvailablebalance) && _cursor.isNull(_cursorIndexOfUserXPointsOwned) && _cursor.isNull(_cursorIndexOfUserXPointsConsulted) && _cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
              _tmpUser = null;
            } else {
              final String _tmpUserId;
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              final String _tmpUserEmail;
              _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
              final String _tmpUserUsername;
              _tmpUserUsername = _cursor.getString(_cursorIndexOfUserUsername);
              final String _tmpUserDescription;
              _tmpUserDescription = _cursor.getString(_cursorIndexOfUserDescription);
              final String _tmpUserFirstName;
              _tmpUserFirstName = _cursor.getString(_cursorIndexOfUserFirstName);
              final String _tmpUserUpdatedOn;
              _tmpUserUpdatedOn = _cursor.getString(_cursorIndexOfUserUpdatedOn);
              final String _tmpUserLastName;
              _tmpUserLastName = _cursor.getString(_cursorIndexOfUserLastName);
              final String _tmpUserLogoUrl;
              _tmpUserLogoUrl = _cursor.getString(_cursorIndexOfUserLogoUrl);
              final String _tmpUserContactsHash;
              _tmpUserContactsHash = _cursor.getString(_cursorIndexOfUserContactsHash);
              final double _tmpUserPrice;
              _tmpUserPrice = _cursor.getDouble(_cursorIndexOfUserPrice);
              final double _tmpUserAvailablebalance;
              _tmpUserAvailablebalance = _cursor.getDouble(_cursorIndexOfUserAvailablebalance);
              final int _tmpUserXPointsOwned;
              _tmpUserXPointsOwned = _cursor.getInt(_cursorIndexOfUserXPointsOwned);
              final int _tmpUserXPointsConsulted;
              _tmpUserXPointsConsulted = _cursor.getInt(_cursorIndexOfUserXPointsConsulted);
              final UserPlan _tmpUserPlan;
              if (_cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                _tmpUserPlan = null;
              } else {
                final PlanIdentifier _tmpUserUserPlanIdentifier;
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfUserUserPlanIdentifier);
                _tmpUserUserPlanIdentifier = __converters.fromPlanIdentifier(_tmp_5);
                final String _tmpUserUserPlanPaymentMethod;
                _tmpUserUserPlanPaymentMethod = _cursor.getString(_cursorIndexOfUserUserPlanPaymentMethod);
                final String _tmpUserUserPlanCreateDate;
                _tmpUserUserPlanCreateDate = _cursor.getString(_cursorIndexOfUserUserPlanCreateDate);
                final String _tmpUserUserPlanCancellationDate;
                _tmpUserUserPlanCancellationDate = _cursor.getString(_cursorIndexOfUserUserPlanCancellationDate);
                final String _tmpUserUserPlanLastPaymentDate;
                _tmpUserUserPlanLastPaymentDate = _cursor.getString(_cursorIndexOfUserUserPlanLastPaymentDate);
                final String _tmpUserUserPlanNextDueDate;
                _tmpUserUserPlanNextDueDate = _cursor.getString(_cursorIndexOfUserUserPlanNextDueDate);
                final double _tmpUserUserPlanPlanAmount;
                _tmpUserUserPlanPlanAmount = _cursor.getDouble(_cursorIndexOfUserUserPlanPlanAmount);
                final int _tmpUserUserPlanCurrentReviewsForPayPeriod;
                _tmpUserUserPlanCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod);
                final int _tmpUserUserPlanCurrentRefereesForPayPeriod;
                _tmpUserUserPlanCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod);
                final int _tmpUserUserPlanNumberOfReviewsRequired;
                _tmpUserUserPlanNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfReviewsRequired);
                final int _tmpUserUserPlanNumberOfRefereesRequired;
                _tmpUserUserPlanNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfRefereesRequired);
                final int _tmpUserUserPlanMaxCreateXPointsAsConsultant;
                _tmpUserUserPlanMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant);
                final int _tmpUserUserPlanMaxCreateXPointsAsOwner;
                _tmpUserUserPlanMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner);
                final PlanStatus _tmpUserUserPlanStatus;
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                  _tmp_6 = null;
                } else {
                  _tmp_6 = _cursor.getInt(_cursorIndexOfUserUserPlanStatus);
                }
                _tmpUserUserPlanStatus = __converters.fromPlanStatus(_tmp_6);
                _tmpUserPlan = new UserPlan(_tmpUserUserPlanIdentifier,_tmpUserUserPlanPaymentMethod,_tmpUserUserPlanCreateDate,_tmpUserUserPlanCancellationDate,_tmpUserUserPlanLastPaymentDate,_tmpUserUserPlanNextDueDate,_tmpUserUserPlanPlanAmount,_tmpUserUserPlanCurrentReviewsForPayPeriod,_tmpUserUserPlanCurrentRefereesForPayPeriod,_tmpUserUserPlanNumberOfReviewsRequired,_tmpUserUserPlanNumberOfRefereesRequired,_tmpUserUserPlanMaxCreateXPointsAsConsultant,_tmpUserUserPlanMaxCreateXPointsAsOwner,_tmpUserUserPlanStatus);
              }
              _tmpUser = new User(_tmpUserId,_tmpUserEmail,_tmpUserUsername,_tmpUserDescription,_tmpUserFirstName,_tmpUserUpdatedOn,_tmpUserLastName,_tmpUserLogoUrl,_tmpUserContactsHash,_tmpUserPrice,_tmpUserAvailablebalance,_tmpUserXPointsOwned,_tmpUserXPointsConsulted,_tmpUserPlan);
            }
            _item = new Contact(_tmpId,_tmpContactName,_tmpDisplayName,_tmpUpdatedOn,_tmpFavorite,_tmpDeleted,_tmpKnown,_tmpInvited,_tmpPendingRequest,_tmpUser);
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

  // One-shot lookup by user id that completes empty when nothing matches.
  @Override
  public Maybe<Contact> findByUserID(final String userId) {
    // Same SQL as loadByUserId, so when several rows share the user, the first row the cursor
    // reaches is returned.
    final String _sql = "SELECT * FROM Contact WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Maybe.fromCallable treats a null return as completion without a value. No match therefore
    // reaches the subscriber as onComplete, not as the error the Single lookups raise.
    return Maybe.fromCallable(new Callable<Contact>() {
      @Override
      public Contact call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "known");
          final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
          final int _cursorIndexOfPendingRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingRequest");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
          final int _cursorIndexOfUserUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "user_username");
          final int _cursorIndexOfUserDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "user_description");
          final int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_firstName");
          final int _cursorIndexOfUserUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "user_updatedOn");
          final int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_lastName");
          final int _cursorIndexOfUserLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_logoUrl");
          final int _cursorIndexOfUserContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "user_contactsHash");
          final int _cursorIndexOfUserPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "user_price");
          final int _cursorIndexOfUserAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "user_availablebalance");
          final int _cursorIndexOfUserXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsOwned");
          final int _cursorIndexOfUserXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsConsulted");
          final int _cursorIndexOfUserUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_identifier");
          final int _cursorIndexOfUserUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_paymentMethod");
          final int _cursorIndexOfUserUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_createDate");
          final int _cursorIndexOfUserUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_cancellationDate");
          final int _cursorIndexOfUserUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_lastPaymentDate");
          final int _cursorIndexOfUserUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_nextDueDate");
          final int _cursorIndexOfUserUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_planAmount");
          final int _cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentReviewsForPayPeriod");
          final int _cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentRefereesForPayPeriod");
          final int _cursorIndexOfUserUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfReviewsRequired");
          final int _cursorIndexOfUserUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfRefereesRequired");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsConsultant");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsOwner");
          final int _cursorIndexOfUserUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_status");
          final Contact _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpUpdatedOn;
            _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
            final boolean _tmpFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp != 0;
            final boolean _tmpDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_1 != 0;
            final boolean _tmpKnown;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfKnown);
            _tmpKnown = _tmp_2 != 0;
            final boolean _tmpInvited;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfInvited);
            _tmpInvited = _tmp_3 != 0;
            final boolean _tmpPendingRequest;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPendingRequest);
            _tmpPendingRequest = _tmp_4 != 0;
            final User _tmpUser;
            if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUserEmail) && _cursor.isNull(_cursorIndexOfUserUsername) && _cursor.isNull(_cursorIndexOfUserDescription) && _cursor.isNull(_cursorIndexOfUserFirstName) && _cursor.isNull(_cursorIndexOfUserUpdatedOn) && _cursor.isNull(_cursorIndexOfUserLastName) && _cursor.isNull(_cursorIndexOfUserLogoUrl) && _cursor.isNull(_cursorIndexOfUserContactsHash) && _cursor.isNull(_cursorIndexOfUserPrice) && _cursor.isNull(_cursorIndexOfUserAvailablebalance) && _cursor.isNull(_cursorIndexOfUserXPointsOwned) && _cursor.isNull(_cursorIndexOfUserXPointsConsulted) && _cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
              _tmpUser = null;
            } else {
              final String _tmpUserId;
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              final String _tmpUserEmail;
              _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
              final String _tmpUserUsername;
              _tmpUserUsername = _cursor.getString(_cursorIndexOfUserUsername);
              final String _tmpUserDescription;
              _tmpUserDescription = _cursor.getString(_cursorIndexOfUserDescription);
              final String _tmpUserFirstName;
              _tmpUserFirstName = _cursor.getString(_cursorIndexOfUserFirstName);
              final String _tmpUserUpdatedOn;
              _tmpUserUpdatedOn = _cursor.getString(_cursorIndexOfUserUpdatedOn);
              final String _tmpUserLastName;
              _tmpUserLastName = _cursor.getString(_cursorIndexOfUserLastName);
              final String _tmpUserLogoUrl;
              _tmpUserLogoUrl = _cursor.getString(_cursorIndexOfUserLogoUrl);
              final String _tmpUserContactsHash;
              _tmpUserContactsHash = _cursor.getString(_cursorIndexOfUserContactsHash);
              final double _tmpUserPrice;
              _tmpUserPrice = _cursor.getDouble(_cursorIndexOfUserPrice);
              final double _tmpUserAvailablebalance;
              _tmpUserAvailablebalance = _cursor.getDouble(_cursorIndexOfUserAvailablebalance);
              final int _tmpUserXPointsOwned;
              _tmpUserXPointsOwned = _cursor.getInt(_cursorIndexOfUserXPointsOwned);
              final int _tmpUserXPointsConsulted;
              _tmpUserXPointsConsulted = _cursor.getInt(_cursorIndexOfUserXPointsConsulted);
              final UserPlan _tmpUserPlan;
              if (_cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                _tmpUserPlan = null;
              } else {
                final PlanIdentifier _tmpUserUserPlanIdentifier;
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfUserUserPlanIdentifier);
                _tmpUserUserPlanIdentifier = __converters.fromPlanIdentifier(_tmp_5);
                final String _tmpUserUserPlanPaymentMethod;
                _tmpUserUserPlanPaymentMethod = _cursor.getString(_cursorIndexOfUserUserPlanPaymentMethod);
                final String _tmpUserUserPlanCreateDate;
                _tmpUserUserPlanCreateDate = _cursor.getString(_cursorIndexOfUserUserPlanCreateDate);
                final String _tmpUserUserPlanCancellationDate;
                _tmpUserUserPlanCancellationDate = _cursor.getString(_cursorIndexOfUserUserPlanCancellationDate);
                final String _tmpUserUserPlanLastPaymentDate;
                _tmpUserUserPlanLastPaymentDate = _cursor.getString(_cursorIndexOfUserUserPlanLastPaymentDate);
                final String _tmpUserUserPlanNextDueDate;
                _tmpUserUserPlanNextDueDate = _cursor.getString(_cursorIndexOfUserUserPlanNextDueDate);
                final double _tmpUserUserPlanPlanAmount;
                _tmpUserUserPlanPlanAmount = _cursor.getDouble(_cursorIndexOfUserUserPlanPlanAmount);
                final int _tmpUserUserPlanCurrentReviewsForPayPeriod;
                _tmpUserUserPlanCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod);
                final int _tmpUserUserPlanCurrentRefereesForPayPeriod;
                _tmpUserUserPlanCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod);
                final int _tmpUserUserPlanNumberOfReviewsRequired;
                _tmpUserUserPlanNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfReviewsRequired);
                final int _tmpUserUserPlanNumberOfRefereesRequired;
                _tmpUserUserPlanNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfRefereesRequired);
                final int _tmpUserUserPlanMaxCreateXPointsAsConsultant;
                _tmpUserUserPlanMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant);
                final int _tmpUserUserPlanMaxCreateXPointsAsOwner;
                _tmpUserUserPlanMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner);
                final PlanStatus _tmpUserUserPlanStatus;
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                  _tmp_6 = null;
                } else {
                  _tmp_6 = _cursor.getInt(_cursorIndexOfUserUserPlanStatus);
                }
                _tmpUserUserPlanStatus = __converters.fromPlanStatus(_tmp_6);
                _tmpUserPlan = new UserPlan(_tmpUserUserPlanIdentifier,_tmpUserUserPlanPaymentMethod,_tmpUserUserPlanCreateDate,_tmpUserUserPlanCancellationDate,_tmpUserUserPlanLastPaymentDate,_tmpUserUserPlanNextDueDate,_tmpUserUserPlanPlanAmount,_tmpUserUserPlanCurrentReviewsForPayPeriod,_tmpUserUserPlanCurrentRefereesForPayPeriod,_tmpUserUserPlanNumberOfReviewsRequired,_tmpUserUserPlanNumberOfRefereesRequired,_tmpUserUserPlanMaxCreateXPointsAsConsultant,_tmpUserUserPlanMaxCreateXPointsAsOwner,_tmpUserUserPlanStatus);
              }
              _tmpUser = new User(_tmpUserId,_tmpUserEmail,_tmpUserUsername,_tmpUserDescription,_tmpUserFirstName,_tmpUserUpdatedOn,_tmpUserLastName,_tmpUserLogoUrl,_tmpUserContactsHash,_tmpUserPrice,_tmpUserAvailablebalance,_tmpUserXPointsOwned,_tmpUserXPointsConsulted,_tmpUserPlan);
            }
            _result = new Contact(_tmpId,_tmpContactName,_tmpDisplayName,_tmpUpdatedOn,_tmpFavorite,_tmpDeleted,_tmpKnown,_tmpInvited,_tmpPendingRequest,_tmpUser);
          } else {
            // A null here becomes the empty completion described above. A value is emitted only
            // when a row was mapped.
            _result = null;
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

  // Name substring search, using the same query as load(String).
  @Override
  public Observable<List<Contact>> getByUserName(final String contactName) {
    // Behaves like load(String): it ignores ASCII case, keeps wildcards in the argument active,
    // includes flagged rows, has no fixed order, and returns no rows for a null argument.
    final String _sql = "SELECT * FROM Contact WHERE  contactName LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contactName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactName);
    }
    // Emits again after every committed change to Contact, always with the name bound at call
    // time.
    return RxRoom.createObservable(__db, new String[]{"Contact"}, new Callable<List<Contact>>() {
      @Override
      public List<Contact> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "known");
          final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
          final int _cursorIndexOfPendingRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingRequest");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
          final int _cursorIndexOfUserUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "user_username");
          final int _cursorIndexOfUserDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "user_description");
          final int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_firstName");
          final int _cursorIndexOfUserUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "user_updatedOn");
          final int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_lastName");
          final int _cursorIndexOfUserLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_logoUrl");
          final int _cursorIndexOfUserContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "user_contactsHash");
          final int _cursorIndexOfUserPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "user_price");
          final int _cursorIndexOfUserAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "user_availablebalance");
          final int _cursorIndexOfUserXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsOwned");
          final int _cursorIndexOfUserXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsConsulted");
          final int _cursorIndexOfUserUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_identifier");
          final int _cursorIndexOfUserUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_paymentMethod");
          final int _cursorIndexOfUserUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_createDate");
          final int _cursorIndexOfUserUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_cancellationDate");
          final int _cursorIndexOfUserUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_lastPaymentDate");
          final int _cursorIndexOfUserUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_nextDueDate");
          final int _cursorIndexOfUserUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_planAmount");
          final int _cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentReviewsForPayPeriod");
          final int _cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentRefereesForPayPeriod");
          final int _cursorIndexOfUserUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfReviewsRequired");
          final int _cursorIndexOfUserUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfRefereesRequired");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsConsultant");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsOwner");
          final int _cursorIndexOfUserUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_status");
          final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Contact _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpUpdatedOn;
            _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
            final boolean _tmpFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp != 0;
            final boolean _tmpDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_1 != 0;
            final boolean _tmpKnown;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfKnown);
            _tmpKnown = _tmp_2 != 0;
            final boolean _tmpInvited;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfInvited);
            _tmpInvited = _tmp_3 != 0;
            final boolean _tmpPendingRequest;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPendingRequest);
            _tmpPendingRequest = _tmp_4 != 0;
            final User _tmpUser;
            if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUserEmail) && _cursor.isNull(_cursorIndexOfUserUsername) && _cursor.isNull(_cursorIndexOfUserDescription) && _cursor.isNull(_cursorIndexOfUserFirstName) && _cursor.isNull(_cursorIndexOfUserUpdatedOn) && _cursor.isNull(_cursorIndexOfUserLastName) && _cursor.isNull(_cursorIndexOfUserLogoUrl) && _cursor.isNull(_cursorIndexOfUserContactsHash) && _cursor.isNull(_cursorIndexOfUserPrice) && _cursor.isNull(_cursorIndexOfUserAvailablebalance) && _cursor.isNull(_cursorIndexOfUserXPointsOwned) && _cursor.isNull(_cursorIndexOfUserXPointsConsulted) && _cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
              _tmpUser = null;
            } else {
              final String _tmpUserId;
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              final String _tmpUserEmail;
              _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
              final String _tmpUserUsername;
              _tmpUserUsername = _cursor.getString(_cursorIndexOfUserUsername);
              final String _tmpUserDescription;
              _tmpUserDescription = _cursor.getString(_cursorIndexOfUserDescription);
              final String _tmpUserFirstName;
              _tmpUserFirstName = _cursor.getString(_cursorIndexOfUserFirstName);
              final String _tmpUserUpdatedOn;
              _tmpUserUpdatedOn = _cursor.getString(_cursorIndexOfUserUpdatedOn);
              final String _tmpUserLastName;
              _tmpUserLastName = _cursor.getString(_cursorIndexOfUserLastName);
              final String _tmpUserLogoUrl;
              _tmpUserLogoUrl = _cursor.getString(_cursorIndexOfUserLogoUrl);
              final String _tmpUserContactsHash;
              _tmpUserContactsHash = _cursor.getString(_cursorIndexOfUserContactsHash);
              final double _tmpUserPrice;
              _tmpUserPrice = _cursor.getDouble(_cursorIndexOfUserPrice);
              final double _tmpUserAvailablebalance;
              _tmpUserAvailablebalance = _cursor.getDouble(_cursorIndexOfUserAvailablebalance);
              final int _tmpUserXPointsOwned;
              _tmpUserXPointsOwned = _cursor.getInt(_cursorIndexOfUserXPointsOwned);
              final int _tmpUserXPointsConsulted;
              _tmpUserXPointsConsulted = _cursor.getInt(_cursorIndexOfUserXPointsConsulted);
              final UserPlan _tmpUserPlan;
              if (_cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                _tmpUserPlan = null;
              } else {
                final PlanIdentifier _tmpUserUserPlanIdentifier;
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfUserUserPlanIdentifier);
                _tmpUserUserPlanIdentifier = __converters.fromPlanIdentifier(_tmp_5);
                final String _tmpUserUserPlanPaymentMethod;
                _tmpUserUserPlanPaymentMethod = _cursor.getString(_cursorIndexOfUserUserPlanPaymentMethod);
                final String _tmpUserUserPlanCreateDate;
                _tmpUserUserPlanCreateDate = _cursor.getString(_cursorIndexOfUserUserPlanCreateDate);
                final String _tmpUserUserPlanCancellationDate;
                _tmpUserUserPlanCancellationDate = _cursor.getString(_cursorIndexOfUserUserPlanCancellationDate);
                final String _tmpUserUserPlanLastPaymentDate;
                _tmpUserUserPlanLastPaymentDate = _cursor.getString(_cursorIndexOfUserUserPlanLastPaymentDate);
                final String _tmpUserUserPlanNextDueDate;
                _tmpUserUserPlanNextDueDate = _cursor.getString(_cursorIndexOfUserUserPlanNextDueDate);
                final double _tmpUserUserPlanPlanAmount;
                _tmpUserUserPlanPlanAmount = _cursor.getDouble(_cursorIndexOfUserUserPlanPlanAmount);
                final int _tmpUserUserPlanCurrentReviewsForPayPeriod;
                _tmpUserUserPlanCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod);
                final int _tmpUserUserPlanCurrentRefereesForPayPeriod;
                _tmpUserUserPlanCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod);
                final int _tmpUserUserPlanNumberOfReviewsRequired;
                _tmpUserUserPlanNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfReviewsRequired);
                final int _tmpUserUserPlanNumberOfRefereesRequired;
                _tmpUserUserPlanNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfRefereesRequired);
                final int _tmpUserUserPlanMaxCreateXPointsAsConsultant;
                _tmpUserUserPlanMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant);
                final int _tmpUserUserPlanMaxCreateXPointsAsOwner;
                _tmpUserUserPlanMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner);
                final PlanStatus _tmpUserUserPlanStatus;
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                  _tmp_6 = null;
                } else {
                  _tmp_6 = _cursor.getInt(_cursorIndexOfUserUserPlanStatus);
                }
                _tmpUserUserPlanStatus = __converters.fromPlanStatus(_tmp_6);
                _tmpUserPlan = new UserPlan(_tmpUserUserPlanIdentifier,_tmpUserUserPlanPaymentMethod,_tmpUserUserPlanCreateDate,_tmpUserUserPlanCancellationDate,_tmpUserUserPlanLastPaymentDate,_tmpUserUserPlanNextDueDate,_tmpUserUserPlanPlanAmount,_tmpUserUserPlanCurrentReviewsForPayPeriod,_tmpUserUserPlanCurrentRefereesForPayPeriod,_tmpUserUserPlanNumberOfReviewsRequired,_tmpUserUserPlanNumberOfRefereesRequired,_tmpUserUserPlanMaxCreateXPointsAsConsultant,_tmpUserUserPlanMaxCreateXPointsAsOwner,_tmpUserUserPlanStatus);
              }
              _tmpUser = new User(_tmpUserId,_tmpUserEmail,_tmpUserUsername,_tmpUserDescription,_tmpUserFirstName,_tmpUserUpdatedOn,_tmpUserLastName,_tmpUserLogoUrl,_tmpUserContactsHash,_tmpUserPrice,_tmpUserAvailablebalance,_tmpUserXPointsOwned,_tmpUserXPointsConsulted,_tmpUserPlan);
            }
            _item = new Contact(_tmpId,_tmpContactName,_tmpDisplayName,_tmpUpdatedOn,_tmpFavorite,_tmpDeleted,_tmpKnown,_tmpInvited,_tmpPendingRequest,_tmpUser);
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

  // Blocking exact-name lookup without LIMIT.
  @Override
  public Contact getUserByName(final String contactName) {
    // Without LIMIT the cursor may hold several rows with the same name. Only the first is mapped
    // and the rest are ignored.
    final String _sql = "SELECT * FROM Contact WHERE contactName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contactName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "known");
      final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
      final int _cursorIndexOfPendingRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingRequest");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
      final int _cursorIndexOfUserUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "user_username");
      final int _cursorIndexOfUserDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "user_description");
      final int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_firstName");
      final int _cursorIndexOfUserUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "user_updatedOn");
      final int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_lastName");
      final int _cursorIndexOfUserLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_logoUrl");
      final int _cursorIndexOfUserContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "user_contactsHash");
      final int _cursorIndexOfUserPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "user_price");
      final int _cursorIndexOfUserAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "user_availablebalance");
      final int _cursorIndexOfUserXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsOwned");
      final int _cursorIndexOfUserXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsConsulted");
      final int _cursorIndexOfUserUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_identifier");
      final int _cursorIndexOfUserUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_paymentMethod");
      final int _cursorIndexOfUserUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_createDate");
      final int _cursorIndexOfUserUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_cancellationDate");
      final int _cursorIndexOfUserUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_lastPaymentDate");
      final int _cursorIndexOfUserUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_nextDueDate");
      final int _cursorIndexOfUserUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_planAmount");
      final int _cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentReviewsForPayPeriod");
      final int _cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentRefereesForPayPeriod");
      final int _cursorIndexOfUserUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfReviewsRequired");
      final int _cursorIndexOfUserUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfRefereesRequired");
      final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsConsultant");
      final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsOwner");
      final int _cursorIndexOfUserUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_status");
      final Contact _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpContactName;
        _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final String _tmpUpdatedOn;
        _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp != 0;
        final boolean _tmpDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_1 != 0;
        final boolean _tmpKnown;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfKnown);
        _tmpKnown = _tmp_2 != 0;
        final boolean _tmpInvited;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfInvited);
        _tmpInvited = _tmp_3 != 0;
        final boolean _tmpPendingRequest;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPendingRequest);
        _tmpPendingRequest = _tmp_4 != 0;
        final User _tmpUser;
        if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUserEmail) && _cursor.isNull(_cursorIndexOfUserUsername) && _cursor.isNull(_cursorIndexOfUserDescription) && _cursor.isNull(_cursorIndexOfUserFirstName) && _cursor.isNull(_cursorIndexOfUserUpdatedOn) && _cursor.isNull(_cursorIndexOfUserLastName) && _cursor.isNull(_cursorIndexOfUserLogoUrl) && _cursor.isNull(_cursorIndexOfUserContactsHash) && _cursor.isNull(_cursorIndexOfUserPrice) && _cursor.isNull(_cursorIndexOfUserAvailablebalance) && _cursor.isNull(_cursorIndexOfUserXPointsOwned) && _cursor.isNull(_cursorIndexOfUserXPointsConsulted) && _cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
          _tmpUser = null;
        } else {
          final String _tmpUserId;
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
          final String _tmpUserEmail;
          _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
          final String _tmpUserUsername;
          _tmpUserUsername = _cursor.getString(_cursorIndexOfUserUsername);
          final String _tmpUserDescription;
          _tmpUserDescription = _cursor.getString(_cursorIndexOfUserDescription);
          final String _tmpUserFirstName;
          _tmpUserFirstName = _cursor.getString(_cursorIndexOfUserFirstName);
          final String _tmpUserUpdatedOn;
          _tmpUserUpdatedOn = _cursor.getString(_cursorIndexOfUserUpdatedOn);
          final String _tmpUserLastName;
          _tmpUserLastName = _cursor.getString(_cursorIndexOfUserLastName);
          final String _tmpUserLogoUrl;
          _tmpUserLogoUrl = _cursor.getString(_cursorIndexOfUserLogoUrl);
          final String _tmpUserContactsHash;
          _tmpUserContactsHash = _cursor.getString(_cursorIndexOfUserContactsHash);
          final double _tmpUserPrice;
          _tmpUserPrice = _cursor.getDouble(_cursorIndexOfUserPrice);
          final double _tmpUserAvailablebalance;
          _tmpUserAvailablebalance = _cursor.getDouble(_cursorIndexOfUserAvailablebalance);
          final int _tmpUserXPointsOwned;
          _tmpUserXPointsOwned = _cursor.getInt(_cursorIndexOfUserXPointsOwned);
          final int _tmpUserXPointsConsulted;
          _tmpUserXPointsConsulted = _cursor.getInt(_cursorIndexOfUserXPointsConsulted);
          final UserPlan _tmpUserPlan;
          if (_cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
            _tmpUserPlan = null;
          } else {
            final PlanIdentifier _tmpUserUserPlanIdentifier;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfUserUserPlanIdentifier);
            _tmpUserUserPlanIdentifier = __converters.fromPlanIdentifier(_tmp_5);
            final String _tmpUserUserPlanPaymentMethod;
            _tmpUserUserPlanPaymentMethod = _cursor.getString(_cursorIndexOfUserUserPlanPaymentMethod);
            final String _tmpUserUserPlanCreateDate;
            _tmpUserUserPlanCreateDate = _cursor.getString(_cursorIndexOfUserUserPlanCreateDate);
            final String _tmpUserUserPlanCancellationDate;
            _tmpUserUserPlanCancellationDate = _cursor.getString(_cursorIndexOfUserUserPlanCancellationDate);
            final String _tmpUserUserPlanLastPaymentDate;
            _tmpUserUserPlanLastPaymentDate = _cursor.getString(_cursorIndexOfUserUserPlanLastPaymentDate);
            final String _tmpUserUserPlanNextDueDate;
            _tmpUserUserPlanNextDueDate = _cursor.getString(_cursorIndexOfUserUserPlanNextDueDate);
            final double _tmpUserUserPlanPlanAmount;
            _tmpUserUserPlanPlanAmount = _cursor.getDouble(_cursorIndexOfUserUserPlanPlanAmount);
            final int _tmpUserUserPlanCurrentReviewsForPayPeriod;
            _tmpUserUserPlanCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod);
            final int _tmpUserUserPlanCurrentRefereesForPayPeriod;
            _tmpUserUserPlanCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod);
            final int _tmpUserUserPlanNumberOfReviewsRequired;
            _tmpUserUserPlanNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfReviewsRequired);
            final int _tmpUserUserPlanNumberOfRefereesRequired;
            _tmpUserUserPlanNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfRefereesRequired);
            final int _tmpUserUserPlanMaxCreateXPointsAsConsultant;
            _tmpUserUserPlanMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant);
            final int _tmpUserUserPlanMaxCreateXPointsAsOwner;
            _tmpUserUserPlanMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner);
            final PlanStatus _tmpUserUserPlanStatus;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfUserUserPlanStatus);
            }
            _tmpUserUserPlanStatus = __converters.fromPlanStatus(_tmp_6);
            _tmpUserPlan = new UserPlan(_tmpUserUserPlanIdentifier,_tmpUserUserPlanPaymentMethod,_tmpUserUserPlanCreateDate,_tmpUserUserPlanCancellationDate,_tmpUserUserPlanLastPaymentDate,_tmpUserUserPlanNextDueDate,_tmpUserUserPlanPlanAmount,_tmpUserUserPlanCurrentReviewsForPayPeriod,_tmpUserUserPlanCurrentRefereesForPayPeriod,_tmpUserUserPlanNumberOfReviewsRequired,_tmpUserUserPlanNumberOfRefereesRequired,_tmpUserUserPlanMaxCreateXPointsAsConsultant,_tmpUserUserPlanMaxCreateXPointsAsOwner,_tmpUserUserPlanStatus);
          }
          _tmpUser = new User(_tmpUserId,_tmpUserEmail,_tmpUserUsername,_tmpUserDescription,_tmpUserFirstName,_tmpUserUpdatedOn,_tmpUserLastName,_tmpUserLogoUrl,_tmpUserContactsHash,_tmpUserPrice,_tmpUserAvailablebalance,_tmpUserXPointsOwned,_tmpUserXPointsConsulted,_tmpUserPlan);
        }
        _result = new Contact(_tmpId,_tmpContactName,_tmpDisplayName,_tmpUpdatedOn,_tmpFavorite,_tmpDeleted,_tmpKnown,_tmpInvited,_tmpPendingRequest,_tmpUser);
      } else {
        // null when no row has that exact name, or when the name is null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Single form of getUserByName that fails when nothing matches.
  @Override
  public Single<Contact> getUserWithName(final String name) {
    final String _sql = "SELECT * FROM Contact WHERE contactName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // The name is bound at call time, and each subscription runs the query again.
    return Single.fromCallable(new Callable<Contact>() {
      @Override
      public Contact call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "known");
          final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
          final int _cursorIndexOfPendingRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingRequest");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
          final int _cursorIndexOfUserUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "user_username");
          final int _cursorIndexOfUserDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "user_description");
          final int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_firstName");
          final int _cursorIndexOfUserUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "user_updatedOn");
          final int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_lastName");
          final int _cursorIndexOfUserLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_logoUrl");
          final int _cursorIndexOfUserContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "user_contactsHash");
          final int _cursorIndexOfUserPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "user_price");
          final int _cursorIndexOfUserAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "user_availablebalance");
          final int _cursorIndexOfUserXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsOwned");
          final int _cursorIndexOfUserXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsConsulted");
          final int _cursorIndexOfUserUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_identifier");
          final int _cursorIndexOfUserUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_paymentMethod");
          final int _cursorIndexOfUserUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_createDate");
          final int _cursorIndexOfUserUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_cancellationDate");
          final int _cursorIndexOfUserUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_lastPaymentDate");
          final int _cursorIndexOfUserUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_nextDueDate");
          final int _cursorIndexOfUserUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_planAmount");
          final int _cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentReviewsForPayPeriod");
          final int _cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentRefereesForPayPeriod");
          final int _cursorIndexOfUserUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfReviewsRequired");
          final int _cursorIndexOfUserUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfRefereesRequired");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsConsultant");
          final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsOwner");
          final int _cursorIndexOfUserUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_status");
          final Contact _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpUpdatedOn;
            _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
            final boolean _tmpFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp != 0;
            final boolean _tmpDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_1 != 0;
            final boolean _tmpKnown;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfKnown);
            _tmpKnown = _tmp_2 != 0;
            final boolean _tmpInvited;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfInvited);
            _tmpInvited = _tmp_3 != 0;
            final boolean _tmpPendingRequest;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPendingRequest);
            _tmpPendingRequest = _tmp_4 != 0;
            final User _tmpUser;
            if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUserEmail) && _cursor.isNull(_cursorIndexOfUserUsername) && _cursor.isNull(_cursorIndexOfUserDescription) && _cursor.isNull(_cursorIndexOfUserFirstName) && _cursor.isNull(_cursorIndexOfUserUpdatedOn) && _cursor.isNull(_cursorIndexOfUserLastName) && _cursor.isNull(_cursorIndexOfUserLogoUrl) && _cursor.isNull(_cursorIndexOfUserContactsHash) && _cursor.isNull(_cursorIndexOfUserPrice) && _cursor.isNull(_cursorIndexOfUserAvailablebalance) && _cursor.isNull(_cursorIndexOfUserXPointsOwned) && _cursor.isNull(_cursorIndexOfUserXPointsConsulted) && _cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
              _tmpUser = null;
            } else {
              final String _tmpUserId;
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              final String _tmpUserEmail;
              _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
              final String _tmpUserUsername;
              _tmpUserUsername = _cursor.getString(_cursorIndexOfUserUsername);
              final String _tmpUserDescription;
              _tmpUserDescription = _cursor.getString(_cursorIndexOfUserDescription);
              final String _tmpUserFirstName;
              _tmpUserFirstName = _cursor.getString(_cursorIndexOfUserFirstName);
              final String _tmpUserUpdatedOn;
              _tmpUserUpdatedOn = _cursor.getString(_cursorIndexOfUserUpdatedOn);
              final String _tmpUserLastName;
              _tmpUserLastName = _cursor.getString(_cursorIndexOfUserLastName);
              final String _tmpUserLogoUrl;
              _tmpUserLogoUrl = _cursor.getString(_cursorIndexOfUserLogoUrl);
              final String _tmpUserContactsHash;
              _tmpUserContactsHash = _cursor.getString(_cursorIndexOfUserContactsHash);
              final double _tmpUserPrice;
              _tmpUserPrice = _cursor.getDouble(_cursorIndexOfUserPrice);
              final double _tmpUserAvailablebalance;
              _tmpUserAvailablebalance = _cursor.getDouble(_cursorIndexOfUserAvailablebalance);
              final int _tmpUserXPointsOwned;
              _tmpUserXPointsOwned = _cursor.getInt(_cursorIndexOfUserXPointsOwned);
              final int _tmpUserXPointsConsulted;
              _tmpUserXPointsConsulted = _cursor.getInt(_cursorIndexOfUserXPointsConsulted);
              final UserPlan _tmpUserPlan;
              if (_cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                _tmpUserPlan = null;
              } else {
                final PlanIdentifier _tmpUserUserPlanIdentifier;
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfUserUserPlanIdentifier);
                _tmpUserUserPlanIdentifier = __converters.fromPlanIdentifier(_tmp_5);
                final String _tmpUserUserPlanPaymentMethod;
                _tmpUserUserPlanPaymentMethod = _cursor.getString(_cursorIndexOfUserUserPlanPaymentMethod);
                final String _tmpUserUserPlanCreateDate;
                _tmpUserUserPlanCreateDate = _cursor.getString(_cursorIndexOfUserUserPlanCreateDate);
                final String _tmpUserUserPlanCancellationDate;
                _tmpUserUserPlanCancellationDate = _cursor.getString(_cursorIndexOfUserUserPlanCancellationDate);
                final String _tmpUserUserPlanLastPaymentDate;
                _tmpUserUserPlanLastPaymentDate = _cursor.getString(_cursorIndexOfUserUserPlanLastPaymentDate);
                final String _tmpUserUserPlanNextDueDate;
                _tmpUserUserPlanNextDueDate = _cursor.getString(_cursorIndexOfUserUserPlanNextDueDate);
                final double _tmpUserUserPlanPlanAmount;
                _tmpUserUserPlanPlanAmount = _cursor.getDouble(_cursorIndexOfUserUserPlanPlanAmount);
                final int _tmpUserUserPlanCurrentReviewsForPayPeriod;
                _tmpUserUserPlanCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod);
                final int _tmpUserUserPlanCurrentRefereesForPayPeriod;
                _tmpUserUserPlanCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod);
                final int _tmpUserUserPlanNumberOfReviewsRequired;
                _tmpUserUserPlanNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfReviewsRequired);
                final int _tmpUserUserPlanNumberOfRefereesRequired;
                _tmpUserUserPlanNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfRefereesRequired);
                final int _tmpUserUserPlanMaxCreateXPointsAsConsultant;
                _tmpUserUserPlanMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant);
                final int _tmpUserUserPlanMaxCreateXPointsAsOwner;
                _tmpUserUserPlanMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner);
                final PlanStatus _tmpUserUserPlanStatus;
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
                  _tmp_6 = null;
                } else {
                  _tmp_6 = _cursor.getInt(_cursorIndexOfUserUserPlanStatus);
                }
                _tmpUserUserPlanStatus = __converters.fromPlanStatus(_tmp_6);
                _tmpUserPlan = new UserPlan(_tmpUserUserPlanIdentifier,_tmpUserUserPlanPaymentMethod,_tmpUserUserPlanCreateDate,_tmpUserUserPlanCancellationDate,_tmpUserUserPlanLastPaymentDate,_tmpUserUserPlanNextDueDate,_tmpUserUserPlanPlanAmount,_tmpUserUserPlanCurrentReviewsForPayPeriod,_tmpUserUserPlanCurrentRefereesForPayPeriod,_tmpUserUserPlanNumberOfReviewsRequired,_tmpUserUserPlanNumberOfRefereesRequired,_tmpUserUserPlanMaxCreateXPointsAsConsultant,_tmpUserUserPlanMaxCreateXPointsAsOwner,_tmpUserUserPlanStatus);
              }
              _tmpUser = new User(_tmpUserId,_tmpUserEmail,_tmpUserUsername,_tmpUserDescription,_tmpUserFirstName,_tmpUserUpdatedOn,_tmpUserLastName,_tmpUserLogoUrl,_tmpUserContactsHash,_tmpUserPrice,_tmpUserAvailablebalance,_tmpUserXPointsOwned,_tmpUserXPointsConsulted,_tmpUserPlan);
            }
            _result = new Contact(_tmpId,_tmpContactName,_tmpDisplayName,_tmpUpdatedOn,_tmpFavorite,_tmpDeleted,_tmpKnown,_tmpInvited,_tmpPendingRequest,_tmpUser);
          } else {
            _result = null;
          }
          // No row becomes onError with EmptyResultSetException, as in loadAsync. A null name
          // always ends here.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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

  // Same query as getUserByName: blocking, and returning null when nothing matches.
  @Override
  public Contact getUserWithNameSync(final String name) {
    final String _sql = "SELECT * FROM Contact WHERE contactName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "known");
      final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
      final int _cursorIndexOfPendingRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingRequest");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
      final int _cursorIndexOfUserUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "user_username");
      final int _cursorIndexOfUserDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "user_description");
      final int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_firstName");
      final int _cursorIndexOfUserUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "user_updatedOn");
      final int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_lastName");
      final int _cursorIndexOfUserLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_logoUrl");
      final int _cursorIndexOfUserContactsHash = CursorUtil.getColumnIndexOrThrow(_cursor, "user_contactsHash");
      final int _cursorIndexOfUserPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "user_price");
      final int _cursorIndexOfUserAvailablebalance = CursorUtil.getColumnIndexOrThrow(_cursor, "user_availablebalance");
      final int _cursorIndexOfUserXPointsOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsOwned");
      final int _cursorIndexOfUserXPointsConsulted = CursorUtil.getColumnIndexOrThrow(_cursor, "user_xPointsConsulted");
      final int _cursorIndexOfUserUserPlanIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_identifier");
      final int _cursorIndexOfUserUserPlanPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_paymentMethod");
      final int _cursorIndexOfUserUserPlanCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_createDate");
      final int _cursorIndexOfUserUserPlanCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_cancellationDate");
      final int _cursorIndexOfUserUserPlanLastPaymentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_lastPaymentDate");
      final int _cursorIndexOfUserUserPlanNextDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_nextDueDate");
      final int _cursorIndexOfUserUserPlanPlanAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_planAmount");
      final int _cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentReviewsForPayPeriod");
      final int _cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_currentRefereesForPayPeriod");
      final int _cursorIndexOfUserUserPlanNumberOfReviewsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfReviewsRequired");
      final int _cursorIndexOfUserUserPlanNumberOfRefereesRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_numberOfRefereesRequired");
      final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsConsultant");
      final int _cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_maxCreateXPointsAsOwner");
      final int _cursorIndexOfUserUserPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_plan_status");
      final Contact _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpContactName;
        _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final String _tmpUpdatedOn;
        _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp != 0;
        final boolean _tmpDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_1 != 0;
        final boolean _tmpKnown;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfKnown);
        _tmpKnown = _tmp_2 != 0;
        final boolean _tmpInvited;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfInvited);
        _tmpInvited = _tmp_3 != 0;
        final boolean _tmpPendingRequest;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPendingRequest);
        _tmpPendingRequest = _tmp_4 != 0;
        final User _tmpUser;
        if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUserEmail) && _cursor.isNull(_cursorIndexOfUserUsername) && _cursor.isNull(_cursorIndexOfUserDescription) && _cursor.isNull(_cursorIndexOfUserFirstName) && _cursor.isNull(_cursorIndexOfUserUpdatedOn) && _cursor.isNull(_cursorIndexOfUserLastName) && _cursor.isNull(_cursorIndexOfUserLogoUrl) && _cursor.isNull(_cursorIndexOfUserContactsHash) && _cursor.isNull(_cursorIndexOfUserPrice) && _cursor.isNull(_cursorIndexOfUserAvailablebalance) && _cursor.isNull(_cursorIndexOfUserXPointsOwned) && _cursor.isNull(_cursorIndexOfUserXPointsConsulted) && _cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
          _tmpUser = null;
        } else {
          final String _tmpUserId;
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
          final String _tmpUserEmail;
          _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
          final String _tmpUserUsername;
          _tmpUserUsername = _cursor.getString(_cursorIndexOfUserUsername);
          final String _tmpUserDescription;
          _tmpUserDescription = _cursor.getString(_cursorIndexOfUserDescription);
          final String _tmpUserFirstName;
          _tmpUserFirstName = _cursor.getString(_cursorIndexOfUserFirstName);
          final String _tmpUserUpdatedOn;
          _tmpUserUpdatedOn = _cursor.getString(_cursorIndexOfUserUpdatedOn);
          final String _tmpUserLastName;
          _tmpUserLastName = _cursor.getString(_cursorIndexOfUserLastName);
          final String _tmpUserLogoUrl;
          _tmpUserLogoUrl = _cursor.getString(_cursorIndexOfUserLogoUrl);
          final String _tmpUserContactsHash;
          _tmpUserContactsHash = _cursor.getString(_cursorIndexOfUserContactsHash);
          final double _tmpUserPrice;
          _tmpUserPrice = _cursor.getDouble(_cursorIndexOfUserPrice);
          final double _tmpUserAvailablebalance;
          _tmpUserAvailablebalance = _cursor.getDouble(_cursorIndexOfUserAvailablebalance);
          final int _tmpUserXPointsOwned;
          _tmpUserXPointsOwned = _cursor.getInt(_cursorIndexOfUserXPointsOwned);
          final int _tmpUserXPointsConsulted;
          _tmpUserXPointsConsulted = _cursor.getInt(_cursorIndexOfUserXPointsConsulted);
          final UserPlan _tmpUserPlan;
          if (_cursor.isNull(_cursorIndexOfUserUserPlanIdentifier) && _cursor.isNull(_cursorIndexOfUserUserPlanPaymentMethod) && _cursor.isNull(_cursorIndexOfUserUserPlanCreateDate) && _cursor.isNull(_cursorIndexOfUserUserPlanCancellationDate) && _cursor.isNull(_cursorIndexOfUserUserPlanLastPaymentDate) && _cursor.isNull(_cursorIndexOfUserUserPlanNextDueDate) && _cursor.isNull(_cursorIndexOfUserUserPlanPlanAmount) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfReviewsRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanNumberOfRefereesRequired) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant) && _cursor.isNull(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner) && _cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
            _tmpUserPlan = null;
          } else {
            final PlanIdentifier _tmpUserUserPlanIdentifier;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfUserUserPlanIdentifier);
            _tmpUserUserPlanIdentifier = __converters.fromPlanIdentifier(_tmp_5);
            final String _tmpUserUserPlanPaymentMethod;
            _tmpUserUserPlanPaymentMethod = _cursor.getString(_cursorIndexOfUserUserPlanPaymentMethod);
            final String _tmpUserUserPlanCreateDate;
            _tmpUserUserPlanCreateDate = _cursor.getString(_cursorIndexOfUserUserPlanCreateDate);
            final String _tmpUserUserPlanCancellationDate;
            _tmpUserUserPlanCancellationDate = _cursor.getString(_cursorIndexOfUserUserPlanCancellationDate);
            final String _tmpUserUserPlanLastPaymentDate;
            _tmpUserUserPlanLastPaymentDate = _cursor.getString(_cursorIndexOfUserUserPlanLastPaymentDate);
            final String _tmpUserUserPlanNextDueDate;
            _tmpUserUserPlanNextDueDate = _cursor.getString(_cursorIndexOfUserUserPlanNextDueDate);
            final double _tmpUserUserPlanPlanAmount;
            _tmpUserUserPlanPlanAmount = _cursor.getDouble(_cursorIndexOfUserUserPlanPlanAmount);
            final int _tmpUserUserPlanCurrentReviewsForPayPeriod;
            _tmpUserUserPlanCurrentReviewsForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentReviewsForPayPeriod);
            final int _tmpUserUserPlanCurrentRefereesForPayPeriod;
            _tmpUserUserPlanCurrentRefereesForPayPeriod = _cursor.getInt(_cursorIndexOfUserUserPlanCurrentRefereesForPayPeriod);
            final int _tmpUserUserPlanNumberOfReviewsRequired;
            _tmpUserUserPlanNumberOfReviewsRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfReviewsRequired);
            final int _tmpUserUserPlanNumberOfRefereesRequired;
            _tmpUserUserPlanNumberOfRefereesRequired = _cursor.getInt(_cursorIndexOfUserUserPlanNumberOfRefereesRequired);
            final int _tmpUserUserPlanMaxCreateXPointsAsConsultant;
            _tmpUserUserPlanMaxCreateXPointsAsConsultant = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsConsultant);
            final int _tmpUserUserPlanMaxCreateXPointsAsOwner;
            _tmpUserUserPlanMaxCreateXPointsAsOwner = _cursor.getInt(_cursorIndexOfUserUserPlanMaxCreateXPointsAsOwner);
            final PlanStatus _tmpUserUserPlanStatus;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfUserUserPlanStatus)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfUserUserPlanStatus);
            }
            _tmpUserUserPlanStatus = __converters.fromPlanStatus(_tmp_6);
            _tmpUserPlan = new UserPlan(_tmpUserUserPlanIdentifier,_tmpUserUserPlanPaymentMethod,_tmpUserUserPlanCreateDate,_tmpUserUserPlanCancellationDate,_tmpUserUserPlanLastPaymentDate,_tmpUserUserPlanNextDueDate,_tmpUserUserPlanPlanAmount,_tmpUserUserPlanCurrentReviewsForPayPeriod,_tmpUserUserPlanCurrentRefereesForPayPeriod,_tmpUserUserPlanNumberOfReviewsRequired,_tmpUserUserPlanNumberOfRefereesRequired,_tmpUserUserPlanMaxCreateXPointsAsConsultant,_tmpUserUserPlanMaxCreateXPointsAsOwner,_tmpUserUserPlanStatus);
          }
          _tmpUser = new User(_tmpUserId,_tmpUserEmail,_tmpUserUsername,_tmpUserDescription,_tmpUserFirstName,_tmpUserUpdatedOn,_tmpUserLastName,_tmpUserLogoUrl,_tmpUserContactsHash,_tmpUserPrice,_tmpUserAvailablebalance,_tmpUserXPointsOwned,_tmpUserXPointsConsulted,_tmpUserPlan);
        }
        _result = new Contact(_tmpId,_tmpContactName,_tmpDisplayName,_tmpUpdatedOn,_tmpFavorite,_tmpDeleted,_tmpKnown,_tmpInvited,_tmpPendingRequest,_tmpUser);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Inserts a list in one transaction and returns each inserted row's SQLite row id, in list
  // order.
  @Override
  public List<Long> insert(final List<Contact> contacts) {
    // Same guard as the blocking readers.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list. If any Contact fails, the exception skips
    // setTransactionSuccessful and endTransaction rolls back every row of this call, so the list
    // is stored entirely or not at all.
    __db.beginTransaction();
    try {
      // An empty list inserts nothing and returns an empty id list. Duplicate ids within the list
      // are not an error: the later Contact replaces the earlier one, and both still get an entry
      // in the returned list.
      List<Long> _result = __insertionAdapterOfContact.insertAndReturnIdsList(contacts);
      // Marks the transaction for commit. The commit itself happens in endTransaction.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and on failure, committing in the first case and rolling back in the
      // second.
      __db.endTransaction();
    }
  }

  // Single-row insert that returns the inserted row's SQLite row id.
  @Override
  public long insert(final Contact contact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because of OR REPLACE, an existing row with this id is removed and the new one inserted.
      // The call succeeds whether or not the contact was stored before.
      long _result = __insertionAdapterOfContact.insertAndReturnId(contact);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deferred form of insert(Contact).
  @Override
  public Single<Long> insertAsync(final Contact contact) {
    // The insert runs when the Single is subscribed, on the subscribing thread, and again on every
    // subscription. Calling this method alone writes nothing.
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Each run has its own transaction. If the insert throws, it is rolled back and the
        // subscriber gets onError.
        __db.beginTransaction();
        try {
          // The row id is boxed to Long for the Single.
          Long _result = __insertionAdapterOfContact.insertAndReturnId(contact);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Rewrites the stored row that has the Contact's id and returns the number of rows changed.
  @Override
  public int update(final Contact contact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count is 0 when no row has that id, including a null id, and 1 otherwise, since id is
      // the row's key. A missing contact is reported only through this 0.
      int _total = 0;
      _total +=__updateAdapterOfContact.handle(contact);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Deferred update that emits the count. A subscriber sees 0, not an error, when the contact is
  // not stored.
  @Override
  public Single<Integer> updateAsync(final Contact contact) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Its own transaction per subscription. An OR ABORT failure rolls it back and arrives as
        // onError.
        __db.beginTransaction();
        try {
          int _total = 0;
          _total +=__updateAdapterOfContact.handle(contact);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Deletes the row with the Contact's id and returns 0 or 1.
  @Override
  public int delete(final Contact contact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfContact.handle(contact);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Deferred delete. Each subscription deletes again, so a second subscription after a successful
  // one emits 0.
  @Override
  public Single<Integer> deleteAsync(final Contact contact) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          int _total = 0;
          _total +=__deletionAdapterOfContact.handle(contact);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Deletes every row with this exact name and returns how many were removed.
  @Override
  public int delete(final String contactName) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. It must be handed back by release in the finally block,
    // whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null name binds NULL. contactName = NULL matches nothing, so the call returns 0.
    if (contactName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contactName);
    }
    // The argument is bound before the transaction starts; only the execution runs inside it.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed. Two stored contacts both named
      // "sam" give 2.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the next call to delete(String) can use the statement
      // again.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Empties the table and returns the number of rows removed, or 0 if it was already empty. Each
  // open Observable reader then emits an empty list.
  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
