/*
 * Thin pass-through over AppDBDao: each method forwards to the matching DAO call, and
 * subscribeOnAllApps exposes the DAO's RxJava Flowable of the full app list.
 */
package code.data.database.app

import code.network.api.Api

import io.reactivex.Flowable

class AppDBRepository(private val api: Api, private val dao: AppDBDao) {

    fun getAll(): List<AppDB> = dao.getAll()

    fun update(app: AppDB) = dao.update(app)

    fun delete(app: AppDB) = dao.delete(app)

    fun deleteAll() = dao.deleteAll()

    fun subscribeOnAllApps(): Flowable<List<AppDB>> = dao.getAllAppsFlowable()

    fun makeAllChanges(deleted: List<AppDB>, forUpdate: List<AppDB>, newList: List<AppDB>) =
        dao.makeAllChanges(deleted, forUpdate, newList)
}
