/*
 * Thin layer over FileDBDao that splits full names into the name and path columns and adds LIKE
 * wildcards around search text. The Async variants and insertAll wrap blocking DAO calls in RxJava
 * sources that run only on subscription, so the subscriber's scheduler picks the thread. Subtree
 * queries and deletes narrow a coarse prefix query in Kotlin.
 */
package code.data.database.file

import code.utils.WorkWithInternalStorageAndSdCard.extensions.getFileName
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getParentPath
import code.utils.WorkWithInternalStorageAndSdCard.extensions.isInSubtree

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable

class FileDBRepository(private val fileDao: FileDBDao) {
    fun delete(file: FileDB): Int {
        return fileDao.delete(file)
    }

    fun deleteAll(): Int {
        return fileDao.deleteAll()
    }

    /**
     * Subtree match: "/a/b" removes rows under "/a/b" and "/a/b/c", but not under "/a/bc".
     */
    fun deleteAllWithPathStartingFrom(startPath: String): Int {
        // Loads the matching rows first and deletes them one by one by id, summing the per-row
        // counts; the calls run separately, with no transaction around them.
        return getAllWithPathStartingFrom(startPath).sumOf { deleteById(it.id) }
    }

    fun deleteByFullName(fullName: String): Int {
        // getFileName and getParentPath split fullName into the name and path columns, matching
        // how fromDocumentFile stores a file's name and its parent.
        return fileDao.deleteByNameAndPath(name = fullName.getFileName(), path = fullName.getParentPath())
    }

    fun deleteById(id: Long): Int {
        return fileDao.deleteById(id)
    }

    fun getAll(): List<FileDB> {
        return fileDao.getAll()
    }

    fun getAllByMD5(list: List<String>): List<FileDB> {
        return fileDao.getAllByMD5(list)
    }

    fun getAllFromOneFolderById(id: Long): List<FileDB> {
        return fileDao.getAllFromOneFolderById(id)
    }

    fun getAllNewerThanTime(time: Long): List<FileDB> {
        return fileDao.getAllNewerThanTime(time)
    }

    fun getAllWhereNameContains(subString: String): List<FileDB> {
        // Wrapping in % turns the text into a match anywhere in the name.
        return fileDao.getAllWhereNameContains("%$subString%")
    }

    fun getAllWherePathContains(subString: String): List<FileDB> {
        return fileDao.getAllWherePathContains("%$subString%")
    }

    fun getAllWithPathStartingFrom(startPath: String): List<FileDB> {
        // The trailing % gives a coarse prefix match; isInSubtree then drops rows that only share
        // a prefix.
        return fileDao.getAllWithPathStartingFrom("$startPath%")
            .filter { it.path.isInSubtree(startPath) }
    }

    fun getAllWithoutMD5(): List<FileDB> {
        return fileDao.getAllWithoutMD5()
    }

    fun getByFullName(fullName: String): FileDB {
        return fileDao.getByNameAndPath(fullName.getFileName(), fullName.getParentPath())
    }

    fun getById(id: Long): FileDB {
        return fileDao.getById(id)
    }

    fun getByParentAndName(id: Long, name: String): FileDB {
        return fileDao.getByParentAndName(id, name)
    }

    fun getDuplicateMD5(): List<DuplicateMD5> {
        return fileDao.getDuplicateMD5()
    }

    fun getDuplicateMD5Async(): Observable<List<DuplicateMD5>> {
        // fromCallable defers the query until subscription and emits its single result.
        return Observable.fromCallable { getDuplicateMD5() }
    }

    fun getLargerThan(minSize: Long): List<FileDB> {
        return fileDao.geLargerThan(minSize)
    }

    fun getLargerThanAsync(minSize: Long): Observable<List<FileDB>> {
        return Observable.fromCallable { getLargerThan(minSize) }
    }

    fun getTopLargest(count: Long): List<FileDB> {
        return fileDao.geTopLargest(count)
    }

    fun getTopLargestAsync(count: Long): Observable<List<FileDB>> {
        return Observable.fromCallable { getTopLargest(count) }
    }

    fun insert(newFile: FileDB): Long {
        return fileDao.insert(newFile)
    }

    fun insertAll(newCategories: List<FileDB>): Completable {
        // Nothing is inserted until the Completable is subscribed.
        return Completable.fromAction { fileDao.insertAll(newCategories) }
    }

    fun subscribeOnAllFromOneFolderById(id: Long): Flowable<List<FileDB>> {
        // Unlike the one-shot folder query, this Flowable emits again on every change to the
        // table.
        return fileDao.getAllFromOneFolderByIdFlowable(id)
    }

    fun update(file: FileDB) {
        fileDao.update(file)
    }

    fun updateAll(files: List<FileDB>) {
        fileDao.updateAll(files)
    }
}
