/*
 * Room access to the Message table, keyed by message_id and ordered by a millisecond timestamp.
 * Reads cover the newest few, paged and observed streams, id lists, status and layout filters, and
 * charge and end-of-chain lookups; inserts reject an existing key except syncInsertReplace. The
 * bulk status update skips messages whose stored status is not below the new one. In
 * deleteChargeMessages, a null second value inside IN matches nothing, so giving one receiver or
 * sender narrows the deletion to that value alone.
 */
package contracts.database

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import entities.data.message.Content
import entities.data.message.Message
import entities.enums.Layout
import entities.enums.StageMediaUploading
import entities.enums.Status
import io.reactivex.Observable
import io.reactivex.Single

@Dao
interface MessageDao {

    @Query("SELECT * FROM Message")
    fun loadAll(): List<Message>

    /**
     * Returns the seven newest messages, newest first; loadLast7Sync is the blocking twin.
     */
    @Query("SELECT * FROM Message ORDER BY timestamp DESC LIMIT 7")
    fun loadLast7(): Single<List<Message>>

    @Query("SELECT * FROM Message ORDER BY timestamp DESC LIMIT 7")
    fun loadLast7Sync(): List<Message>

    /**
     * Paging source factory over all messages, newest first.
     */
    @Query("SELECT * FROM Message ORDER BY timestamp DESC")
    fun load(): DataSource.Factory<Int, Message>

    @Query("SELECT * FROM Message ORDER BY timestamp DESC LIMIT 1")
    fun syncLast(layout: Layout): Message?

    @Query("SELECT * FROM Message WHERE message_id = :id")
    fun syncFindById(id: String): Message?

    @Query("SELECT * FROM Message WHERE layout = :layout ORDER BY timestamp ASC LIMIT 1")
    fun syncFirst(layout: Layout): Message?

    @Query("SELECT * FROM Message ORDER BY timestamp DESC LIMIT 1")
    fun asyncLast(): Single<Message?>?

    @Query("SELECT * FROM Message WHERE timestamp > :timestamp ORDER BY timestamp DESC")
    fun observe(timestamp: Long): Observable<List<Message>?>?

    @Query("SELECT * FROM Message ORDER BY timestamp DESC")
    fun observeAll(): Observable<List<Message>>

    /**
     * Ids with no row are skipped, so the result can be shorter than ids; results run oldest
     * first.
     */
    @Query("SELECT * FROM Message WHERE message_id in (:ids) ORDER BY timestamp ASC")
    fun load(ids: List<String>): List<Message>

    @Query("SELECT * FROM Message WHERE message_id in (:ids) ORDER BY timestamp ASC")
    fun loadAsync(ids: List<String>): Single<List<Message>>

    /**
     * Returns one row although several may match; when several do, which one is unspecified.
     */
    @Query("SELECT * FROM Message WHERE status = :status and layout = :layout")
    fun get(status: Status, layout: Layout): Message

    @Query("SELECT * FROM Message WHERE status = :status and layout = :layout")
    fun load(status: Status, layout: Layout): List<Message>

    /**
     * Matches any of the given statuses within one layout.
     */
    @Query("SELECT * FROM Message WHERE status in (:status) and layout = :layout")
    fun load(status: Array<Status>, layout: Layout): List<Message>

    /**
     * Takes the 50 newest messages with timestamp below the given value, in ascending order.
     */
    @Query("SELECT * FROM (SELECT * FROM Message WHERE timestamp < :timestamp ORDER BY timestamp DESC LIMIT 50) ORDER BY timestamp ASC")
    fun loadPage(timestamp: Long): List<Message>

    /**
     * ABORT makes an existing message_id fail the insert, which surfaces as an error on the
     * Single.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun asyncInsert(message: Message): Single<Long>

    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun syncInsert(message: Message): Long

    /**
     * Room runs the list in one transaction, so one conflicting id rolls back the whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun syncInsert(messages: List<Message>): List<Long>

    /**
     * Unlike the other inserts, an existing message_id is replaced by this row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun syncInsertReplace(message: Message): Long

    @Update
    fun update(messages: List<Message>)

    /**
     * Matches by primary key and returns the number of rows changed, 0 when the message is absent.
     */
    @Update
    fun update(message: Message): Int

    @Delete
    fun asyncDelete(message: Message): Single<Int>

    @Delete
    fun syncDelete(message: Message): Int

    //TODO update status case and make transaction
    @Query("UPDATE Message SET status = :status, sequence = :sequence WHERE message_id = :id")
    fun update(id: String, status: Status, sequence: Long): Int

    //TODO update status case and make transaction
    @Query("UPDATE Message SET status = :status WHERE message_id = :id")
    fun update(id: String, status: Status)

    //TODO update status case and make transaction
    @Query("UPDATE Message SET status = :status WHERE message_id in (:ids) and status < :status")
    fun update(status: Status, ids: List<String>): Int

    /**
     * Counts messages in one status and layout over all time.
     */
    @Query("SELECT COUNT(message_id) FROM Message WHERE status = :status and layout = :layout")
    fun syncCount(status: Status, layout: Layout): Int

    /**
     * Counts only messages whose local calendar day equals that of the given timestamp. Both sides
     * are divided by 1000 for unixepoch, so 86_400_000 ms becomes 86_400 s before date() buckets
     * it by local day.
     */
    @Query("SELECT COUNT(message_id) FROM Message WHERE status = :status and date(timestamp / 1000, 'unixepoch', 'localtime') = date(:timestamp / 1000, 'unixepoch', 'localtime') and layout = :layout")
    fun syncCount(status: Status, layout: Layout,timestamp: Long): Int

    /**
     * Non-blocking twin of the all-time count.
     */
    @Query("SELECT COUNT(message_id) FROM Message WHERE status = :status and layout = :layout")
    fun asyncCount(status: Status, layout: Layout): Single<Int>

    /**
     * Emits 0 when no message has that id.
     */
    @Query("DELETE FROM Message WHERE message_id = :id")
    fun deleteId(id: String): Single<Int>

    @Query("DELETE FROM Message WHERE message_id = :id")
    fun deleteIdSync(id: String): Int

    @Query("DELETE FROM Message")
    fun deleteAll(): Int

    /**
     * Exact match on the message type; every matching message is returned, in no set order.
     */
    @Query("SELECT * FROM Message WHERE type = :info")
    fun findLastChargeMessage1(info: String): List<Message>

    @Query("SELECT * FROM Message WHERE type = :info")
    fun findLastChargeMessage(info: String): Single<List<Message>>

    /**
     * LIMIT 1 keeps the list to at most the newest match; it is empty when none match.
     */
    @Query("SELECT * FROM Message WHERE paid_info_action = :action ORDER BY timestamp DESC LIMIT 1")
    fun findByChargeAction(action: String): List<Message>

    /**
     * Newest message with the given endOfChain flag after the given timestamp; null when none
     * exists.
     */
    @Query("SELECT * FROM Message WHERE endOfChain = :endOfChain AND timestamp > :timestamp ORDER BY timestamp DESC LIMIT 1")
    fun findEndOfChain(endOfChain: Boolean, timestamp: Long): Message?

    @Query("UPDATE Message SET mediasendingProgress = :progress WHERE message_id = :id")
    fun asyncUpdateSendingProgress(id: String, progress: Int): Single<Int>

    /**
     * Sets stage and content in one statement, so neither is seen updated without the other.
     */
    @Query("UPDATE Message SET mediastage = :stage, mediacontent = :content WHERE message_id = :id")
    fun syncUpdateMediaContentAndStage(id: String, content: List<Content>, stage: StageMediaUploading): Int

    @Delete
    fun delete(message: Message): Int

    /**
     * Deletes the charge messages of this action. A receiver pair or a sender pair, when given,
     * keeps the deletion to the messages received or initiated by one of the two.
     */
    @Query("DELETE FROM Message WHERE paid_info_action = :action AND (:receiver IS NULL OR paid_info_receiver IN (:receiver, :receiver2)) AND (:sender IS NULL OR paid_info_initiator IN (:sender, :sender2))")
    fun deleteChargeMessages(action: String, receiver: String? = null, receiver2: String? = null, sender: String? = null, sender2: String? = null): Int

    /**
     * Changes only the stage and leaves the stored media content as it is.
     */
    @Query("UPDATE Message SET mediastage = :stage WHERE message_id = :id")
    fun syncUpdateStage(id: String, stage: StageMediaUploading): Int

}
