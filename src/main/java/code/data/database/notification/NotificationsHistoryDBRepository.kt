/*
 * Forwards notification-history calls to NotificationsHistoryDBDao. Methods that return lists, ids
 * or counts directly block the caller until the DAO finishes. Calls wrapped in
 * Observable.fromCallable do nothing until subscribed, run on the subscriber's scheduler, and
 * repeat the database work for each subscription.
 */
package code.data.database.notification

import io.reactivex.Observable

class NotificationsHistoryDBRepository(private val dao: NotificationsHistoryDBDao) {

    fun getAllAndSubscribeToUpdate(): Observable<List<NotificationsHistoryDB>> = dao.getAllAndSubscribeToUpdate()

    fun getAll(): List<NotificationsHistoryDB> = dao.getAll()

    fun insert(notification: NotificationsHistoryDB): Long = dao.insert(notification)

    fun insertAsync(notification: NotificationsHistoryDB): Observable<Long> = Observable.fromCallable { insert(notification) }

    fun delete(notification: NotificationsHistoryDB) = dao.delete(notification)

    fun deleteAll() = dao.deleteAll()

    fun deleteById(id: Long) = dao.deleteById(id)

    fun deleteByIdAsync(id: Long): Observable<Int> = Observable.fromCallable { dao.deleteById(id) }

    fun getAllByPackageAndSubscribeToUpdate(packageName: String): Observable<List<NotificationsHistoryDB>> = dao.getAllByPackageAndSubscribeToUpdate(packageName)

    /**
     * Emits one list and completes, unlike the subscribe-to-update variants, which keep emitting
     * after table changes.
     */
    fun getAllByPackageAndId(packageName: String, notificationId: Int): Observable<List<NotificationsHistoryDB>> = Observable.fromCallable { dao.getAllByPackageAndId(packageName, notificationId) }

    fun deleteByPackageName(packageName: String): Observable<Int> = Observable.fromCallable { dao.deleteByPackageName(packageName) }
}
