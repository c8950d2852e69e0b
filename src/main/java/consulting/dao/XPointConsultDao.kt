/*
 * Room DAO over the x_point_consult table, with reactive reads by type or id, bulk deletes and a
 * replacing bulk insert.
 */
package consulting.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import consulting.models.XPointConsult
import io.reactivex.Observable
import io.reactivex.Single
import zenrolor.models.XPointMinimDetails

@Dao
interface XPointConsultDao {

    /**
     * Room's Observable re-emits whenever the table changes; at most limit rows are mapped into
     * XPointMinimDetails.
     */
    @Query("SELECT  * FROM x_point_consult WHERE x_type = :xType LIMIT :limit")
    fun loadAllXPointConsultWithLimit(xType: String, limit: Int): Observable<List<XPointMinimDetails>>

    /**
     * Room fails this Single with EmptyResultSetException when no row has the id.
     */
    @Query("SELECT * FROM x_point_consult WHERE x_id = :xPointId LIMIT 1")
    fun getXPointByID(xPointId: String): Single<XPointConsult>

    @Query("DELETE FROM x_point_consult")
    fun deleteAll(): Int

    @Query("DELETE FROM x_point_consult WHERE x_id IN (:records)")
    fun deleteRecords(records: List<String>)

    /**
     * REPLACE swaps out any row with a clashing key; the result holds one row id per item.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertXPointConsults(consult: List<XPointConsult>): List<Long>

}
