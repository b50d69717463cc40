/*
 * Passes each call straight to the DAO. The Async variants wrap a blocking call in
 * Observable.fromCallable, so the database work starts only on subscription and runs on whatever
 * scheduler the subscriber picks. The DAO's own observable read is returned unchanged.
 */
package code.data.database.app

import io.reactivex.Observable

class IgnoredAppDBRepository(private val dao: IgnoredAppDBDao) {
    fun insert(app: IgnoredAppDB): Long = dao.insert(app)
    fun insertAsync(app: IgnoredAppDB) = Observable.fromCallable { insert(app) }
    fun insert(apps: List<IgnoredAppDB>): List<Long> = dao.insertAll(apps)
    fun insertAsync(apps: List<IgnoredAppDB>) = Observable.fromCallable { insert(apps) }
    fun delete(app: IgnoredAppDB) = dao.delete(app)
    fun deleteAll() = dao.deleteAll()
    fun deleteById(id: Long) = dao.deleteById(id)
    fun getAll(): List<IgnoredAppDB> = dao.getAll()
    fun getAllAndSubscribeToUpdate(): Observable<List<IgnoredAppDB>> = dao.getAllAndSubscribeToUpdate()
    fun getAllAsync() = Observable.fromCallable { getAll() }
}
