/*
 * Wraps IgnoredListAppDBDao so callers can choose blocking calls or RxJava Observables. Each Async
 * method defers the matching blocking call with Observable.fromCallable. The database work
 * therefore runs only on subscription, on the subscriber's scheduler, and emits one value. The
 * subscribe methods pass the DAO's table-watching Observables through unchanged.
 */
package code.data.database.app

import io.reactivex.Observable

class IgnoredListAppDBRepository(
    private val dao: IgnoredListAppDBDao
) {
    fun insert(app: IgnoredListAppDB): Long {
        return dao.insert(app)
    }

    /**
     * Each subscription repeats the insert. Subscribing twice to one Observable with id 0 adds two
     * rows.
     */
    fun insertAsync(app: IgnoredListAppDB): Observable<Long> {
        return Observable.fromCallable {
            insert(app)
        }
    }

    fun insert(apps: List<IgnoredListAppDB>): List<Long> {
        return dao.insertAll(apps)
    }

    fun insertAsync(apps: List<IgnoredListAppDB>): Observable<List<Long>> {
        return Observable.fromCallable {
            insert(apps)
        }
    }

    fun delete(app: IgnoredListAppDB): Int {
        return dao.delete(app)
    }

    fun deleteAll(): Int {
        return dao.deleteAll()
    }

    fun deleteAllAsync(): Observable<Int> {
        return Observable.fromCallable {
            deleteAll()
        }
    }

    fun deleteByPkg(pkgName: String): Int {
        return dao.deleteByPkg(pkgName)
    }

    fun deleteByPkgAsync(pkgName: String): Observable<Int> {
        return Observable.fromCallable {
            deleteByPkg(pkgName)
        }
    }

    fun getAll(): List<IgnoredListAppDB> {
        return dao.getAll()
    }

    fun getAllAndSubscribeToUpdate(): Observable<List<IgnoredListAppDB>> {
        return dao.getAllAndSubscribeToUpdate()
    }

    fun getItemsCountAndSubscribe(): Observable<Int> {
        return dao.getItemsCountAndSubscribe()
    }
}
