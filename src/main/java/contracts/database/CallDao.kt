/*
 * Room access to the Calls table, read newest date first as a list or as a paging factory. It also
 * offers lookup by participant, replacing inserts, and updates and deletes that report row counts.
 */
package contracts.database

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import entities.data.common.Call
import io.reactivex.Single

@Dao
interface CallDao {

    @Query("SELECT * FROM Calls ORDER BY date DESC")
    fun loadAll(): List<Call>

    @Query("SELECT * FROM Calls ORDER BY date DESC")
    fun load(): DataSource.Factory<Int, Call>

    /**
     * Matches the id as from_user or to_user. With no ORDER BY, which match LIMIT 1 picks is
     * unspecified, and null means no call involves that id.
     */
    @Query("SELECT * FROM Calls WHERE from_user = :id OR to_user = :id LIMIT 1")
    fun find(id: String): Call?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(call: Call): Single<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSync(call: Call): Long

    @Update
    fun update(calls: List<Call>): Int

    @Delete
    fun delete(call: Call): Single<Int>

    @Query("DELETE FROM Calls")
    fun deleteAll(): Int
}
