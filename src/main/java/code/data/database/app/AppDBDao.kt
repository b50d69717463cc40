/*
 * Room data access for the apps table: single and batch writes, a one-transaction rescan, and
 * reads sorted by id or delivered live by name.
 */
package code.data.database.app

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.Flowable

@Dao
interface AppDBDao {

    /**
     * A clashing row is skipped, and in that case the returned row id is -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(appDomain: AppDB): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(apps: List<AppDB>)

    @Delete
    fun delete(appDomain: AppDB): Int

    @Delete
    fun deleteAll(apps: List<AppDB>)

    @Update
    fun update(appDomain: AppDB)

    @Update
    fun updateAll(apps: List<AppDB>)

    /**
     * Applies a whole rescan at once: removes the deleted apps, updates the changed ones and adds
     * the new ones.
     */
    @Transaction
    fun makeAllChanges(firstList: List<AppDB>, secondList: List<AppDB>, thirdList: List<AppDB>) {
        // Inside the transaction, the three steps commit together or not at all.
        deleteAll(firstList)
        updateAll(secondList)
        insertAll(thirdList)
    }

    @Query("DELETE FROM apps")
    fun deleteAll(): Int

    @Query("SELECT * FROM apps ORDER BY id ASC")
    fun getAll(): List<AppDB>

    /**
     * The Flowable re-emits whenever the apps table changes; rows with a nonzero date_deleted are
     * left out.
     */
    @Query("SELECT * FROM apps WHERE date_deleted=0 ORDER BY name COLLATE NOCASE ASC")
    fun getAllAppsFlowable(): Flowable<List<AppDB>>
}
