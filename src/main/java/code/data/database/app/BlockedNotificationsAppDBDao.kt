/*
 * Declares the Room queries over blocked_notifications_apps: REPLACE inserts that return row ids,
 * deletes and updates that return affected row counts, a lookup by package, and reads sorted by
 * package_name, one blocking and one as an Observable.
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
interface BlockedNotificationsAppDBDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(apps: List<BlockedNotificationsAppDB>) : List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(app: BlockedNotificationsAppDB) : Long

    /**
     * LIKE compares ASCII letters without case and treats '%' and '_' in appPackage as wildcards;
     * LIMIT 1 yields the first match or null.
     */
    @Query("SELECT * FROM blocked_notifications_apps WHERE package_name LIKE :appPackage LIMIT 1")
    fun getItemByPackageName(appPackage: String): BlockedNotificationsAppDB?

    @Delete
    fun delete(app: BlockedNotificationsAppDB): Int

    @Query("DELETE FROM blocked_notifications_apps")
    fun deleteAll(): Int

    @Query("SELECT * FROM blocked_notifications_apps ORDER BY package_name DESC")
    fun getAll(): List<BlockedNotificationsAppDB>

    @Query("SELECT * FROM blocked_notifications_apps ORDER BY package_name DESC")
    fun getAllAndSubscribeToUpdate(): Observable<List<BlockedNotificationsAppDB>>

    /**
     * ABORT makes an update whose package_name already belongs to another row fail with an
     * exception.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    fun updateAll(apps: List<BlockedNotificationsAppDB>) : Int

    @Update(onConflict = OnConflictStrategy.ABORT)
    fun update(item: BlockedNotificationsAppDB): Int
}
