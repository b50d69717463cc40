/*
 * Room DAO for the file table; FileDBRepository wraps these calls. Queries that take a LIKE
 * pattern expect the caller to add the wildcards. The lookups by parent and name and by name and
 * path match the table's two indices.
 */
package code.data.database.file

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import io.reactivex.Flowable

@Dao
interface FileDBDao {
    @Query("SELECT * FROM file")
    fun getAll(): List<FileDB>

    /**
     * Returns each row whose md5 is in list and is shared with another row. With list ["x","y"],
     * where x is held by three rows and y by one, the three x rows come back and y yields nothing.
     */
    @Query("SELECT file.* FROM file "
            + "INNER JOIN (SELECT md5 "
            + "FROM file "
            + "WHERE md5 IN (:list) "
            + "GROUP BY md5 "
            + "HAVING COUNT(md5)>1) AS duplicates "
            + "ON file.md5 = duplicates.md5")
    fun getAllByMD5(list: List<String>): List<FileDB>

    @Query("SELECT * FROM file WHERE parent_id=:id ORDER BY name")
    fun getAllFromOneFolderById(id: Long): List<FileDB>

    /**
     * Same query as above, but Room emits the list again whenever the file table changes.
     */
    @Query("SELECT * FROM file WHERE parent_id=:id ORDER BY name")
    fun getAllFromOneFolderByIdFlowable(id: Long): Flowable<List<FileDB>>

    /**
     * A plain prefix pattern also matches sibling paths such as "/a/bc" for "/a/b".
     */
    @Query("SELECT * FROM file WHERE path LIKE :startPath")
    fun getAllWithPathStartingFrom(startPath: String): List<FileDB>

    @Query("SELECT * FROM file WHERE date_changed > :time")
    fun getAllNewerThanTime(time: Long): List<FileDB>

    @Query("SELECT * FROM file WHERE name LIKE :subString ORDER BY name")
    fun getAllWhereNameContains(subString: String): List<FileDB>

    @Query("SELECT * FROM file WHERE path LIKE :subString ORDER BY path")
    fun getAllWherePathContains(subString: String): List<FileDB>

    /**
     * Covers both NULL and empty md5, the state rows are in after fromDocumentFile.
     */
    @Query("SELECT * FROM file WHERE md5 IS NULL OR md5=''")
    fun getAllWithoutMD5(): List<FileDB>

    /**
     * id comes from one arbitrary row of each group. Rows with an empty md5 are left out, as
     * their md5 is not yet calculated.
     */
    @Query("SELECT id,  COUNT(md5) as count "
            + "FROM file "
            + "WHERE md5 <> '' "
            + "GROUP BY md5 "
            + "HAVING COUNT(md5) > 1")
    fun getDuplicateMD5(): List<DuplicateMD5>

    /**
     * The bound is inclusive: a row of exactly minSize is returned.
     */
    @Query("SELECT * FROM file "
            + "WHERE size >= :minSize")
    fun geLargerThan(minSize: Long): List<FileDB>

    @Query("SELECT * FROM file "
            + "ORDER BY size DESC LIMIT :count")
    fun geTopLargest(count: Long): List<FileDB>

    @Query("SELECT * FROM file WHERE id=:id")
    fun getById(id: Long): FileDB

    @Query("SELECT * FROM file WHERE parent_id = :id AND name = :name")
    fun getByParentAndName(id: Long, name: String): FileDB

    @Query("SELECT * FROM file WHERE name = :name AND path = :path")
    fun getByNameAndPath(name: String, path: String): FileDB

    @Insert
    fun insert(file: FileDB): Long

    @Insert
    fun insertAll(files: List<FileDB>)

    @Update
    fun update(file: FileDB)

    @Update
    fun updateAll(files: List<FileDB>)

    /**
     * Matches by primary key and returns the number of rows removed.
     */
    @Delete()
    fun delete(file: FileDB): Int

    @Query("DELETE FROM file WHERE id=:id")
    fun deleteById(id: Long): Int

    @Query("DELETE FROM file")
    fun deleteAll(): Int

    @Query("DELETE FROM file WHERE name = :name AND path = :path")
    fun deleteByNameAndPath(name: String, path: String): Int

    @Query("DELETE FROM file WHERE path LIKE :startPath")
    fun deleteAllWithPathStartingFrom(startPath: String): Int
}
