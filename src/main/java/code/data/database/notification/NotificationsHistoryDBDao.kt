/*
 * Declares the Room queries for the notification history table: one-shot reads, Observable reads
 * that re-emit whenever the table changes, inserts returning row ids, and deletes returning
 * affected row counts.
 */
package code.data.database.notification

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import io.reactivex.Observable

@Dao
interface NotificationsHistoryDBDao {

    @Query("SELECT * FROM table_notifications_history")
    fun getAll(): List<NotificationsHistoryDB>

    @Query("SELECT * FROM table_notifications_history")
    fun getAllAndSubscribeToUpdate(): Observable<List<NotificationsHistoryDB>>

    /**
     * Sorted newest first by post time, so the first element is the latest post for that package
     * and id; an empty list means none is stored.
     */
    @Query("SELECT * FROM table_notifications_history WHERE package_name = (:packageName) AND notification_id = :notificationId ORDER BY post_time DESC")
    fun getAllByPackageAndId(packageName: String, notificationId: Int): List<NotificationsHistoryDB>

    @Query("SELECT * FROM table_notifications_history WHERE package_name = (:packageName)")
    fun getAllByPackageAndSubscribeToUpdate(packageName: String): Observable<List<NotificationsHistoryDB>>

    /**
     * Returns the limit most recent rows, e.g. limit 50 yields at most 50 entries, newest first.
     */
    @Query("SELECT * FROM table_notifications_history ORDER BY post_time DESC LIMIT :limit")
    fun getAllWithLimit(limit: Int): List<NotificationsHistoryDB>

    @Insert
    fun insert(notification: NotificationsHistoryDB): Long

    @Insert
    fun insertAll(notifications: List<NotificationsHistoryDB>): List<Long>

    /**
     * Matches the row by its primary key id only and returns how many rows were removed.
     */
    @Delete
    fun delete(notification: NotificationsHistoryDB): Int

    @Query("DELETE FROM table_notifications_history WHERE id = :id")
    fun deleteById(id: Long): Int

    @Query("DELETE FROM table_notifications_history")
    fun deleteAll(): Int

    @Query("DELETE FROM table_notifications_history WHERE package_name = (:packageName)")
    fun deleteByPackageName(packageName: String): Int
}
