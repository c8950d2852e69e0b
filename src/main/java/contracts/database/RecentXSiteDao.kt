/*
 * Room access to RecentXSite rows: observed newest timestamp first, inserted as new rows, and
 * deleted as a batch with a row count.
 */
package contracts.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import entities.data.common.RecentXSite
import io.reactivex.Observable
import io.reactivex.Single

@Dao
interface RecentXSiteDao {

    @Query("SELECT * FROM RecentXSite ORDER BY timestamp DESC")
    fun load(): Observable<List<RecentXSite>>

    /**
     * An entry whose key already exists makes the Single fail.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(recentXSite: RecentXSite): Single<Long>

    @Delete
    fun delete(recentXSite: List<RecentXSite>): Single<Int>
}
