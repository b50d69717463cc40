/*
 * Declares Room operations on the ignored table. These are replacing inserts, deletes by entity,
 * package name or all rows, an update, reads ordered by id or by package name descending, and
 * plain and observable row counts.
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
interface IgnoredListAppDBDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(app: IgnoredListAppDB): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(apps: List<IgnoredListAppDB>): List<Long>

    @Delete
    fun delete(app: IgnoredListAppDB): Int

    /**
     * package_name is not the key, so this removes every row with that name and returns how many
     * were removed.
     */
    @Query("DELETE FROM ignored WHERE package_name=:pkgName")
    fun deleteByPkg(pkgName: String): Int

    @Query("DELETE FROM ignored")
    fun deleteAll(): Int

    @Query("SELECT * FROM ignored ORDER BY id ASC")
    fun getAll(): List<IgnoredListAppDB>

    @Update
    fun update(item: IgnoredListAppDB): Int

    @Query("SELECT * FROM ignored ORDER BY package_name DESC")
    fun getAllAndSubscribeToUpdate(): Observable<List<IgnoredListAppDB>>

    @Query("SELECT COUNT(*) FROM ignored")
    fun getItemsCount(): Int

    /**
     * Emits the count again after each write to the ignored table, so a subscriber sees the total
     * change as rows are added or removed.
     */
    @Query("SELECT COUNT(*) FROM ignored")
    fun getItemsCountAndSubscribe(): Observable<Int>
}
