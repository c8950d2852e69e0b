/*
 * Maps Message objects to rows of the Message table and back for MessageDao, using Room. Writers
 * bind a whole Message, or a few fields, into prepared SQL and run it inside a transaction on
 * __db. Readers run a query, look up column indexes by name and rebuild each row into a Message
 * with its nested forward, metadata, media and paid-info objects. Adapters and shared statements
 * are built once in the constructor and borrowed on each call. Blocking methods query on the
 * caller's thread, while Single, Observable and paging results query only when subscribed or
 * paged.
 */
package contracts.database;

import android.database.Cursor;
import androidx.paging.DataSource;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import entities.data.message.BusinessInfo;
import entities.data.message.ChargeInfo;
import entities.data.message.Content;
import entities.data.message.ForwardInfo;
import entities.data.message.Media;
import entities.data.message.Message;
import entities.data.message.MetadataForward;
import entities.data.message.UserInfo;
import entities.enums.Layout;
import entities.enums.StageMediaUploading;
import entities.enums.Status;
import entities.room.converters.LayoutConverter;
import entities.room.converters.MediaContentConverter;
import entities.room.converters.StageMediaUploadingConverter;
import entities.room.converters.StatusConverter;
import io.reactivex.Observable;
import io.reactivex.Single;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores each Message as one row of the `Message` table of a chat's own database, with its forward,
 * media and paid-session parts flattened into prefixed columns. Writes run inside a transaction on __db.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl implements MessageDao {
  // Database that every adapter, shared statement and query here runs on. Each write wraps its
  // work in beginTransaction, setTransactionSuccessful and endTransaction on this object. A write
  // that throws before setTransactionSuccessful is rolled back by endTransaction in the finally
  // block. The Observable and paging readers rely on its table-change tracking to re-run after any
  // write to Message.
  private final RoomDatabase __db;

  // Insert adapter using INSERT OR ABORT. A Message whose message_id clashes with a stored row
  // makes the insert fail with an error instead of overwriting. asyncInsert and both syncInsert
  // overloads use it, so inserting the same Message twice surfaces as an exception in the caller
  // and leaves the first row as it was.
  private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage_1;

  // Same column list and binding as __insertionAdapterOfMessage_1, but with INSERT OR REPLACE. A
  // stored row with the same message_id is deleted and the new Message is inserted in its place,
  // so nothing of the old row survives, not even the columns the new Message leaves null. Only
  // syncInsertReplace uses it.
  private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

  // Whole-row update adapter matched on message_id, which Room takes from the entity's primary
  // key. It is used by update(Message) and update(List). All 29 columns are rewritten from the
  // given Message, so any field left null in the object becomes NULL in the stored row.
  private final EntityDeletionOrUpdateAdapter<Message> __updateAdapterOfMessage;

  // Delete adapter matched on message_id, used by asyncDelete, syncDelete and delete. Only the id
  // of the passed Message reaches the SQL; its other fields play no part in which row is removed.
  private final EntityDeletionOrUpdateAdapter<Message> __deletionAdapterOfMessage;

  // Converts Status to and from the text stored in the status column. The filtering methods (get,
  // load, the count methods and the status updates) pass their Status arguments through this same
  // instance. That way a bound parameter always has the same form as the stored value it is
  // compared with.
  private final StatusConverter __statusConverter = new StatusConverter();

  // Converts Layout to and from the integer stored in the layout column. It also encodes the
  // layout arguments of syncFirst, get, both load overloads that filter on status and the count
  // methods, so each of those filters matches the stored integer.
  private final LayoutConverter __layoutConverter = new LayoutConverter();

  // Turns a media content list into the single text column mediacontent, and parses that text back
  // into a list. The adapters skip it when the list is null and the readers skip it when the
  // column is NULL. syncUpdateMediaContentAndStage is the exception: it passes its argument
  // straight to the converter.
  private final MediaContentConverter __mediaContentConverter = new MediaContentConverter();

  // Converts StageMediaUploading to a nullable Integer for the mediastage column and back.
  // Whenever it returns null, the writers bind NULL.
  private final StageMediaUploadingConverter __stageMediaUploadingConverter = new StageMediaUploadingConverter();

  // Sets status and sequence of one row in a single statement. update(String, Status, long)
  // borrows and returns it.
  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  // Sets only the status of one row. update(String, Status) borrows it.
  private final SharedSQLiteStatement __preparedStmtOfUpdate_1;

  // Delete-by-id statement. It is borrowed inside the callable of deleteId, so binding and
  // execution happen at subscription time rather than when deleteId is called.
  private final SharedSQLiteStatement __preparedStmtOfDeleteId;

  // Holds the same DELETE text as __preparedStmtOfDeleteId, kept as a separate shared statement
  // that only deleteIdSync borrows.
  private final SharedSQLiteStatement __preparedStmtOfDeleteIdSync;

  // Delete with no WHERE clause. deleteAll borrows it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Writes only mediasendingProgress. It is borrowed inside the callable returned by
  // asyncUpdateSendingProgress.
  private final SharedSQLiteStatement __preparedStmtOfAsyncUpdateSendingProgress;

  // Writes mediastage and mediacontent together. syncUpdateMediaContentAndStage borrows it.
  private final SharedSQLiteStatement __preparedStmtOfSyncUpdateMediaContentAndStage;

  // Writes mediastage alone. syncUpdateStage borrows it.
  private final SharedSQLiteStatement __preparedStmtOfSyncUpdateStage;

  // Delete of paid-session rows by action, with optional receiver and initiator filters driven by
  // seven placeholders. deleteChargeMessages borrows it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteChargeMessages;

  // Builds each adapter and shared statement as an anonymous subclass. Each subclass supplies only
  // its SQL text and, for the entity adapters, a bind method. Room compiles the text when a
  // statement is first acquired, so building this object does not query the database.
  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column order in this INSERT fixes bind positions 1 to 29. Position n in bind must carry
    // the value for the n-th listed column. The OR REPLACE and update adapters copy this same
    // layout, so a column added or moved here must be added or moved in all three.
    this.__insertionAdapterOfMessage_1 = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: on a constraint clash SQLite aborts this statement with an error. When that
        // error is thrown, the insert methods have not yet called setTransactionSuccessful. Their
        // endTransaction therefore rolls back everything done in that transaction.
        return "INSERT OR ABORT INTO `Message` (`message_id`,`text`,`to`,`from`,`status`,`timestamp`,`sequence`,`layout`,`endOfChain`,`type`,`x_forwardchannel`,`x_forwardto`,`x_forwardfrom`,`x_forwardmetadatabusiness_infoname`,`x_forwardmetadatabusiness_infoid`,`x_forwardmetadatabusiness_infobusiness_type`,`x_forwardmetadatauser_infouser_name`,`x_forwardmetadatauser_infoid`,`mediatype`,`mediacontent`,`mediastage`,`medialocalPath`,`mediasendingProgress`,`paid_info_action`,`paid_info_initiator`,`paid_info_price_per_minute`,`paid_info_receiver`,`paid_info_session_id`,`paid_info_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getText());
        }
        if (value.getTo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTo());
        }
        if (value.getFrom() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFrom());
        }
        // The status column holds the converter's text, and the null test is made on that
        // converted value. A null Status is therefore stored as NULL only if the converter maps it
        // to null; any text it returns instead is stored as is.
        final String _tmp = __statusConverter.toString(value.getStatus());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        // Timestamp and sequence are bound with no null test. Every ordered reader sorts on the
        // timestamp written here, so it decides where the row appears in loadLast7, loadPage,
        // observe, the paging source and the single-row "newest" and "oldest" lookups.
        stmt.bindLong(6, value.getTimestamp());
        stmt.bindLong(7, value.getSequence());
        // toInt returns a primitive int, so layout is never written as NULL. The layout filters in
        // syncFirst, get and the count methods compare against this number.
        final int _tmp_1 = __layoutConverter.toInt(value.getLayout());
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        // SQLite has no boolean type, so true is written as 1 and false as 0. The readers map any
        // nonzero integer back to true, and findEndOfChain binds its flag with the same 1/0
        // encoding.
        _tmp_2 = value.getEndOfChain() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
        // Forward block, positions 11 to 18. Positions 11 to 13 come from the ForwardInfo itself
        // and 14 to 18 from its metadata. When the ForwardInfo is null all eight are bound NULL,
        // which is exactly the pattern the readers turn back into a null ForwardInfo.
        final ForwardInfo _tmpXForward = value.getX_forward();
        if (_tmpXForward != null) {
          if (_tmpXForward.getChannel() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpXForward.getChannel());
          }
          if (_tmpXForward.getTo() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpXForward.getTo());
          }
          if (_tmpXForward.getFrom() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpXForward.getFrom());
          }
          // Metadata splits into a business part (14 to 16) and a user part (17 to 18), and each
          // part is nulled on its own. For example, metadata with a UserInfo but no BusinessInfo
          // binds 14 to 16 as NULL and 17 to 18 from the user. It reads back with a null business
          // part and the same user.
          final MetadataForward _tmpMetadata = _tmpXForward.getMetadata();
          if (_tmpMetadata != null) {
            final BusinessInfo _tmpBusinessInfo = _tmpMetadata.getBusiness_info();
            if (_tmpBusinessInfo != null) {
              if (_tmpBusinessInfo.getName() == null) {
                stmt.bindNull(14);
              } else {
                stmt.bindString(14, _tmpBusinessInfo.getName());
              }
              if (_tmpBusinessInfo.getId() == null) {
                stmt.bindNull(15);
              } else {
                stmt.bindString(15, _tmpBusinessInfo.getId());
              }
              if (_tmpBusinessInfo.getBusiness_type() == null) {
                stmt.bindNull(16);
              } else {
                stmt.bindString(16, _tmpBusinessInfo.getBusiness_type());
              }
            } else {
              stmt.bindNull(14);
              stmt.bindNull(15);
              stmt.bindNull(16);
            }
            final UserInfo _tmpUserInfo = _tmpMetadata.getUser_info();
            if (_tmpUserInfo != null) {
              if (_tmpUserInfo.getUser_name() == null) {
                stmt.bindNull(17);
              } else {
                stmt.bindString(17, _tmpUserInfo.getUser_name());
              }
              if (_tmpUserInfo.getId() == null) {
                stmt.bindNull(18);
              } else {
                stmt.bindString(18, _tmpUserInfo.getId());
              }
            } else {
              stmt.bindNull(17);
              stmt.bindNull(18);
            }
          } else {
            stmt.bindNull(14);
            stmt.bindNull(15);
            stmt.bindNull(16);
            stmt.bindNull(17);
            stmt.bindNull(18);
          }
        } else {
          // With no forward, all eight positions, including the nested metadata ones, are still
          // bound NULL one by one. This keeps every position set on each call.
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
        }
        // Media block, positions 19 to 23. A null Media binds all five as NULL, which is the only
        // media pattern the readers turn back into a null Media.
        final Media _tmpMedia = value.getMedia();
        if (_tmpMedia != null) {
          if (_tmpMedia.getType() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpMedia.getType());
          }
          // The content list is converted only when it is non-null, so a null list is stored as
          // NULL without calling the converter. The readers mirror this and call fromString only
          // for a non-NULL column.
          final String _tmp_3 = _tmpMedia.getContent() == null ? null : __mediaContentConverter.toString(_tmpMedia.getContent());
          if (_tmp_3 == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmp_3);
          }
          // The stage is handed to the converter even when it is null. Only a null Integer result
          // is stored as NULL; any other result is bound as an integer.
          final Integer _tmp_4 = __stageMediaUploadingConverter.toInt(_tmpMedia.getStage());
          if (_tmp_4 == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindLong(21, _tmp_4);
          }
          if (_tmpMedia.getLocalPath() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpMedia.getLocalPath());
          }
          // sendingProgress is a nullable Integer, unboxed only in the non-null branch. Storing it
          // as NULL rather than 0 keeps "no progress yet" distinct from "zero progress" for the
          // readers, which test isNull before reading.
          if (_tmpMedia.getSendingProgress() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindLong(23, _tmpMedia.getSendingProgress());
          }
        } else {
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
        }
        // Paid-session block, positions 24 to 29. A null ChargeInfo binds all six as NULL.
        // deleteChargeMessages and findByChargeAction match on position 24, paid_info_action.
        final ChargeInfo _tmpPaidInfo = value.getChargeInfo();
        if (_tmpPaidInfo != null) {
          if (_tmpPaidInfo.getAction() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpPaidInfo.getAction());
          }
          if (_tmpPaidInfo.getInitiator() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpPaidInfo.getInitiator());
          }
          // The price per minute is a nullable Double bound as a floating value. The readers fetch
          // it with getDouble, but only after an isNull test, so NULL comes back as null rather
          // than 0.0.
          if (_tmpPaidInfo.getPricePerMinute() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindDouble(26, _tmpPaidInfo.getPricePerMinute());
          }
          if (_tmpPaidInfo.getReceiver() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpPaidInfo.getReceiver());
          }
          if (_tmpPaidInfo.getSessionId() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpPaidInfo.getSessionId());
          }
          // The paid status is a nullable Integer stored in its own integer column, separate from
          // the message status text at position 5.
          if (_tmpPaidInfo.getStatus() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindLong(29, _tmpPaidInfo.getStatus());
          }
        } else {
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
        }
      }
    };
    // Second insert adapter. Its column list and binding are identical to the first one; only the
    // conflict clause differs.
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: when a row with the same message_id exists, SQLite deletes it and inserts
        // this Message. The result is a full replacement, not a merge, so columns the new Message
        // leaves null end up NULL even if the old row had values there.
        return "INSERT OR REPLACE INTO `Message` (`message_id`,`text`,`to`,`from`,`status`,`timestamp`,`sequence`,`layout`,`endOfChain`,`type`,`x_forwardchannel`,`x_forwardto`,`x_forwardfrom`,`x_forwardmetadatabusiness_infoname`,`x_forwardmetadatabusiness_infoid`,`x_forwardmetadatabusiness_infobusiness_type`,`x_forwardmetadatauser_infouser_name`,`x_forwardmetadatauser_infoid`,`mediatype`,`mediacontent`,`mediastage`,`medialocalPath`,`mediasendingProgress`,`paid_info_action`,`paid_info_initiator`,`paid_info_price_per_minute`,`paid_info_receiver`,`paid_info_session_id`,`paid_info_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getText());
        }
        if (value.getTo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTo());
        }
        if (value.getFrom() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFrom());
        }
        final String _tmp = __statusConverter.toString(value.getStatus());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        stmt.bindLong(6, value.getTimestamp());
        stmt.bindLong(7, value.getSequence());
        final int _tmp_1 = __layoutConverter.toInt(value.getLayout());
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getEndOfChain() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
        // Example: a forward with a channel, no to or from, and no metadata binds position 11 from
        // the channel, 12 and 13 as NULL, and 14 to 18 as NULL. A reader sees column 11 non-NULL
        // and builds a ForwardInfo. It then finds 14 to 18 all NULL and gives that ForwardInfo
        // null metadata.
        final ForwardInfo _tmpXForward = value.getX_forward();
        if (_tmpXForward != null) {
          if (_tmpXForward.getChannel() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpXForward.getChannel());
          }
          if (_tmpXForward.getTo() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpXForward.getTo());
          }
          if (_tmpXForward.getFrom() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpXForward.getFrom());
          }
          final MetadataForward _tmpMetadata = _tmpXForward.getMetadata();
          if (_tmpMetadata != null) {
            final BusinessInfo _tmpBusinessInfo = _tmpMetadata.getBusiness_info();
            if (_tmpBusinessInfo != null) {
              if (_tmpBusinessInfo.getName() == null) {
                stmt.bindNull(14);
              } else {
                stmt.bindString(14, _tmpBusinessInfo.getName());
              }
              if (_tmpBusinessInfo.getId() == null) {
                stmt.bindNull(15);
              } else {
                stmt.bindString(15, _tmpBusinessInfo.getId());
              }
              if (_tmpBusinessInfo.getBusiness_type() == null) {
                stmt.bindNull(16);
              } else {
                stmt.bindString(16, _tmpBusinessInfo.getBusiness_type());
              }
            } else {
              stmt.bindNull(14);
              stmt.bindNull(15);
              stmt.bindNull(16);
            }
            final UserInfo _tmpUserInfo = _tmpMetadata.getUser_info();
            if (_tmpUserInfo != null) {
              if (_tmpUserInfo.getUser_name() == null) {
                stmt.bindNull(17);
              } else {
                stmt.bindString(17, _tmpUserInfo.getUser_name());
              }
              if (_tmpUserInfo.getId() == null) {
                stmt.bindNull(18);
              } else {
                stmt.bindString(18, _tmpUserInfo.getId());
              }
            } else {
              stmt.bindNull(17);
              stmt.bindNull(18);
            }
          } else {
            stmt.bindNull(14);
            stmt.bindNull(15);
            stmt.bindNull(16);
            stmt.bindNull(17);
            stmt.bindNull(18);
          }
        } else {
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
        }
        // Example: a Media holding only a localPath binds 19 to 21 and 23 as NULL and 22 as the
        // path. Because one media column is non-NULL, every reader rebuilds a Media with null
        // type, content, stage and progress rather than returning null.
        final Media _tmpMedia = value.getMedia();
        if (_tmpMedia != null) {
          if (_tmpMedia.getType() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpMedia.getType());
          }
          final String _tmp_3 = _tmpMedia.getContent() == null ? null : __mediaContentConverter.toString(_tmpMedia.getContent());
          if (_tmp_3 == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmp_3);
          }
          final Integer _tmp_4 = __stageMediaUploadingConverter.toInt(_tmpMedia.getStage());
          if (_tmp_4 == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindLong(21, _tmp_4);
          }
          if (_tmpMedia.getLocalPath() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpMedia.getLocalPath());
          }
          if (_tmpMedia.getSendingProgress() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindLong(23, _tmpMedia.getSendingProgress());
          }
        } else {
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
        }
        // Example: a ChargeInfo whose six fields are all null binds 24 to 29 as NULL, exactly like
        // a missing ChargeInfo. The readers cannot tell the two apart and return null for it.
        final ChargeInfo _tmpPaidInfo = value.getChargeInfo();
        if (_tmpPaidInfo != null) {
          if (_tmpPaidInfo.getAction() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpPaidInfo.getAction());
          }
          if (_tmpPaidInfo.getInitiator() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpPaidInfo.getInitiator());
          }
          if (_tmpPaidInfo.getPricePerMinute() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindDouble(26, _tmpPaidInfo.getPricePerMinute());
          }
          if (_tmpPaidInfo.getReceiver() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpPaidInfo.getReceiver());
          }
          if (_tmpPaidInfo.getSessionId() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpPaidInfo.getSessionId());
          }
          if (_tmpPaidInfo.getStatus() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindLong(29, _tmpPaidInfo.getStatus());
          }
        } else {
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
        }
      }
    };
    // Update adapter. It sets the same 29 columns in the same order as the inserts and adds a 30th
    // placeholder for the WHERE key.
    this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT with the key in both the SET and the WHERE clause. Every column is
        // written, so this is a full overwrite of the stored row. For example, a Message whose
        // media is null clears all five media columns even if the row had media before.
        return "UPDATE OR ABORT `Message` SET `message_id` = ?,`text` = ?,`to` = ?,`from` = ?,`status` = ?,`timestamp` = ?,`sequence` = ?,`layout` = ?,`endOfChain` = ?,`type` = ?,`x_forwardchannel` = ?,`x_forwardto` = ?,`x_forwardfrom` = ?,`x_forwardmetadatabusiness_infoname` = ?,`x_forwardmetadatabusiness_infoid` = ?,`x_forwardmetadatabusiness_infobusiness_type` = ?,`x_forwardmetadatauser_infouser_name` = ?,`x_forwardmetadatauser_infoid` = ?,`mediatype` = ?,`mediacontent` = ?,`mediastage` = ?,`medialocalPath` = ?,`mediasendingProgress` = ?,`paid_info_action` = ?,`paid_info_initiator` = ?,`paid_info_price_per_minute` = ?,`paid_info_receiver` = ?,`paid_info_session_id` = ?,`paid_info_status` = ? WHERE `message_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getText());
        }
        if (value.getTo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTo());
        }
        if (value.getFrom() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFrom());
        }
        final String _tmp = __statusConverter.toString(value.getStatus());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        stmt.bindLong(6, value.getTimestamp());
        stmt.bindLong(7, value.getSequence());
        final int _tmp_1 = __layoutConverter.toInt(value.getLayout());
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getEndOfChain() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
        final ForwardInfo _tmpXForward = value.getX_forward();
        if (_tmpXForward != null) {
          if (_tmpXForward.getChannel() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpXForward.getChannel());
          }
          if (_tmpXForward.getTo() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpXForward.getTo());
          }
          if (_tmpXForward.getFrom() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpXForward.getFrom());
          }
          final MetadataForward _tmpMetadata = _tmpXForward.getMetadata();
          if (_tmpMetadata != null) {
            final BusinessInfo _tmpBusinessInfo = _tmpMetadata.getBusiness_info();
            if (_tmpBusinessInfo != null) {
              if (_tmpBusinessInfo.getName() == null) {
                stmt.bindNull(14);
              } else {
                stmt.bindString(14, _tmpBusinessInfo.getName());
              }
              if (_tmpBusinessInfo.getId() == null) {
                stmt.bindNull(15);
              } else {
                stmt.bindString(15, _tmpBusinessInfo.getId());
              }
              if (_tmpBusinessInfo.getBusiness_type() == null) {
                stmt.bindNull(16);
              } else {
                stmt.bindString(16, _tmpBusinessInfo.getBusiness_type());
              }
            } else {
              stmt.bindNull(14);
              stmt.bindNull(15);
              stmt.bindNull(16);
            }
            final UserInfo _tmpUserInfo = _tmpMetadata.getUser_info();
            if (_tmpUserInfo != null) {
              if (_tmpUserInfo.getUser_name() == null) {
                stmt.bindNull(17);
              } else {
                stmt.bindString(17, _tmpUserInfo.getUser_name());
              }
              if (_tmpUserInfo.getId() == null) {
                stmt.bindNull(18);
              } else {
                stmt.bindString(18, _tmpUserInfo.getId());
              }
            } else {
              stmt.bindNull(17);
              stmt.bindNull(18);
            }
          } else {
            stmt.bindNull(14);
            stmt.bindNull(15);
            stmt.bindNull(16);
            stmt.bindNull(17);
            stmt.bindNull(18);
          }
        } else {
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
        }
        final Media _tmpMedia = value.getMedia();
        if (_tmpMedia != null) {
          if (_tmpMedia.getType() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpMedia.getType());
          }
          final String _tmp_3 = _tmpMedia.getContent() == null ? null : __mediaContentConverter.toString(_tmpMedia.getContent());
          if (_tmp_3 == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmp_3);
          }
          final Integer _tmp_4 = __stageMediaUploadingConverter.toInt(_tmpMedia.getStage());
          if (_tmp_4 == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindLong(21, _tmp_4);
          }
          if (_tmpMedia.getLocalPath() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpMedia.getLocalPath());
          }
          if (_tmpMedia.getSendingProgress() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindLong(23, _tmpMedia.getSendingProgress());
          }
        } else {
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
        }
        // Paid-session columns are overwritten too. Updating with a Message that has no ChargeInfo
        // clears positions 24 to 29 of the stored row, which takes it out of findByChargeAction
        // and deleteChargeMessages matches.
        final ChargeInfo _tmpPaidInfo = value.getChargeInfo();
        if (_tmpPaidInfo != null) {
          if (_tmpPaidInfo.getAction() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpPaidInfo.getAction());
          }
          if (_tmpPaidInfo.getInitiator() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpPaidInfo.getInitiator());
          }
          if (_tmpPaidInfo.getPricePerMinute() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindDouble(26, _tmpPaidInfo.getPricePerMinute());
          }
          if (_tmpPaidInfo.getReceiver() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpPaidInfo.getReceiver());
          }
          if (_tmpPaidInfo.getSessionId() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpPaidInfo.getSessionId());
          }
          if (_tmpPaidInfo.getStatus() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindLong(29, _tmpPaidInfo.getStatus());
          }
        } else {
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
        }
        // Position 30 selects the row. If no row has this id, nothing changes and handle counts 0.
        // A null id binds NULL, and message_id = NULL is never true in SQL, so it also changes
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getId());
        }
      }
    };
    // Delete adapter: only the id of the given Message decides which row goes.
    this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Message` WHERE `message_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // A null id binds NULL, which matches no row. handle then returns 0 and nothing is
        // deleted.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Shared statements. Each holds fixed SQL with placeholders. The method that uses one acquires
    // it, binds its own arguments, runs it and releases it in a finally block, so the compiled
    // statement is reused across calls.
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Status and sequence change in one statement, so the row never holds the new status with
        // the old sequence or the reverse.
        final String _query = "UPDATE Message SET status = ?, sequence = ? WHERE message_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdate_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Message SET status = ? WHERE message_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Message WHERE message_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteIdSync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Message WHERE message_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row goes, and executeUpdateDelete in deleteAll reports how many
        // did.
        final String _query = "DELETE FROM Message";
        return _query;
      }
    };
    this.__preparedStmtOfAsyncUpdateSendingProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only mediasendingProgress is written. On a row that had no media, the column becomes
        // non-NULL. From then on the readers build a Media for that row with its other four fields
        // null, where before they returned null media.
        final String _query = "UPDATE Message SET mediasendingProgress = ? WHERE message_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSyncUpdateMediaContentAndStage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Stage binds at position 1, content at 2 and the id at 3. As with the progress update,
        // writing these on a row without media makes the readers return a Media for it afterwards.
        final String _query = "UPDATE Message SET mediastage = ?, mediacontent = ? WHERE message_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSyncUpdateStage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Single-column form of the stage update. The same effect applies to a row without media:
        // a non-NULL stage makes the readers return a Media.
        final String _query = "UPDATE Message SET mediastage = ? WHERE message_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteChargeMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders: 1 is the action; 2 is a value tested for NULL to switch the receiver
        // filter off; 3 and 4 are the accepted receivers; 5 is the NULL test for the initiator
        // filter; 6 and 7 are the accepted initiators. A NULL at 2 or 5 makes that whole
        // parenthesised filter true.
        final String _query = "DELETE FROM Message WHERE paid_info_action = ? AND (? IS NULL OR paid_info_receiver IN (?, ?)) AND (? IS NULL OR paid_info_initiator IN (?, ?))";
        return _query;
      }
    };
  }

  // Blocking read of every row, with no ORDER BY, so the order is whatever SQLite returns and
  // callers that need a sequence must sort. An empty table gives an empty list, not null.
  @Override
  public List<Message> loadAll() {
    final String _sql = "SELECT * FROM Message";
    // Borrows a pooled query object for zero arguments. The finally block hands it back with
    // release after the cursor is closed, whether mapping succeeded or threw.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's guard against a blocking call running alongside a suspending transaction; it throws
    // rather than run the query.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query, so the column order of SELECT *
      // does not matter. A column missing from the table throws here, before any row is read.
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
      final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
      final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
      final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
      final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
      final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
      final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
      final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
      final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
      final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
      final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
      final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
      final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
      final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
      final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
      // Sized from the cursor's row count, so the list does not need to grow while filling.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final Status _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        // The status text goes back through the same converter the adapters used to write it, so a
        // round trip yields the Status that was stored.
        _tmpStatus = __statusConverter.fromInt(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final Layout _tmpLayout;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
        // Layout is read with no null test, matching the writers, which never store NULL in this
        // column.
        _tmpLayout = __layoutConverter.fromInt(_tmp_1);
        final boolean _tmpEndOfChain;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
        // Any nonzero integer counts as true, the reverse of the 1/0 written by the adapters.
        _tmpEndOfChain = _tmp_2 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ForwardInfo _tmpXForward;
        // A ForwardInfo is built only if at least one of its eight columns is non-NULL; all eight
        // NULL gives null. A stored forward whose every field was null therefore comes back as
        // null, not as an empty ForwardInfo.
        if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
          _tmpXForward = null;
        } else {
          final String _tmpXForwardchannel;
          _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
          final String _tmpXForwardto;
          _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
          final String _tmpXForwardfrom;
          _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
          final MetadataForward _tmpMetadata;
          // Same rule one level down: metadata is null when columns 14 to 18 are all NULL, even
          // though the forward itself exists because one of 11 to 13 is set.
          if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
            _tmpMetadata = null;
          } else {
            final BusinessInfo _tmpBusinessInfo;
            // Business info needs one of its three columns to be non-NULL, and user info below
            // needs one of its two. Each is decided on its own, so metadata can come back with
            // either part null and the other filled.
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
              _tmpBusinessInfo = null;
            } else {
              final String _tmpXForwardmetadatabusinessInfoname;
              _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
              final String _tmpXForwardmetadatabusinessInfoid;
              _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
              final String _tmpXForwardmetadatabusinessInfobusinessType;
              _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
              _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
            }
            final UserInfo _tmpUserInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpUserInfo = null;
            } else {
              final String _tmpXForwardmetadatauserInfouserName;
              _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
              final String _tmpXForwardmetadatauserInfoid;
              _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
              _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
            }
            _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
          }
          _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
        }
        final Media _tmpMedia;
        // Media is null only when all five media columns are NULL. Any single non-NULL one yields
        // a Media, for example a progress value written by asyncUpdateSendingProgress on a row
        // that never had media.
        if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
          _tmpMedia = null;
        } else {
          final String _tmpMediatype;
          _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
          final List<Content> _tmpMediacontent;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
          // A NULL content column stays null without calling the converter. Otherwise the stored
          // text is parsed back into the content list by the converter that produced it.
          _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
          final StageMediaUploading _tmpMediastage;
          final Integer _tmp_4;
          // isNull is checked before getInt because an integer read cannot tell NULL from a stored
          // number. The converter then receives null and decides what stage that means.
          if (_cursor.isNull(_cursorIndexOfMediastage)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
          }
          _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
          final String _tmpMedialocalPath;
          _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
          final Integer _tmpMediasendingProgress;
          if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
            _tmpMediasendingProgress = null;
          } else {
            _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
          }
          _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
        }
        final ChargeInfo _tmpPaidInfo;
        // ChargeInfo is null when all six paid-info columns are NULL. Otherwise it is built with
        // null in place of each NULL column.
        if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
          _tmpPaidInfo = null;
        } else {
          final String _tmpPaidInfoAction;
          _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
          final String _tmpPaidInfoInitiator;
          _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
          final Double _tmpPaidInfoPricePerMinute;
          // The price stays null for a NULL column and is otherwise read as a double, keeping "no
          // price" distinct from a price of 0.
          if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
            _tmpPaidInfoPricePerMinute = null;
          } else {
            _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
          }
          final String _tmpPaidInfoReceiver;
          _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
          final String _tmpPaidInfoSessionId;
          _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
          final Integer _tmpPaidInfoStatus;
          if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
            _tmpPaidInfoStatus = null;
          } else {
            _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
          }
          _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
        }
        // The constructor arguments follow the column groups: scalar fields, then forward, media
        // and paid info. Reordering the Message constructor requires the same change in every
        // reader in this class.
        _item = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Runs after close in the same finally, so the pooled query object is returned even if
      // mapping a row threw.
      _statement.release();
    }
  }

  // Deferred query: nothing runs until the Single is subscribed, and each subscription re-runs it
  // on the subscribing thread. It returns the seven newest rows by timestamp, newest first. With
  // ten rows stamped 1 to 10 it returns 10 down to 4; a table with fewer than seven rows returns
  // them all.
  @Override
  public Single<List<Message>> loadLast7() {
    // Rows with equal timestamps have no tiebreak, so which of them make the seven, and their
    // order among themselves, is left to SQLite.
    final String _sql = "SELECT * FROM Message ORDER BY timestamp DESC LIMIT 7";
    // The query object is acquired now but used inside call, possibly later and more than once. It
    // therefore cannot be released in a finally block here and is released in finalize instead.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<Message>>() {
      @Override
      public List<Message> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
          final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
          final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
          final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
          final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
          final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
          final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
          final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
          final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
          final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
          final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
          final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
          final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
          final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
          final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
          final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
          final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
          final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
          final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
          final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
          // Each run builds a new list, so a second subscription never shares or mutates the list
          // handed to the first.
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Message _item;
            final String _tmpMessageId;
            _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final String _tmpTo;
            _tmpTo = _cursor.getString(_cursorIndexOfTo);
            final String _tmpFrom;
            _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
            final Status _tmpStatus;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStatus);
            _tmpStatus = __statusConverter.fromInt(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpSequence;
            _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
            final Layout _tmpLayout;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
            _tmpLayout = __layoutConverter.fromInt(_tmp_1);
            final boolean _tmpEndOfChain;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
            _tmpEndOfChain = _tmp_2 != 0;
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final ForwardInfo _tmpXForward;
            if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpXForward = null;
            } else {
              final String _tmpXForwardchannel;
              _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
              final String _tmpXForwardto;
              _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
              final String _tmpXForwardfrom;
              _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
              final MetadataForward _tmpMetadata;
              if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                _tmpMetadata = null;
              } else {
                final BusinessInfo _tmpBusinessInfo;
                if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
                  _tmpBusinessInfo = null;
                } else {
                  final String _tmpXForwardmetadatabusinessInfoname;
                  _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
                  final String _tmpXForwardmetadatabusinessInfoid;
                  _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
                  final String _tmpXForwardmetadatabusinessInfobusinessType;
                  _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
                  _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
                }
                final UserInfo _tmpUserInfo;
                if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                  _tmpUserInfo = null;
                } else {
                  final String _tmpXForwardmetadatauserInfouserName;
                  _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
                  final String _tmpXForwardmetadatauserInfoid;
                  _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
                  _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
                }
                _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
              }
              _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
            }
            final Media _tmpMedia;
            // Example: a row with mediatype set and the other four media columns NULL produces a
            // Media whose content, stage, localPath and progress are all null.
            if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
              _tmpMedia = null;
            } else {
              final String _tmpMediatype;
              _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
              final List<Content> _tmpMediacontent;
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
              _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
              final StageMediaUploading _tmpMediastage;
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfMediastage)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
              }
              _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
              final String _tmpMedialocalPath;
              _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
              final Integer _tmpMediasendingProgress;
              if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
                _tmpMediasendingProgress = null;
              } else {
                _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
              }
              _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
            }
            final ChargeInfo _tmpPaidInfo;
            // Example: a row with only paid_info_action set yields a ChargeInfo with that action
            // and null initiator, price, receiver, session id and status.
            if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
              _tmpPaidInfo = null;
            } else {
              final String _tmpPaidInfoAction;
              _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
              final String _tmpPaidInfoInitiator;
              _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
              final Double _tmpPaidInfoPricePerMinute;
              if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
                _tmpPaidInfoPricePerMinute = null;
              } else {
                _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
              }
              final String _tmpPaidInfoReceiver;
              _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
              final String _tmpPaidInfoSessionId;
              _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
              final Integer _tmpPaidInfoStatus;
              if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
                _tmpPaidInfoStatus = null;
              } else {
                _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
              }
              _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
            }
            _item = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the query object has to outlive this call for later
          // subscriptions.
          _cursor.close();
        }
      }

      // The pooled query object goes back to Room only when this callable is garbage collected,
      // since the Single may be subscribed any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking twin of loadLast7: same SQL, run immediately on the caller's thread. The query object
  // is released in finally because it is used exactly once. An empty table yields an empty list.
  @Override
  public List<Message> loadLast7Sync() {
    final String _sql = "SELECT * FROM Message ORDER BY timestamp DESC LIMIT 7";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes come from this cursor rather than fixed numbers, so adding a column to the table
      // does not shift any of these reads.
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
      final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
      final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
      final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
      final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
      final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
      final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
      final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
      final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
      final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
      final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
      final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
      final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
      final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
      final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final Status _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __statusConverter.fromInt(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final Layout _tmpLayout;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
        _tmpLayout = __layoutConverter.fromInt(_tmp_1);
        final boolean _tmpEndOfChain;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
        _tmpEndOfChain = _tmp_2 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ForwardInfo _tmpXForward;
        // If the forward columns hold a channel but no metadata, this test fails, a ForwardInfo is
        // built below, and the inner metadata test then yields null metadata.
        if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
          _tmpXForward = null;
        } else {
          final String _tmpXForwardchannel;
          _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
          final String _tmpXForwardto;
          _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
          final String _tmpXForwardfrom;
          _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
          final MetadataForward _tmpMetadata;
          if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
            _tmpMetadata = null;
          } else {
            final BusinessInfo _tmpBusinessInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
              _tmpBusinessInfo = null;
            } else {
              final String _tmpXForwardmetadatabusinessInfoname;
              _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
              final String _tmpXForwardmetadatabusinessInfoid;
              _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
              final String _tmpXForwardmetadatabusinessInfobusinessType;
              _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
              _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
            }
            final UserInfo _tmpUserInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpUserInfo = null;
            } else {
              final String _tmpXForwardmetadatauserInfouserName;
              _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
              final String _tmpXForwardmetadatauserInfoid;
              _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
              _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
            }
            _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
          }
          _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
        }
        final Media _tmpMedia;
        // Media presence is judged on all five media columns together. The stage and progress
        // reads inside then test isNull first, because both map to nullable values.
        if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
          _tmpMedia = null;
        } else {
          final String _tmpMediatype;
          _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
          final List<Content> _tmpMediacontent;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
          _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
          final StageMediaUploading _tmpMediastage;
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfMediastage)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
          }
          _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
          final String _tmpMedialocalPath;
          _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
          final Integer _tmpMediasendingProgress;
          if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
            _tmpMediasendingProgress = null;
          } else {
            _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
          }
          _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
        }
        final ChargeInfo _tmpPaidInfo;
        // ChargeInfo presence is judged on its six columns, and any one being set is enough. A row
        // that only has a session id still yields a ChargeInfo.
        if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
          _tmpPaidInfo = null;
        } else {
          final String _tmpPaidInfoAction;
          _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
          final String _tmpPaidInfoInitiator;
          _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
          final Double _tmpPaidInfoPricePerMinute;
          if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
            _tmpPaidInfoPricePerMinute = null;
          } else {
            _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
          }
          final String _tmpPaidInfoReceiver;
          _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
          final String _tmpPaidInfoSessionId;
          _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
          final Integer _tmpPaidInfoStatus;
          if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
            _tmpPaidInfoStatus = null;
          } else {
            _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
          }
          _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
        }
        _item = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Close and release both run on success and when mapping throws, so no cursor or pooled
      // query object is left behind.
      _cursor.close();
      _statement.release();
    }
  }

  // Paging source over all rows, newest first. Each create call yields a new
  // LimitOffsetDataSource, which runs this SQL with LIMIT and OFFSET added for each range the
  // pager requests. It invalidates itself when the Message table changes, and the pager then calls
  // create again.
  @Override
  public DataSource.Factory<Integer, Message> load() {
    final String _sql = "SELECT * FROM Message ORDER BY timestamp DESC";
    // One query object, built here with no arguments, serves every data source this factory
    // creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Message>() {
      @Override
      public LimitOffsetDataSource<Message> create() {
        // The table name registers the data source with Room's change tracking for Message. The
        // false argument means page loads are not wrapped in a transaction.
        return new LimitOffsetDataSource<Message>(__db, _statement, false, "Message") {
          @Override
          protected List<Message> convertRows(Cursor cursor) {
            // Indexes are resolved on every page because each page arrives in a new cursor.
            final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(cursor, "text");
            final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(cursor, "to");
            final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(cursor, "from");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(cursor, "sequence");
            final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(cursor, "layout");
            final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(cursor, "endOfChain");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(cursor, "x_forwardchannel");
            final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(cursor, "x_forwardto");
            final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(cursor, "x_forwardfrom");
            final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(cursor, "x_forwardmetadatabusiness_infoname");
            final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(cursor, "x_forwardmetadatabusiness_infoid");
            final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(cursor, "x_forwardmetadatabusiness_infobusiness_type");
            final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(cursor, "x_forwardmetadatauser_infouser_name");
            final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(cursor, "x_forwardmetadatauser_infoid");
            final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(cursor, "mediatype");
            final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(cursor, "mediacontent");
            final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(cursor, "mediastage");
            final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(cursor, "medialocalPath");
            final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(cursor, "mediasendingProgress");
            final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(cursor, "paid_info_action");
            final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(cursor, "paid_info_initiator");
            final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(cursor, "paid_info_price_per_minute");
            final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(cursor, "paid_info_receiver");
            final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(cursor, "paid_info_session_id");
            final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(cursor, "paid_info_status");
            // A page holds at most the range the pager asked for, so the list is sized to this
            // cursor, not to the whole table.
            final List<Message> _res = new ArrayList<Message>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Message _item;
              final String _tmpMessageId;
              _tmpMessageId = cursor.getString(_cursorIndexOfMessageId);
              final String _tmpText;
              _tmpText = cursor.getString(_cursorIndexOfText);
              final String _tmpTo;
              _tmpTo = cursor.getString(_cursorIndexOfTo);
              final String _tmpFrom;
              _tmpFrom = cursor.getString(_cursorIndexOfFrom);
              final Status _tmpStatus;
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfStatus);
              _tmpStatus = __statusConverter.fromInt(_tmp);
              final long _tmpTimestamp;
              _tmpTimestamp = cursor.getLong(_cursorIndexOfTimestamp);
              final long _tmpSequence;
              _tmpSequence = cursor.getLong(_cursorIndexOfSequence);
              final Layout _tmpLayout;
              final int _tmp_1;
              _tmp_1 = cursor.getInt(_cursorIndexOfLayout);
              _tmpLayout = __layoutConverter.fromInt(_tmp_1);
              final boolean _tmpEndOfChain;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfEndOfChain);
              _tmpEndOfChain = _tmp_2 != 0;
              final String _tmpType;
              _tmpType = cursor.getString(_cursorIndexOfType);
              final ForwardInfo _tmpXForward;
              // Same reconstruction rules as the blocking readers, so a paged Message equals the
              // one loadAll builds for the same row.
              if (cursor.isNull(_cursorIndexOfXForwardchannel) && cursor.isNull(_cursorIndexOfXForwardto) && cursor.isNull(_cursorIndexOfXForwardfrom) && cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                _tmpXForward = null;
              } else {
                final String _tmpXForwardchannel;
                _tmpXForwardchannel = cursor.getString(_cursorIndexOfXForwardchannel);
                final String _tmpXForwardto;
                _tmpXForwardto = cursor.getString(_cursorIndexOfXForwardto);
                final String _tmpXForwardfrom;
                _tmpXForwardfrom = cursor.getString(_cursorIndexOfXForwardfrom);
                final MetadataForward _tmpMetadata;
                if (cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                  _tmpMetadata = null;
                } else {
                  final BusinessInfo _tmpBusinessInfo;
                  if (cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
                    _tmpBusinessInfo = null;
                  } else {
                    final String _tmpXForwardmetadatabusinessInfoname;
                    _tmpXForwardmetadatabusinessInfoname = cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
                    final String _tmpXForwardmetadatabusinessInfoid;
                    _tmpXForwardmetadatabusinessInfoid = cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
                    final String _tmpXForwardmetadatabusinessInfobusinessType;
                    _tmpXForwardmetadatabusinessInfobusinessType = cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
                    _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
                  }
                  final UserInfo _tmpUserInfo;
                  if (cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                    _tmpUserInfo = null;
                  } else {
                    final String _tmpXForwardmetadatauserInfouserName;
                    _tmpXForwardmetadatauserInfouserName = cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
                    final String _tmpXForwardmetadatauserInfoid;
                    _tmpXForwardmetadatauserInfoid = cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
                    _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
                  }
                  _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
                }
                _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
              }
              final Media _tmpMedia;
              // A row whose only media value is a stage written by syncUpdateStage still produces
              // a Media here, with null type, content, localPath and progress.
              if (cursor.isNull(_cursorIndexOfMediatype) && cursor.isNull(_cursorIndexOfMediacontent) && cursor.isNull(_cursorIndexOfMediastage) && cursor.isNull(_cursorIndexOfMedialocalPath) && cursor.isNull(_cursorIndexOfMediasendingProgress)) {
                _tmpMedia = null;
              } else {
                final String _tmpMediatype;
                _tmpMediatype = cursor.getString(_cursorIndexOfMediatype);
                final List<Content> _tmpMediacontent;
                final String _tmp_3;
                _tmp_3 = cursor.getString(_cursorIndexOfMediacontent);
                _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
                final StageMediaUploading _tmpMediastage;
                final Integer _tmp_4;
                if (cursor.isNull(_cursorIndexOfMediastage)) {
                  _tmp_4 = null;
                } else {
                  _tmp_4 = cursor.getInt(_cursorIndexOfMediastage);
                }
                _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
                final String _tmpMedialocalPath;
                _tmpMedialocalPath = cursor.getString(_cursorIndexOfMedialocalPath);
                final Integer _tmpMediasendingProgress;
                if (cursor.isNull(_cursorIndexOfMediasendingProgress)) {
                  _tmpMediasendingProgress = null;
                } else {
                  _tmpMediasendingProgress = cursor.getInt(_cursorIndexOfMediasendingProgress);
                }
                _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
              }
              final ChargeInfo _tmpPaidInfo;
              if (cursor.isNull(_cursorIndexOfPaidInfoAction) && cursor.isNull(_cursorIndexOfPaidInfoInitiator) && cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && cursor.isNull(_cursorIndexOfPaidInfoReceiver) && cursor.isNull(_cursorIndexOfPaidInfoSessionId) && cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
                _tmpPaidInfo = null;
              } else {
                final String _tmpPaidInfoAction;
                _tmpPaidInfoAction = cursor.getString(_cursorIndexOfPaidInfoAction);
                final String _tmpPaidInfoInitiator;
                _tmpPaidInfoInitiator = cursor.getString(_cursorIndexOfPaidInfoInitiator);
                final Double _tmpPaidInfoPricePerMinute;
                if (cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
                  _tmpPaidInfoPricePerMinute = null;
                } else {
                  _tmpPaidInfoPricePerMinute = cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
                }
                final String _tmpPaidInfoReceiver;
                _tmpPaidInfoReceiver = cursor.getString(_cursorIndexOfPaidInfoReceiver);
                final String _tmpPaidInfoSessionId;
                _tmpPaidInfoSessionId = cursor.getString(_cursorIndexOfPaidInfoSessionId);
                final Integer _tmpPaidInfoStatus;
                if (cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
                  _tmpPaidInfoStatus = null;
                } else {
                  _tmpPaidInfoStatus = cursor.getInt(_cursorIndexOfPaidInfoStatus);
                }
                _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
              }
              _item = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
              _res.add(_item);
            }
            // Rows keep the query's newest-first order within the page, and the pager places pages
            // after one another by offset.
            return _res;
          }
        };
      }
    };
  }

  // Blocking read of the single newest row by timestamp. It returns null when the table is empty.
  // If several rows share the newest timestamp, which one is returned is left to SQLite.
  @Override
  public Message syncLast(final Layout layout) {
    final String _sql = "SELECT * FROM Message ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
      final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
      final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
      final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
      final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
      final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
      final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
      final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
      final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
      final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
      final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
      final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
      final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
      final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
      final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
      final Message _result;
      // moveToFirst is false for an empty result, which leads to the null return below instead of
      // an exception.
      if(_cursor.moveToFirst()) {
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final Status _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __statusConverter.fromInt(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final Layout _tmpLayout;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
        _tmpLayout = __layoutConverter.fromInt(_tmp_1);
        final boolean _tmpEndOfChain;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
        _tmpEndOfChain = _tmp_2 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ForwardInfo _tmpXForward;
        // Reconstruction tests the outer group of eight forward columns first, then the five
        // metadata columns, then each sub-part, and builds objects from the innermost outward.
        if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
          _tmpXForward = null;
        } else {
          final String _tmpXForwardchannel;
          _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
          final String _tmpXForwardto;
          _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
          final String _tmpXForwardfrom;
          _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
          final MetadataForward _tmpMetadata;
          if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
            _tmpMetadata = null;
          } else {
            final BusinessInfo _tmpBusinessInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
              _tmpBusinessInfo = null;
            } else {
              final String _tmpXForwardmetadatabusinessInfoname;
              _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
              final String _tmpXForwardmetadatabusinessInfoid;
              _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
              final String _tmpXForwardmetadatabusinessInfobusinessType;
              _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
              _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
            }
            final UserInfo _tmpUserInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpUserInfo = null;
            } else {
              final String _tmpXForwardmetadatauserInfouserName;
              _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
              final String _tmpXForwardmetadatauserInfoid;
              _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
              _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
            }
            _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
          }
          _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
        }
        final Media _tmpMedia;
        // Media columns are tested as a group of five; any single set column makes a Media.
        if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
          _tmpMedia = null;
        } else {
          final String _tmpMediatype;
          _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
          final List<Content> _tmpMediacontent;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
          _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
          final StageMediaUploading _tmpMediastage;
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfMediastage)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
          }
          _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
          final String _tmpMedialocalPath;
          _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
          final Integer _tmpMediasendingProgress;
          if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
            _tmpMediasendingProgress = null;
          } else {
            _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
          }
          _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
        }
        final ChargeInfo _tmpPaidInfo;
        // Paid-info columns are tested as a group of six, so a partial ChargeInfo keeps its null
        // fields.
        if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
          _tmpPaidInfo = null;
        } else {
          final String _tmpPaidInfoAction;
          _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
          final String _tmpPaidInfoInitiator;
          _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
          final Double _tmpPaidInfoPricePerMinute;
          if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
            _tmpPaidInfoPricePerMinute = null;
          } else {
            _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
          }
          final String _tmpPaidInfoReceiver;
          _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
          final String _tmpPaidInfoSessionId;
          _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
          final Integer _tmpPaidInfoStatus;
          if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
            _tmpPaidInfoStatus = null;
          } else {
            _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
          }
          _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
        }
        _result = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
      } else {
        // No row gives null, not an exception. asyncLast handles the same case by failing its
        // Single.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking lookup of one row by message_id, returning null when no row has it. A null id binds
  // NULL, and message_id = NULL is never true, so that also returns null.
  @Override
  public Message syncFindById(final String id) {
    final String _sql = "SELECT * FROM Message WHERE message_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
      final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
      final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
      final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
      final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
      final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
      final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
      final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
      final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
      final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
      final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
      final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
      final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
      final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
      final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
      final Message _result;
      // Only the first row is read. With message_id as the key, at most one row can match.
      if(_cursor.moveToFirst()) {
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final Status _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __statusConverter.fromInt(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final Layout _tmpLayout;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
        _tmpLayout = __layoutConverter.fromInt(_tmp_1);
        final boolean _tmpEndOfChain;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
        _tmpEndOfChain = _tmp_2 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ForwardInfo _tmpXForward;
        // Example: a stored forward with only x_forwardmetadatauser_infoid set passes this test,
        // skips 11 to 13 as nulls, and returns metadata holding a UserInfo with a null user name
        // and no BusinessInfo.
        if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
          _tmpXForward = null;
        } else {
          final String _tmpXForwardchannel;
          _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
          final String _tmpXForwardto;
          _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
          final String _tmpXForwardfrom;
          _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
          final MetadataForward _tmpMetadata;
          if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
            _tmpMetadata = null;
          } else {
            final BusinessInfo _tmpBusinessInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
              _tmpBusinessInfo = null;
            } else {
              final String _tmpXForwardmetadatabusinessInfoname;
              _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
              final String _tmpXForwardmetadatabusinessInfoid;
              _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
              final String _tmpXForwardmetadatabusinessInfobusinessType;
              _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
              _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
            }
            final UserInfo _tmpUserInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpUserInfo = null;
            } else {
              final String _tmpXForwardmetadatauserInfouserName;
              _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
              final String _tmpXForwardmetadatauserInfoid;
              _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
              _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
            }
            _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
          }
          _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
        }
        final Media _tmpMedia;
        // Media presence follows the five media columns, so the stage and progress updates can
        // turn a media-less row into one that returns a Media here.
        if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
          _tmpMedia = null;
        } else {
          final String _tmpMediatype;
          _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
          final List<Content> _tmpMediacontent;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
          _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
          final StageMediaUploading _tmpMediastage;
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfMediastage)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
          }
          _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
          final String _tmpMedialocalPath;
          _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
          final Integer _tmpMediasendingProgress;
          if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
            _tmpMediasendingProgress = null;
          } else {
            _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
          }
          _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
        }
        final ChargeInfo _tmpPaidInfo;
        if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
          _tmpPaidInfo = null;
        } else {
          final String _tmpPaidInfoAction;
          _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
          final String _tmpPaidInfoInitiator;
          _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
          final Double _tmpPaidInfoPricePerMinute;
          if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
            _tmpPaidInfoPricePerMinute = null;
          } else {
            _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
          }
          final String _tmpPaidInfoReceiver;
          _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
          final String _tmpPaidInfoSessionId;
          _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
          final Integer _tmpPaidInfoStatus;
          if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
            _tmpPaidInfoStatus = null;
          } else {
            _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
          }
          _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
        }
        _result = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
      } else {
        // Missing id: null, which syncFindById's callers must check before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking read of the oldest row whose layout matches, or null when no row has that layout.
  // Equal oldest timestamps leave the choice of row to SQLite.
  @Override
  public Message syncFirst(final Layout layout) {
    final String _sql = "SELECT * FROM Message WHERE layout = ? ORDER BY timestamp ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The layout argument goes through the same converter as the stored column, so both sides
    // compare as the same integer.
    final int _tmp_100 = __layoutConverter.toInt(layout);
    _statement.bindLong(_argIndex, _tmp_100);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
      final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
      final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
      final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
      final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
      final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
      final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
      final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
      final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
      final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
      final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
      final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
      final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
      final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
      final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
      final Message _result;
      // Only the first row of the ascending order is read; LIMIT 1 means there is never more than
      // one.
      if(_cursor.moveToFirst()) {
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final Status _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __statusConverter.fromInt(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final Layout _tmpLayout;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
        _tmpLayout = __layoutConverter.fromInt(_tmp_1);
        final boolean _tmpEndOfChain;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
        _tmpEndOfChain = _tmp_2 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ForwardInfo _tmpXForward;
        if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
          _tmpXForward = null;
        } else {
          final String _tmpXForwardchannel;
          _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
          final String _tmpXForwardto;
          _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
          final String _tmpXForwardfrom;
          _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
          final MetadataForward _tmpMetadata;
          if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
            _tmpMetadata = null;
          } else {
            final BusinessInfo _tmpBusinessInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
              _tmpBusinessInfo = null;
            } else {
              final String _tmpXForwardmetadatabusinessInfoname;
              _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
              final String _tmpXForwardmetadatabusinessInfoid;
              _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
              final String _tmpXForwardmetadatabusinessInfobusinessType;
              _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
              _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
            }
            final UserInfo _tmpUserInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpUserInfo = null;
            } else {
              final String _tmpXForwardmetadatauserInfouserName;
              _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
              final String _tmpXForwardmetadatauserInfoid;
              _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
              _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
            }
            _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
          }
          _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
        }
        final Media _tmpMedia;
        // As in the other readers, media stays null only when all five media columns are NULL.
        if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
          _tmpMedia = null;
        } else {
          final String _tmpMediatype;
          _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
          final List<Content> _tmpMediacontent;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
          _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
          final StageMediaUploading _tmpMediastage;
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfMediastage)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
          }
          _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
          final String _tmpMedialocalPath;
          _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
          final Integer _tmpMediasendingProgress;
          if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
            _tmpMediasendingProgress = null;
          } else {
            _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
          }
          _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
        }
        final ChargeInfo _tmpPaidInfo;
        if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
          _tmpPaidInfo = null;
        } else {
          final String _tmpPaidInfoAction;
          _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
          final String _tmpPaidInfoInitiator;
          _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
          final Double _tmpPaidInfoPricePerMinute;
          if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
            _tmpPaidInfoPricePerMinute = null;
          } else {
            _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
          }
          final String _tmpPaidInfoReceiver;
          _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
          final String _tmpPaidInfoSessionId;
          _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
          final Integer _tmpPaidInfoStatus;
          if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
            _tmpPaidInfoStatus = null;
          } else {
            _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
          }
          _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
        }
        _result = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
      } else {
        // No row with that layout gives null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Single emitting the newest row by timestamp, queried anew on each subscription. An empty table
  // makes it fail with EmptyResultSetException, since a Single cannot emit null; syncLast returns
  // null for the same case.
  @Override
  public Single<Message> asyncLast() {
    final String _sql = "SELECT * FROM Message ORDER BY timestamp DESC LIMIT 1";
    // Acquired once at call time and reused by every subscription until finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<Message>() {
      @Override
      public Message call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
          final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
          final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
          final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
          final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
          final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
          final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
          final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
          final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
          final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
          final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
          final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
          final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
          final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
          final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
          final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
          final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
          final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
          final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
          final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
          final Message _result;
          // At most one row, because of LIMIT 1; when it exists, it is mapped with the same rules
          // as every other reader.
          if(_cursor.moveToFirst()) {
            final String _tmpMessageId;
            _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final String _tmpTo;
            _tmpTo = _cursor.getString(_cursorIndexOfTo);
            final String _tmpFrom;
            _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
            final Status _tmpStatus;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStatus);
            _tmpStatus = __statusConverter.fromInt(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpSequence;
            _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
            final Layout _tmpLayout;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
            _tmpLayout = __layoutConverter.fromInt(_tmp_1);
            final boolean _tmpEndOfChain;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
            _tmpEndOfChain = _tmp_2 != 0;
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final ForwardInfo _tmpXForward;
            if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpXForward = null;
            } else {
              final String _tmpXForwardchannel;
              _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
              final String _tmpXForwardto;
              _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
              final String _tmpXForwardfrom;
              _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
              final MetadataForward _tmpMetadata;
              if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                _tmpMetadata = null;
              } else {
                final BusinessInfo _tmpBusinessInfo;
                if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
                  _tmpBusinessInfo = null;
                } else {
                  final String _tmpXForwardmetadatabusinessInfoname;
                  _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
                  final String _tmpXForwardmetadatabusinessInfoid;
                  _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
                  final String _tmpXForwardmetadatabusinessInfobusinessType;
                  _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
                  _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
                }
                final UserInfo _tmpUserInfo;
                if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                  _tmpUserInfo = null;
                } else {
                  final String _tmpXForwardmetadatauserInfouserName;
                  _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
                  final String _tmpXForwardmetadatauserInfoid;
                  _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
                  _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
                }
                _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
              }
              _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
            }
            final Media _tmpMedia;
            if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
              _tmpMedia = null;
            } else {
              final String _tmpMediatype;
              _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
              final List<Content> _tmpMediacontent;
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
              _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
              final StageMediaUploading _tmpMediastage;
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfMediastage)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
              }
              _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
              final String _tmpMedialocalPath;
              _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
              final Integer _tmpMediasendingProgress;
              if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
                _tmpMediasendingProgress = null;
              } else {
                _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
              }
              _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
            }
            final ChargeInfo _tmpPaidInfo;
            if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
              _tmpPaidInfo = null;
            } else {
              final String _tmpPaidInfoAction;
              _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
              final String _tmpPaidInfoInitiator;
              _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
              final Double _tmpPaidInfoPricePerMinute;
              if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
                _tmpPaidInfoPricePerMinute = null;
              } else {
                _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
              }
              final String _tmpPaidInfoReceiver;
              _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
              final String _tmpPaidInfoSessionId;
              _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
              final Integer _tmpPaidInfoStatus;
              if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
                _tmpPaidInfoStatus = null;
              } else {
                _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
              }
              _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
            }
            _result = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
          } else {
            _result = null;
          }
          // The empty case becomes an error that carries the SQL text and reaches the subscriber's
          // error path instead of a value.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query object is kept for later subscriptions.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the query object to Room's pool once the callable is collected, after which no
        // further subscription can run.
        _statement.release();
      }
    });
  }

  // Stream of rows whose timestamp is strictly greater than the argument, newest first. RxRoom
  // runs the query on subscription and again after each write that touches Message, emitting a
  // full fresh list each time. Example: with rows at 50, 100 and 150 and an argument of 100 it
  // emits [150]; inserting 120 then emits [150, 120].
  @Override
  public Observable<List<Message>> observe(final long timestamp) {
    final String _sql = "SELECT * FROM Message WHERE timestamp > ? ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The bound cut-off is fixed for the stream's lifetime. Observing from a different timestamp
    // needs a new call.
    _statement.bindLong(_argIndex, timestamp);
    // The table array names what to watch; writes to other tables never re-run this query.
    return RxRoom.createObservable(__db, new String[]{"Message"}, new Callable<List<Message>>() {
      @Override
      public List<Message> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
          final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
          final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
          final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
          final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
          final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
          final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
          final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
          final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
          final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
          final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
          final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
          final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
          final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
          final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
          final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
          final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
          final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
          final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
          final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
          // Every emission is a new list built from a new cursor, so earlier emissions are not
          // changed by later ones.
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Message _item;
            final String _tmpMessageId;
            _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final String _tmpTo;
            _tmpTo = _cursor.getString(_cursorIndexOfTo);
            final String _tmpFrom;
            _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
            final Status _tmpStatus;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStatus);
            _tmpStatus = __statusConverter.fromInt(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpSequence;
            _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
            final Layout _tmpLayout;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
            _tmpLayout = __layoutConverter.fromInt(_tmp_1);
            final boolean _tmpEndOfChain;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
            _tmpEndOfChain = _tmp_2 != 0;
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final ForwardInfo _tmpXForward;
            if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpXForward = null;
            } else {
              final String _tmpXForwardchannel;
              _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
              final String _tmpXForwardto;
              _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
              final String _tmpXForwardfrom;
              _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
              final MetadataForward _tmpMetadata;
              if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                _tmpMetadata = null;
              } else {
                final BusinessInfo _tmpBusinessInfo;
                if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
                  _tmpBusinessInfo = null;
                } else {
                  final String _tmpXForwardmetadatabusinessInfoname;
                  _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
                  final String _tmpXForwardmetadatabusinessInfoid;
                  _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
                  final String _tmpXForwardmetadatabusinessInfobusinessType;
                  _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
                  _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
                }
                final UserInfo _tmpUserInfo;
                if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                  _tmpUserInfo = null;
                } else {
                  final String _tmpXForwardmetadatauserInfouserName;
                  _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
                  final String _tmpXForwardmetadatauserInfoid;
                  _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
                  _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
                }
                _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
              }
              _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
            }
            final Media _tmpMedia;
            // A media update on a matching row, such as a new sending progress, counts as a change
            // to Message and triggers a new emission with the updated Media.
            if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
              _tmpMedia = null;
            } else {
              final String _tmpMediatype;
              _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
              final List<Content> _tmpMediacontent;
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
              _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
              final StageMediaUploading _tmpMediastage;
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfMediastage)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
              }
              _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
              final String _tmpMedialocalPath;
              _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
              final Integer _tmpMediasendingProgress;
              if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
                _tmpMediasendingProgress = null;
              } else {
                _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
              }
              _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
            }
            final ChargeInfo _tmpPaidInfo;
            if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
              _tmpPaidInfo = null;
            } else {
              final String _tmpPaidInfoAction;
              _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
              final String _tmpPaidInfoInitiator;
              _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
              final Double _tmpPaidInfoPricePerMinute;
              if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
                _tmpPaidInfoPricePerMinute = null;
              } else {
                _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
              }
              final String _tmpPaidInfoReceiver;
              _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
              final String _tmpPaidInfoSessionId;
              _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
              final Integer _tmpPaidInfoStatus;
              if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
                _tmpPaidInfoStatus = null;
              } else {
                _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
              }
              _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
            }
            _item = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor closes after each re-run; the query object stays bound for the next one.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is collected, since the Observable re-runs this callable
        // for as long as it is subscribed.
        _statement.release();
      }
    });
  }

  // Stream of every row, newest first, re-queried and re-emitted after each change to Message. The
  // first emission happens on subscription, and for an empty table it is an empty list.
  @Override
  public Observable<List<Message>> observeAll() {
    final String _sql = "SELECT * FROM Message ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // No arguments are bound, so every re-run executes the same query on the current table
    // contents.
    return RxRoom.createObservable(__db, new String[]{"Message"}, new Callable<List<Message>>() {
      @Override
      public List<Message> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
          final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
          final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
          final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
          final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
          final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
          final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
          final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
          final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
          final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
          final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
          final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
          final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
          final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
          final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
          final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
          final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
          final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
          final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
          final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Message _item;
            final String _tmpMessageId;
            _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final String _tmpTo;
            _tmpTo = _cursor.getString(_cursorIndexOfTo);
            final String _tmpFrom;
            _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
            final Status _tmpStatus;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStatus);
            _tmpStatus = __statusConverter.fromInt(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpSequence;
            _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
            final Layout _tmpLayout;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
            _tmpLayout = __layoutConverter.fromInt(_tmp_1);
            final boolean _tmpEndOfChain;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
            _tmpEndOfChain = _tmp_2 != 0;
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final ForwardInfo _tmpXForward;
            // Forward reconstruction here matches the blocking readers, so a row seen in this
            // stream maps to the same Message as in loadAll.
            if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpXForward = null;
            } else {
              final String _tmpXForwardchannel;
              _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
              final String _tmpXForwardto;
              _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
              final String _tmpXForwardfrom;
              _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
              final MetadataForward _tmpMetadata;
              if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                _tmpMetadata = null;
              } else {
                final BusinessInfo _tmpBusinessInfo;
                if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
                  _tmpBusinessInfo = null;
                } else {
                  final String _tmpXForwardmetadatabusinessInfoname;
                  _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
                  final String _tmpXForwardmetadatabusinessInfoid;
                  _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
                  final String _tmpXForwardmetadatabusinessInfobusinessType;
                  _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
                  _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
                }
                final UserInfo _tmpUserInfo;
                if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                  _tmpUserInfo = null;
                } else {
                  final String _tmpXForwardmetadatauserInfouserName;
                  _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
                  final String _tmpXForwardmetadatauserInfoid;
                  _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
                  _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
                }
                _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
              }
              _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
            }
            final Media _tmpMedia;
            if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
              _tmpMedia = null;
            } else {
              final String _tmpMediatype;
              _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
              final List<Content> _tmpMediacontent;
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
              _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
              final StageMediaUploading _tmpMediastage;
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfMediastage)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
              }
              _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
              final String _tmpMedialocalPath;
              _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
              final Integer _tmpMediasendingProgress;
              if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
                _tmpMediasendingProgress = null;
              } else {
                _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
              }
              _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
            }
            final ChargeInfo _tmpPaidInfo;
            if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
              _tmpPaidInfo = null;
            } else {
              final String _tmpPaidInfoAction;
              _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
              final String _tmpPaidInfoInitiator;
              _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
              final Double _tmpPaidInfoPricePerMinute;
              if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
                _tmpPaidInfoPricePerMinute = null;
              } else {
                _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
              }
              final String _tmpPaidInfoReceiver;
              _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
              final String _tmpPaidInfoSessionId;
              _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
              final Integer _tmpPaidInfoStatus;
              if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
                _tmpPaidInfoStatus = null;
              } else {
                _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
              }
              _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
            }
            _item = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
            _result.add(_item);
          }
          // The full ordered list is emitted, not only the rows that changed.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Statement release is tied to collection of this callable, not to unsubscription.
        _statement.release();
      }
    });
  }

  // Blocking read of the rows whose message_id appears in ids, oldest first. Ids with no row are
  // simply missing from the result, so the list can be shorter than ids.
  @Override
  public List<Message> load(final List<String> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Message WHERE message_id in (");
    // size is called on ids, so ids must not be null. The size sets how many placeholders the SQL
    // gets.
    final int _inputSize = ids.size();
    // Appends one comma-separated placeholder per id; for three ids the SQL reads message_id in
    // (?,?,?) ORDER BY timestamp ASC. An empty list appends none.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY timestamp ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = _inputSize;
    // The query object is acquired with exactly as many arguments as placeholders, so the binding
    // loop below fills every one.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds ids in list order from position 1 onward. A null entry binds NULL, which matches no
    // row. A repeated id still returns its row once, because IN only tests membership.
    for (String _item100 : ids) {
      if (_item100 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item100);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
      final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
      final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
      final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
      final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
      final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
      final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
      final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
      final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
      final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
      final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
      final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
      final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
      final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
      final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      // The result order comes from timestamp, not from the order of ids. For example, ids [b, a]
      // where a is older returns a before b.
      while(_cursor.moveToNext()) {
        final Message _item;
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final Status _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __statusConverter.fromInt(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final Layout _tmpLayout;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
        _tmpLayout = __layoutConverter.fromInt(_tmp_1);
        final boolean _tmpEndOfChain;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
        _tmpEndOfChain = _tmp_2 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ForwardInfo _tmpXForward;
        if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
          _tmpXForward = null;
        } else {
          final String _tmpXForwardchannel;
          _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
          final String _tmpXForwardto;
          _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
          final String _tmpXForwardfrom;
          _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
          final MetadataForward _tmpMetadata;
          if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
            _tmpMetadata = null;
          } else {
            final BusinessInfo _tmpBusinessInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
              _tmpBusinessInfo = null;
            } else {
              final String _tmpXForwardmetadatabusinessInfoname;
              _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
              final String _tmpXForwardmetadatabusinessInfoid;
              _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
              final String _tmpXForwardmetadatabusinessInfobusinessType;
              _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
              _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
            }
            final UserInfo _tmpUserInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpUserInfo = null;
            } else {
              final String _tmpXForwardmetadatauserInfouserName;
              _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
              final String _tmpXForwardmetadatauserInfoid;
              _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
              _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
            }
            _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
          }
          _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
        }
        final Media _tmpMedia;
        if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
          _tmpMedia = null;
        } else {
          final String _tmpMediatype;
          _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
          final List<Content> _tmpMediacontent;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
          _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
          final StageMediaUploading _tmpMediastage;
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfMediastage)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
          }
          _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
          final String _tmpMedialocalPath;
          _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
          final Integer _tmpMediasendingProgress;
          if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
            _tmpMediasendingProgress = null;
          } else {
            _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
          }
          _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
        }
        final ChargeInfo _tmpPaidInfo;
        if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
          _tmpPaidInfo = null;
        } else {
          final String _tmpPaidInfoAction;
          _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
          final String _tmpPaidInfoInitiator;
          _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
          final Double _tmpPaidInfoPricePerMinute;
          if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
            _tmpPaidInfoPricePerMinute = null;
          } else {
            _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
          }
          final String _tmpPaidInfoReceiver;
          _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
          final String _tmpPaidInfoSessionId;
          _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
          final Integer _tmpPaidInfoStatus;
          if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
            _tmpPaidInfoStatus = null;
          } else {
            _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
          }
          _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
        }
        _item = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the query object are freed here whether or not mapping finished.
      _cursor.close();
      _statement.release();
    }
  }

  // Deferred form of load(List): same SQL and order, run each time the Single is subscribed.
  @Override
  public Single<List<Message>> loadAsync(final List<String> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Message WHERE message_id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY timestamp ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound now, before the Single is returned, so later changes to the ids list do not
    // alter what the query looks for.
    for (String _item100 : ids) {
      if (_item100 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item100);
      }
      _argIndex ++;
    }
    return Single.fromCallable(new Callable<List<Message>>() {
      @Override
      public List<Message> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
          final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
          final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
          final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
          final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
          final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
          final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
          final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
          final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
          final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
          final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
          final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
          final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
          final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
          final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
          final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
          final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
          final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
          final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
          final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
          // An id list that matches nothing yields an empty list, not an error, unlike asyncLast.
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Message _item;
            final String _tmpMessageId;
            _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final String _tmpTo;
            _tmpTo = _cursor.getString(_cursorIndexOfTo);
            final String _tmpFrom;
            _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
            final Status _tmpStatus;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStatus);
            _tmpStatus = __statusConverter.fromInt(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpSequence;
            _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
            final Layout _tmpLayout;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
            _tmpLayout = __layoutConverter.fromInt(_tmp_1);
            final boolean _tmpEndOfChain;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
            _tmpEndOfChain = _tmp_2 != 0;
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final ForwardInfo _tmpXForward;
            if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpXForward = null;
            } else {
              final String _tmpXForwardchannel;
              _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
              final String _tmpXForwardto;
              _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
              final String _tmpXForwardfrom;
              _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
              final MetadataForward _tmpMetadata;
              if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                _tmpMetadata = null;
              } else {
                final BusinessInfo _tmpBusinessInfo;
                if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
                  _tmpBusinessInfo = null;
                } else {
                  final String _tmpXForwardmetadatabusinessInfoname;
                  _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
                  final String _tmpXForwardmetadatabusinessInfoid;
                  _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
                  final String _tmpXForwardmetadatabusinessInfobusinessType;
                  _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
                  _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
                }
                final UserInfo _tmpUserInfo;
                if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                  _tmpUserInfo = null;
                } else {
                  final String _tmpXForwardmetadatauserInfouserName;
                  _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
                  final String _tmpXForwardmetadatauserInfoid;
                  _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
                  _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
                }
                _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
              }
              _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
            }
            final Media _tmpMedia;
            if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
              _tmpMedia = null;
            } else {
              final String _tmpMediatype;
              _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
              final List<Content> _tmpMediacontent;
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
              _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
              final StageMediaUploading _tmpMediastage;
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfMediastage)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
              }
              _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
              final String _tmpMedialocalPath;
              _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
              final Integer _tmpMediasendingProgress;
              if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
                _tmpMediasendingProgress = null;
              } else {
                _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
              }
              _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
            }
            final ChargeInfo _tmpPaidInfo;
            if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
              _tmpPaidInfo = null;
            } else {
              final String _tmpPaidInfoAction;
              _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
              final String _tmpPaidInfoInitiator;
              _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
              final Double _tmpPaidInfoPricePerMinute;
              if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
                _tmpPaidInfoPricePerMinute = null;
              } else {
                _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
              }
              final String _tmpPaidInfoReceiver;
              _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
              final String _tmpPaidInfoSessionId;
              _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
              final Integer _tmpPaidInfoStatus;
              if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
                _tmpPaidInfoStatus = null;
              } else {
                _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
              }
              _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
            }
            _item = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor closes per run; the bound query object is reused by later
          // subscriptions.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query object is returned when this callable is collected.
        _statement.release();
      }
    });
  }

  // Blocking read of one row whose status and layout both match, or null. The query has no ORDER
  // BY or LIMIT, so when several rows match, which comes first is up to SQLite, and only that row
  // is mapped.
  @Override
  public Message get(final Status status, final Layout layout) {
    final String _sql = "SELECT * FROM Message WHERE status = ? and layout = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Status binds as the converter's text and layout as its integer, matching how the adapters
    // store both columns.
    final String _tmp_100 = __statusConverter.toString(status);
    if (_tmp_100 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_100);
    }
    _argIndex = 2;
    final int _tmp_101 = __layoutConverter.toInt(layout);
    _statement.bindLong(_argIndex, _tmp_101);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
      final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
      final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
      final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
      final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
      final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
      final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
      final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
      final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
      final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
      final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
      final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
      final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
      final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
      final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
      final Message _result;
      // Only the first matching row is read; any others the cursor holds are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final Status _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __statusConverter.fromInt(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final Layout _tmpLayout;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
        _tmpLayout = __layoutConverter.fromInt(_tmp_1);
        final boolean _tmpEndOfChain;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
        _tmpEndOfChain = _tmp_2 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ForwardInfo _tmpXForward;
        if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
          _tmpXForward = null;
        } else {
          final String _tmpXForwardchannel;
          _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
          final String _tmpXForwardto;
          _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
          final String _tmpXForwardfrom;
          _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
          final MetadataForward _tmpMetadata;
          if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
            _tmpMetadata = null;
          } else {
            final BusinessInfo _tmpBusinessInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
              _tmpBusinessInfo = null;
            } else {
              final String _tmpXForwardmetadatabusinessInfoname;
              _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
              final String _tmpXForwardmetadatabusinessInfoid;
              _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
              final String _tmpXForwardmetadatabusinessInfobusinessType;
              _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
              _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
            }
            final UserInfo _tmpUserInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpUserInfo = null;
            } else {
              final String _tmpXForwardmetadatauserInfouserName;
              _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
              final String _tmpXForwardmetadatauserInfoid;
              _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
              _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
            }
            _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
          }
          _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
        }
        final Media _tmpMedia;
        if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
          _tmpMedia = null;
        } else {
          final String _tmpMediatype;
          _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
          final List<Content> _tmpMediacontent;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
          _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
          final StageMediaUploading _tmpMediastage;
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfMediastage)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
          }
          _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
          final String _tmpMedialocalPath;
          _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
          final Integer _tmpMediasendingProgress;
          if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
            _tmpMediasendingProgress = null;
          } else {
            _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
          }
          _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
        }
        final ChargeInfo _tmpPaidInfo;
        if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
          _tmpPaidInfo = null;
        } else {
          final String _tmpPaidInfoAction;
          _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
          final String _tmpPaidInfoInitiator;
          _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
          final Double _tmpPaidInfoPricePerMinute;
          if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
            _tmpPaidInfoPricePerMinute = null;
          } else {
            _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
          }
          final String _tmpPaidInfoReceiver;
          _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
          final String _tmpPaidInfoSessionId;
          _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
          final Integer _tmpPaidInfoStatus;
          if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
            _tmpPaidInfoStatus = null;
          } else {
            _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
          }
          _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
        }
        _result = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
      } else {
        // No match gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking read of every row matching both status and layout, in no set order. It returns an
  // empty list when none match.
  @Override
  public List<Message> load(final Status status, final Layout layout) {
    final String _sql = "SELECT * FROM Message WHERE status = ? and layout = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A status the converter maps to null binds NULL, and status = NULL never matches, so such a
    // call returns an empty list.
    final String _tmp_100 = __statusConverter.toString(status);
    if (_tmp_100 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_100);
    }
    _argIndex = 2;
    final int _tmp_101 = __layoutConverter.toInt(layout);
    _statement.bindLong(_argIndex, _tmp_101);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
      final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
      final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
      final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
      final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
      final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
      final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
      final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
      final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
      final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
      final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
      final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
      final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
      final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
      final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
      // One Message per matching row, built with the same column rules as the other readers.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final Status _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __statusConverter.fromInt(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final Layout _tmpLayout;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
        _tmpLayout = __layoutConverter.fromInt(_tmp_1);
        final boolean _tmpEndOfChain;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
        _tmpEndOfChain = _tmp_2 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ForwardInfo _tmpXForward;
        if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
          _tmpXForward = null;
        } else {
          final String _tmpXForwardchannel;
          _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
          final String _tmpXForwardto;
          _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
          final String _tmpXForwardfrom;
          _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
          final MetadataForward _tmpMetadata;
          if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
            _tmpMetadata = null;
          } else {
            final BusinessInfo _tmpBusinessInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
              _tmpBusinessInfo = null;
            } else {
              final String _tmpXForwardmetadatabusinessInfoname;
              _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
              final String _tmpXForwardmetadatabusinessInfoid;
              _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
              final String _tmpXForwardmetadatabusinessInfobusinessType;
              _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
              _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
            }
            final UserInfo _tmpUserInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpUserInfo = null;
            } else {
              final String _tmpXForwardmetadatauserInfouserName;
              _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
              final String _tmpXForwardmetadatauserInfoid;
              _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
              _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
            }
            _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
          }
          _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
        }
        final Media _tmpMedia;
        if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
          _tmpMedia = null;
        } else {
          final String _tmpMediatype;
          _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
          final List<Content> _tmpMediacontent;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
          _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
          final StageMediaUploading _tmpMediastage;
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfMediastage)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
          }
          _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
          final String _tmpMedialocalPath;
          _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
          final Integer _tmpMediasendingProgress;
          if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
            _tmpMediasendingProgress = null;
          } else {
            _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
          }
          _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
        }
        final ChargeInfo _tmpPaidInfo;
        if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
          _tmpPaidInfo = null;
        } else {
          final String _tmpPaidInfoAction;
          _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
          final String _tmpPaidInfoInitiator;
          _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
          final Double _tmpPaidInfoPricePerMinute;
          if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
            _tmpPaidInfoPricePerMinute = null;
          } else {
            _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
          }
          final String _tmpPaidInfoReceiver;
          _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
          final String _tmpPaidInfoSessionId;
          _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
          final Integer _tmpPaidInfoStatus;
          if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
            _tmpPaidInfoStatus = null;
          } else {
            _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
          }
          _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
        }
        _item = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking read of rows whose status is any of the given ones and whose layout matches, in no
  // set order.
  @Override
  public List<Message> load(final Status[] status, final Layout layout) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Message WHERE status in (");
    // The array length sets the number of status placeholders, and one more follows for the
    // layout. With two statuses the SQL ends in (?,?) and layout = ? and takes three arguments.
    final int _inputSize = status.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and layout = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final int _argCount = _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each status is converted and bound in array order. After the loop, _argIndex is one past the
    // last status, which is the position the layout takes. For two statuses that is position 3.
    for (Status _item100 : status) {
      final String _tmp_101 = __statusConverter.toString(_item100);
      if (_tmp_101 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp_101);
      }
      _argIndex ++;
    }
    final int _tmp_102 = __layoutConverter.toInt(layout);
    _statement.bindLong(_argIndex, _tmp_102);
    _argIndex ++;
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
      final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
      final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
      final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
      final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
      final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
      final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
      final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
      final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
      final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
      final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
      final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
      final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
      final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
      final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
      // Duplicated statuses in the array do not duplicate rows, since IN only tests membership.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final Status _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __statusConverter.fromInt(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final Layout _tmpLayout;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
        _tmpLayout = __layoutConverter.fromInt(_tmp_1);
        final boolean _tmpEndOfChain;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
        _tmpEndOfChain = _tmp_2 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ForwardInfo _tmpXForward;
        if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
          _tmpXForward = null;
        } else {
          final String _tmpXForwardchannel;
          _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
          final String _tmpXForwardto;
          _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
          final String _tmpXForwardfrom;
          _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
          final MetadataForward _tmpMetadata;
          if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
            _tmpMetadata = null;
          } else {
            final BusinessInfo _tmpBusinessInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
              _tmpBusinessInfo = null;
            } else {
              final String _tmpXForwardmetadatabusinessInfoname;
              _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
              final String _tmpXForwardmetadatabusinessInfoid;
              _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
              final String _tmpXForwardmetadatabusinessInfobusinessType;
              _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
              _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
            }
            final UserInfo _tmpUserInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpUserInfo = null;
            } else {
              final String _tmpXForwardmetadatauserInfouserName;
              _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
              final String _tmpXForwardmetadatauserInfoid;
              _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
              _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
            }
            _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
          }
          _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
        }
        final Media _tmpMedia;
        if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
          _tmpMedia = null;
        } else {
          final String _tmpMediatype;
          _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
          final List<Content> _tmpMediacontent;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
          _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
          final StageMediaUploading _tmpMediastage;
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfMediastage)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
          }
          _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
          final String _tmpMedialocalPath;
          _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
          final Integer _tmpMediasendingProgress;
          if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
            _tmpMediasendingProgress = null;
          } else {
            _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
          }
          _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
        }
        final ChargeInfo _tmpPaidInfo;
        if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
          _tmpPaidInfo = null;
        } else {
          final String _tmpPaidInfoAction;
          _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
          final String _tmpPaidInfoInitiator;
          _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
          final Double _tmpPaidInfoPricePerMinute;
          if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
            _tmpPaidInfoPricePerMinute = null;
          } else {
            _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
          }
          final String _tmpPaidInfoReceiver;
          _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
          final String _tmpPaidInfoSessionId;
          _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
          final Integer _tmpPaidInfoStatus;
          if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
            _tmpPaidInfoStatus = null;
          } else {
            _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
          }
          _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
        }
        _item = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking read of the page just before timestamp. The inner query picks the 50 newest rows
  // strictly older than it, and the outer query puts them oldest first. With rows stamped 1 to 100
  // and an argument of 101 it returns 51 to 100; passing 51 next returns 1 to 50.
  @Override
  public List<Message> loadPage(final long timestamp) {
    // Two levels are needed because LIMIT applies to the descending inner order. Sorting ascending
    // in one level would take the 50 oldest rows in the table instead of the 50 just before the
    // cut-off.
    final String _sql = "SELECT * FROM (SELECT * FROM Message WHERE timestamp < ? ORDER BY timestamp DESC LIMIT 50) ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
      final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
      final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
      final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
      final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
      final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
      final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
      final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
      final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
      final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
      final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
      final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
      final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
      final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
      final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
      // Fewer than 50 older rows simply give a shorter list; an empty list means nothing older
      // exists.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final Status _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __statusConverter.fromInt(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final Layout _tmpLayout;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
        _tmpLayout = __layoutConverter.fromInt(_tmp_1);
        final boolean _tmpEndOfChain;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
        _tmpEndOfChain = _tmp_2 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ForwardInfo _tmpXForward;
        if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
          _tmpXForward = null;
        } else {
          final String _tmpXForwardchannel;
          _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
          final String _tmpXForwardto;
          _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
          final String _tmpXForwardfrom;
          _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
          final MetadataForward _tmpMetadata;
          if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
            _tmpMetadata = null;
          } else {
            final BusinessInfo _tmpBusinessInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
              _tmpBusinessInfo = null;
            } else {
              final String _tmpXForwardmetadatabusinessInfoname;
              _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
              final String _tmpXForwardmetadatabusinessInfoid;
              _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
              final String _tmpXForwardmetadatabusinessInfobusinessType;
              _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
              _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
            }
            final UserInfo _tmpUserInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpUserInfo = null;
            } else {
              final String _tmpXForwardmetadatauserInfouserName;
              _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
              final String _tmpXForwardmetadatauserInfoid;
              _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
              _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
            }
            _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
          }
          _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
        }
        final Media _tmpMedia;
        if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
          _tmpMedia = null;
        } else {
          final String _tmpMediatype;
          _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
          final List<Content> _tmpMediacontent;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
          _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
          final StageMediaUploading _tmpMediastage;
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfMediastage)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
          }
          _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
          final String _tmpMedialocalPath;
          _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
          final Integer _tmpMediasendingProgress;
          if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
            _tmpMediasendingProgress = null;
          } else {
            _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
          }
          _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
        }
        final ChargeInfo _tmpPaidInfo;
        if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
          _tmpPaidInfo = null;
        } else {
          final String _tmpPaidInfoAction;
          _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
          final String _tmpPaidInfoInitiator;
          _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
          final Double _tmpPaidInfoPricePerMinute;
          if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
            _tmpPaidInfoPricePerMinute = null;
          } else {
            _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
          }
          final String _tmpPaidInfoReceiver;
          _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
          final String _tmpPaidInfoSessionId;
          _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
          final Integer _tmpPaidInfoStatus;
          if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
            _tmpPaidInfoStatus = null;
          } else {
            _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
          }
          _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
        }
        _item = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Single that, when subscribed, inserts the Message with the OR ABORT adapter and emits the new
  // rowid. Each subscription inserts again. A second subscription with the same Message clashes on
  // message_id and the Single fails with the constraint error.
  @Override
  public Single<Long> asyncInsert(final Message message) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The insert runs inside a transaction. setTransactionSuccessful is reached only if the
        // insert returns, and endTransaction in finally then commits, or rolls back after an
        // exception.
        __db.beginTransaction();
        try {
          // insertAndReturnId yields the SQLite rowid of the new row, which is separate from
          // message_id.
          Long _result = __insertionAdapterOfMessage_1.insertAndReturnId(message);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Blocking insert with the OR ABORT adapter that returns the rowid. A clash with a stored row
  // throws out of this method and nothing is written.
  @Override
  public long syncInsert(final Message message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMessage_1.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking insert of all messages in one transaction, returning their rowids in list order. A
  // clash on any one throws and rolls back those already inserted in this call, so the list is
  // stored entirely or not at all.
  @Override
  public List<Long> syncInsert(final List<Message> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfMessage_1.insertAndReturnIdsList(messages);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking upsert through the OR REPLACE adapter. A stored row with the same message_id is
  // replaced wholesale, and the rowid of the newly inserted row is returned.
  @Override
  public long syncInsertReplace(final Message message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMessage.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking whole-row update of each message in one transaction. Messages whose id has no stored
  // row are skipped without error, and the count of changed rows is not returned.
  @Override
  public void update(final List<Message> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update adapter once per message. An exception from any one of them
      // rolls back every update made in this call.
      __updateAdapterOfMessage.handleMultiple(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking whole-row update of one message. It returns 1 when a row with that id was changed and
  // 0 when none exists.
  @Override
  public int update(final Message message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the changed-row count for this one message; adding it to _total yields that
      // same count.
      _total +=__updateAdapterOfMessage.handle(message);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Single that, when subscribed, deletes the row with the message's id and emits the number
  // removed, 0 or 1. Each subscription runs the delete again; after the first, it emits 0.
  @Override
  public Single<Integer> asyncDelete(final Message message) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          int _total = 0;
          // The delete adapter binds only the id, so the other fields of the passed Message may
          // differ from the stored row.
          _total +=__deletionAdapterOfMessage.handle(message);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Blocking delete by the message's id. It returns 0 when no row has that id.
  @Override
  public int syncDelete(final Message message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfMessage.handle(message);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking update of status and sequence on one row. It returns the number of rows changed, 0
  // for an unknown or null id.
  @Override
  public int update(final String id, final Status status, final long sequence) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared statement. It is bound before the transaction starts and released after
    // endTransaction in finally, so it goes back to the pool even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    int _argIndex = 1;
    // Positions follow the SQL: 1 is the status text, 2 the sequence, 3 the id.
    final String _tmp_100 = __statusConverter.toString(status);
    if (_tmp_100 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp_100);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, sequence);
    _argIndex = 3;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  // Blocking update of status alone. The changed-row count from executeUpdateDelete is discarded,
  // so callers cannot tell whether the id existed.
  @Override
  public void update(final String id, final Status status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate_1.acquire();
    int _argIndex = 1;
    final String _tmp_100 = __statusConverter.toString(status);
    if (_tmp_100 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp_100);
    }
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
      __preparedStmtOfUpdate_1.release(_stmt);
    }
  }

  // Blocking status update of several rows that returns how many changed. Because the number of
  // ids varies, the SQL is built and compiled on each call instead of coming from a shared
  // statement.
  @Override
  public int update(final Status status, final List<String> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE Message SET status = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE message_id in (");
    final int _inputSizeIds = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeIds);
    // The filter status < ? keeps only rows whose stored status compares lower than the new one in
    // SQLite's ordering; rows already at or above it are left as they are.
    _stringBuilder.append(") and status < ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // The same converted status fills position 1 as the new value and, after the ids, the last
    // position as the bound for status < ?. With two ids the arguments are: 1 status, 2 and 3 the
    // ids, 4 status again.
    final String _tmp_100 = __statusConverter.toString(status);
    if (_tmp_100 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp_100);
    }
    _argIndex ++;
    // Ids bind in list order from position 2. A null id binds NULL and matches no row.
    for (String _item101 : ids) {
      if (_item101 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item101);
      }
      _argIndex ++;
    }
    final String _tmp_102 = __statusConverter.toString(status);
    if (_tmp_102 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp_102);
    }
    _argIndex ++;
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking count of rows matching status and layout, 0 when none do.
  @Override
  public int syncCount(final Status status, final Layout layout) {
    final String _sql = "SELECT COUNT(message_id) FROM Message WHERE status = ? and layout = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp_100 = __statusConverter.toString(status);
    if (_tmp_100 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_100);
    }
    _argIndex = 2;
    final int _tmp_101 = __layoutConverter.toInt(layout);
    _statement.bindLong(_argIndex, _tmp_101);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT always returns one row, so the else branch only guards against an unexpected empty
      // cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking count of rows with the given status and layout whose timestamp falls on the same
  // local calendar day as the timestamp argument.
  @Override
  public int syncCount(final Status status, final Layout layout, final long timestamp) {
    // Both sides are divided by 1000, treating the values as milliseconds and turning them into
    // Unix seconds, then reduced to a local-time date. Two timestamps 1,000 ms apart on one local
    // day match; timestamps 86,400,000 ms apart never do. Argument 2 is the timestamp and 3 the
    // layout.
    final String _sql = "SELECT COUNT(message_id) FROM Message WHERE status = ? and date(timestamp / 1000, 'unixepoch', 'localtime') = date(? / 1000, 'unixepoch', 'localtime') and layout = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final String _tmp_100 = __statusConverter.toString(status);
    if (_tmp_100 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_100);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 3;
    final int _tmp_101 = __layoutConverter.toInt(layout);
    _statement.bindLong(_argIndex, _tmp_101);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deferred count of rows matching status and layout. COUNT yields one non-null row even when
  // nothing matches, so the Single emits 0 in that case. The EmptyResultSetException branch only
  // covers a result with no row or a NULL value.
  @Override
  public Single<Integer> asyncCount(final Status status, final Layout layout) {
    final String _sql = "SELECT COUNT(message_id) FROM Message WHERE status = ? and layout = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp_100 = __statusConverter.toString(status);
    if (_tmp_100 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_100);
    }
    _argIndex = 2;
    final int _tmp_101 = __layoutConverter.toInt(layout);
    _statement.bindLong(_argIndex, _tmp_101);
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // The isNull test keeps a NULL count from being read as 0 by getInt, so that case
            // reaches the exception below instead.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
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
        // The bound count query is released only when the callable is collected, so repeated
        // subscriptions reuse it.
        _statement.release();
      }
    });
  }

  // Single that, when subscribed, deletes the row with this id and emits the number removed. The
  // shared statement is acquired and bound inside call, so each subscription runs its own delete.
  @Override
  public Single<Integer> deleteId(final String id) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteId.acquire();
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
          // The Integer result is boxed from the changed-row count; 0 means the id was absent or
          // null.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteId.release(_stmt);
        }
      }
    });
  }

  // Blocking delete by id. It returns 0 when the id is absent or null.
  @Override
  public int deleteIdSync(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIdSync.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteIdSync.release(_stmt);
    }
  }

  // Blocking delete of every row, returning how many were removed. The Observable and paging
  // readers re-run afterwards and see an empty table.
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

  // Blocking read of every row whose type column equals info, in no set order. A null info binds
  // NULL, which matches nothing, so the result is an empty list.
  @Override
  public List<Message> findLastChargeMessage1(final String info) {
    final String _sql = "SELECT * FROM Message WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (info == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, info);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
      final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
      final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
      final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
      final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
      final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
      final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
      final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
      final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
      final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
      final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
      final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
      final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
      final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
      final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
      // Each matching row is rebuilt in full, including its forward, media and paid-info parts.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final Status _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __statusConverter.fromInt(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final Layout _tmpLayout;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
        _tmpLayout = __layoutConverter.fromInt(_tmp_1);
        final boolean _tmpEndOfChain;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
        _tmpEndOfChain = _tmp_2 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ForwardInfo _tmpXForward;
        if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
          _tmpXForward = null;
        } else {
          final String _tmpXForwardchannel;
          _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
          final String _tmpXForwardto;
          _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
          final String _tmpXForwardfrom;
          _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
          final MetadataForward _tmpMetadata;
          if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
            _tmpMetadata = null;
          } else {
            final BusinessInfo _tmpBusinessInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
              _tmpBusinessInfo = null;
            } else {
              final String _tmpXForwardmetadatabusinessInfoname;
              _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
              final String _tmpXForwardmetadatabusinessInfoid;
              _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
              final String _tmpXForwardmetadatabusinessInfobusinessType;
              _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
              _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
            }
            final UserInfo _tmpUserInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpUserInfo = null;
            } else {
              final String _tmpXForwardmetadatauserInfouserName;
              _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
              final String _tmpXForwardmetadatauserInfoid;
              _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
              _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
            }
            _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
          }
          _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
        }
        final Media _tmpMedia;
        if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
          _tmpMedia = null;
        } else {
          final String _tmpMediatype;
          _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
          final List<Content> _tmpMediacontent;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
          _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
          final StageMediaUploading _tmpMediastage;
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfMediastage)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
          }
          _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
          final String _tmpMedialocalPath;
          _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
          final Integer _tmpMediasendingProgress;
          if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
            _tmpMediasendingProgress = null;
          } else {
            _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
          }
          _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
        }
        final ChargeInfo _tmpPaidInfo;
        if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
          _tmpPaidInfo = null;
        } else {
          final String _tmpPaidInfoAction;
          _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
          final String _tmpPaidInfoInitiator;
          _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
          final Double _tmpPaidInfoPricePerMinute;
          if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
            _tmpPaidInfoPricePerMinute = null;
          } else {
            _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
          }
          final String _tmpPaidInfoReceiver;
          _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
          final String _tmpPaidInfoSessionId;
          _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
          final Integer _tmpPaidInfoStatus;
          if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
            _tmpPaidInfoStatus = null;
          } else {
            _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
          }
          _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
        }
        _item = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deferred form of findLastChargeMessage1: info is bound now and the query runs on each
  // subscription.
  @Override
  public Single<List<Message>> findLastChargeMessage(final String info) {
    final String _sql = "SELECT * FROM Message WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (info == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, info);
    }
    return Single.fromCallable(new Callable<List<Message>>() {
      @Override
      public List<Message> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
          final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
          final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
          final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
          final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
          final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
          final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
          final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
          final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
          final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
          final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
          final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
          final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
          final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
          final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
          final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
          final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
          final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
          final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
          final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
          // An info value that matches no row gives an empty list rather than an error.
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Message _item;
            final String _tmpMessageId;
            _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final String _tmpTo;
            _tmpTo = _cursor.getString(_cursorIndexOfTo);
            final String _tmpFrom;
            _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
            final Status _tmpStatus;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStatus);
            _tmpStatus = __statusConverter.fromInt(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpSequence;
            _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
            final Layout _tmpLayout;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
            _tmpLayout = __layoutConverter.fromInt(_tmp_1);
            final boolean _tmpEndOfChain;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
            _tmpEndOfChain = _tmp_2 != 0;
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final ForwardInfo _tmpXForward;
            if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpXForward = null;
            } else {
              final String _tmpXForwardchannel;
              _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
              final String _tmpXForwardto;
              _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
              final String _tmpXForwardfrom;
              _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
              final MetadataForward _tmpMetadata;
              if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                _tmpMetadata = null;
              } else {
                final BusinessInfo _tmpBusinessInfo;
                if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
                  _tmpBusinessInfo = null;
                } else {
                  final String _tmpXForwardmetadatabusinessInfoname;
                  _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
                  final String _tmpXForwardmetadatabusinessInfoid;
                  _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
                  final String _tmpXForwardmetadatabusinessInfobusinessType;
                  _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
                  _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
                }
                final UserInfo _tmpUserInfo;
                if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
                  _tmpUserInfo = null;
                } else {
                  final String _tmpXForwardmetadatauserInfouserName;
                  _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
                  final String _tmpXForwardmetadatauserInfoid;
                  _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
                  _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
                }
                _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
              }
              _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
            }
            final Media _tmpMedia;
            if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
              _tmpMedia = null;
            } else {
              final String _tmpMediatype;
              _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
              final List<Content> _tmpMediacontent;
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
              _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
              final StageMediaUploading _tmpMediastage;
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfMediastage)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
              }
              _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
              final String _tmpMedialocalPath;
              _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
              final Integer _tmpMediasendingProgress;
              if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
                _tmpMediasendingProgress = null;
              } else {
                _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
              }
              _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
            }
            final ChargeInfo _tmpPaidInfo;
            if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
              _tmpPaidInfo = null;
            } else {
              final String _tmpPaidInfoAction;
              _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
              final String _tmpPaidInfoInitiator;
              _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
              final Double _tmpPaidInfoPricePerMinute;
              if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
                _tmpPaidInfoPricePerMinute = null;
              } else {
                _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
              }
              final String _tmpPaidInfoReceiver;
              _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
              final String _tmpPaidInfoSessionId;
              _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
              final Integer _tmpPaidInfoStatus;
              if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
                _tmpPaidInfoStatus = null;
              } else {
                _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
              }
              _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
            }
            _item = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query object goes back to the pool when the callable is collected.
        _statement.release();
      }
    });
  }

  // Blocking read of the newest row whose paid_info_action equals action. Because of LIMIT 1 it
  // returns a list of zero or one Message, and a null action returns an empty list.
  @Override
  public List<Message> findByChargeAction(final String action) {
    final String _sql = "SELECT * FROM Message WHERE paid_info_action = ? ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (action == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, action);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
      final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
      final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
      final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
      final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
      final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
      final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
      final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
      final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
      final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
      final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
      final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
      final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
      final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
      final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      // The loop runs at most once, because LIMIT 1 caps the cursor at one row.
      while(_cursor.moveToNext()) {
        final Message _item;
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final Status _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __statusConverter.fromInt(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final Layout _tmpLayout;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
        _tmpLayout = __layoutConverter.fromInt(_tmp_1);
        final boolean _tmpEndOfChain;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
        _tmpEndOfChain = _tmp_2 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ForwardInfo _tmpXForward;
        if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
          _tmpXForward = null;
        } else {
          final String _tmpXForwardchannel;
          _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
          final String _tmpXForwardto;
          _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
          final String _tmpXForwardfrom;
          _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
          final MetadataForward _tmpMetadata;
          if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
            _tmpMetadata = null;
          } else {
            final BusinessInfo _tmpBusinessInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
              _tmpBusinessInfo = null;
            } else {
              final String _tmpXForwardmetadatabusinessInfoname;
              _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
              final String _tmpXForwardmetadatabusinessInfoid;
              _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
              final String _tmpXForwardmetadatabusinessInfobusinessType;
              _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
              _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
            }
            final UserInfo _tmpUserInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpUserInfo = null;
            } else {
              final String _tmpXForwardmetadatauserInfouserName;
              _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
              final String _tmpXForwardmetadatauserInfoid;
              _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
              _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
            }
            _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
          }
          _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
        }
        final Media _tmpMedia;
        if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
          _tmpMedia = null;
        } else {
          final String _tmpMediatype;
          _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
          final List<Content> _tmpMediacontent;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
          _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
          final StageMediaUploading _tmpMediastage;
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfMediastage)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
          }
          _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
          final String _tmpMedialocalPath;
          _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
          final Integer _tmpMediasendingProgress;
          if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
            _tmpMediasendingProgress = null;
          } else {
            _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
          }
          _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
        }
        final ChargeInfo _tmpPaidInfo;
        if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
          _tmpPaidInfo = null;
        } else {
          final String _tmpPaidInfoAction;
          _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
          final String _tmpPaidInfoInitiator;
          _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
          final Double _tmpPaidInfoPricePerMinute;
          if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
            _tmpPaidInfoPricePerMinute = null;
          } else {
            _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
          }
          final String _tmpPaidInfoReceiver;
          _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
          final String _tmpPaidInfoSessionId;
          _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
          final Integer _tmpPaidInfoStatus;
          if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
            _tmpPaidInfoStatus = null;
          } else {
            _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
          }
          _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
        }
        _item = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking read of the newest row with the given endOfChain flag and a timestamp strictly after
  // the argument, or null. The flag binds as 1 or 0, the same encoding the adapters store.
  @Override
  public Message findEndOfChain(final boolean endOfChain, final long timestamp) {
    final String _sql = "SELECT * FROM Message WHERE endOfChain = ? AND timestamp > ? ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Example: endOfChain true with timestamp 100 finds the newest row stored with 1 whose
    // timestamp is 101 or later; a row stamped exactly 100 is excluded.
    final int _tmp_100 = endOfChain ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_100);
    _argIndex = 2;
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
      final int _cursorIndexOfEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "endOfChain");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardchannel");
      final int _cursorIndexOfXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardto");
      final int _cursorIndexOfXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardfrom");
      final int _cursorIndexOfXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "mediatype");
      final int _cursorIndexOfMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "mediacontent");
      final int _cursorIndexOfMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "mediastage");
      final int _cursorIndexOfMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "medialocalPath");
      final int _cursorIndexOfMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasendingProgress");
      final int _cursorIndexOfPaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_action");
      final int _cursorIndexOfPaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_initiator");
      final int _cursorIndexOfPaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_price_per_minute");
      final int _cursorIndexOfPaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_receiver");
      final int _cursorIndexOfPaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_session_id");
      final int _cursorIndexOfPaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_info_status");
      final Message _result;
      if(_cursor.moveToFirst()) {
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        final Status _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __statusConverter.fromInt(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final Layout _tmpLayout;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLayout);
        _tmpLayout = __layoutConverter.fromInt(_tmp_1);
        final boolean _tmpEndOfChain;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEndOfChain);
        _tmpEndOfChain = _tmp_2 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ForwardInfo _tmpXForward;
        if (_cursor.isNull(_cursorIndexOfXForwardchannel) && _cursor.isNull(_cursorIndexOfXForwardto) && _cursor.isNull(_cursorIndexOfXForwardfrom) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
          _tmpXForward = null;
        } else {
          final String _tmpXForwardchannel;
          _tmpXForwardchannel = _cursor.getString(_cursorIndexOfXForwardchannel);
          final String _tmpXForwardto;
          _tmpXForwardto = _cursor.getString(_cursorIndexOfXForwardto);
          final String _tmpXForwardfrom;
          _tmpXForwardfrom = _cursor.getString(_cursorIndexOfXForwardfrom);
          final MetadataForward _tmpMetadata;
          if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
            _tmpMetadata = null;
          } else {
            final BusinessInfo _tmpBusinessInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfXForwardmetadatabusinessInfobusinessType)) {
              _tmpBusinessInfo = null;
            } else {
              final String _tmpXForwardmetadatabusinessInfoname;
              _tmpXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoname);
              final String _tmpXForwardmetadatabusinessInfoid;
              _tmpXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfoid);
              final String _tmpXForwardmetadatabusinessInfobusinessType;
              _tmpXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfXForwardmetadatabusinessInfobusinessType);
              _tmpBusinessInfo = new BusinessInfo(_tmpXForwardmetadatabusinessInfoname,_tmpXForwardmetadatabusinessInfoid,_tmpXForwardmetadatabusinessInfobusinessType);
            }
            final UserInfo _tmpUserInfo;
            if (_cursor.isNull(_cursorIndexOfXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfXForwardmetadatauserInfoid)) {
              _tmpUserInfo = null;
            } else {
              final String _tmpXForwardmetadatauserInfouserName;
              _tmpXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfouserName);
              final String _tmpXForwardmetadatauserInfoid;
              _tmpXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfXForwardmetadatauserInfoid);
              _tmpUserInfo = new UserInfo(_tmpXForwardmetadatauserInfouserName,_tmpXForwardmetadatauserInfoid);
            }
            _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
          }
          _tmpXForward = new ForwardInfo(_tmpXForwardchannel,_tmpXForwardto,_tmpXForwardfrom,_tmpMetadata);
        }
        final Media _tmpMedia;
        if (_cursor.isNull(_cursorIndexOfMediatype) && _cursor.isNull(_cursorIndexOfMediacontent) && _cursor.isNull(_cursorIndexOfMediastage) && _cursor.isNull(_cursorIndexOfMedialocalPath) && _cursor.isNull(_cursorIndexOfMediasendingProgress)) {
          _tmpMedia = null;
        } else {
          final String _tmpMediatype;
          _tmpMediatype = _cursor.getString(_cursorIndexOfMediatype);
          final List<Content> _tmpMediacontent;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfMediacontent);
          _tmpMediacontent = _tmp_3 == null ? null : __mediaContentConverter.fromString(_tmp_3);
          final StageMediaUploading _tmpMediastage;
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfMediastage)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfMediastage);
          }
          _tmpMediastage = __stageMediaUploadingConverter.fromInt(_tmp_4);
          final String _tmpMedialocalPath;
          _tmpMedialocalPath = _cursor.getString(_cursorIndexOfMedialocalPath);
          final Integer _tmpMediasendingProgress;
          if (_cursor.isNull(_cursorIndexOfMediasendingProgress)) {
            _tmpMediasendingProgress = null;
          } else {
            _tmpMediasendingProgress = _cursor.getInt(_cursorIndexOfMediasendingProgress);
          }
          _tmpMedia = new Media(_tmpMediatype,_tmpMediacontent,_tmpMediastage,_tmpMedialocalPath,_tmpMediasendingProgress);
        }
        final ChargeInfo _tmpPaidInfo;
        if (_cursor.isNull(_cursorIndexOfPaidInfoAction) && _cursor.isNull(_cursorIndexOfPaidInfoInitiator) && _cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfPaidInfoReceiver) && _cursor.isNull(_cursorIndexOfPaidInfoSessionId) && _cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
          _tmpPaidInfo = null;
        } else {
          final String _tmpPaidInfoAction;
          _tmpPaidInfoAction = _cursor.getString(_cursorIndexOfPaidInfoAction);
          final String _tmpPaidInfoInitiator;
          _tmpPaidInfoInitiator = _cursor.getString(_cursorIndexOfPaidInfoInitiator);
          final Double _tmpPaidInfoPricePerMinute;
          if (_cursor.isNull(_cursorIndexOfPaidInfoPricePerMinute)) {
            _tmpPaidInfoPricePerMinute = null;
          } else {
            _tmpPaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfPaidInfoPricePerMinute);
          }
          final String _tmpPaidInfoReceiver;
          _tmpPaidInfoReceiver = _cursor.getString(_cursorIndexOfPaidInfoReceiver);
          final String _tmpPaidInfoSessionId;
          _tmpPaidInfoSessionId = _cursor.getString(_cursorIndexOfPaidInfoSessionId);
          final Integer _tmpPaidInfoStatus;
          if (_cursor.isNull(_cursorIndexOfPaidInfoStatus)) {
            _tmpPaidInfoStatus = null;
          } else {
            _tmpPaidInfoStatus = _cursor.getInt(_cursorIndexOfPaidInfoStatus);
          }
          _tmpPaidInfo = new ChargeInfo(_tmpPaidInfoAction,_tmpPaidInfoInitiator,_tmpPaidInfoPricePerMinute,_tmpPaidInfoReceiver,_tmpPaidInfoSessionId,_tmpPaidInfoStatus);
        }
        _result = new Message(_tmpMessageId,_tmpText,_tmpTo,_tmpFrom,_tmpStatus,_tmpTimestamp,_tmpSequence,_tmpLayout,_tmpEndOfChain,_tmpType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
      } else {
        // No qualifying row gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Single that, when subscribed, sets mediasendingProgress of one row and emits the number of
  // rows changed. The progress int binds at position 1 and the id at 2. The statement is acquired
  // inside call, so each subscription binds afresh.
  @Override
  public Single<Integer> asyncUpdateSendingProgress(final String id, final int progress) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfAsyncUpdateSendingProgress.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, progress);
        _argIndex = 2;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfAsyncUpdateSendingProgress.release(_stmt);
        }
      }
    });
  }

  // Blocking update of the media stage and content of one row. It returns the number of rows
  // changed, 0 for an unknown id.
  @Override
  public int syncUpdateMediaContentAndStage(final String id, final List<Content> content, final StageMediaUploading stage) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSyncUpdateMediaContentAndStage.acquire();
    int _argIndex = 1;
    // The stage converter may return null, which binds NULL and clears the stored stage.
    final Integer _tmp_100 = __stageMediaUploadingConverter.toInt(stage);
    if (_tmp_100 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_100);
    }
    _argIndex = 2;
    // Here the content list goes to the converter even when it is null, unlike in the adapters, so
    // the stored value for a null list is whatever the converter returns for it.
    final String _tmp_101 = __mediaContentConverter.toString(content);
    if (_tmp_101 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp_101);
    }
    _argIndex = 3;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSyncUpdateMediaContentAndStage.release(_stmt);
    }
  }

  // Blocking update of the media stage alone on one row. It returns the rows changed. A null
  // result from the converter clears the stage.
  @Override
  public int syncUpdateStage(final String id, final StageMediaUploading stage) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSyncUpdateStage.acquire();
    int _argIndex = 1;
    final Integer _tmp_100 = __stageMediaUploadingConverter.toInt(stage);
    if (_tmp_100 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_100);
    }
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSyncUpdateStage.release(_stmt);
    }
  }

  // Blocking delete by the message's id, the same work as syncDelete. It returns 0 or 1.
  @Override
  public int delete(final Message message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfMessage.handle(message);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking delete of paid-session rows with a given action, optionally narrowed to certain
  // receivers and initiators. It returns the number of rows removed.
  @Override
  public int deleteChargeMessages(final String action, final String receiver, final String receiver2, final String sender, final String sender2) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChargeMessages.acquire();
    int _argIndex = 1;
    if (action == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, action);
    }
    // receiver fills both position 2, the null test, and position 3, the first receiver in the IN
    // list; receiver2 fills position 4. Passing a null receiver therefore turns the receiver
    // filter off, whatever receiver2 is.
    _argIndex = 2;
    if (receiver == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, receiver);
    }
    _argIndex = 3;
    if (receiver == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, receiver);
    }
    _argIndex = 4;
    if (receiver2 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, receiver2);
    }
    // The initiator side uses sender the same way: position 5 for the null test, 6 and 7 for
    // sender and sender2. Example: action set, receiver null, sender X, sender2 Y deletes rows
    // with that action initiated by X or Y, for any receiver.
    _argIndex = 5;
    if (sender == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sender);
    }
    _argIndex = 6;
    if (sender == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sender);
    }
    _argIndex = 7;
    if (sender2 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sender2);
    }
    // The delete runs in its own transaction, and the shared statement is released after
    // endTransaction even if the delete throws.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChargeMessages.release(_stmt);
    }
  }
}
