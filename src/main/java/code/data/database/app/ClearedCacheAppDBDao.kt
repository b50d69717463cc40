/*
 * Declares Room queries for cleared_caches: REPLACE inserts returning row ids, deletes of one
 * entity, by age or in full, and a read sorted by package_name descending.
 */
package code.data.database.app

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ClearedCacheAppDBDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(apps: List<ClearedCacheAppDB>) : List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(app: ClearedCacheAppDB) : Long

    @Delete
    fun delete(app: ClearedCacheAppDB): Int

    /**
     * Removes rows whose date_added is strictly below time, e.g. time = now - 86400000 drops
     * entries older than one day; no count is returned.
     */
    @Query("DELETE FROM cleared_caches WHERE date_added < :time")
    fun deleteAllOlder(time: Long)

    @Query("DELETE FROM cleared_caches")
    fun deleteAll(): Int

    @Query("SELECT * FROM cleared_caches ORDER BY package_name DESC")
    fun getAll(): List<ClearedCacheAppDB>
}
