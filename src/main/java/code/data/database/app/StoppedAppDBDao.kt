/*
 * Declares Room access to stopped_apps: inserts that replace on conflict, removal by entity, by
 * age or of all rows, and a full read ordered by id.
 */
package code.data.database.app

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface StoppedAppDBDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(app: StoppedAppDB): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(apps: List<StoppedAppDB>): List<Long>

    @Delete
    fun delete(app: StoppedAppDB): Int

    /**
     * Removes rows whose date_stopped is strictly less than time, so a row stopped exactly at time
     * stays.
     */
    @Query("DELETE FROM stopped_apps WHERE date_stopped < :time")
    fun deleteAllOlder(time: Long)

    @Query("DELETE FROM stopped_apps")
    fun deleteAll(): Int

    @Query("SELECT * FROM stopped_apps ORDER BY id ASC")
    fun getAll(): List<StoppedAppDB>

}
