/*
 * Wraps the category DAO and the network API in RxJava streams, so the view model can clear,
 * insert, read and watch the locally stored image categories and fetch pages from the server. The
 * two delete methods already run on the io scheduler and deliver on the main thread. The read,
 * insert and watch streams set no scheduler, so callers must choose one.
 */
package code.data.database.category

import android.annotation.SuppressLint

import code.network.api.Api
import code.network.api.base.async

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ImageCategoryRepository(
    private val api: Api,
    private val imageCategoryDaoDao: ImageCategoryDao
) {

    fun deleteAllImageCategories(): Completable {
        return Completable.fromAction { imageCategoryDaoDao.deleteAll() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    @SuppressLint("CheckResult")
    fun deleteImageCategory(category: ImageCategory): Completable {
        return Completable.fromAction { imageCategoryDaoDao.delete(category) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAllImageCategories(): Observable<List<ImageCategory>> {
        // The DAO read runs on whatever scheduler the subscriber chooses.
        return Observable.fromCallable { imageCategoryDaoDao.getAll() }
    }

    /**
     * Only the `data` list of the response is emitted, so any other fields of the page response
     * are dropped here.
     */
    fun getImageCategoriesFromServer(page: Int): Observable<List<ImageCategory>> {
        return api.getImagesCategories(page = page)
            .async()
            .map { it.data }
    }

    fun insertImageCategories(newCategories: List<ImageCategory>): Completable =
        Completable.fromAction { imageCategoryDaoDao.insertAll(newCategories) }

    fun subscribeOnAllImageCategories(): Flowable<List<ImageCategory>> =
        imageCategoryDaoDao.getAllFlowable()
}
