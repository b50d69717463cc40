/*
 * Forwards each call to the blocked-apps DAO. The plain methods run on the caller's thread and
 * block it, while the Observable methods wrap the call in fromCallable so it runs only when
 * subscribed, on whatever scheduler the subscriber picks.
 */
package code.data.database.app

import io.reactivex.Observable

class BlockedNotificationsAppDBRepository(private val dao: BlockedNotificationsAppDBDao) {

    fun insert(apps: List<BlockedNotificationsAppDB>): List<Long> {
        return dao.insertAll(apps)
    }

    fun insertAsync(apps: List<BlockedNotificationsAppDB>): Observable<List<Long>> {
        return Observable.fromCallable { insert(apps) }
    }

    fun insert(app: BlockedNotificationsAppDB): Long {
        return dao.insert(app)
    }

    fun insertAsync(app: BlockedNotificationsAppDB): Observable<Long> {
        return Observable.fromCallable { dao.insert(app) }
    }

    fun getAll(): List<BlockedNotificationsAppDB> {
        return dao.getAll()
    }

    /**
     * Unlike the fromCallable methods, this Observable emits a new list after every change to the
     * table rather than once.
     */
    fun getAllAndSubscribeToUpdate(): Observable<List<BlockedNotificationsAppDB>> {
        return dao.getAllAndSubscribeToUpdate()
    }

    fun update(app: BlockedNotificationsAppDB): Int {
        return dao.update(app)
    }

    /**
     * Unlike update, this defers the work until subscription and emits the count of updated rows
     * once.
     */
    fun updateAll(apps: List<BlockedNotificationsAppDB>): Observable<Int> {
        return Observable.fromCallable { dao.updateAll(apps) }
    }

    fun deleteAll(): Int {
        return dao.deleteAll()
    }

    fun delete(app: BlockedNotificationsAppDB): Int {
        return dao.delete(app)
    }

    fun getItemByAppPackage(appPackage: String): BlockedNotificationsAppDB? {
        return dao.getItemByPackageName(appPackage)
    }
}
