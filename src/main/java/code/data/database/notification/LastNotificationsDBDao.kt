/*
 * Declares the Room queries for the last_notifications table: a replacing insert, two newest-first
 * reads (one streaming, one one-shot) and two deletes that return how many rows they removed.
 */
package code.data.database.notification

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Observable

@Dao
interface LastNotificationsDBDao {
    /**
     * REPLACE overwrites a row whose id already exists instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(notification: LastNotificationsDB): Long

    /**
     * The stream emits the list again after the table changes.
     */
    @Query("SELECT * FROM last_notifications ORDER BY post_time DESC")
    fun getAllAndSubscribeToUpdate(): Observable<List<LastNotificationsDB>>

    @Query("SELECT * FROM last_notifications ORDER BY post_time DESC")
    fun getAll(): List<LastNotificationsDB>

    @Query("DELETE FROM last_notifications")
    fun deleteAll(): Int

    @Query("DELETE FROM last_notifications WHERE id=:id")
    fun deleteById(id: Long): Int
}
