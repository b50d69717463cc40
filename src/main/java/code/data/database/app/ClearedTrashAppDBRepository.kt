/*
 * Forwards calls to ClearedTrashAppDBDao. It adds Observable insert variants and a read that first
 * drops entries older than five minutes.
 */
package code.data.database.app

import io.reactivex.Observable

class ClearedTrashAppDBRepository(private val dao: ClearedTrashAppDBDao) {

    fun insert(app: ClearedTrashAppDB): Long {
        return dao.insert(app)
    }

    fun insertAsync(app: ClearedTrashAppDB): Observable<Long> {
        return Observable.fromCallable {
            insert(app)
        }
    }

    fun insert(apps: List<ClearedTrashAppDB>): List<Long> {
        return dao.insertAll(apps)
    }

    /**
     * Nothing runs until subscription. The list insert then runs on the subscribing thread and
     * emits one list of ids.
     */
    fun insertAsync(apps: List<ClearedTrashAppDB>): Observable<List<Long>> {
        return Observable.fromCallable {
            insert(apps)
        }
    }

    fun delete(app: ClearedTrashAppDB): Int {
        return dao.delete(app)
    }

    fun deleteAll(): Int {
        return dao.deleteAll()
    }

    fun getAll(): List<ClearedTrashAppDB> {
        return dao.getAll()
    }

    fun getAllActualClearedTrashApps(): List<ClearedTrashAppDB> {
        val timeNow = System.currentTimeMillis()

        // The cutoff is now minus 300,000 ms. For example, at now = 1,000,000 a row dated 700,000
        // is removed and one dated 700,001 is kept. The purge and the read are separate calls, not
        // one transaction.
        dao.deleteAllOlder(timeNow - 1000 * 60 * 5) //5 min
        return getAll()
    }
}
