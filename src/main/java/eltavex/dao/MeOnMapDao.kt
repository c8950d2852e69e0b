/*
 * Room data access for eltavex_table rows mapped to MeOnMapM: inserts replace a row on key
 * conflict, lookups go by id or user_name, and two updates each change one column by id.
 */
package eltavex.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Maybe
import io.reactivex.Single
import eltavex.models.MeOnMapM

@Dao
interface MeOnMapDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertItem(item: MeOnMapM): Single<Long>

    @Delete
    fun delete(item: MeOnMapM): Single<Int>

    @Query("SELECT * FROM eltavex_table WHERE id = :id")
    fun getMeOnMapById(id: String): Maybe<MeOnMapM>

    @Query("SELECT * FROM eltavex_table WHERE user_name = :userName")
    fun getMeOnMapByUserName(userName: String): Single<MeOnMapM>

    /**
     * Returns no Rx type, so Room runs this update synchronously on the calling thread.
     */
    @Query("UPDATE eltavex_table SET change_status = :status WHERE id = :id")
    fun updateChangeAvailable(status: Int, id: String?)

    @Query("UPDATE eltavex_table SET status = :enabled WHERE id = :id")
    fun updateChangeStatus(enabled: Boolean, id: String?)
}
