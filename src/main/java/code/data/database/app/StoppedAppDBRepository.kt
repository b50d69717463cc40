/*
 * Wraps StoppedAppDBDao calls, adding Observable variants of insert and a read that first purges
 * entries older than one hour.
 */
package code.data.database.app

import io.reactivex.Observable

class StoppedAppDBRepository(private val dao: StoppedAppDBDao) {
    fun insert(app: StoppedAppDB) = dao.insert(app)

    /**
     * fromCallable runs the insert only on subscription, on whatever scheduler the caller
     * subscribes with.
     */
    fun insertAsync(app: StoppedAppDB): Observable<Long> = Observable.fromCallable({ insert(app) })

    fun insert(apps: List<StoppedAppDB>) = dao.insertAll(apps)

    fun insertAsync(apps: List<StoppedAppDB>): Observable<List<Long>> = Observable.fromCallable({ insert(apps) })

    fun delete(app: StoppedAppDB) = dao.delete(app)

    fun deleteAll() = dao.deleteAll()

    fun getAll() = dao.getAll()

    /**
     * Deletes before reading, so calling it changes the table: at now 7,200,000 ms the cutoff is
     * 3,600,000, and rows stopped at or before it are removed.
     */
    fun getAllActualStoppedApps(): List<StoppedAppDB> {
        val hourTime = 1000L * 60L * 60L // 1h
        val nowTime = System.currentTimeMillis()
        val oldTime = nowTime - hourTime
        dao.deleteAllOlder(oldTime) // older one hour = clear
        return getAll()
    }
}
