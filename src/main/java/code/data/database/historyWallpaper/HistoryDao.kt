/*
 * Room data-access interface for the history table, read as full lists, as pages sorted by
 * timeHistory or timeFavourite, or as a Flowable stream. Inserts replace any row with the same
 * historyId.
 */
package code.data.database.historyWallpaper

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable

@Dao
interface HistoryDao {

    @Query("select * from history")
    fun getAll(): List<History>

    @Query("select * from history order by timeHistory desc")
    fun getAllHistory(): List<History>


    /**
     * Offset counts rows skipped, so page n uses offset n*pageSize.
     */
    @Query("select * from history order by timeFavourite desc LIMIT :pageSize OFFSET :offset")
    fun getAllFavorite(offset: Int, pageSize: Int): List<History>

    @Query("select * from history order by timeHistory desc LIMIT :pageSize OFFSET :offset")
    fun getAllHistoryPaging(offset: Int, pageSize: Int): List<History>


    @Query("select * from history")
    fun getAllFlowable(): Flowable<List<History>>

    /**
     * imageId is not the key, so several rows may match, or none.
     */
    @Query("select * from history where imageId = :imageId")
    fun getRowById(imageId: Long): List<History>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(history: History): Long


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCompletable(history: History)

    /**
     * Each row is inserted by its own call, so an exception stops the loop and leaves earlier rows
     * stored.
     */
    fun insertAllCompletable(listHistory: List<History>) {
        for (history in listHistory) {
            insertCompletable(history)
        }
    }

    @Delete
    fun delete(history: History): Int

    @Delete
    fun deleteCompletable(history: History)
}
