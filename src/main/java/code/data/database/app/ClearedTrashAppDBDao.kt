/*
 * Declares the cleared_trash_apps operations that ClearedTrashAppDBRepository calls and
 * ClearedTrashAppDBDao_Impl carries out.
 */
package code.data.database.app

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ClearedTrashAppDBDao {

    /**
     * REPLACE overwrites a row with a matching id instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(app: ClearedTrashAppDB): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(apps: List<ClearedTrashAppDB>): List<Long>

    @Delete
    fun delete(app: ClearedTrashAppDB): Int

    @Query("DELETE FROM cleared_trash_apps")
    fun deleteAll(): Int

    /**
     * The cutoff is inclusive, so rows whose date_added equals time are removed too; nothing is
     * returned.
     */
    @Query("DELETE FROM cleared_trash_apps WHERE date_added <= :time")
    fun deleteAllOlder(time: Long)

    @Query("SELECT * FROM cleared_trash_apps ORDER BY id ASC")
    fun getAll(): List<ClearedTrashAppDB>
}
