/*
 * Persists the recent-conversations list as one row per chat, matched by chatWith, holding the
 * chat's display data plus a copy of its latest Message. The Message is split into 29 message
 * columns covering forward, media and paid-session details. Writes go through adapters or shared
 * statements that bind an entity, or a few arguments, into positional parameters. Each write runs
 * inside a begin, mark-successful, end bracket on the one database handle all members share. Every
 * row reader rebuilds the entity with the same column-by-column mapping, turning an all-NULL group
 * of columns back into a null nested object. The read entry points differ only in delivery: a
 * plain list, a paging factory, a deferred Single, an Observable that re-queries when the table
 * changes, a single-row lookup, and aggregate sums and counts.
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
import androidx.sqlite.db.SupportSQLiteStatement;
import entities.data.common.RecentMessage;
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
 * Stores each RecentMessage as one row of the `RecentMessage` table, with its last Message flattened into
 * message_ columns. Writes run inside a transaction on __db.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecentMessageDao_Impl implements RecentMessageDao {
  // Database handle shared by every adapter, shared statement and query here. Each write brackets
  // its work with beginTransaction, setTransactionSuccessful and endTransaction on it. If the work
  // throws, the success mark is skipped, so endTransaction rolls the change back instead of
  // committing it.
  private final RoomDatabase __db;

  // Overwrites every column of the row whose chatWith equals the entity's own chatWith. Used by
  // update(RecentMessage) and updateSync, whose handle call returns the number of rows changed: 0
  // when no stored row has that chatWith, in which case nothing is inserted either.
  private final EntityDeletionOrUpdateAdapter<RecentMessage> __updateAdapterOfRecentMessage;

  // Insertion adapter with REPLACE on conflict, used only by the Single-returning insert. A new
  // entity for a chat that is already stored takes the place of the old row outright; no column of
  // the old row is merged in.
  private final EntityInsertionAdapter<RecentMessage> __insertionAdapterOfRecentMessage;

  // Insertion adapter over the same 35 columns but with ABORT on conflict, used only by
  // insertSync. A clash makes the insert fail with an exception instead of replacing the stored
  // row.
  private final EntityInsertionAdapter<RecentMessage> __insertionAdapterOfRecentMessage_1;

  // Deletes the row matching the entity's chatWith. Only that key is bound, so none of the
  // entity's other fields affect which row is removed.
  private final EntityDeletionOrUpdateAdapter<RecentMessage> __deletionAdapterOfRecentMessage;

  // Converts Message status to and from the text stored in message_status. toString is used on
  // write, and fromInt on read, where it receives the raw String taken from the cursor, which may
  // be null.
  private final StatusConverter __statusConverter = new StatusConverter();

  // Converts Layout to and from the int kept in message_layout. Its toInt result is a primitive
  // int, so a stored Message always leaves a non-NULL layout column.
  private final LayoutConverter __layoutConverter = new LayoutConverter();

  // Turns a media content list into one string column and back. This DAO calls it only with
  // non-null values in both directions, so a null list and a NULL column correspond directly
  // without the converter being involved.
  private final MediaContentConverter __mediaContentConverter = new MediaContentConverter();

  // Converts the media upload stage to a nullable Integer and back. Unlike the content converter,
  // it is called even when the stage or the stored value is null, so both its methods must accept
  // null.
  private final StageMediaUploadingConverter __stageMediaUploadingConverter = new StageMediaUploadingConverter();

  // Shared statement for the partial update that changes only displayName and logoUrl, leaving the
  // unread count and the stored message as they are.
  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  // Shared statement that sets only unreadMessagesCount for one chat.
  private final SharedSQLiteStatement __preparedStmtOfUpdate_1;

  // Shared statement deleting by a raw chatWith string, for callers holding the key but no entity.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Shared statement with no parameters that removes every row of the table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds every adapter and shared statement once, against the given database. Each holds only
  // its SQL text and binding logic, and the same instances serve every later call on this DAO.
  public RecentMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Update adapter. Its bind writes the 35 column values in the same order as both insert
    // adapters, then a 36th value for the WHERE key.
    this.__updateAdapterOfRecentMessage = new EntityDeletionOrUpdateAdapter<RecentMessage>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 35 follow the insert column order exactly, so the binding code mirrors
        // the insert adapters position for position. The trailing ? is the key and must stay last,
        // or the values shift into the wrong columns.
        return "UPDATE OR ABORT `RecentMessage` SET `chatWith` = ?,`date` = ?,`unreadMessagesCount` = ?,`isPrivateChat` = ?,`displayName` = ?,`logoUrl` = ?,`message_id` = ?,`message_text` = ?,`message_to` = ?,`message_from` = ?,`message_status` = ?,`message_timestamp` = ?,`message_sequence` = ?,`message_layout` = ?,`message_endOfChain` = ?,`message_type` = ?,`message_x_forwardchannel` = ?,`message_x_forwardto` = ?,`message_x_forwardfrom` = ?,`message_x_forwardmetadatabusiness_infoname` = ?,`message_x_forwardmetadatabusiness_infoid` = ?,`message_x_forwardmetadatabusiness_infobusiness_type` = ?,`message_x_forwardmetadatauser_infouser_name` = ?,`message_x_forwardmetadatauser_infoid` = ?,`message_mediatype` = ?,`message_mediacontent` = ?,`message_mediastage` = ?,`message_medialocalPath` = ?,`message_mediasendingProgress` = ?,`message_paid_info_action` = ?,`message_paid_info_initiator` = ?,`message_paid_info_price_per_minute` = ?,`message_paid_info_receiver` = ?,`message_paid_info_sessionId` = ?,`message_paid_info_status` = ? WHERE `chatWith` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentMessage value) {
        // A null chatWith is bound as SQL NULL. In the SET list that writes NULL into the key
        // column; in the WHERE clause, parameter 36, NULL = NULL is not true in SQL, so no row
        // matches.
        if (value.getChatWith() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChatWith());
        }
        // date and unreadMessagesCount are primitives on the entity, so they are always bound as
        // numbers and never as NULL.
        stmt.bindLong(2, value.getDate());
        stmt.bindLong(3, value.getUnreadMessagesCount());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; every reader in this
        // class turns any non-zero value back into true.
        _tmp = value.isPrivateChat() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getDisplayName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDisplayName());
        }
        if (value.getLogoUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLogoUrl());
        }
        // The latest message is optional. When it is null, the else branch at the end binds NULL
        // into all 29 message columns, 7 to 35, which every reader takes to mean that the chat has
        // no message.
        final Message _tmpMessage = value.getMessage();
        if (_tmpMessage != null) {
          if (_tmpMessage.getId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpMessage.getId());
          }
          if (_tmpMessage.getText() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpMessage.getText());
          }
          if (_tmpMessage.getTo() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpMessage.getTo());
          }
          if (_tmpMessage.getFrom() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpMessage.getFrom());
          }
          // The converter may return null for a status; the column is then stored as NULL rather
          // than as some default text.
          final String _tmp_1 = __statusConverter.toString(_tmpMessage.getStatus());
          if (_tmp_1 == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmp_1);
          }
          // timestamp and sequence are primitives, so a present Message always writes non-NULL
          // values into columns 12 and 13. That alone keeps a stored message from being read back
          // as absent, because readers need all 29 message columns NULL to decide that.
          stmt.bindLong(12, _tmpMessage.getTimestamp());
          stmt.bindLong(13, _tmpMessage.getSequence());
          // Layout is stored as its int code from the converter and, being a primitive, is never
          // NULL for a present message.
          final int _tmp_2 = __layoutConverter.toInt(_tmpMessage.getLayout());
          stmt.bindLong(14, _tmp_2);
          final int _tmp_3;
          // endOfChain uses the same 1 and 0 encoding as isPrivateChat.
          _tmp_3 = _tmpMessage.getEndOfChain() ? 1 : 0;
          stmt.bindLong(15, _tmp_3);
          if (_tmpMessage.getType() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpMessage.getType());
          }
          // Forward info nests three levels: ForwardInfo, its metadata, and the business and user
          // parts of that metadata. At each level a null object is written as NULLs across every
          // column beneath it; for the whole forward that is columns 17 to 24.
          final ForwardInfo _tmpXForward = _tmpMessage.getX_forward();
          if (_tmpXForward != null) {
            if (_tmpXForward.getChannel() == null) {
              stmt.bindNull(17);
            } else {
              stmt.bindString(17, _tmpXForward.getChannel());
            }
            if (_tmpXForward.getTo() == null) {
              stmt.bindNull(18);
            } else {
              stmt.bindString(18, _tmpXForward.getTo());
            }
            if (_tmpXForward.getFrom() == null) {
              stmt.bindNull(19);
            } else {
              stmt.bindString(19, _tmpXForward.getFrom());
            }
            // Metadata carries two independent optional groups, business info in columns 20 to 22
            // and user info in 23 to 24, and each group is written or nulled on its own.
            final MetadataForward _tmpMetadata = _tmpXForward.getMetadata();
            if (_tmpMetadata != null) {
              final BusinessInfo _tmpBusinessInfo = _tmpMetadata.getBusiness_info();
              if (_tmpBusinessInfo != null) {
                if (_tmpBusinessInfo.getName() == null) {
                  stmt.bindNull(20);
                } else {
                  stmt.bindString(20, _tmpBusinessInfo.getName());
                }
                if (_tmpBusinessInfo.getId() == null) {
                  stmt.bindNull(21);
                } else {
                  stmt.bindString(21, _tmpBusinessInfo.getId());
                }
                if (_tmpBusinessInfo.getBusiness_type() == null) {
                  stmt.bindNull(22);
                } else {
                  stmt.bindString(22, _tmpBusinessInfo.getBusiness_type());
                }
              } else {
                // No business info: its three columns are NULL, which readers turn back into a
                // null BusinessInfo inside a non-null metadata when user info is present.
                stmt.bindNull(20);
                stmt.bindNull(21);
                stmt.bindNull(22);
              }
              final UserInfo _tmpUserInfo = _tmpMetadata.getUser_info();
              if (_tmpUserInfo != null) {
                if (_tmpUserInfo.getUser_name() == null) {
                  stmt.bindNull(23);
                } else {
                  stmt.bindString(23, _tmpUserInfo.getUser_name());
                }
                if (_tmpUserInfo.getId() == null) {
                  stmt.bindNull(24);
                } else {
                  stmt.bindString(24, _tmpUserInfo.getId());
                }
              } else {
                // No user info: both user columns are NULL, while the business columns keep
                // whatever was bound just above.
                stmt.bindNull(23);
                stmt.bindNull(24);
              }
            } else {
              // Metadata absent: all five metadata columns are NULL, while channel, to and from
              // bound above keep their values.
              stmt.bindNull(20);
              stmt.bindNull(21);
              stmt.bindNull(22);
              stmt.bindNull(23);
              stmt.bindNull(24);
            }
          } else {
            // Forward absent: all eight forward columns are NULL, the nested metadata ones
            // included, so readers rebuild no ForwardInfo.
            stmt.bindNull(17);
            stmt.bindNull(18);
            stmt.bindNull(19);
            stmt.bindNull(20);
            stmt.bindNull(21);
            stmt.bindNull(22);
            stmt.bindNull(23);
            stmt.bindNull(24);
          }
          // Media fills columns 25 to 29; an absent Media nulls all five.
          final Media _tmpMedia = _tmpMessage.getMedia();
          if (_tmpMedia != null) {
            if (_tmpMedia.getType() == null) {
              stmt.bindNull(25);
            } else {
              stmt.bindString(25, _tmpMedia.getType());
            }
            // The content list is converted only when present, so a null list is stored as NULL
            // and the converter never sees null here.
            final String _tmp_4 = _tmpMedia.getContent() == null ? null : __mediaContentConverter.toString(_tmpMedia.getContent());
            if (_tmp_4 == null) {
              stmt.bindNull(26);
            } else {
              stmt.bindString(26, _tmp_4);
            }
            // The stage is handed to the converter even when it is null. A null result is stored
            // as NULL, any other result as a number.
            final Integer _tmp_5 = __stageMediaUploadingConverter.toInt(_tmpMedia.getStage());
            if (_tmp_5 == null) {
              stmt.bindNull(27);
            } else {
              stmt.bindLong(27, _tmp_5);
            }
            if (_tmpMedia.getLocalPath() == null) {
              stmt.bindNull(28);
            } else {
              stmt.bindString(28, _tmpMedia.getLocalPath());
            }
            // sendingProgress is a nullable Integer. The null check is needed because bindLong
            // takes a primitive, and unboxing a null Integer would throw a NullPointerException.
            if (_tmpMedia.getSendingProgress() == null) {
              stmt.bindNull(29);
            } else {
              stmt.bindLong(29, _tmpMedia.getSendingProgress());
            }
          } else {
            stmt.bindNull(25);
            stmt.bindNull(26);
            stmt.bindNull(27);
            stmt.bindNull(28);
            stmt.bindNull(29);
          }
          // Paid-session info fills columns 30 to 35; absent info nulls all six.
          final ChargeInfo _tmpPaidInfo = _tmpMessage.getChargeInfo();
          if (_tmpPaidInfo != null) {
            if (_tmpPaidInfo.getAction() == null) {
              stmt.bindNull(30);
            } else {
              stmt.bindString(30, _tmpPaidInfo.getAction());
            }
            if (_tmpPaidInfo.getInitiator() == null) {
              stmt.bindNull(31);
            } else {
              stmt.bindString(31, _tmpPaidInfo.getInitiator());
            }
            // Price per minute is a nullable Double bound as a floating-point value. It has the
            // same null guard as sendingProgress, because bindDouble also takes a primitive.
            if (_tmpPaidInfo.getPricePerMinute() == null) {
              stmt.bindNull(32);
            } else {
              stmt.bindDouble(32, _tmpPaidInfo.getPricePerMinute());
            }
            if (_tmpPaidInfo.getReceiver() == null) {
              stmt.bindNull(33);
            } else {
              stmt.bindString(33, _tmpPaidInfo.getReceiver());
            }
            if (_tmpPaidInfo.getSessionId() == null) {
              stmt.bindNull(34);
            } else {
              stmt.bindString(34, _tmpPaidInfo.getSessionId());
            }
            // The charge status is a nullable Integer stored as a number, with the same unboxing
            // guard.
            if (_tmpPaidInfo.getStatus() == null) {
              stmt.bindNull(35);
            } else {
              stmt.bindLong(35, _tmpPaidInfo.getStatus());
            }
          } else {
            stmt.bindNull(30);
            stmt.bindNull(31);
            stmt.bindNull(32);
            stmt.bindNull(33);
            stmt.bindNull(34);
            stmt.bindNull(35);
          }
        } else {
          // No message: NULLs for all 29 message columns, 7 to 35. Readers rebuild a Message as
          // soon as any one of these columns is non-NULL, so each of them has to be nulled here.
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
          stmt.bindNull(34);
          stmt.bindNull(35);
        }
        // Parameter 36 is the WHERE key, taken from the same entity. This adapter can therefore
        // overwrite every column except the row's identity: changing chatWith on the object makes
        // the update target another row rather than rename this one.
        if (value.getChatWith() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getChatWith());
        }
      }
    };
    // Insert-or-replace adapter. Its bind fills the same 35 positions as the update adapter but
    // has no trailing key parameter, because the key is already the first column.
    this.__insertionAdapterOfRecentMessage = new EntityInsertionAdapter<RecentMessage>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, when the new row clashes with a stored one on a uniqueness constraint,
        // SQLite deletes the old row and inserts this one. Nothing from the old row, such as its
        // unread count, survives unless the entity itself carries it.
        return "INSERT OR REPLACE INTO `RecentMessage` (`chatWith`,`date`,`unreadMessagesCount`,`isPrivateChat`,`displayName`,`logoUrl`,`message_id`,`message_text`,`message_to`,`message_from`,`message_status`,`message_timestamp`,`message_sequence`,`message_layout`,`message_endOfChain`,`message_type`,`message_x_forwardchannel`,`message_x_forwardto`,`message_x_forwardfrom`,`message_x_forwardmetadatabusiness_infoname`,`message_x_forwardmetadatabusiness_infoid`,`message_x_forwardmetadatabusiness_infobusiness_type`,`message_x_forwardmetadatauser_infouser_name`,`message_x_forwardmetadatauser_infoid`,`message_mediatype`,`message_mediacontent`,`message_mediastage`,`message_medialocalPath`,`message_mediasendingProgress`,`message_paid_info_action`,`message_paid_info_initiator`,`message_paid_info_price_per_minute`,`message_paid_info_receiver`,`message_paid_info_sessionId`,`message_paid_info_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentMessage value) {
        // The key goes into position 1; a null chatWith is inserted as a NULL key value.
        if (value.getChatWith() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChatWith());
        }
        // date is written as given; the list queries sort on message_timestamp, not on this
        // column.
        stmt.bindLong(2, value.getDate());
        // The caller's unread count is stored as given; an insert never adds it to a previously
        // stored count.
        stmt.bindLong(3, value.getUnreadMessagesCount());
        final int _tmp;
        // Same 1 and 0 encoding as the update adapter, so readers decode rows from either insert
        // path identically.
        _tmp = value.isPrivateChat() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getDisplayName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDisplayName());
        }
        if (value.getLogoUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLogoUrl());
        }
        // Same flattening as the update adapter: a null message becomes NULLs in columns 7 to 35.
        final Message _tmpMessage = value.getMessage();
        if (_tmpMessage != null) {
          if (_tmpMessage.getId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpMessage.getId());
          }
          if (_tmpMessage.getText() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpMessage.getText());
          }
          if (_tmpMessage.getTo() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpMessage.getTo());
          }
          if (_tmpMessage.getFrom() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpMessage.getFrom());
          }
          // The status converter instance is shared by all three write adapters and by every
          // reader, so its text format must round-trip through fromInt.
          final String _tmp_1 = __statusConverter.toString(_tmpMessage.getStatus());
          if (_tmp_1 == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmp_1);
          }
          // The timestamp written here is the column every list query sorts on, newest first.
          stmt.bindLong(12, _tmpMessage.getTimestamp());
          stmt.bindLong(13, _tmpMessage.getSequence());
          // Layout code written as a primitive int, never NULL while a message exists.
          final int _tmp_2 = __layoutConverter.toInt(_tmpMessage.getLayout());
          stmt.bindLong(14, _tmp_2);
          final int _tmp_3;
          _tmp_3 = _tmpMessage.getEndOfChain() ? 1 : 0;
          stmt.bindLong(15, _tmp_3);
          if (_tmpMessage.getType() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpMessage.getType());
          }
          // Forward block: same three-level scheme, with columns 17 to 24 NULL when the forward is
          // absent.
          final ForwardInfo _tmpXForward = _tmpMessage.getX_forward();
          if (_tmpXForward != null) {
            if (_tmpXForward.getChannel() == null) {
              stmt.bindNull(17);
            } else {
              stmt.bindString(17, _tmpXForward.getChannel());
            }
            if (_tmpXForward.getTo() == null) {
              stmt.bindNull(18);
            } else {
              stmt.bindString(18, _tmpXForward.getTo());
            }
            if (_tmpXForward.getFrom() == null) {
              stmt.bindNull(19);
            } else {
              stmt.bindString(19, _tmpXForward.getFrom());
            }
            // Metadata present: business and user groups are decided independently below.
            final MetadataForward _tmpMetadata = _tmpXForward.getMetadata();
            if (_tmpMetadata != null) {
              final BusinessInfo _tmpBusinessInfo = _tmpMetadata.getBusiness_info();
              if (_tmpBusinessInfo != null) {
                if (_tmpBusinessInfo.getName() == null) {
                  stmt.bindNull(20);
                } else {
                  stmt.bindString(20, _tmpBusinessInfo.getName());
                }
                if (_tmpBusinessInfo.getId() == null) {
                  stmt.bindNull(21);
                } else {
                  stmt.bindString(21, _tmpBusinessInfo.getId());
                }
                if (_tmpBusinessInfo.getBusiness_type() == null) {
                  stmt.bindNull(22);
                } else {
                  stmt.bindString(22, _tmpBusinessInfo.getBusiness_type());
                }
              } else {
                stmt.bindNull(20);
                stmt.bindNull(21);
                stmt.bindNull(22);
              }
              final UserInfo _tmpUserInfo = _tmpMetadata.getUser_info();
              if (_tmpUserInfo != null) {
                if (_tmpUserInfo.getUser_name() == null) {
                  stmt.bindNull(23);
                } else {
                  stmt.bindString(23, _tmpUserInfo.getUser_name());
                }
                if (_tmpUserInfo.getId() == null) {
                  stmt.bindNull(24);
                } else {
                  stmt.bindString(24, _tmpUserInfo.getId());
                }
              } else {
                stmt.bindNull(23);
                stmt.bindNull(24);
              }
            } else {
              stmt.bindNull(20);
              stmt.bindNull(21);
              stmt.bindNull(22);
              stmt.bindNull(23);
              stmt.bindNull(24);
            }
          } else {
            stmt.bindNull(17);
            stmt.bindNull(18);
            stmt.bindNull(19);
            stmt.bindNull(20);
            stmt.bindNull(21);
            stmt.bindNull(22);
            stmt.bindNull(23);
            stmt.bindNull(24);
          }
          // Media block with the same null handling as the update adapter, columns 25 to 29.
          final Media _tmpMedia = _tmpMessage.getMedia();
          if (_tmpMedia != null) {
            if (_tmpMedia.getType() == null) {
              stmt.bindNull(25);
            } else {
              stmt.bindString(25, _tmpMedia.getType());
            }
            // Content is converted to its string form only when present.
            final String _tmp_4 = _tmpMedia.getContent() == null ? null : __mediaContentConverter.toString(_tmpMedia.getContent());
            if (_tmp_4 == null) {
              stmt.bindNull(26);
            } else {
              stmt.bindString(26, _tmp_4);
            }
            // Stage converter receives the raw stage, null included, and may return null.
            final Integer _tmp_5 = __stageMediaUploadingConverter.toInt(_tmpMedia.getStage());
            if (_tmp_5 == null) {
              stmt.bindNull(27);
            } else {
              stmt.bindLong(27, _tmp_5);
            }
            if (_tmpMedia.getLocalPath() == null) {
              stmt.bindNull(28);
            } else {
              stmt.bindString(28, _tmpMedia.getLocalPath());
            }
            // Null-guarded because bindLong takes a primitive long.
            if (_tmpMedia.getSendingProgress() == null) {
              stmt.bindNull(29);
            } else {
              stmt.bindLong(29, _tmpMedia.getSendingProgress());
            }
          } else {
            stmt.bindNull(25);
            stmt.bindNull(26);
            stmt.bindNull(27);
            stmt.bindNull(28);
            stmt.bindNull(29);
          }
          // Paid-session block, columns 30 to 35.
          final ChargeInfo _tmpPaidInfo = _tmpMessage.getChargeInfo();
          if (_tmpPaidInfo != null) {
            if (_tmpPaidInfo.getAction() == null) {
              stmt.bindNull(30);
            } else {
              stmt.bindString(30, _tmpPaidInfo.getAction());
            }
            if (_tmpPaidInfo.getInitiator() == null) {
              stmt.bindNull(31);
            } else {
              stmt.bindString(31, _tmpPaidInfo.getInitiator());
            }
            // Null-guarded because bindDouble takes a primitive double.
            if (_tmpPaidInfo.getPricePerMinute() == null) {
              stmt.bindNull(32);
            } else {
              stmt.bindDouble(32, _tmpPaidInfo.getPricePerMinute());
            }
            if (_tmpPaidInfo.getReceiver() == null) {
              stmt.bindNull(33);
            } else {
              stmt.bindString(33, _tmpPaidInfo.getReceiver());
            }
            if (_tmpPaidInfo.getSessionId() == null) {
              stmt.bindNull(34);
            } else {
              stmt.bindString(34, _tmpPaidInfo.getSessionId());
            }
            if (_tmpPaidInfo.getStatus() == null) {
              stmt.bindNull(35);
            } else {
              stmt.bindLong(35, _tmpPaidInfo.getStatus());
            }
          } else {
            stmt.bindNull(30);
            stmt.bindNull(31);
            stmt.bindNull(32);
            stmt.bindNull(33);
            stmt.bindNull(34);
            stmt.bindNull(35);
          }
        } else {
          // No message: all 29 message columns NULL so readers rebuild a null Message.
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
          stmt.bindNull(34);
          stmt.bindNull(35);
        }
      }
    };
    // Insert-or-abort adapter used only by insertSync. Its binding is identical to the replace
    // adapter; only the conflict clause differs.
    this.__insertionAdapterOfRecentMessage_1 = new EntityInsertionAdapter<RecentMessage>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a clash on a uniqueness constraint makes this statement fail with an
        // exception and undoes its changes. The caller's transaction is then never marked
        // successful and rolls back.
        return "INSERT OR ABORT INTO `RecentMessage` (`chatWith`,`date`,`unreadMessagesCount`,`isPrivateChat`,`displayName`,`logoUrl`,`message_id`,`message_text`,`message_to`,`message_from`,`message_status`,`message_timestamp`,`message_sequence`,`message_layout`,`message_endOfChain`,`message_type`,`message_x_forwardchannel`,`message_x_forwardto`,`message_x_forwardfrom`,`message_x_forwardmetadatabusiness_infoname`,`message_x_forwardmetadatabusiness_infoid`,`message_x_forwardmetadatabusiness_infobusiness_type`,`message_x_forwardmetadatauser_infouser_name`,`message_x_forwardmetadatauser_infoid`,`message_mediatype`,`message_mediacontent`,`message_mediastage`,`message_medialocalPath`,`message_mediasendingProgress`,`message_paid_info_action`,`message_paid_info_initiator`,`message_paid_info_price_per_minute`,`message_paid_info_receiver`,`message_paid_info_sessionId`,`message_paid_info_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentMessage value) {
        // Key first, exactly as in the replace adapter.
        if (value.getChatWith() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChatWith());
        }
        // Same scalar bindings for date and unread count as the other two adapters.
        stmt.bindLong(2, value.getDate());
        stmt.bindLong(3, value.getUnreadMessagesCount());
        final int _tmp;
        _tmp = value.isPrivateChat() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getDisplayName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDisplayName());
        }
        if (value.getLogoUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLogoUrl());
        }
        // Optional message flattened into columns 7 to 35, exactly as in the other adapters.
        final Message _tmpMessage = value.getMessage();
        if (_tmpMessage != null) {
          if (_tmpMessage.getId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpMessage.getId());
          }
          if (_tmpMessage.getText() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpMessage.getText());
          }
          if (_tmpMessage.getTo() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpMessage.getTo());
          }
          if (_tmpMessage.getFrom() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpMessage.getFrom());
          }
          // Status text from the shared converter; a null result is stored as NULL.
          final String _tmp_1 = __statusConverter.toString(_tmpMessage.getStatus());
          if (_tmp_1 == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmp_1);
          }
          // Non-NULL timestamp for every present message, the value the list queries sort by.
          stmt.bindLong(12, _tmpMessage.getTimestamp());
          stmt.bindLong(13, _tmpMessage.getSequence());
          final int _tmp_2 = __layoutConverter.toInt(_tmpMessage.getLayout());
          stmt.bindLong(14, _tmp_2);
          final int _tmp_3;
          _tmp_3 = _tmpMessage.getEndOfChain() ? 1 : 0;
          stmt.bindLong(15, _tmp_3);
          if (_tmpMessage.getType() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpMessage.getType());
          }
          // Forward block: eight columns, NULL when absent.
          final ForwardInfo _tmpXForward = _tmpMessage.getX_forward();
          if (_tmpXForward != null) {
            if (_tmpXForward.getChannel() == null) {
              stmt.bindNull(17);
            } else {
              stmt.bindString(17, _tmpXForward.getChannel());
            }
            if (_tmpXForward.getTo() == null) {
              stmt.bindNull(18);
            } else {
              stmt.bindString(18, _tmpXForward.getTo());
            }
            if (_tmpXForward.getFrom() == null) {
              stmt.bindNull(19);
            } else {
              stmt.bindString(19, _tmpXForward.getFrom());
            }
            final MetadataForward _tmpMetadata = _tmpXForward.getMetadata();
            if (_tmpMetadata != null) {
              final BusinessInfo _tmpBusinessInfo = _tmpMetadata.getBusiness_info();
              if (_tmpBusinessInfo != null) {
                if (_tmpBusinessInfo.getName() == null) {
                  stmt.bindNull(20);
                } else {
                  stmt.bindString(20, _tmpBusinessInfo.getName());
                }
                if (_tmpBusinessInfo.getId() == null) {
                  stmt.bindNull(21);
                } else {
                  stmt.bindString(21, _tmpBusinessInfo.getId());
                }
                if (_tmpBusinessInfo.getBusiness_type() == null) {
                  stmt.bindNull(22);
                } else {
                  stmt.bindString(22, _tmpBusinessInfo.getBusiness_type());
                }
              } else {
                stmt.bindNull(20);
                stmt.bindNull(21);
                stmt.bindNull(22);
              }
              final UserInfo _tmpUserInfo = _tmpMetadata.getUser_info();
              if (_tmpUserInfo != null) {
                if (_tmpUserInfo.getUser_name() == null) {
                  stmt.bindNull(23);
                } else {
                  stmt.bindString(23, _tmpUserInfo.getUser_name());
                }
                if (_tmpUserInfo.getId() == null) {
                  stmt.bindNull(24);
                } else {
                  stmt.bindString(24, _tmpUserInfo.getId());
                }
              } else {
                stmt.bindNull(23);
                stmt.bindNull(24);
              }
            } else {
              stmt.bindNull(20);
              stmt.bindNull(21);
              stmt.bindNull(22);
              stmt.bindNull(23);
              stmt.bindNull(24);
            }
          } else {
            stmt.bindNull(17);
            stmt.bindNull(18);
            stmt.bindNull(19);
            stmt.bindNull(20);
            stmt.bindNull(21);
            stmt.bindNull(22);
            stmt.bindNull(23);
            stmt.bindNull(24);
          }
          // Media block: five columns, NULL when absent.
          final Media _tmpMedia = _tmpMessage.getMedia();
          if (_tmpMedia != null) {
            if (_tmpMedia.getType() == null) {
              stmt.bindNull(25);
            } else {
              stmt.bindString(25, _tmpMedia.getType());
            }
            // Null content is stored as NULL without a call to the converter.
            final String _tmp_4 = _tmpMedia.getContent() == null ? null : __mediaContentConverter.toString(_tmpMedia.getContent());
            if (_tmp_4 == null) {
              stmt.bindNull(26);
            } else {
              stmt.bindString(26, _tmp_4);
            }
            // The stage converter must accept a null stage here too.
            final Integer _tmp_5 = __stageMediaUploadingConverter.toInt(_tmpMedia.getStage());
            if (_tmp_5 == null) {
              stmt.bindNull(27);
            } else {
              stmt.bindLong(27, _tmp_5);
            }
            if (_tmpMedia.getLocalPath() == null) {
              stmt.bindNull(28);
            } else {
              stmt.bindString(28, _tmpMedia.getLocalPath());
            }
            // Unboxing guard for the nullable progress.
            if (_tmpMedia.getSendingProgress() == null) {
              stmt.bindNull(29);
            } else {
              stmt.bindLong(29, _tmpMedia.getSendingProgress());
            }
          } else {
            stmt.bindNull(25);
            stmt.bindNull(26);
            stmt.bindNull(27);
            stmt.bindNull(28);
            stmt.bindNull(29);
          }
          // Paid-session block: six columns, NULL when absent.
          final ChargeInfo _tmpPaidInfo = _tmpMessage.getChargeInfo();
          if (_tmpPaidInfo != null) {
            if (_tmpPaidInfo.getAction() == null) {
              stmt.bindNull(30);
            } else {
              stmt.bindString(30, _tmpPaidInfo.getAction());
            }
            if (_tmpPaidInfo.getInitiator() == null) {
              stmt.bindNull(31);
            } else {
              stmt.bindString(31, _tmpPaidInfo.getInitiator());
            }
            if (_tmpPaidInfo.getPricePerMinute() == null) {
              stmt.bindNull(32);
            } else {
              stmt.bindDouble(32, _tmpPaidInfo.getPricePerMinute());
            }
            if (_tmpPaidInfo.getReceiver() == null) {
              stmt.bindNull(33);
            } else {
              stmt.bindString(33, _tmpPaidInfo.getReceiver());
            }
            if (_tmpPaidInfo.getSessionId() == null) {
              stmt.bindNull(34);
            } else {
              stmt.bindString(34, _tmpPaidInfo.getSessionId());
            }
            // Unboxing guard for the nullable charge status.
            if (_tmpPaidInfo.getStatus() == null) {
              stmt.bindNull(35);
            } else {
              stmt.bindLong(35, _tmpPaidInfo.getStatus());
            }
          } else {
            stmt.bindNull(30);
            stmt.bindNull(31);
            stmt.bindNull(32);
            stmt.bindNull(33);
            stmt.bindNull(34);
            stmt.bindNull(35);
          }
        } else {
          // No message: every message column is bound NULL.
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
          stmt.bindNull(34);
          stmt.bindNull(35);
        }
      }
    };
    // Delete adapter; binds just the key.
    this.__deletionAdapterOfRecentMessage = new EntityDeletionOrUpdateAdapter<RecentMessage>(__db) {
      @Override
      public String createQuery() {
        // One parameter, the chatWith of the entity being deleted.
        return "DELETE FROM `RecentMessage` WHERE `chatWith` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentMessage value) {
        // A null key matches no row, because NULL = NULL is not true in SQL, so deleting an entity
        // without a chatWith removes nothing and reports 0.
        if (value.getChatWith() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChatWith());
        }
      }
    };
    // Partial update of the display fields for one chat.
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Three parameters: the new displayName, the new logoUrl, then the chatWith that selects
        // the row. Either new value may be null, and then clears that column.
        final String _query = "UPDATE RecentMessage SET displayName = ?, logoUrl = ? WHERE chatWith = ?";
        return _query;
      }
    };
    // Partial update of the unread counter for one chat.
    this.__preparedStmtOfUpdate_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Two parameters: the new count, then the key. The count replaces the stored value rather
        // than adding to it; for example, stored 4, called with 0, leaves 0.
        final String _query = "UPDATE RecentMessage SET unreadMessagesCount = ? WHERE chatWith = ?";
        return _query;
      }
    };
    // Delete by key, for callers that have only the chatWith string.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The same deletion the delete adapter performs, but the key is bound directly instead of
        // read from an entity.
        final String _query = "DELETE FROM RecentMessage WHERE chatWith = ?";
        return _query;
      }
    };
    // Removes every row.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No parameters; executeUpdateDelete on it reports how many rows went.
        final String _query = "DELETE FROM RecentMessage";
        return _query;
      }
    };
  }

  // Reads every row, newest message first, and maps each one into a RecentMessage on the caller's
  // thread. An empty table gives an empty list, never null.
  @Override
  public List<RecentMessage> loadAll() {
    // Under message_timestamp DESC, SQLite treats NULL as smaller than any number, so chats with
    // no stored message, whose timestamp column is NULL, come last. For example, timestamps 300,
    // NULL and 100 come back in the order 300, 100, NULL.
    final String _sql = "SELECT * FROM RecentMessage ORDER BY message_timestamp DESC";
    // The query has no bound arguments, hence 0 slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room check that the calling thread is not inside a suspending transaction, done before the
    // blocking query starts.
    __db.assertNotSuspendingTransaction();
    // Runs the query directly, with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and reused for every row. A
      // missing column throws here, before any row is mapped.
      final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWith");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfUnreadMessagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadMessagesCount");
      final int _cursorIndexOfIsPrivateChat = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrivateChat");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
      final int _cursorIndexOfMessageTo = CursorUtil.getColumnIndexOrThrow(_cursor, "message_to");
      final int _cursorIndexOfMessageFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "message_from");
      final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
      final int _cursorIndexOfMessageTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "message_timestamp");
      final int _cursorIndexOfMessageSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "message_sequence");
      final int _cursorIndexOfMessageLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "message_layout");
      final int _cursorIndexOfMessageEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "message_endOfChain");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfMessageXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardchannel");
      final int _cursorIndexOfMessageXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardto");
      final int _cursorIndexOfMessageXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardfrom");
      final int _cursorIndexOfMessageXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfMessageXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfMessageXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfMessageXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMessageMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediatype");
      final int _cursorIndexOfMessageMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediacontent");
      final int _cursorIndexOfMessageMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediastage");
      final int _cursorIndexOfMessageMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "message_medialocalPath");
      final int _cursorIndexOfMessageMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediasendingProgress");
      final int _cursorIndexOfMessagePaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_action");
      final int _cursorIndexOfMessagePaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_initiator");
      final int _cursorIndexOfMessagePaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_price_per_minute");
      final int _cursorIndexOfMessagePaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_receiver");
      final int _cursorIndexOfMessagePaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_sessionId");
      final int _cursorIndexOfMessagePaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_status");
      // Capacity set to the row count, so the list never has to grow while filling.
      final List<RecentMessage> _result = new ArrayList<RecentMessage>(_cursor.getCount());
      // One RecentMessage per row, kept in query order.
      while(_cursor.moveToNext()) {
        final RecentMessage _item;
        final String _tmpChatWith;
        _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final int _tmpUnreadMessagesCount;
        _tmpUnreadMessagesCount = _cursor.getInt(_cursorIndexOfUnreadMessagesCount);
        final boolean _tmpIsPrivateChat;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPrivateChat);
        // Any non-zero value reads as true, matching the 1 and 0 the adapters write.
        _tmpIsPrivateChat = _tmp != 0;
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        final Message _tmpMessage;
        // The message counts as absent only when all 29 message columns are NULL. A present
        // Message always wrote non-NULL timestamp, sequence, layout and endOfChain, so a stored
        // message never comes back as null.
        if (_cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfMessageText) && _cursor.isNull(_cursorIndexOfMessageTo) && _cursor.isNull(_cursorIndexOfMessageFrom) && _cursor.isNull(_cursorIndexOfMessageStatus) && _cursor.isNull(_cursorIndexOfMessageTimestamp) && _cursor.isNull(_cursorIndexOfMessageSequence) && _cursor.isNull(_cursorIndexOfMessageLayout) && _cursor.isNull(_cursorIndexOfMessageEndOfChain) && _cursor.isNull(_cursorIndexOfMessageType) && _cursor.isNull(_cursorIndexOfMessageXForwardchannel) && _cursor.isNull(_cursorIndexOfMessageXForwardto) && _cursor.isNull(_cursorIndexOfMessageXForwardfrom) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid) && _cursor.isNull(_cursorIndexOfMessageMediatype) && _cursor.isNull(_cursorIndexOfMessageMediacontent) && _cursor.isNull(_cursorIndexOfMessageMediastage) && _cursor.isNull(_cursorIndexOfMessageMedialocalPath) && _cursor.isNull(_cursorIndexOfMessageMediasendingProgress) && _cursor.isNull(_cursorIndexOfMessagePaidInfoAction) && _cursor.isNull(_cursorIndexOfMessagePaidInfoInitiator) && _cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfMessagePaidInfoReceiver) && _cursor.isNull(_cursorIndexOfMessagePaidInfoSessionId) && _cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
          _tmpMessage = null;
        } else {
          final String _tmpMessageId;
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
          final String _tmpMessageText;
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
          final String _tmpMessageTo;
          _tmpMessageTo = _cursor.getString(_cursorIndexOfMessageTo);
          final String _tmpMessageFrom;
          _tmpMessageFrom = _cursor.getString(_cursorIndexOfMessageFrom);
          final Status _tmpMessageStatus;
          final String _tmp_1;
          _tmp_1 = _cursor.getString(_cursorIndexOfMessageStatus);
          // Status text goes through the converter's fromInt, which receives the raw String and
          // must accept null.
          _tmpMessageStatus = __statusConverter.fromInt(_tmp_1);
          final long _tmpMessageTimestamp;
          _tmpMessageTimestamp = _cursor.getLong(_cursorIndexOfMessageTimestamp);
          final long _tmpMessageSequence;
          // sequence restored as a long, matching the bindLong on write.
          _tmpMessageSequence = _cursor.getLong(_cursorIndexOfMessageSequence);
          final Layout _tmpMessageLayout;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfMessageLayout);
          // Layout rebuilt from its int code.
          _tmpMessageLayout = __layoutConverter.fromInt(_tmp_2);
          final boolean _tmpMessageEndOfChain;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfMessageEndOfChain);
          // endOfChain decoded from 1 or 0, any non-zero meaning true.
          _tmpMessageEndOfChain = _tmp_3 != 0;
          final String _tmpMessageType;
          _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
          final ForwardInfo _tmpXForward;
          // The forward is rebuilt if any of its eight columns, nested metadata included, is
          // non-NULL. For example, channel, to and from all NULL but a business id present still
          // yields a ForwardInfo with null channel, to and from.
          if (_cursor.isNull(_cursorIndexOfMessageXForwardchannel) && _cursor.isNull(_cursorIndexOfMessageXForwardto) && _cursor.isNull(_cursorIndexOfMessageXForwardfrom) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
            _tmpXForward = null;
          } else {
            final String _tmpMessageXForwardchannel;
            _tmpMessageXForwardchannel = _cursor.getString(_cursorIndexOfMessageXForwardchannel);
            final String _tmpMessageXForwardto;
            _tmpMessageXForwardto = _cursor.getString(_cursorIndexOfMessageXForwardto);
            final String _tmpMessageXForwardfrom;
            _tmpMessageXForwardfrom = _cursor.getString(_cursorIndexOfMessageXForwardfrom);
            final MetadataForward _tmpMetadata;
            // Metadata is null only when all five business and user columns are NULL.
            if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
              _tmpMetadata = null;
            } else {
              final BusinessInfo _tmpBusinessInfo;
              // BusinessInfo is rebuilt if any of name, id or type is set. A BusinessInfo whose
              // three fields were all null was stored as three NULLs, so it comes back as null
              // rather than as an empty object.
              if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType)) {
                _tmpBusinessInfo = null;
              } else {
                final String _tmpMessageXForwardmetadatabusinessInfoname;
                _tmpMessageXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfoname);
                final String _tmpMessageXForwardmetadatabusinessInfoid;
                _tmpMessageXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfoid);
                final String _tmpMessageXForwardmetadatabusinessInfobusinessType;
                _tmpMessageXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType);
                _tmpBusinessInfo = new BusinessInfo(_tmpMessageXForwardmetadatabusinessInfoname,_tmpMessageXForwardmetadatabusinessInfoid,_tmpMessageXForwardmetadatabusinessInfobusinessType);
              }
              final UserInfo _tmpUserInfo;
              // Same rule for UserInfo over its two columns.
              if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
                _tmpUserInfo = null;
              } else {
                final String _tmpMessageXForwardmetadatauserInfouserName;
                _tmpMessageXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfMessageXForwardmetadatauserInfouserName);
                final String _tmpMessageXForwardmetadatauserInfoid;
                _tmpMessageXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfMessageXForwardmetadatauserInfoid);
                _tmpUserInfo = new UserInfo(_tmpMessageXForwardmetadatauserInfouserName,_tmpMessageXForwardmetadatauserInfoid);
              }
              // Either part may be null inside a non-null metadata; a forward with only user info
              // comes back with a null BusinessInfo.
              _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
            }
            // Channel, to and from may each be null even when the ForwardInfo itself is present.
            _tmpXForward = new ForwardInfo(_tmpMessageXForwardchannel,_tmpMessageXForwardto,_tmpMessageXForwardfrom,_tmpMetadata);
          }
          final Media _tmpMedia;
          // Media is absent only when all five media columns are NULL.
          if (_cursor.isNull(_cursorIndexOfMessageMediatype) && _cursor.isNull(_cursorIndexOfMessageMediacontent) && _cursor.isNull(_cursorIndexOfMessageMediastage) && _cursor.isNull(_cursorIndexOfMessageMedialocalPath) && _cursor.isNull(_cursorIndexOfMessageMediasendingProgress)) {
            _tmpMedia = null;
          } else {
            final String _tmpMessageMediatype;
            _tmpMessageMediatype = _cursor.getString(_cursorIndexOfMessageMediatype);
            final List<Content> _tmpMessageMediacontent;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfMessageMediacontent);
            // NULL content stays null; otherwise the converter parses the stored string back into
            // the list.
            _tmpMessageMediacontent = _tmp_4 == null ? null : __mediaContentConverter.fromString(_tmp_4);
            final StageMediaUploading _tmpMessageMediastage;
            final Integer _tmp_5;
            // The explicit isNull check keeps a NULL stage as null; getInt returns a primitive int
            // and could not express absence.
            if (_cursor.isNull(_cursorIndexOfMessageMediastage)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfMessageMediastage);
            }
            // The converter receives the possibly-null Integer and decides what a null stage
            // becomes.
            _tmpMessageMediastage = __stageMediaUploadingConverter.fromInt(_tmp_5);
            final String _tmpMessageMedialocalPath;
            _tmpMessageMedialocalPath = _cursor.getString(_cursorIndexOfMessageMedialocalPath);
            final Integer _tmpMessageMediasendingProgress;
            // Same null-preserving read for the nullable progress.
            if (_cursor.isNull(_cursorIndexOfMessageMediasendingProgress)) {
              _tmpMessageMediasendingProgress = null;
            } else {
              _tmpMessageMediasendingProgress = _cursor.getInt(_cursorIndexOfMessageMediasendingProgress);
            }
            _tmpMedia = new Media(_tmpMessageMediatype,_tmpMessageMediacontent,_tmpMessageMediastage,_tmpMessageMedialocalPath,_tmpMessageMediasendingProgress);
          }
          final ChargeInfo _tmpPaidInfo;
          // Paid info is absent only when all six paid columns are NULL.
          if (_cursor.isNull(_cursorIndexOfMessagePaidInfoAction) && _cursor.isNull(_cursorIndexOfMessagePaidInfoInitiator) && _cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfMessagePaidInfoReceiver) && _cursor.isNull(_cursorIndexOfMessagePaidInfoSessionId) && _cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
            _tmpPaidInfo = null;
          } else {
            final String _tmpMessagePaidInfoAction;
            _tmpMessagePaidInfoAction = _cursor.getString(_cursorIndexOfMessagePaidInfoAction);
            final String _tmpMessagePaidInfoInitiator;
            _tmpMessagePaidInfoInitiator = _cursor.getString(_cursorIndexOfMessagePaidInfoInitiator);
            final Double _tmpMessagePaidInfoPricePerMinute;
            // Price is read as a Double only when the column is non-NULL, so a missing price stays
            // null instead of 0.0.
            if (_cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute)) {
              _tmpMessagePaidInfoPricePerMinute = null;
            } else {
              _tmpMessagePaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfMessagePaidInfoPricePerMinute);
            }
            final String _tmpMessagePaidInfoReceiver;
            _tmpMessagePaidInfoReceiver = _cursor.getString(_cursorIndexOfMessagePaidInfoReceiver);
            final String _tmpMessagePaidInfoSessionId;
            _tmpMessagePaidInfoSessionId = _cursor.getString(_cursorIndexOfMessagePaidInfoSessionId);
            final Integer _tmpMessagePaidInfoStatus;
            // Status uses the same null-preserving read.
            if (_cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
              _tmpMessagePaidInfoStatus = null;
            } else {
              _tmpMessagePaidInfoStatus = _cursor.getInt(_cursorIndexOfMessagePaidInfoStatus);
            }
            _tmpPaidInfo = new ChargeInfo(_tmpMessagePaidInfoAction,_tmpMessagePaidInfoInitiator,_tmpMessagePaidInfoPricePerMinute,_tmpMessagePaidInfoReceiver,_tmpMessagePaidInfoSessionId,_tmpMessagePaidInfoStatus);
          }
          // Assembles the Message from its scalar fields and the three optional nested parts built
          // above.
          _tmpMessage = new Message(_tmpMessageId,_tmpMessageText,_tmpMessageTo,_tmpMessageFrom,_tmpMessageStatus,_tmpMessageTimestamp,_tmpMessageSequence,_tmpMessageLayout,_tmpMessageEndOfChain,_tmpMessageType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
        }
        // RecentMessage from the six top-level columns plus the possibly-null message.
        _item = new RecentMessage(_tmpChatWith,_tmpDate,_tmpUnreadMessagesCount,_tmpIsPrivateChat,_tmpDisplayName,_tmpLogoUrl,_tmpMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing in finally frees the cursor even when the mapping throws.
      _cursor.close();
      // Returns the query statement to Room's pool; it must not be used after this call.
      _statement.release();
    }
  }

  // Returns a paging factory over the same newest-first query. The statement is acquired once,
  // here, and every data source the factory creates pages through it.
  @Override
  public DataSource.Factory<Integer, RecentMessage> load() {
    final String _sql = "SELECT * FROM RecentMessage ORDER BY message_timestamp DESC";
    // This statement is never released in this method, because the data sources created below keep
    // using it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, RecentMessage>() {
      @Override
      public LimitOffsetDataSource<RecentMessage> create() {
        // LimitOffsetDataSource appends LIMIT and OFFSET for each page and watches the
        // RecentMessage table, invalidating itself when that table changes so the pager asks the
        // factory for a fresh source. The false argument means page loads are not wrapped in a
        // transaction.
        return new LimitOffsetDataSource<RecentMessage>(__db, _statement, false, "RecentMessage") {
          @Override
          protected List<RecentMessage> convertRows(Cursor cursor) {
            // Column indexes are resolved again for every page, because each page comes with its
            // own cursor.
            final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(cursor, "chatWith");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int _cursorIndexOfUnreadMessagesCount = CursorUtil.getColumnIndexOrThrow(cursor, "unreadMessagesCount");
            final int _cursorIndexOfIsPrivateChat = CursorUtil.getColumnIndexOrThrow(cursor, "isPrivateChat");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
            final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
            final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(cursor, "message_text");
            final int _cursorIndexOfMessageTo = CursorUtil.getColumnIndexOrThrow(cursor, "message_to");
            final int _cursorIndexOfMessageFrom = CursorUtil.getColumnIndexOrThrow(cursor, "message_from");
            final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(cursor, "message_status");
            final int _cursorIndexOfMessageTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "message_timestamp");
            final int _cursorIndexOfMessageSequence = CursorUtil.getColumnIndexOrThrow(cursor, "message_sequence");
            final int _cursorIndexOfMessageLayout = CursorUtil.getColumnIndexOrThrow(cursor, "message_layout");
            final int _cursorIndexOfMessageEndOfChain = CursorUtil.getColumnIndexOrThrow(cursor, "message_endOfChain");
            final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
            final int _cursorIndexOfMessageXForwardchannel = CursorUtil.getColumnIndexOrThrow(cursor, "message_x_forwardchannel");
            final int _cursorIndexOfMessageXForwardto = CursorUtil.getColumnIndexOrThrow(cursor, "message_x_forwardto");
            final int _cursorIndexOfMessageXForwardfrom = CursorUtil.getColumnIndexOrThrow(cursor, "message_x_forwardfrom");
            final int _cursorIndexOfMessageXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(cursor, "message_x_forwardmetadatabusiness_infoname");
            final int _cursorIndexOfMessageXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(cursor, "message_x_forwardmetadatabusiness_infoid");
            final int _cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(cursor, "message_x_forwardmetadatabusiness_infobusiness_type");
            final int _cursorIndexOfMessageXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(cursor, "message_x_forwardmetadatauser_infouser_name");
            final int _cursorIndexOfMessageXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(cursor, "message_x_forwardmetadatauser_infoid");
            final int _cursorIndexOfMessageMediatype = CursorUtil.getColumnIndexOrThrow(cursor, "message_mediatype");
            final int _cursorIndexOfMessageMediacontent = CursorUtil.getColumnIndexOrThrow(cursor, "message_mediacontent");
            final int _cursorIndexOfMessageMediastage = CursorUtil.getColumnIndexOrThrow(cursor, "message_mediastage");
            final int _cursorIndexOfMessageMedialocalPath = CursorUtil.getColumnIndexOrThrow(cursor, "message_medialocalPath");
            final int _cursorIndexOfMessageMediasendingProgress = CursorUtil.getColumnIndexOrThrow(cursor, "message_mediasendingProgress");
            final int _cursorIndexOfMessagePaidInfoAction = CursorUtil.getColumnIndexOrThrow(cursor, "message_paid_info_action");
            final int _cursorIndexOfMessagePaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(cursor, "message_paid_info_initiator");
            final int _cursorIndexOfMessagePaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(cursor, "message_paid_info_price_per_minute");
            final int _cursorIndexOfMessagePaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(cursor, "message_paid_info_receiver");
            final int _cursorIndexOfMessagePaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(cursor, "message_paid_info_sessionId");
            final int _cursorIndexOfMessagePaidInfoStatus = CursorUtil.getColumnIndexOrThrow(cursor, "message_paid_info_status");
            // Sized to the page's row count.
            final List<RecentMessage> _res = new ArrayList<RecentMessage>(cursor.getCount());
            // Rows stay in page order, which follows the newest-first sort of the query.
            while(cursor.moveToNext()) {
              final RecentMessage _item;
              final String _tmpChatWith;
              _tmpChatWith = cursor.getString(_cursorIndexOfChatWith);
              final long _tmpDate;
              _tmpDate = cursor.getLong(_cursorIndexOfDate);
              final int _tmpUnreadMessagesCount;
              _tmpUnreadMessagesCount = cursor.getInt(_cursorIndexOfUnreadMessagesCount);
              final boolean _tmpIsPrivateChat;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfIsPrivateChat);
              // Non-zero means a private chat.
              _tmpIsPrivateChat = _tmp != 0;
              final String _tmpDisplayName;
              _tmpDisplayName = cursor.getString(_cursorIndexOfDisplayName);
              final String _tmpLogoUrl;
              _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
              final Message _tmpMessage;
              // Same rule as the plain list read: only an all-NULL message group means no message,
              // so a chat without one still shows up in the page with a null message.
              if (cursor.isNull(_cursorIndexOfMessageId) && cursor.isNull(_cursorIndexOfMessageText) && cursor.isNull(_cursorIndexOfMessageTo) && cursor.isNull(_cursorIndexOfMessageFrom) && cursor.isNull(_cursorIndexOfMessageStatus) && cursor.isNull(_cursorIndexOfMessageTimestamp) && cursor.isNull(_cursorIndexOfMessageSequence) && cursor.isNull(_cursorIndexOfMessageLayout) && cursor.isNull(_cursorIndexOfMessageEndOfChain) && cursor.isNull(_cursorIndexOfMessageType) && cursor.isNull(_cursorIndexOfMessageXForwardchannel) && cursor.isNull(_cursorIndexOfMessageXForwardto) && cursor.isNull(_cursorIndexOfMessageXForwardfrom) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid) && cursor.isNull(_cursorIndexOfMessageMediatype) && cursor.isNull(_cursorIndexOfMessageMediacontent) && cursor.isNull(_cursorIndexOfMessageMediastage) && cursor.isNull(_cursorIndexOfMessageMedialocalPath) && cursor.isNull(_cursorIndexOfMessageMediasendingProgress) && cursor.isNull(_cursorIndexOfMessagePaidInfoAction) && cursor.isNull(_cursorIndexOfMessagePaidInfoInitiator) && cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute) && cursor.isNull(_cursorIndexOfMessagePaidInfoReceiver) && cursor.isNull(_cursorIndexOfMessagePaidInfoSessionId) && cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
                _tmpMessage = null;
              } else {
                final String _tmpMessageId;
                _tmpMessageId = cursor.getString(_cursorIndexOfMessageId);
                final String _tmpMessageText;
                _tmpMessageText = cursor.getString(_cursorIndexOfMessageText);
                final String _tmpMessageTo;
                _tmpMessageTo = cursor.getString(_cursorIndexOfMessageTo);
                final String _tmpMessageFrom;
                _tmpMessageFrom = cursor.getString(_cursorIndexOfMessageFrom);
                final Status _tmpMessageStatus;
                final String _tmp_1;
                _tmp_1 = cursor.getString(_cursorIndexOfMessageStatus);
                // Status text back through the shared converter.
                _tmpMessageStatus = __statusConverter.fromInt(_tmp_1);
                final long _tmpMessageTimestamp;
                _tmpMessageTimestamp = cursor.getLong(_cursorIndexOfMessageTimestamp);
                final long _tmpMessageSequence;
                _tmpMessageSequence = cursor.getLong(_cursorIndexOfMessageSequence);
                final Layout _tmpMessageLayout;
                final int _tmp_2;
                _tmp_2 = cursor.getInt(_cursorIndexOfMessageLayout);
                // Layout from its int code.
                _tmpMessageLayout = __layoutConverter.fromInt(_tmp_2);
                final boolean _tmpMessageEndOfChain;
                final int _tmp_3;
                _tmp_3 = cursor.getInt(_cursorIndexOfMessageEndOfChain);
                _tmpMessageEndOfChain = _tmp_3 != 0;
                final String _tmpMessageType;
                _tmpMessageType = cursor.getString(_cursorIndexOfMessageType);
                final ForwardInfo _tmpXForward;
                // Forward rebuilt when any of its eight columns is set.
                if (cursor.isNull(_cursorIndexOfMessageXForwardchannel) && cursor.isNull(_cursorIndexOfMessageXForwardto) && cursor.isNull(_cursorIndexOfMessageXForwardfrom) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
                  _tmpXForward = null;
                } else {
                  final String _tmpMessageXForwardchannel;
                  _tmpMessageXForwardchannel = cursor.getString(_cursorIndexOfMessageXForwardchannel);
                  final String _tmpMessageXForwardto;
                  _tmpMessageXForwardto = cursor.getString(_cursorIndexOfMessageXForwardto);
                  final String _tmpMessageXForwardfrom;
                  _tmpMessageXForwardfrom = cursor.getString(_cursorIndexOfMessageXForwardfrom);
                  final MetadataForward _tmpMetadata;
                  // Metadata rebuilt when any of its five columns is set.
                  if (cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
                    _tmpMetadata = null;
                  } else {
                    final BusinessInfo _tmpBusinessInfo;
                    // Business part rebuilt when any of its three columns is set.
                    if (cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType)) {
                      _tmpBusinessInfo = null;
                    } else {
                      final String _tmpMessageXForwardmetadatabusinessInfoname;
                      _tmpMessageXForwardmetadatabusinessInfoname = cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfoname);
                      final String _tmpMessageXForwardmetadatabusinessInfoid;
                      _tmpMessageXForwardmetadatabusinessInfoid = cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfoid);
                      final String _tmpMessageXForwardmetadatabusinessInfobusinessType;
                      _tmpMessageXForwardmetadatabusinessInfobusinessType = cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType);
                      _tmpBusinessInfo = new BusinessInfo(_tmpMessageXForwardmetadatabusinessInfoname,_tmpMessageXForwardmetadatabusinessInfoid,_tmpMessageXForwardmetadatabusinessInfobusinessType);
                    }
                    final UserInfo _tmpUserInfo;
                    // User part rebuilt when either of its two columns is set.
                    if (cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
                      _tmpUserInfo = null;
                    } else {
                      final String _tmpMessageXForwardmetadatauserInfouserName;
                      _tmpMessageXForwardmetadatauserInfouserName = cursor.getString(_cursorIndexOfMessageXForwardmetadatauserInfouserName);
                      final String _tmpMessageXForwardmetadatauserInfoid;
                      _tmpMessageXForwardmetadatauserInfoid = cursor.getString(_cursorIndexOfMessageXForwardmetadatauserInfoid);
                      _tmpUserInfo = new UserInfo(_tmpMessageXForwardmetadatauserInfouserName,_tmpMessageXForwardmetadatauserInfoid);
                    }
                    _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
                  }
                  _tmpXForward = new ForwardInfo(_tmpMessageXForwardchannel,_tmpMessageXForwardto,_tmpMessageXForwardfrom,_tmpMetadata);
                }
                final Media _tmpMedia;
                // Media rebuilt when any of its five columns is set.
                if (cursor.isNull(_cursorIndexOfMessageMediatype) && cursor.isNull(_cursorIndexOfMessageMediacontent) && cursor.isNull(_cursorIndexOfMessageMediastage) && cursor.isNull(_cursorIndexOfMessageMedialocalPath) && cursor.isNull(_cursorIndexOfMessageMediasendingProgress)) {
                  _tmpMedia = null;
                } else {
                  final String _tmpMessageMediatype;
                  _tmpMessageMediatype = cursor.getString(_cursorIndexOfMessageMediatype);
                  final List<Content> _tmpMessageMediacontent;
                  final String _tmp_4;
                  _tmp_4 = cursor.getString(_cursorIndexOfMessageMediacontent);
                  // Content parsed only when the column holds a string.
                  _tmpMessageMediacontent = _tmp_4 == null ? null : __mediaContentConverter.fromString(_tmp_4);
                  final StageMediaUploading _tmpMessageMediastage;
                  final Integer _tmp_5;
                  // NULL stage kept as null before conversion, since getInt cannot return null.
                  if (cursor.isNull(_cursorIndexOfMessageMediastage)) {
                    _tmp_5 = null;
                  } else {
                    _tmp_5 = cursor.getInt(_cursorIndexOfMessageMediastage);
                  }
                  _tmpMessageMediastage = __stageMediaUploadingConverter.fromInt(_tmp_5);
                  final String _tmpMessageMedialocalPath;
                  _tmpMessageMedialocalPath = cursor.getString(_cursorIndexOfMessageMedialocalPath);
                  final Integer _tmpMessageMediasendingProgress;
                  // Progress kept null when the column is NULL.
                  if (cursor.isNull(_cursorIndexOfMessageMediasendingProgress)) {
                    _tmpMessageMediasendingProgress = null;
                  } else {
                    _tmpMessageMediasendingProgress = cursor.getInt(_cursorIndexOfMessageMediasendingProgress);
                  }
                  _tmpMedia = new Media(_tmpMessageMediatype,_tmpMessageMediacontent,_tmpMessageMediastage,_tmpMessageMedialocalPath,_tmpMessageMediasendingProgress);
                }
                final ChargeInfo _tmpPaidInfo;
                // Paid info rebuilt when any of its six columns is set.
                if (cursor.isNull(_cursorIndexOfMessagePaidInfoAction) && cursor.isNull(_cursorIndexOfMessagePaidInfoInitiator) && cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute) && cursor.isNull(_cursorIndexOfMessagePaidInfoReceiver) && cursor.isNull(_cursorIndexOfMessagePaidInfoSessionId) && cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
                  _tmpPaidInfo = null;
                } else {
                  final String _tmpMessagePaidInfoAction;
                  _tmpMessagePaidInfoAction = cursor.getString(_cursorIndexOfMessagePaidInfoAction);
                  final String _tmpMessagePaidInfoInitiator;
                  _tmpMessagePaidInfoInitiator = cursor.getString(_cursorIndexOfMessagePaidInfoInitiator);
                  final Double _tmpMessagePaidInfoPricePerMinute;
                  // Price stays null rather than 0.0 when unset.
                  if (cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute)) {
                    _tmpMessagePaidInfoPricePerMinute = null;
                  } else {
                    _tmpMessagePaidInfoPricePerMinute = cursor.getDouble(_cursorIndexOfMessagePaidInfoPricePerMinute);
                  }
                  final String _tmpMessagePaidInfoReceiver;
                  _tmpMessagePaidInfoReceiver = cursor.getString(_cursorIndexOfMessagePaidInfoReceiver);
                  final String _tmpMessagePaidInfoSessionId;
                  _tmpMessagePaidInfoSessionId = cursor.getString(_cursorIndexOfMessagePaidInfoSessionId);
                  final Integer _tmpMessagePaidInfoStatus;
                  // Charge status stays null when unset.
                  if (cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
                    _tmpMessagePaidInfoStatus = null;
                  } else {
                    _tmpMessagePaidInfoStatus = cursor.getInt(_cursorIndexOfMessagePaidInfoStatus);
                  }
                  _tmpPaidInfo = new ChargeInfo(_tmpMessagePaidInfoAction,_tmpMessagePaidInfoInitiator,_tmpMessagePaidInfoPricePerMinute,_tmpMessagePaidInfoReceiver,_tmpMessagePaidInfoSessionId,_tmpMessagePaidInfoStatus);
                }
                // Message assembled exactly as in the plain list read, so paged items match
                // loadAll items for the same row.
                _tmpMessage = new Message(_tmpMessageId,_tmpMessageText,_tmpMessageTo,_tmpMessageFrom,_tmpMessageStatus,_tmpMessageTimestamp,_tmpMessageSequence,_tmpMessageLayout,_tmpMessageEndOfChain,_tmpMessageType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
              }
              // One item per row of the page.
              _item = new RecentMessage(_tmpChatWith,_tmpDate,_tmpUnreadMessagesCount,_tmpIsPrivateChat,_tmpDisplayName,_tmpLogoUrl,_tmpMessage);
              _res.add(_item);
            }
            // The page list; cursor closing is left to the data source that supplied the cursor.
            return _res;
          }
        };
      }
    };
  }

  // Same newest-first list, but deferred: nothing runs until subscription, and each subscription
  // runs the query again on whatever scheduler the subscriber uses. An empty table emits an empty
  // list.
  @Override
  public Single<List<RecentMessage>> loadAllSingle() {
    final String _sql = "SELECT * FROM RecentMessage ORDER BY message_timestamp DESC";
    // The statement is acquired when this method is called and released only when the callable is
    // finalized, so every subscription can run it again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // fromCallable calls call once for each subscriber.
    return Single.fromCallable(new Callable<List<RecentMessage>>() {
      @Override
      public List<RecentMessage> call() throws Exception {
        // The query runs here, at subscription time, not when the method is called.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes resolved for each run, since each subscription opens a new cursor.
          final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWith");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfUnreadMessagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadMessagesCount");
          final int _cursorIndexOfIsPrivateChat = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrivateChat");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
          final int _cursorIndexOfMessageTo = CursorUtil.getColumnIndexOrThrow(_cursor, "message_to");
          final int _cursorIndexOfMessageFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "message_from");
          final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
          final int _cursorIndexOfMessageTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "message_timestamp");
          final int _cursorIndexOfMessageSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "message_sequence");
          final int _cursorIndexOfMessageLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "message_layout");
          final int _cursorIndexOfMessageEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "message_endOfChain");
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
          final int _cursorIndexOfMessageXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardchannel");
          final int _cursorIndexOfMessageXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardto");
          final int _cursorIndexOfMessageXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardfrom");
          final int _cursorIndexOfMessageXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infoname");
          final int _cursorIndexOfMessageXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infoid");
          final int _cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infobusiness_type");
          final int _cursorIndexOfMessageXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatauser_infouser_name");
          final int _cursorIndexOfMessageXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatauser_infoid");
          final int _cursorIndexOfMessageMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediatype");
          final int _cursorIndexOfMessageMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediacontent");
          final int _cursorIndexOfMessageMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediastage");
          final int _cursorIndexOfMessageMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "message_medialocalPath");
          final int _cursorIndexOfMessageMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediasendingProgress");
          final int _cursorIndexOfMessagePaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_action");
          final int _cursorIndexOfMessagePaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_initiator");
          final int _cursorIndexOfMessagePaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_price_per_minute");
          final int _cursorIndexOfMessagePaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_receiver");
          final int _cursorIndexOfMessagePaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_sessionId");
          final int _cursorIndexOfMessagePaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_status");
          // Capacity set to this run's row count.
          final List<RecentMessage> _result = new ArrayList<RecentMessage>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecentMessage _item;
            final String _tmpChatWith;
            _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpUnreadMessagesCount;
            _tmpUnreadMessagesCount = _cursor.getInt(_cursorIndexOfUnreadMessagesCount);
            final boolean _tmpIsPrivateChat;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPrivateChat);
            // Non-zero means a private chat.
            _tmpIsPrivateChat = _tmp != 0;
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpLogoUrl;
            _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            final Message _tmpMessage;
            // All 29 message columns NULL means a chat without a message; any single value means
            // one is rebuilt.
            if (_cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfMessageText) && _cursor.isNull(_cursorIndexOfMessageTo) && _cursor.isNull(_cursorIndexOfMessageFrom) && _cursor.isNull(_cursorIndexOfMessageStatus) && _cursor.isNull(_cursorIndexOfMessageTimestamp) && _cursor.isNull(_cursorIndexOfMessageSequence) && _cursor.isNull(_cursorIndexOfMessageLayout) && _cursor.isNull(_cursorIndexOfMessageEndOfChain) && _cursor.isNull(_cursorIndexOfMessageType) && _cursor.isNull(_cursorIndexOfMessageXForwardchannel) && _cursor.isNull(_cursorIndexOfMessageXForwardto) && _cursor.isNull(_cursorIndexOfMessageXForwardfrom) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid) && _cursor.isNull(_cursorIndexOfMessageMediatype) && _cursor.isNull(_cursorIndexOfMessageMediacontent) && _cursor.isNull(_cursorIndexOfMessageMediastage) && _cursor.isNull(_cursorIndexOfMessageMedialocalPath) && _cursor.isNull(_cursorIndexOfMessageMediasendingProgress) && _cursor.isNull(_cursorIndexOfMessagePaidInfoAction) && _cursor.isNull(_cursorIndexOfMessagePaidInfoInitiator) && _cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfMessagePaidInfoReceiver) && _cursor.isNull(_cursorIndexOfMessagePaidInfoSessionId) && _cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
              _tmpMessage = null;
            } else {
              final String _tmpMessageId;
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
              final String _tmpMessageText;
              _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
              final String _tmpMessageTo;
              _tmpMessageTo = _cursor.getString(_cursorIndexOfMessageTo);
              final String _tmpMessageFrom;
              _tmpMessageFrom = _cursor.getString(_cursorIndexOfMessageFrom);
              final Status _tmpMessageStatus;
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfMessageStatus);
              // Status text through the shared converter, null allowed.
              _tmpMessageStatus = __statusConverter.fromInt(_tmp_1);
              final long _tmpMessageTimestamp;
              _tmpMessageTimestamp = _cursor.getLong(_cursorIndexOfMessageTimestamp);
              final long _tmpMessageSequence;
              _tmpMessageSequence = _cursor.getLong(_cursorIndexOfMessageSequence);
              final Layout _tmpMessageLayout;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfMessageLayout);
              _tmpMessageLayout = __layoutConverter.fromInt(_tmp_2);
              final boolean _tmpMessageEndOfChain;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfMessageEndOfChain);
              _tmpMessageEndOfChain = _tmp_3 != 0;
              final String _tmpMessageType;
              _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
              final ForwardInfo _tmpXForward;
              // Forward rebuilt when any of its eight columns holds a value.
              if (_cursor.isNull(_cursorIndexOfMessageXForwardchannel) && _cursor.isNull(_cursorIndexOfMessageXForwardto) && _cursor.isNull(_cursorIndexOfMessageXForwardfrom) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
                _tmpXForward = null;
              } else {
                final String _tmpMessageXForwardchannel;
                _tmpMessageXForwardchannel = _cursor.getString(_cursorIndexOfMessageXForwardchannel);
                final String _tmpMessageXForwardto;
                _tmpMessageXForwardto = _cursor.getString(_cursorIndexOfMessageXForwardto);
                final String _tmpMessageXForwardfrom;
                _tmpMessageXForwardfrom = _cursor.getString(_cursorIndexOfMessageXForwardfrom);
                final MetadataForward _tmpMetadata;
                // Metadata rebuilt when any business or user column holds a value.
                if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
                  _tmpMetadata = null;
                } else {
                  final BusinessInfo _tmpBusinessInfo;
                  // BusinessInfo only when at least one of its three columns is set.
                  if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType)) {
                    _tmpBusinessInfo = null;
                  } else {
                    final String _tmpMessageXForwardmetadatabusinessInfoname;
                    _tmpMessageXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfoname);
                    final String _tmpMessageXForwardmetadatabusinessInfoid;
                    _tmpMessageXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfoid);
                    final String _tmpMessageXForwardmetadatabusinessInfobusinessType;
                    _tmpMessageXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType);
                    _tmpBusinessInfo = new BusinessInfo(_tmpMessageXForwardmetadatabusinessInfoname,_tmpMessageXForwardmetadatabusinessInfoid,_tmpMessageXForwardmetadatabusinessInfobusinessType);
                  }
                  final UserInfo _tmpUserInfo;
                  // UserInfo only when at least one of its two columns is set.
                  if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
                    _tmpUserInfo = null;
                  } else {
                    final String _tmpMessageXForwardmetadatauserInfouserName;
                    _tmpMessageXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfMessageXForwardmetadatauserInfouserName);
                    final String _tmpMessageXForwardmetadatauserInfoid;
                    _tmpMessageXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfMessageXForwardmetadatauserInfoid);
                    _tmpUserInfo = new UserInfo(_tmpMessageXForwardmetadatauserInfouserName,_tmpMessageXForwardmetadatauserInfoid);
                  }
                  _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
                }
                _tmpXForward = new ForwardInfo(_tmpMessageXForwardchannel,_tmpMessageXForwardto,_tmpMessageXForwardfrom,_tmpMetadata);
              }
              final Media _tmpMedia;
              // Media rebuilt when any of its five columns is set.
              if (_cursor.isNull(_cursorIndexOfMessageMediatype) && _cursor.isNull(_cursorIndexOfMessageMediacontent) && _cursor.isNull(_cursorIndexOfMessageMediastage) && _cursor.isNull(_cursorIndexOfMessageMedialocalPath) && _cursor.isNull(_cursorIndexOfMessageMediasendingProgress)) {
                _tmpMedia = null;
              } else {
                final String _tmpMessageMediatype;
                _tmpMessageMediatype = _cursor.getString(_cursorIndexOfMessageMediatype);
                final List<Content> _tmpMessageMediacontent;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfMessageMediacontent);
                // Null column gives a null list; otherwise the converter parses it.
                _tmpMessageMediacontent = _tmp_4 == null ? null : __mediaContentConverter.fromString(_tmp_4);
                final StageMediaUploading _tmpMessageMediastage;
                final Integer _tmp_5;
                // isNull check keeps the stage null where getInt could not.
                if (_cursor.isNull(_cursorIndexOfMessageMediastage)) {
                  _tmp_5 = null;
                } else {
                  _tmp_5 = _cursor.getInt(_cursorIndexOfMessageMediastage);
                }
                _tmpMessageMediastage = __stageMediaUploadingConverter.fromInt(_tmp_5);
                final String _tmpMessageMedialocalPath;
                _tmpMessageMedialocalPath = _cursor.getString(_cursorIndexOfMessageMedialocalPath);
                final Integer _tmpMessageMediasendingProgress;
                if (_cursor.isNull(_cursorIndexOfMessageMediasendingProgress)) {
                  _tmpMessageMediasendingProgress = null;
                } else {
                  _tmpMessageMediasendingProgress = _cursor.getInt(_cursorIndexOfMessageMediasendingProgress);
                }
                _tmpMedia = new Media(_tmpMessageMediatype,_tmpMessageMediacontent,_tmpMessageMediastage,_tmpMessageMedialocalPath,_tmpMessageMediasendingProgress);
              }
              final ChargeInfo _tmpPaidInfo;
              // Paid info rebuilt when any of its six columns is set.
              if (_cursor.isNull(_cursorIndexOfMessagePaidInfoAction) && _cursor.isNull(_cursorIndexOfMessagePaidInfoInitiator) && _cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfMessagePaidInfoReceiver) && _cursor.isNull(_cursorIndexOfMessagePaidInfoSessionId) && _cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
                _tmpPaidInfo = null;
              } else {
                final String _tmpMessagePaidInfoAction;
                _tmpMessagePaidInfoAction = _cursor.getString(_cursorIndexOfMessagePaidInfoAction);
                final String _tmpMessagePaidInfoInitiator;
                _tmpMessagePaidInfoInitiator = _cursor.getString(_cursorIndexOfMessagePaidInfoInitiator);
                final Double _tmpMessagePaidInfoPricePerMinute;
                // Price stays null rather than 0.0 when the column is NULL.
                if (_cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute)) {
                  _tmpMessagePaidInfoPricePerMinute = null;
                } else {
                  _tmpMessagePaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfMessagePaidInfoPricePerMinute);
                }
                final String _tmpMessagePaidInfoReceiver;
                _tmpMessagePaidInfoReceiver = _cursor.getString(_cursorIndexOfMessagePaidInfoReceiver);
                final String _tmpMessagePaidInfoSessionId;
                _tmpMessagePaidInfoSessionId = _cursor.getString(_cursorIndexOfMessagePaidInfoSessionId);
                final Integer _tmpMessagePaidInfoStatus;
                if (_cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
                  _tmpMessagePaidInfoStatus = null;
                } else {
                  _tmpMessagePaidInfoStatus = _cursor.getInt(_cursorIndexOfMessagePaidInfoStatus);
                }
                _tmpPaidInfo = new ChargeInfo(_tmpMessagePaidInfoAction,_tmpMessagePaidInfoInitiator,_tmpMessagePaidInfoPricePerMinute,_tmpMessagePaidInfoReceiver,_tmpMessagePaidInfoSessionId,_tmpMessagePaidInfoStatus);
              }
              // Message built exactly as in the synchronous read.
              _tmpMessage = new Message(_tmpMessageId,_tmpMessageText,_tmpMessageTo,_tmpMessageFrom,_tmpMessageStatus,_tmpMessageTimestamp,_tmpMessageSequence,_tmpMessageLayout,_tmpMessageEndOfChain,_tmpMessageType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
            }
            // One RecentMessage per row.
            _item = new RecentMessage(_tmpChatWith,_tmpDate,_tmpUnreadMessagesCount,_tmpIsPrivateChat,_tmpDisplayName,_tmpLogoUrl,_tmpMessage);
            _result.add(_item);
          }
          // The list becomes the Single's success value; a list is never null, so no empty-result
          // error can arise here.
          return _result;
        } finally {
          // Only the cursor is closed here; the statement has to outlive this run so later
          // subscriptions can execute it again.
          _cursor.close();
        }
      }

      // Releases the pooled statement once the callable is garbage-collected, when no further
      // subscription can use it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the full newest-first list on subscription and again whenever the RecentMessage table is
  // written through Room, re-running the whole query each time rather than patching the previous
  // list.
  @Override
  public Observable<List<RecentMessage>> loadObservable() {
    final String _sql = "SELECT * FROM RecentMessage ORDER BY message_timestamp DESC";
    // Acquired once and shared by every re-run of the query below; released only when the callable
    // is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array names which invalidations trigger a re-query; writes to any other table do
    // not cause an emission.
    return RxRoom.createObservable(__db, new String[]{"RecentMessage"}, new Callable<List<RecentMessage>>() {
      @Override
      public List<RecentMessage> call() throws Exception {
        // Each re-run opens a new cursor over the same statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes resolved again for each re-run.
          final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWith");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfUnreadMessagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadMessagesCount");
          final int _cursorIndexOfIsPrivateChat = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrivateChat");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
          final int _cursorIndexOfMessageTo = CursorUtil.getColumnIndexOrThrow(_cursor, "message_to");
          final int _cursorIndexOfMessageFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "message_from");
          final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
          final int _cursorIndexOfMessageTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "message_timestamp");
          final int _cursorIndexOfMessageSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "message_sequence");
          final int _cursorIndexOfMessageLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "message_layout");
          final int _cursorIndexOfMessageEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "message_endOfChain");
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
          final int _cursorIndexOfMessageXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardchannel");
          final int _cursorIndexOfMessageXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardto");
          final int _cursorIndexOfMessageXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardfrom");
          final int _cursorIndexOfMessageXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infoname");
          final int _cursorIndexOfMessageXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infoid");
          final int _cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infobusiness_type");
          final int _cursorIndexOfMessageXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatauser_infouser_name");
          final int _cursorIndexOfMessageXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatauser_infoid");
          final int _cursorIndexOfMessageMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediatype");
          final int _cursorIndexOfMessageMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediacontent");
          final int _cursorIndexOfMessageMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediastage");
          final int _cursorIndexOfMessageMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "message_medialocalPath");
          final int _cursorIndexOfMessageMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediasendingProgress");
          final int _cursorIndexOfMessagePaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_action");
          final int _cursorIndexOfMessagePaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_initiator");
          final int _cursorIndexOfMessagePaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_price_per_minute");
          final int _cursorIndexOfMessagePaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_receiver");
          final int _cursorIndexOfMessagePaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_sessionId");
          final int _cursorIndexOfMessagePaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_status");
          // Capacity set to this run's row count.
          final List<RecentMessage> _result = new ArrayList<RecentMessage>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecentMessage _item;
            final String _tmpChatWith;
            _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpUnreadMessagesCount;
            _tmpUnreadMessagesCount = _cursor.getInt(_cursorIndexOfUnreadMessagesCount);
            final boolean _tmpIsPrivateChat;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPrivateChat);
            // Non-zero decodes to true.
            _tmpIsPrivateChat = _tmp != 0;
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpLogoUrl;
            _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            final Message _tmpMessage;
            // Only an all-NULL message group yields a null message; a chat without a message
            // therefore still appears in the emitted list.
            if (_cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfMessageText) && _cursor.isNull(_cursorIndexOfMessageTo) && _cursor.isNull(_cursorIndexOfMessageFrom) && _cursor.isNull(_cursorIndexOfMessageStatus) && _cursor.isNull(_cursorIndexOfMessageTimestamp) && _cursor.isNull(_cursorIndexOfMessageSequence) && _cursor.isNull(_cursorIndexOfMessageLayout) && _cursor.isNull(_cursorIndexOfMessageEndOfChain) && _cursor.isNull(_cursorIndexOfMessageType) && _cursor.isNull(_cursorIndexOfMessageXForwardchannel) && _cursor.isNull(_cursorIndexOfMessageXForwardto) && _cursor.isNull(_cursorIndexOfMessageXForwardfrom) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid) && _cursor.isNull(_cursorIndexOfMessageMediatype) && _cursor.isNull(_cursorIndexOfMessageMediacontent) && _cursor.isNull(_cursorIndexOfMessageMediastage) && _cursor.isNull(_cursorIndexOfMessageMedialocalPath) && _cursor.isNull(_cursorIndexOfMessageMediasendingProgress) && _cursor.isNull(_cursorIndexOfMessagePaidInfoAction) && _cursor.isNull(_cursorIndexOfMessagePaidInfoInitiator) && _cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfMessagePaidInfoReceiver) && _cursor.isNull(_cursorIndexOfMessagePaidInfoSessionId) && _cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
              _tmpMessage = null;
            } else {
              final String _tmpMessageId;
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
              final String _tmpMessageText;
              _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
              final String _tmpMessageTo;
              _tmpMessageTo = _cursor.getString(_cursorIndexOfMessageTo);
              final String _tmpMessageFrom;
              _tmpMessageFrom = _cursor.getString(_cursorIndexOfMessageFrom);
              final Status _tmpMessageStatus;
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfMessageStatus);
              // Status through the shared converter, which must accept null.
              _tmpMessageStatus = __statusConverter.fromInt(_tmp_1);
              final long _tmpMessageTimestamp;
              _tmpMessageTimestamp = _cursor.getLong(_cursorIndexOfMessageTimestamp);
              final long _tmpMessageSequence;
              _tmpMessageSequence = _cursor.getLong(_cursorIndexOfMessageSequence);
              final Layout _tmpMessageLayout;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfMessageLayout);
              _tmpMessageLayout = __layoutConverter.fromInt(_tmp_2);
              final boolean _tmpMessageEndOfChain;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfMessageEndOfChain);
              _tmpMessageEndOfChain = _tmp_3 != 0;
              final String _tmpMessageType;
              _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
              final ForwardInfo _tmpXForward;
              // Forward rebuilt when any of its eight columns is set.
              if (_cursor.isNull(_cursorIndexOfMessageXForwardchannel) && _cursor.isNull(_cursorIndexOfMessageXForwardto) && _cursor.isNull(_cursorIndexOfMessageXForwardfrom) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
                _tmpXForward = null;
              } else {
                final String _tmpMessageXForwardchannel;
                _tmpMessageXForwardchannel = _cursor.getString(_cursorIndexOfMessageXForwardchannel);
                final String _tmpMessageXForwardto;
                _tmpMessageXForwardto = _cursor.getString(_cursorIndexOfMessageXForwardto);
                final String _tmpMessageXForwardfrom;
                _tmpMessageXForwardfrom = _cursor.getString(_cursorIndexOfMessageXForwardfrom);
                final MetadataForward _tmpMetadata;
                // Metadata rebuilt when any of its five columns is set.
                if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
                  _tmpMetadata = null;
                } else {
                  final BusinessInfo _tmpBusinessInfo;
                  // Business part needs at least one of its three columns set.
                  if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType)) {
                    _tmpBusinessInfo = null;
                  } else {
                    final String _tmpMessageXForwardmetadatabusinessInfoname;
                    _tmpMessageXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfoname);
                    final String _tmpMessageXForwardmetadatabusinessInfoid;
                    _tmpMessageXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfoid);
                    final String _tmpMessageXForwardmetadatabusinessInfobusinessType;
                    _tmpMessageXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType);
                    _tmpBusinessInfo = new BusinessInfo(_tmpMessageXForwardmetadatabusinessInfoname,_tmpMessageXForwardmetadatabusinessInfoid,_tmpMessageXForwardmetadatabusinessInfobusinessType);
                  }
                  final UserInfo _tmpUserInfo;
                  // User part needs at least one of its two columns set.
                  if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
                    _tmpUserInfo = null;
                  } else {
                    final String _tmpMessageXForwardmetadatauserInfouserName;
                    _tmpMessageXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfMessageXForwardmetadatauserInfouserName);
                    final String _tmpMessageXForwardmetadatauserInfoid;
                    _tmpMessageXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfMessageXForwardmetadatauserInfoid);
                    _tmpUserInfo = new UserInfo(_tmpMessageXForwardmetadatauserInfouserName,_tmpMessageXForwardmetadatauserInfoid);
                  }
                  _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
                }
                _tmpXForward = new ForwardInfo(_tmpMessageXForwardchannel,_tmpMessageXForwardto,_tmpMessageXForwardfrom,_tmpMetadata);
              }
              final Media _tmpMedia;
              // Media rebuilt when any of its five columns is set.
              if (_cursor.isNull(_cursorIndexOfMessageMediatype) && _cursor.isNull(_cursorIndexOfMessageMediacontent) && _cursor.isNull(_cursorIndexOfMessageMediastage) && _cursor.isNull(_cursorIndexOfMessageMedialocalPath) && _cursor.isNull(_cursorIndexOfMessageMediasendingProgress)) {
                _tmpMedia = null;
              } else {
                final String _tmpMessageMediatype;
                _tmpMessageMediatype = _cursor.getString(_cursorIndexOfMessageMediatype);
                final List<Content> _tmpMessageMediacontent;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfMessageMediacontent);
                // Content list parsed only from a non-NULL column.
                _tmpMessageMediacontent = _tmp_4 == null ? null : __mediaContentConverter.fromString(_tmp_4);
                final StageMediaUploading _tmpMessageMediastage;
                final Integer _tmp_5;
                // NULL stage preserved as null before conversion.
                if (_cursor.isNull(_cursorIndexOfMessageMediastage)) {
                  _tmp_5 = null;
                } else {
                  _tmp_5 = _cursor.getInt(_cursorIndexOfMessageMediastage);
                }
                _tmpMessageMediastage = __stageMediaUploadingConverter.fromInt(_tmp_5);
                final String _tmpMessageMedialocalPath;
                _tmpMessageMedialocalPath = _cursor.getString(_cursorIndexOfMessageMedialocalPath);
                final Integer _tmpMessageMediasendingProgress;
                // NULL progress preserved as null.
                if (_cursor.isNull(_cursorIndexOfMessageMediasendingProgress)) {
                  _tmpMessageMediasendingProgress = null;
                } else {
                  _tmpMessageMediasendingProgress = _cursor.getInt(_cursorIndexOfMessageMediasendingProgress);
                }
                _tmpMedia = new Media(_tmpMessageMediatype,_tmpMessageMediacontent,_tmpMessageMediastage,_tmpMessageMedialocalPath,_tmpMessageMediasendingProgress);
              }
              final ChargeInfo _tmpPaidInfo;
              // Paid info rebuilt when any of its six columns is set.
              if (_cursor.isNull(_cursorIndexOfMessagePaidInfoAction) && _cursor.isNull(_cursorIndexOfMessagePaidInfoInitiator) && _cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfMessagePaidInfoReceiver) && _cursor.isNull(_cursorIndexOfMessagePaidInfoSessionId) && _cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
                _tmpPaidInfo = null;
              } else {
                final String _tmpMessagePaidInfoAction;
                _tmpMessagePaidInfoAction = _cursor.getString(_cursorIndexOfMessagePaidInfoAction);
                final String _tmpMessagePaidInfoInitiator;
                _tmpMessagePaidInfoInitiator = _cursor.getString(_cursorIndexOfMessagePaidInfoInitiator);
                final Double _tmpMessagePaidInfoPricePerMinute;
                // Price stays null rather than 0.0 when unset.
                if (_cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute)) {
                  _tmpMessagePaidInfoPricePerMinute = null;
                } else {
                  _tmpMessagePaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfMessagePaidInfoPricePerMinute);
                }
                final String _tmpMessagePaidInfoReceiver;
                _tmpMessagePaidInfoReceiver = _cursor.getString(_cursorIndexOfMessagePaidInfoReceiver);
                final String _tmpMessagePaidInfoSessionId;
                _tmpMessagePaidInfoSessionId = _cursor.getString(_cursorIndexOfMessagePaidInfoSessionId);
                final Integer _tmpMessagePaidInfoStatus;
                // Charge status stays null when unset.
                if (_cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
                  _tmpMessagePaidInfoStatus = null;
                } else {
                  _tmpMessagePaidInfoStatus = _cursor.getInt(_cursorIndexOfMessagePaidInfoStatus);
                }
                _tmpPaidInfo = new ChargeInfo(_tmpMessagePaidInfoAction,_tmpMessagePaidInfoInitiator,_tmpMessagePaidInfoPricePerMinute,_tmpMessagePaidInfoReceiver,_tmpMessagePaidInfoSessionId,_tmpMessagePaidInfoStatus);
              }
              // Message assembled as in the other list reads, so every emission matches what
              // loadAll would return at that moment.
              _tmpMessage = new Message(_tmpMessageId,_tmpMessageText,_tmpMessageTo,_tmpMessageFrom,_tmpMessageStatus,_tmpMessageTimestamp,_tmpMessageSequence,_tmpMessageLayout,_tmpMessageEndOfChain,_tmpMessageType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
            }
            // One RecentMessage per row.
            _item = new RecentMessage(_tmpChatWith,_tmpDate,_tmpUnreadMessagesCount,_tmpIsPrivateChat,_tmpDisplayName,_tmpLogoUrl,_tmpMessage);
            _result.add(_item);
          }
          // Each emission is a new list built from scratch.
          return _result;
        } finally {
          // Cursor closed per run; the statement stays acquired for the next table change.
          _cursor.close();
        }
      }

      // Releases the statement once the callable, and with it the Observable's query, can no
      // longer run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits how many rows have a non-NULL displayName, because COUNT of a column skips NULLs; names
  // "A", NULL and "B" give 2. COUNT always returns one row, so an empty table emits 0 rather than
  // failing.
  @Override
  public Single<Integer> count() {
    final String _sql = "SELECT COUNT(displayName) FROM RecentMessage";
    // No arguments, hence 0 slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The query runs per subscription.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The aggregate yields one row; its single column is read by position 0.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // The NULL check keeps the result nullable, since getInt cannot signal NULL.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          // A null result is turned into an EmptyResultSetException error, because a Single cannot
          // emit null.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Statement kept until the callable is collected, so repeated subscriptions reuse it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Deferred whole-row overwrite by chatWith. Emits the number of rows changed, 0 when no row has
  // that key, and never inserts a missing row.
  @Override
  public Single<Integer> update(final RecentMessage recentMessage) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The transaction opens at subscription, so each subscription performs the update again.
        __db.beginTransaction();
        try {
          int _total = 0;
          // handle binds the entity into all 36 parameters and executes once, returning the
          // changed-row count.
          _total +=__updateAdapterOfRecentMessage.handle(recentMessage);
          // Marks success only after the update returned; an exception skips this line and the
          // change is rolled back.
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Deferred partial update of displayName and logoUrl for one chat, emitting the number of rows
  // changed. The stored message and unread count stay as they are.
  @Override
  public Single<Integer> update(final String displayName, final String logoUrl, final String chatWith) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // acquire hands out the shared compiled statement, or a fresh one when the shared one is
        // busy; release below must then receive the same instance.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
        int _argIndex = 1;
        // A null displayName is bound as NULL and clears the stored name.
        if (displayName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, displayName);
        }
        _argIndex = 2;
        // A null logoUrl likewise clears the stored logo.
        if (logoUrl == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, logoUrl);
        }
        _argIndex = 3;
        // A null key matches no row, so the Single emits 0.
        if (chatWith == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, chatWith);
        }
        // Arguments are bound before the transaction opens; only the execution itself runs inside
        // it.
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns how many rows changed, 0 when no row has that chatWith.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // The transaction ends first, committing or rolling back.
          __db.endTransaction();
          // The statement is released even when execution throws, so later calls can reuse it.
          __preparedStmtOfUpdate.release(_stmt);
        }
      }
    });
  }

  // Synchronous version of the whole-row update, on the caller's thread; returns the changed-row
  // count, 0 when the chat is not stored.
  @Override
  public int updateSync(final RecentMessage recentMessage) {
    // Same suspending-transaction check as the other synchronous methods.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Binds all 36 parameters from the entity and executes once.
      _total +=__updateAdapterOfRecentMessage.handle(recentMessage);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Deferred update of one chat's unread counter, emitting the changed-row count.
  @Override
  public Single<Integer> update(final int unreadMessagesCount, final String chatWith) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate_1.acquire();
        int _argIndex = 1;
        // The count is bound as given and replaces the stored value; it is not added to it.
        _stmt.bindLong(_argIndex, unreadMessagesCount);
        _argIndex = 2;
        // A null key matches nothing, so the Single emits 0.
        if (chatWith == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, chatWith);
        }
        __db.beginTransaction();
        try {
          // 0 when the chat is not stored; no row is created.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Statement returned for reuse after the transaction ends, even on failure.
          __preparedStmtOfUpdate_1.release(_stmt);
        }
      }
    });
  }

  // Looks up one chat on the caller's thread and returns null when it is not stored. With LIMIT 1,
  // at most one row is mapped.
  @Override
  public RecentMessage findSync(final String chatWith) {
    final String _sql = "SELECT * FROM RecentMessage WHERE chatWith = ? LIMIT 1";
    // One slot for the chatWith argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key is bound as NULL and matches nothing, so the result is null.
    if (chatWith == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatWith);
    }
    // Same suspending-transaction check as loadAll.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes resolved once for the single row.
      final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWith");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfUnreadMessagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadMessagesCount");
      final int _cursorIndexOfIsPrivateChat = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrivateChat");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
      final int _cursorIndexOfMessageTo = CursorUtil.getColumnIndexOrThrow(_cursor, "message_to");
      final int _cursorIndexOfMessageFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "message_from");
      final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
      final int _cursorIndexOfMessageTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "message_timestamp");
      final int _cursorIndexOfMessageSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "message_sequence");
      final int _cursorIndexOfMessageLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "message_layout");
      final int _cursorIndexOfMessageEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "message_endOfChain");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfMessageXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardchannel");
      final int _cursorIndexOfMessageXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardto");
      final int _cursorIndexOfMessageXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardfrom");
      final int _cursorIndexOfMessageXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infoname");
      final int _cursorIndexOfMessageXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infoid");
      final int _cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infobusiness_type");
      final int _cursorIndexOfMessageXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatauser_infouser_name");
      final int _cursorIndexOfMessageXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatauser_infoid");
      final int _cursorIndexOfMessageMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediatype");
      final int _cursorIndexOfMessageMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediacontent");
      final int _cursorIndexOfMessageMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediastage");
      final int _cursorIndexOfMessageMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "message_medialocalPath");
      final int _cursorIndexOfMessageMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediasendingProgress");
      final int _cursorIndexOfMessagePaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_action");
      final int _cursorIndexOfMessagePaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_initiator");
      final int _cursorIndexOfMessagePaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_price_per_minute");
      final int _cursorIndexOfMessagePaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_receiver");
      final int _cursorIndexOfMessagePaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_sessionId");
      final int _cursorIndexOfMessagePaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_status");
      // Stays null when the cursor has no row.
      final RecentMessage _result;
      // moveToFirst is false for an empty result, which leads to the null return below.
      if(_cursor.moveToFirst()) {
        final String _tmpChatWith;
        _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final int _tmpUnreadMessagesCount;
        _tmpUnreadMessagesCount = _cursor.getInt(_cursorIndexOfUnreadMessagesCount);
        final boolean _tmpIsPrivateChat;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPrivateChat);
        // Non-zero decodes to true.
        _tmpIsPrivateChat = _tmp != 0;
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        final Message _tmpMessage;
        // Same all-NULL rule: a chat stored without a message comes back with a null message, not
        // as a missing chat.
        if (_cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfMessageText) && _cursor.isNull(_cursorIndexOfMessageTo) && _cursor.isNull(_cursorIndexOfMessageFrom) && _cursor.isNull(_cursorIndexOfMessageStatus) && _cursor.isNull(_cursorIndexOfMessageTimestamp) && _cursor.isNull(_cursorIndexOfMessageSequence) && _cursor.isNull(_cursorIndexOfMessageLayout) && _cursor.isNull(_cursorIndexOfMessageEndOfChain) && _cursor.isNull(_cursorIndexOfMessageType) && _cursor.isNull(_cursorIndexOfMessageXForwardchannel) && _cursor.isNull(_cursorIndexOfMessageXForwardto) && _cursor.isNull(_cursorIndexOfMessageXForwardfrom) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid) && _cursor.isNull(_cursorIndexOfMessageMediatype) && _cursor.isNull(_cursorIndexOfMessageMediacontent) && _cursor.isNull(_cursorIndexOfMessageMediastage) && _cursor.isNull(_cursorIndexOfMessageMedialocalPath) && _cursor.isNull(_cursorIndexOfMessageMediasendingProgress) && _cursor.isNull(_cursorIndexOfMessagePaidInfoAction) && _cursor.isNull(_cursorIndexOfMessagePaidInfoInitiator) && _cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfMessagePaidInfoReceiver) && _cursor.isNull(_cursorIndexOfMessagePaidInfoSessionId) && _cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
          _tmpMessage = null;
        } else {
          final String _tmpMessageId;
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
          final String _tmpMessageText;
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
          final String _tmpMessageTo;
          _tmpMessageTo = _cursor.getString(_cursorIndexOfMessageTo);
          final String _tmpMessageFrom;
          _tmpMessageFrom = _cursor.getString(_cursorIndexOfMessageFrom);
          final Status _tmpMessageStatus;
          final String _tmp_1;
          _tmp_1 = _cursor.getString(_cursorIndexOfMessageStatus);
          // Status through the shared converter.
          _tmpMessageStatus = __statusConverter.fromInt(_tmp_1);
          final long _tmpMessageTimestamp;
          _tmpMessageTimestamp = _cursor.getLong(_cursorIndexOfMessageTimestamp);
          final long _tmpMessageSequence;
          _tmpMessageSequence = _cursor.getLong(_cursorIndexOfMessageSequence);
          final Layout _tmpMessageLayout;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfMessageLayout);
          _tmpMessageLayout = __layoutConverter.fromInt(_tmp_2);
          final boolean _tmpMessageEndOfChain;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfMessageEndOfChain);
          _tmpMessageEndOfChain = _tmp_3 != 0;
          final String _tmpMessageType;
          _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
          final ForwardInfo _tmpXForward;
          // Forward rebuilt when any of its eight columns is set.
          if (_cursor.isNull(_cursorIndexOfMessageXForwardchannel) && _cursor.isNull(_cursorIndexOfMessageXForwardto) && _cursor.isNull(_cursorIndexOfMessageXForwardfrom) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
            _tmpXForward = null;
          } else {
            final String _tmpMessageXForwardchannel;
            _tmpMessageXForwardchannel = _cursor.getString(_cursorIndexOfMessageXForwardchannel);
            final String _tmpMessageXForwardto;
            _tmpMessageXForwardto = _cursor.getString(_cursorIndexOfMessageXForwardto);
            final String _tmpMessageXForwardfrom;
            _tmpMessageXForwardfrom = _cursor.getString(_cursorIndexOfMessageXForwardfrom);
            final MetadataForward _tmpMetadata;
            // Metadata rebuilt when any of its five columns is set.
            if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
              _tmpMetadata = null;
            } else {
              final BusinessInfo _tmpBusinessInfo;
              if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType)) {
                _tmpBusinessInfo = null;
              } else {
                final String _tmpMessageXForwardmetadatabusinessInfoname;
                _tmpMessageXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfoname);
                final String _tmpMessageXForwardmetadatabusinessInfoid;
                _tmpMessageXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfoid);
                final String _tmpMessageXForwardmetadatabusinessInfobusinessType;
                _tmpMessageXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType);
                _tmpBusinessInfo = new BusinessInfo(_tmpMessageXForwardmetadatabusinessInfoname,_tmpMessageXForwardmetadatabusinessInfoid,_tmpMessageXForwardmetadatabusinessInfobusinessType);
              }
              final UserInfo _tmpUserInfo;
              if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
                _tmpUserInfo = null;
              } else {
                final String _tmpMessageXForwardmetadatauserInfouserName;
                _tmpMessageXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfMessageXForwardmetadatauserInfouserName);
                final String _tmpMessageXForwardmetadatauserInfoid;
                _tmpMessageXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfMessageXForwardmetadatauserInfoid);
                _tmpUserInfo = new UserInfo(_tmpMessageXForwardmetadatauserInfouserName,_tmpMessageXForwardmetadatauserInfoid);
              }
              _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
            }
            _tmpXForward = new ForwardInfo(_tmpMessageXForwardchannel,_tmpMessageXForwardto,_tmpMessageXForwardfrom,_tmpMetadata);
          }
          final Media _tmpMedia;
          // Media rebuilt when any of its five columns is set.
          if (_cursor.isNull(_cursorIndexOfMessageMediatype) && _cursor.isNull(_cursorIndexOfMessageMediacontent) && _cursor.isNull(_cursorIndexOfMessageMediastage) && _cursor.isNull(_cursorIndexOfMessageMedialocalPath) && _cursor.isNull(_cursorIndexOfMessageMediasendingProgress)) {
            _tmpMedia = null;
          } else {
            final String _tmpMessageMediatype;
            _tmpMessageMediatype = _cursor.getString(_cursorIndexOfMessageMediatype);
            final List<Content> _tmpMessageMediacontent;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfMessageMediacontent);
            // Content parsed only from a non-NULL column.
            _tmpMessageMediacontent = _tmp_4 == null ? null : __mediaContentConverter.fromString(_tmp_4);
            final StageMediaUploading _tmpMessageMediastage;
            final Integer _tmp_5;
            // NULL stage kept null before conversion.
            if (_cursor.isNull(_cursorIndexOfMessageMediastage)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfMessageMediastage);
            }
            _tmpMessageMediastage = __stageMediaUploadingConverter.fromInt(_tmp_5);
            final String _tmpMessageMedialocalPath;
            _tmpMessageMedialocalPath = _cursor.getString(_cursorIndexOfMessageMedialocalPath);
            final Integer _tmpMessageMediasendingProgress;
            if (_cursor.isNull(_cursorIndexOfMessageMediasendingProgress)) {
              _tmpMessageMediasendingProgress = null;
            } else {
              _tmpMessageMediasendingProgress = _cursor.getInt(_cursorIndexOfMessageMediasendingProgress);
            }
            _tmpMedia = new Media(_tmpMessageMediatype,_tmpMessageMediacontent,_tmpMessageMediastage,_tmpMessageMedialocalPath,_tmpMessageMediasendingProgress);
          }
          final ChargeInfo _tmpPaidInfo;
          // Paid info rebuilt when any of its six columns is set.
          if (_cursor.isNull(_cursorIndexOfMessagePaidInfoAction) && _cursor.isNull(_cursorIndexOfMessagePaidInfoInitiator) && _cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfMessagePaidInfoReceiver) && _cursor.isNull(_cursorIndexOfMessagePaidInfoSessionId) && _cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
            _tmpPaidInfo = null;
          } else {
            final String _tmpMessagePaidInfoAction;
            _tmpMessagePaidInfoAction = _cursor.getString(_cursorIndexOfMessagePaidInfoAction);
            final String _tmpMessagePaidInfoInitiator;
            _tmpMessagePaidInfoInitiator = _cursor.getString(_cursorIndexOfMessagePaidInfoInitiator);
            final Double _tmpMessagePaidInfoPricePerMinute;
            // Price stays null rather than 0.0 when unset.
            if (_cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute)) {
              _tmpMessagePaidInfoPricePerMinute = null;
            } else {
              _tmpMessagePaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfMessagePaidInfoPricePerMinute);
            }
            final String _tmpMessagePaidInfoReceiver;
            _tmpMessagePaidInfoReceiver = _cursor.getString(_cursorIndexOfMessagePaidInfoReceiver);
            final String _tmpMessagePaidInfoSessionId;
            _tmpMessagePaidInfoSessionId = _cursor.getString(_cursorIndexOfMessagePaidInfoSessionId);
            final Integer _tmpMessagePaidInfoStatus;
            if (_cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
              _tmpMessagePaidInfoStatus = null;
            } else {
              _tmpMessagePaidInfoStatus = _cursor.getInt(_cursorIndexOfMessagePaidInfoStatus);
            }
            _tmpPaidInfo = new ChargeInfo(_tmpMessagePaidInfoAction,_tmpMessagePaidInfoInitiator,_tmpMessagePaidInfoPricePerMinute,_tmpMessagePaidInfoReceiver,_tmpMessagePaidInfoSessionId,_tmpMessagePaidInfoStatus);
          }
          // Message assembled as in the list reads.
          _tmpMessage = new Message(_tmpMessageId,_tmpMessageText,_tmpMessageTo,_tmpMessageFrom,_tmpMessageStatus,_tmpMessageTimestamp,_tmpMessageSequence,_tmpMessageLayout,_tmpMessageEndOfChain,_tmpMessageType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
        }
        // The found chat, built from the first and only row.
        _result = new RecentMessage(_tmpChatWith,_tmpDate,_tmpUnreadMessagesCount,_tmpIsPrivateChat,_tmpDisplayName,_tmpLogoUrl,_tmpMessage);
      } else {
        // No row for this chatWith.
        _result = null;
      }
      // Callers must handle null; unlike find, this method does not throw for a missing chat.
      return _result;
    } finally {
      // Cursor and statement are freed before returning; the statement is single-use here.
      _cursor.close();
      // Returned to Room's pool, so it must not be touched after this.
      _statement.release();
    }
  }

  // Deferred lookup of one chat. Emits the RecentMessage, or fails with EmptyResultSetException
  // when it is not stored, because a Single cannot emit null.
  @Override
  public Single<RecentMessage> find(final String chatWith) {
    final String _sql = "SELECT * FROM RecentMessage WHERE chatWith = ? LIMIT 1";
    // The statement is acquired and bound when find is called, not at subscription; every
    // subscription queries the chatWith given here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // One argument slot, bound just below.
    int _argIndex = 1;
    // A null key matches no row, so the Single always fails with EmptyResultSetException.
    if (chatWith == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatWith);
    }
    // Nothing touches the database until subscription.
    return Single.fromCallable(new Callable<RecentMessage>() {
      @Override
      public RecentMessage call() throws Exception {
        // Query runs per subscription, over the already-bound statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes resolved for each run.
          final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWith");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfUnreadMessagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadMessagesCount");
          final int _cursorIndexOfIsPrivateChat = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrivateChat");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
          final int _cursorIndexOfMessageTo = CursorUtil.getColumnIndexOrThrow(_cursor, "message_to");
          final int _cursorIndexOfMessageFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "message_from");
          final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
          final int _cursorIndexOfMessageTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "message_timestamp");
          final int _cursorIndexOfMessageSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "message_sequence");
          final int _cursorIndexOfMessageLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "message_layout");
          final int _cursorIndexOfMessageEndOfChain = CursorUtil.getColumnIndexOrThrow(_cursor, "message_endOfChain");
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
          final int _cursorIndexOfMessageXForwardchannel = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardchannel");
          final int _cursorIndexOfMessageXForwardto = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardto");
          final int _cursorIndexOfMessageXForwardfrom = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardfrom");
          final int _cursorIndexOfMessageXForwardmetadatabusinessInfoname = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infoname");
          final int _cursorIndexOfMessageXForwardmetadatabusinessInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infoid");
          final int _cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatabusiness_infobusiness_type");
          final int _cursorIndexOfMessageXForwardmetadatauserInfouserName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatauser_infouser_name");
          final int _cursorIndexOfMessageXForwardmetadatauserInfoid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_x_forwardmetadatauser_infoid");
          final int _cursorIndexOfMessageMediatype = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediatype");
          final int _cursorIndexOfMessageMediacontent = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediacontent");
          final int _cursorIndexOfMessageMediastage = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediastage");
          final int _cursorIndexOfMessageMedialocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "message_medialocalPath");
          final int _cursorIndexOfMessageMediasendingProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mediasendingProgress");
          final int _cursorIndexOfMessagePaidInfoAction = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_action");
          final int _cursorIndexOfMessagePaidInfoInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_initiator");
          final int _cursorIndexOfMessagePaidInfoPricePerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_price_per_minute");
          final int _cursorIndexOfMessagePaidInfoReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_receiver");
          final int _cursorIndexOfMessagePaidInfoSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_sessionId");
          final int _cursorIndexOfMessagePaidInfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_paid_info_status");
          // Stays null when there is no row, which leads to the error below.
          final RecentMessage _result;
          // False for an empty result set.
          if(_cursor.moveToFirst()) {
            final String _tmpChatWith;
            _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpUnreadMessagesCount;
            _tmpUnreadMessagesCount = _cursor.getInt(_cursorIndexOfUnreadMessagesCount);
            final boolean _tmpIsPrivateChat;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPrivateChat);
            // Non-zero decodes to true.
            _tmpIsPrivateChat = _tmp != 0;
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpLogoUrl;
            _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            final Message _tmpMessage;
            // Only an all-NULL message group gives a null message; the chat itself is still
            // emitted.
            if (_cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfMessageText) && _cursor.isNull(_cursorIndexOfMessageTo) && _cursor.isNull(_cursorIndexOfMessageFrom) && _cursor.isNull(_cursorIndexOfMessageStatus) && _cursor.isNull(_cursorIndexOfMessageTimestamp) && _cursor.isNull(_cursorIndexOfMessageSequence) && _cursor.isNull(_cursorIndexOfMessageLayout) && _cursor.isNull(_cursorIndexOfMessageEndOfChain) && _cursor.isNull(_cursorIndexOfMessageType) && _cursor.isNull(_cursorIndexOfMessageXForwardchannel) && _cursor.isNull(_cursorIndexOfMessageXForwardto) && _cursor.isNull(_cursorIndexOfMessageXForwardfrom) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid) && _cursor.isNull(_cursorIndexOfMessageMediatype) && _cursor.isNull(_cursorIndexOfMessageMediacontent) && _cursor.isNull(_cursorIndexOfMessageMediastage) && _cursor.isNull(_cursorIndexOfMessageMedialocalPath) && _cursor.isNull(_cursorIndexOfMessageMediasendingProgress) && _cursor.isNull(_cursorIndexOfMessagePaidInfoAction) && _cursor.isNull(_cursorIndexOfMessagePaidInfoInitiator) && _cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfMessagePaidInfoReceiver) && _cursor.isNull(_cursorIndexOfMessagePaidInfoSessionId) && _cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
              _tmpMessage = null;
            } else {
              final String _tmpMessageId;
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
              final String _tmpMessageText;
              _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
              final String _tmpMessageTo;
              _tmpMessageTo = _cursor.getString(_cursorIndexOfMessageTo);
              final String _tmpMessageFrom;
              _tmpMessageFrom = _cursor.getString(_cursorIndexOfMessageFrom);
              final Status _tmpMessageStatus;
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfMessageStatus);
              // Status through the shared converter.
              _tmpMessageStatus = __statusConverter.fromInt(_tmp_1);
              final long _tmpMessageTimestamp;
              _tmpMessageTimestamp = _cursor.getLong(_cursorIndexOfMessageTimestamp);
              final long _tmpMessageSequence;
              _tmpMessageSequence = _cursor.getLong(_cursorIndexOfMessageSequence);
              final Layout _tmpMessageLayout;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfMessageLayout);
              _tmpMessageLayout = __layoutConverter.fromInt(_tmp_2);
              final boolean _tmpMessageEndOfChain;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfMessageEndOfChain);
              _tmpMessageEndOfChain = _tmp_3 != 0;
              final String _tmpMessageType;
              _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
              final ForwardInfo _tmpXForward;
              // Forward rebuilt when any of its eight columns is set.
              if (_cursor.isNull(_cursorIndexOfMessageXForwardchannel) && _cursor.isNull(_cursorIndexOfMessageXForwardto) && _cursor.isNull(_cursorIndexOfMessageXForwardfrom) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
                _tmpXForward = null;
              } else {
                final String _tmpMessageXForwardchannel;
                _tmpMessageXForwardchannel = _cursor.getString(_cursorIndexOfMessageXForwardchannel);
                final String _tmpMessageXForwardto;
                _tmpMessageXForwardto = _cursor.getString(_cursorIndexOfMessageXForwardto);
                final String _tmpMessageXForwardfrom;
                _tmpMessageXForwardfrom = _cursor.getString(_cursorIndexOfMessageXForwardfrom);
                final MetadataForward _tmpMetadata;
                // Metadata rebuilt when any of its five columns is set.
                if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
                  _tmpMetadata = null;
                } else {
                  final BusinessInfo _tmpBusinessInfo;
                  // Business part needs at least one of its three columns set.
                  if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoname) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfoid) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType)) {
                    _tmpBusinessInfo = null;
                  } else {
                    final String _tmpMessageXForwardmetadatabusinessInfoname;
                    _tmpMessageXForwardmetadatabusinessInfoname = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfoname);
                    final String _tmpMessageXForwardmetadatabusinessInfoid;
                    _tmpMessageXForwardmetadatabusinessInfoid = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfoid);
                    final String _tmpMessageXForwardmetadatabusinessInfobusinessType;
                    _tmpMessageXForwardmetadatabusinessInfobusinessType = _cursor.getString(_cursorIndexOfMessageXForwardmetadatabusinessInfobusinessType);
                    _tmpBusinessInfo = new BusinessInfo(_tmpMessageXForwardmetadatabusinessInfoname,_tmpMessageXForwardmetadatabusinessInfoid,_tmpMessageXForwardmetadatabusinessInfobusinessType);
                  }
                  final UserInfo _tmpUserInfo;
                  // User part needs at least one of its two columns set.
                  if (_cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfouserName) && _cursor.isNull(_cursorIndexOfMessageXForwardmetadatauserInfoid)) {
                    _tmpUserInfo = null;
                  } else {
                    final String _tmpMessageXForwardmetadatauserInfouserName;
                    _tmpMessageXForwardmetadatauserInfouserName = _cursor.getString(_cursorIndexOfMessageXForwardmetadatauserInfouserName);
                    final String _tmpMessageXForwardmetadatauserInfoid;
                    _tmpMessageXForwardmetadatauserInfoid = _cursor.getString(_cursorIndexOfMessageXForwardmetadatauserInfoid);
                    _tmpUserInfo = new UserInfo(_tmpMessageXForwardmetadatauserInfouserName,_tmpMessageXForwardmetadatauserInfoid);
                  }
                  _tmpMetadata = new MetadataForward(_tmpBusinessInfo,_tmpUserInfo);
                }
                _tmpXForward = new ForwardInfo(_tmpMessageXForwardchannel,_tmpMessageXForwardto,_tmpMessageXForwardfrom,_tmpMetadata);
              }
              final Media _tmpMedia;
              // Media rebuilt when any of its five columns is set.
              if (_cursor.isNull(_cursorIndexOfMessageMediatype) && _cursor.isNull(_cursorIndexOfMessageMediacontent) && _cursor.isNull(_cursorIndexOfMessageMediastage) && _cursor.isNull(_cursorIndexOfMessageMedialocalPath) && _cursor.isNull(_cursorIndexOfMessageMediasendingProgress)) {
                _tmpMedia = null;
              } else {
                final String _tmpMessageMediatype;
                _tmpMessageMediatype = _cursor.getString(_cursorIndexOfMessageMediatype);
                final List<Content> _tmpMessageMediacontent;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfMessageMediacontent);
                // Content parsed only from a non-NULL column.
                _tmpMessageMediacontent = _tmp_4 == null ? null : __mediaContentConverter.fromString(_tmp_4);
                final StageMediaUploading _tmpMessageMediastage;
                final Integer _tmp_5;
                // NULL stage kept null before conversion.
                if (_cursor.isNull(_cursorIndexOfMessageMediastage)) {
                  _tmp_5 = null;
                } else {
                  _tmp_5 = _cursor.getInt(_cursorIndexOfMessageMediastage);
                }
                _tmpMessageMediastage = __stageMediaUploadingConverter.fromInt(_tmp_5);
                final String _tmpMessageMedialocalPath;
                _tmpMessageMedialocalPath = _cursor.getString(_cursorIndexOfMessageMedialocalPath);
                final Integer _tmpMessageMediasendingProgress;
                // NULL progress kept null.
                if (_cursor.isNull(_cursorIndexOfMessageMediasendingProgress)) {
                  _tmpMessageMediasendingProgress = null;
                } else {
                  _tmpMessageMediasendingProgress = _cursor.getInt(_cursorIndexOfMessageMediasendingProgress);
                }
                _tmpMedia = new Media(_tmpMessageMediatype,_tmpMessageMediacontent,_tmpMessageMediastage,_tmpMessageMedialocalPath,_tmpMessageMediasendingProgress);
              }
              final ChargeInfo _tmpPaidInfo;
              // Paid info rebuilt when any of its six columns is set.
              if (_cursor.isNull(_cursorIndexOfMessagePaidInfoAction) && _cursor.isNull(_cursorIndexOfMessagePaidInfoInitiator) && _cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute) && _cursor.isNull(_cursorIndexOfMessagePaidInfoReceiver) && _cursor.isNull(_cursorIndexOfMessagePaidInfoSessionId) && _cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
                _tmpPaidInfo = null;
              } else {
                final String _tmpMessagePaidInfoAction;
                _tmpMessagePaidInfoAction = _cursor.getString(_cursorIndexOfMessagePaidInfoAction);
                final String _tmpMessagePaidInfoInitiator;
                _tmpMessagePaidInfoInitiator = _cursor.getString(_cursorIndexOfMessagePaidInfoInitiator);
                final Double _tmpMessagePaidInfoPricePerMinute;
                // Price stays null rather than 0.0 when unset.
                if (_cursor.isNull(_cursorIndexOfMessagePaidInfoPricePerMinute)) {
                  _tmpMessagePaidInfoPricePerMinute = null;
                } else {
                  _tmpMessagePaidInfoPricePerMinute = _cursor.getDouble(_cursorIndexOfMessagePaidInfoPricePerMinute);
                }
                final String _tmpMessagePaidInfoReceiver;
                _tmpMessagePaidInfoReceiver = _cursor.getString(_cursorIndexOfMessagePaidInfoReceiver);
                final String _tmpMessagePaidInfoSessionId;
                _tmpMessagePaidInfoSessionId = _cursor.getString(_cursorIndexOfMessagePaidInfoSessionId);
                final Integer _tmpMessagePaidInfoStatus;
                // Charge status stays null when unset.
                if (_cursor.isNull(_cursorIndexOfMessagePaidInfoStatus)) {
                  _tmpMessagePaidInfoStatus = null;
                } else {
                  _tmpMessagePaidInfoStatus = _cursor.getInt(_cursorIndexOfMessagePaidInfoStatus);
                }
                _tmpPaidInfo = new ChargeInfo(_tmpMessagePaidInfoAction,_tmpMessagePaidInfoInitiator,_tmpMessagePaidInfoPricePerMinute,_tmpMessagePaidInfoReceiver,_tmpMessagePaidInfoSessionId,_tmpMessagePaidInfoStatus);
              }
              // Message assembled as in the other reads.
              _tmpMessage = new Message(_tmpMessageId,_tmpMessageText,_tmpMessageTo,_tmpMessageFrom,_tmpMessageStatus,_tmpMessageTimestamp,_tmpMessageSequence,_tmpMessageLayout,_tmpMessageEndOfChain,_tmpMessageType,_tmpXForward,_tmpMedia,_tmpPaidInfo);
            }
            // The found chat from the first row.
            _result = new RecentMessage(_tmpChatWith,_tmpDate,_tmpUnreadMessagesCount,_tmpIsPrivateChat,_tmpDisplayName,_tmpLogoUrl,_tmpMessage);
          } else {
            // No stored row for the key.
            _result = null;
          }
          // The missing chat becomes an error signal instead of a null emission.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Only the cursor is closed; the statement must stay bound for later subscriptions.
          _cursor.close();
        }
      }

      // Releases the bound statement once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Deferred insert through the replace adapter, emitting the new row's id. An existing row for
  // the same chat is replaced instead of causing an error.
  @Override
  public Single<Long> insert(final RecentMessage recentMessage) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Transaction opened per subscription, so resubscribing performs the insert again.
        __db.beginTransaction();
        try {
          // insertAndReturnId executes the insert and returns the rowid SQLite assigned to the
          // inserted row.
          Long _result = __insertionAdapterOfRecentMessage.insertAndReturnId(recentMessage);
          // Marked successful only after the insert returned; a thrown exception leaves the insert
          // rolled back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Synchronous insert on the caller's thread through the ABORT adapter. It throws when the row
  // clashes with a stored one, and the transaction rolls back without ever being marked
  // successful.
  @Override
  public long insertSync(final RecentMessage recentMessage) {
    // Same suspending-transaction check as the other synchronous methods.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the ABORT adapter, not the REPLACE one behind insert, so an existing chat is never
      // silently overwritten here.
      long _result = __insertionAdapterOfRecentMessage_1.insertAndReturnId(recentMessage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deferred delete of the entity's row, matched by chatWith only. Emits rows removed, 0 when the
  // chat is not stored.
  @Override
  public Single<Integer> deleteAsync(final RecentMessage recentMessage) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Transaction opened per subscription.
        __db.beginTransaction();
        try {
          int _total = 0;
          // handle binds just the key and executes once, returning the deleted-row count.
          _total +=__deletionAdapterOfRecentMessage.handle(recentMessage);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Synchronous delete by key on the caller's thread; returns rows removed, 0 for an unknown or
  // null key.
  @Override
  public int delete(final String chatWith) {
    __db.assertNotSuspendingTransaction();
    // Shared statement acquired before binding; it is handed back in finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null key matches nothing and the delete reports 0.
    if (chatWith == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chatWith);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even on failure, so the next delete can reuse it.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Synchronously removes every row and returns how many went, 0 for an empty table.
  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // No arguments to bind, so the statement runs as acquired.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of rows removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released for reuse after the transaction ends.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Emits the total unread count across all chats; counts 3, 0 and 5 give 8. SUM over zero rows is
  // NULL, so on an empty table the Single fails with EmptyResultSetException instead of emitting
  // 0.
  @Override
  public Single<Integer> unreadMessageCount() {
    final String _sql = "SELECT SUM(unreadMessagesCount) from RecentMessage";
    // No arguments, hence 0 slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Query runs per subscription.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // SUM always returns one row; its value may be NULL.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // NULL means there were no rows to sum; rows that all hold 0 give 0, not NULL.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          // Turns the NULL sum of an empty table into the EmptyResultSetException error.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Statement kept until the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the unread total of every chat except the given one. With a=3, b=2 and c=0, passing "a"
  // gives 2.
  @Override
  public Single<Integer> unreadOtherMessagesCount(final String chatWith) {
    // Because chatWith != NULL is never true in SQL, a null argument excludes every row. A stored
    // NULL chatWith is likewise never counted.
    final String _sql = "SELECT SUM(unreadMessagesCount) from RecentMessage where chatWith != ?";
    // One slot for the chat to exclude.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null key no row passes the filter; SUM is then NULL and the Single fails.
    if (chatWith == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatWith);
    }
    // Nothing runs until subscription; the excluded chat was fixed when the method was called.
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Query runs per subscription.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The aggregate row is always present; its value may be NULL.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // NULL means no row passed the filter, for example when the excluded chat is the only
            // one stored.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          // That NULL becomes an EmptyResultSetException error rather than 0, so callers must
          // treat the error as no other unread messages.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the bound statement once the callable can no longer be subscribed.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
