package contracts.database

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import entities.data.common.RecentMessage
import io.reactivex.Observable
import io.reactivex.Single

@Dao
interface RecentMessageDao {

    /**
     * Newest conversations first.
     */
    @Query("SELECT * FROM RecentMessage ORDER BY message_timestamp DESC")
    fun loadAll(): List<RecentMessage>

    @Query("SELECT * FROM RecentMessage ORDER BY message_timestamp DESC")
    fun load(): DataSource.Factory<Int, RecentMessage>

    @Query("SELECT * FROM RecentMessage ORDER BY message_timestamp DESC")
    fun loadAllSingle(): Single<List<RecentMessage>>

    @Query("SELECT * FROM RecentMessage ORDER BY message_timestamp DESC")
    fun loadObservable(): Observable<List<RecentMessage>>

    /**
     * COUNT on a column skips rows whose displayName is NULL.
     */
    @Query("SELECT COUNT(displayName) FROM RecentMessage")
    fun count(): Single<Int>

    @Update
    fun update(recentMessage: RecentMessage): Single<Int>

    /**
     * Changes every row for this chatWith; emits the number of rows changed.
     */
    @Query("UPDATE RecentMessage SET displayName = :displayName, logoUrl = :logoUrl WHERE chatWith = :chatWith")
    fun update(displayName: String, logoUrl: String, chatWith: String): Single<Int>

    @Update
    fun updateSync(recentMessage: RecentMessage): Int

    @Query("UPDATE RecentMessage SET unreadMessagesCount = :unreadMessagesCount WHERE chatWith = :chatWith")
    fun update(unreadMessagesCount: Int, chatWith: String?): Single<Int>

    @Query("SELECT * FROM RecentMessage WHERE chatWith = :chatWith LIMIT 1")
    fun findSync(chatWith: String): RecentMessage

    @Query("SELECT * FROM RecentMessage WHERE chatWith = :chatWith LIMIT 1")
    fun find(chatWith: String): Single<RecentMessage>

    /**
     * REPLACE here, while insertSync uses ABORT and fails on a conflicting key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(recentMessage: RecentMessage): Single<Long>

    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insertSync(recentMessage: RecentMessage): Long

    @Delete
    fun deleteAsync(recentMessage: RecentMessage): Single<Int>

    @Query("DELETE FROM RecentMessage WHERE chatWith = :chatWith")
    fun delete(chatWith: String): Int

    @Query("DELETE FROM RecentMessage")
    fun deleteAll(): Int

    /**
     * SUM over no rows yields NULL in SQL, not 0.
     */
    @Query("SELECT SUM(unreadMessagesCount) from RecentMessage")
    fun unreadMessageCount(): Single<Int>

    /**
     * Rows whose chatWith is NULL are also left out, because != against NULL is never true.
     */
    @Query("SELECT SUM(unreadMessagesCount) from RecentMessage where chatWith != :chatWith")
    fun unreadOtherMessagesCount(chatWith: String?): Single<Int>
}
