/*
 * Declares Room operations on ignored_apps: inserts that replace a row with the same key, deletes,
 * an update, a one-shot read ordered by id, and an observable read ordered by package name
 * descending.
 */
package code.data.database.app

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Observable

@Dao
interface IgnoredAppDBDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(app: IgnoredAppDB): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(apps: List<IgnoredAppDB>): List<Long>

    @Delete
    fun delete(app: IgnoredAppDB): Int

    @Query("DELETE FROM ignored_apps")
    fun deleteAll(): Int

    @Query("DELETE FROM ignored_apps WHERE id=:id")
    fun deleteById(id: Long): Int

    @Query("SELECT * FROM ignored_apps ORDER BY id ASC")
    fun getAll(): List<IgnoredAppDB>

    /**
     * Room re-runs this query and emits the whole list again after each write to ignored_apps.
     */
    @Query("SELECT * FROM ignored_apps ORDER BY package_name DESC")
    fun getAllAndSubscribeToUpdate(): Observable<List<IgnoredAppDB>>

    @Update
    fun update(item: IgnoredAppDB): Int
}
