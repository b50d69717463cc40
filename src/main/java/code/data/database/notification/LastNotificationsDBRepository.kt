/*
 * Wraps the DAO for callers. It passes the blocking calls straight through and offers Async
 * variants that put each call inside Observable.fromCallable, so the database work runs only on
 * subscription, on whatever scheduler the subscriber chooses. Exceptions from the DAO arrive as
 * onError.
 */
package code.data.database.notification

import io.reactivex.Observable

class LastNotificationsDBRepository(private val daoLast: LastNotificationsDBDao) {

    fun insert(notification: LastNotificationsDB): Long {
        return daoLast.insert(notification)
    }

    fun getAllAndSubscribeToUpdate(): Observable<List<LastNotificationsDB>> {
        return daoLast.getAllAndSubscribeToUpdate()
    }

    fun getAll(): List<LastNotificationsDB> {
        return daoLast.getAll()
    }

    /**
     * Unlike getAllAndSubscribeToUpdate, emits one snapshot and then completes.
     */
    fun getAllAsync(): Observable<List<LastNotificationsDB>> {
        return Observable.fromCallable {
            daoLast.getAll()
        }
    }

    fun deleteAllAsync(): Observable<Int> {
        return Observable.fromCallable {
            daoLast.deleteAll()
        }
    }

    fun deleteByIdAsync(id: Long): Observable<Int> {
        return Observable.fromCallable {
            daoLast.deleteById(id)
        }
    }

    fun insertAsync(notification: LastNotificationsDB): Observable<Long> {
        return Observable.fromCallable {
            insert(notification)
        }
    }
}
