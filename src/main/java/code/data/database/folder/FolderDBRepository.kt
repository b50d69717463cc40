/*
 * Repository over FolderDBDao. Most calls pass straight through. insert falls back to the existing
 * row's id. The subtree search narrows the loose SQL LIKE prefix match with an exact subtree
 * check, and the subtree delete removes those rows one id at a time. Full names are split into
 * parent path and name for lookup. The Observable and Completable variants do no work until they
 * are subscribed.
 */
package code.data.database.folder

import androidx.lifecycle.LiveData
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getFileName
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getParentPath
import code.utils.WorkWithInternalStorageAndSdCard.extensions.isInSubtree
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable

class FolderDBRepository(private val folderDao: FolderDBDao) {

    fun getAll(): List<FolderDB> = folderDao.getAll()

    fun getAllFromOneFolderById(id: Long): List<FolderDB> = folderDao.getAllFromOneFolderById(id)

    fun getFolderById(id: Long): FolderDB? = folderDao.getById(id)

    fun getFolderByNameAndParentId(parentId: Long, name: String): FolderDB? = folderDao.getByNameAndParentId(parentId, name)

    fun insert(newFolder: FolderDB): Long {
        // Room returns -1 when the IGNORE strategy drops the row. The existing folder with the
        // same name and parent is then looked up, and its id is returned.
        val folderId = folderDao.insert(newFolder)
        return if (folderId > 0) folderId
        else getFolderByNameAndParentId(newFolder.parentId, newFolder.name)!!.id
    }

    /**
     * Subtree match: "/a" covers "/a" and "/a/b", but not "/ab".
     */
    fun getAllWithPathStartingFrom(startPath: String): List<FolderDB> = folderDao.getAllWithPathStartingFrom("$startPath%")
        .filter { it.path.isInSubtree(startPath) }

    /**
     * Splits the full name into a file name and its parent path to match the name and path
     * columns.
     */
    fun getByFullName(fullName: String): FolderDB? {
        val name = fullName.getFileName()
        val path = fullName.getParentPath()
        return folderDao.getByNameAndPath(name, path)
    }

    fun getByFullNameAsync(fullName: String): Observable<FolderDB?> = Observable.fromCallable { getByFullName(fullName) }

    fun getFolderByIdAsync(id: Long): Observable<FolderDB?> = Observable.fromCallable { getFolderById(id) }

    fun insertAll(newFolders: List<FolderDB>) = Completable.fromAction {
        folderDao.insertAll(newFolders)
    }

    fun update(folder: FolderDB) {
        folderDao.update(folder)
    }

    fun updateAsync(folder: FolderDB) = Completable.fromAction {
        update(folder)
    }

    fun delete(folder: FolderDB): Int = folderDao.delete(folder)

    /**
     * The subtree delete calls this for each matched row and sums the results, so its total counts
     * only rows that were actually removed.
     */
    fun deleteById(id: Long): Int = folderDao.deleteById(id)

    /**
     * Same subtree rule as the search: "/a" does not delete rows under "/ab".
     */
    fun deleteAllWithPathStartingFrom(startPath: String): Int = getAllWithPathStartingFrom(startPath).sumOf { deleteById(it.id) }

    fun deleteAll(): Int = folderDao.deleteAll()

    fun subscribeOnAllFromOneFolderById(id: Long): Flowable<List<FolderDB>> = folderDao.getAllFromOneFolderByIdFlowable(id)

    fun subscribeOnAllFromOneFolderById2(id: Long): LiveData<List<FolderDB>> = folderDao.getAllFromOneFolderByIdFlowable2(id)

    fun getAllNewerThanTime(time: Long): List<FolderDB> = folderDao.getAllNewerThanTime(time)
}
