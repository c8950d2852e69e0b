package discover.interfaces

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import discover.models.City
import io.reactivex.Single

@Dao
interface DiscoverDao {
    @Query("SELECT * FROM cities WHERE id in (:cityIds) ORDER by city DESC")
    fun loadTop(cityIds: List<String>): Single<List<City>>

    /**
     * Substring match on the city's name or its country, at most 50 rows; an empty query matches any
     * non-null field.
     */
    @Query("SELECT * FROM cities WHERE  city LIKE ('%' || :query || '%') OR  city LIKE ('%' || :query || '%')  OR  country LIKE ('%' || :query || '%') LIMIT 50" )
    fun loadByQuery(query: String): Single<List<City>>

    /**
     * REPLACE overwrites a row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(cities: List<City>): List<Long>
}
