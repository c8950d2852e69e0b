/*
 * Room access to the Contact table, mostly ordered by contactName. Lookups work by name, user id
 * or name substring, in blocking, Single, Maybe and Observable forms, and Room re-emits the
 * Observable forms on table changes. Inserts replace rows on key conflict, while updates and
 * deletes match by primary key and return counts. Only load() and loadContactNameList filter on
 * the deleted flag.
 */
package contracts.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import entities.data.common.Contact
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

@Dao
interface ContactDao {

    /**
     * Includes rows flagged deleted, unlike load().
     */
    @Query("SELECT * FROM Contact ORDER BY contactName ASC")
    fun loadSingle(): Single<List<Contact>>

    @Query("SELECT * FROM Contact ORDER BY contactName ASC")
    fun loadObservable(): Observable<List<Contact>>

    @Query("SELECT * FROM Contact WHERE deleted = 0 ORDER BY contactName ASC")
    fun load(): List<Contact>

    /**
     * Returns only names, filtered to the given deleted state, so false lists contacts not flagged
     * deleted and true lists the flagged ones.
     */
    @Query("SELECT contactName FROM Contact WHERE deleted = :deleted ORDER BY contactName ASC")
    fun loadContactNameList(deleted: Boolean): Single<List<String>>

    /**
     * Substring match. SQLite LIKE ignores ASCII case, and a % or _ inside the query acts as a
     * wildcard.
     */
    @Query("SELECT * FROM Contact WHERE  contactName LIKE '%' || :query || '%'")
    fun load(query: String): Observable<List<Contact>>

    /**
     * With no matching name, the Single signals an error instead of emitting.
     */
    @Query("SELECT * FROM Contact WHERE contactName = :contactName ORDER BY contactName ASC LIMIT 1")
    fun loadAsync(contactName: String): Single<Contact>

    @Query("SELECT * FROM Contact WHERE contactName = :contactName ORDER BY contactName ASC LIMIT 1")
    fun loadSync(contactName: String): Contact

    @Query("SELECT * FROM Contact WHERE user_id = :userId")
    fun loadByUserId(userId: String): Contact

    /**
     * Room re-emits the list each time the Contact table changes.
     */
    @Query("SELECT * FROM Contact WHERE user_id = :id")
    fun findById(id: String): Observable<List<Contact>>

    /**
     * Completes without a value when no contact has this user id, which ContactRepository treats
     * as nothing to do.
     */
    @Query("SELECT * FROM Contact WHERE user_id = :userId")
    fun findByUserID(userId: String): Maybe<Contact>

    @Query("SELECT * FROM Contact WHERE  contactName LIKE '%' || :contactName || '%'")
    fun getByUserName(contactName: String): Observable<List<Contact>>

    @Query("SELECT * FROM Contact WHERE contactName = :contactName")
    fun getUserByName(contactName: String): Contact?

    @Query("SELECT * FROM Contact WHERE contactName = :name")
    fun getUserWithName(name: String): Single<Contact>

    @Query("SELECT * FROM Contact WHERE contactName = :name")
    fun getUserWithNameSync(name: String): Contact?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contacts: List<Contact>): List<Long>

    /**
     * An existing row with the same key is removed and this one inserted; returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contact: Contact): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAsync(contact: Contact): Single<Long>

    @Update
    fun update(contact: Contact): Int

    @Update
    fun updateAsync(contact: Contact): Single<Int>

    @Delete
    fun delete(contact: Contact): Int

    @Delete
    fun deleteAsync(contact: Contact): Single<Int>

    @Query("DELETE FROM Contact WHERE contactName = :contactName")
    fun delete(contactName: String): Int

    @Query("DELETE FROM Contact")
    fun deleteAll(): Int
}
