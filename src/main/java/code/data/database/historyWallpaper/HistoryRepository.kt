/*
 * Wraps each blocking HistoryDao call in an RxJava source, so the call runs only on subscription
 * and on the subscriber's thread. The one exception is deleteHistoryCompletable, which moves its
 * own work to the io scheduler. Page numbers are turned into row offsets before reaching the DAO.
 */
package code.data.database.historyWallpaper

import android.annotation.SuppressLint
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HistoryRepository(
  private val historyDao: HistoryDao,
) {
  fun insertHistoryCompletable(newHistory: List<History>): Completable =
    Completable.fromAction { historyDao.insertAllCompletable(newHistory) }

  fun insertHistoryCompletable(newHistory: History): Completable =
    Completable.fromAction { historyDao.insertCompletable(newHistory) }

  fun deleteHistory(newHistory: History): Observable<Int> =
    Observable.fromCallable { historyDao.delete(newHistory) }

  /**
   * This is the only method that sets schedulers: work on io, results on the main thread.
   */
  @SuppressLint("CheckResult")
  fun deleteHistoryCompletable(history: History): Completable = Completable
    .fromAction { historyDao.deleteCompletable(history) }
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())

  /**
   * Returned as-is from the DAO; it emits again on each table change.
   */
  fun subscribeOnAllImages(): Flowable<List<History>> = historyDao.getAllFlowable()

  fun getHistory(
    page: Int = 1,
    pageSize: Int = 200,
  ): Observable<List<History>> {
    // Pages are 1-based; anything below 1 is treated as the first page
    val offset = (page.coerceAtLeast(1) - 1) * pageSize
    return Observable.fromCallable { historyDao.getAllHistoryPaging(offset, pageSize) }
  }

  fun getFavorite(
    page: Int = 1,
    pageSize: Int = 50,
  ): Observable<List<History>> {
    // For example, page 3 with pageSize 50 gives offset 100, which selects the 101st to 150th
    // favourites.
    val offset = (page.coerceAtLeast(1) - 1) * pageSize
    return Observable.fromCallable { historyDao.getAllFavorite(offset, pageSize) }
  }

  fun getRowById(imageId: Long): Observable<List<History>> =
    Observable.fromCallable { historyDao.getRowById(imageId) }

  fun insertHistory(newHistory: History): Observable<Long> =
    Observable.fromCallable { historyDao.insert(newHistory) }
}
