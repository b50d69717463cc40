/*
 * Room DAO for the folders table. Reads select rows by parent, id, name, path pattern or change
 * date. Inserts ignore rows that clash with the entity's unique indices, and deletes return the
 * number of rows removed. The Flowable and LiveData queries emit again whenever the table changes.
 */
package code.data.database.folder

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Flowable

@Dao
interface FolderDBDao {
    @Query("SELECT * from folders")
    fun getAll(): List<FolderDB>

    @Query("SELECT * from folders WHERE parent_id = :id")
    fun getAllFromOneFolderById(id: Long): List<FolderDB>

    /**
     * The caller supplies the whole LIKE pattern, wildcards included.
     */
    @Query("SELECT * from folders WHERE path LIKE :startPath")
    fun getAllWithPathStartingFrom(startPath: String): List<FolderDB>

    @Query("SELECT * from folders WHERE parent_id = :id")
    fun getAllFromOneFolderByIdFlowable(id: Long): Flowable<List<FolderDB>>

    @Query("SELECT * from folders WHERE date_changed > :time")
    fun getAllNewerThanTime(time: Long): List<FolderDB>

    @Query("SELECT * FROM folders WHERE id = :id")
    fun getById(id: Long): FolderDB?

    @Query("SELECT * FROM folders WHERE name = :name AND parent_id = :parentId")
    fun getByNameAndParentId(parentId: Long, name: String): FolderDB?

    @Query("SELECT * FROM folders WHERE name = :name AND path = :path")
    fun getByNameAndPath(name: String, path: String): FolderDB?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(folder: FolderDB): Long

    /**
     * Conflicting rows are skipped silently, so the rest of the list is still inserted.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(folders: List<FolderDB>)

    /**
     * An update that hits a unique index replaces the conflicting row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(folder: FolderDB)

    /**
     * Returns 0 when no row has this id.
     */
    @Query("DELETE FROM folders WHERE id = :id")
    fun deleteById(id: Long): Int

    @Query("DELETE FROM folders WHERE path LIKE :startPath")
    fun deleteAllWithPathStartingFrom(startPath: String): Int

    @Delete
    fun delete(folder: FolderDB): Int

    @Query("DELETE FROM folders")
    fun deleteAll(): Int

    @Query("SELECT * from folders WHERE parent_id = :id")
    fun getAllFromOneFolderByIdFlowable2(id: Long): LiveData<List<FolderDB>>
}
