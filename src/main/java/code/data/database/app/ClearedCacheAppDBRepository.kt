/*
 * Passes calls through to ClearedCacheAppDBDao. It adds Observable versions of both inserts and a
 * read that first purges rows older than one hour.
 */
package code.data.database.app

import io.reactivex.Observable

class ClearedCacheAppDBRepository(private val dao: ClearedCacheAppDBDao) {

    fun insert(app: ClearedCacheAppDB): Long {
        return dao.insert(app)
    }

    /**
     * fromCallable waits for subscription, runs the insert on the subscribing thread and emits the
     * single id.
     */
    fun insertAsync(app: ClearedCacheAppDB): Observable<Long> {
        return Observable.fromCallable {
            insert(app)
        }
    }

    fun insert(apps: List<ClearedCacheAppDB>): List<Long> {
        return dao.insertAll(apps)
    }

    fun insertAsync(apps: List<ClearedCacheAppDB>): Observable<List<Long>> {
        return Observable.fromCallable {
            insert(apps)
        }
    }

    fun delete(app: ClearedCacheAppDB): Int {
        return dao.delete(app)
    }

    fun deleteAll(): Int {
        return dao.deleteAll()
    }

    fun getAll(): List<ClearedCacheAppDB> {
        return dao.getAll()
    }

    fun getAllActualClearedCacheApps(): List<ClearedCacheAppDB> {
        val timeNow = System.currentTimeMillis()

        // The cutoff is now minus 3,600,000 ms, assuming date_added is in epoch milliseconds. For
        // example, at now = 10,000,000 a row dated 6,400,000 is purged and one dated 6,400,001 is
        // kept.
        dao.deleteAllOlder(timeNow - 1000 * 60 * 60) //1 hour
        return getAll()
    }
}
