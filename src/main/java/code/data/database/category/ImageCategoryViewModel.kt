/*
 * Keeps a LiveData of image categories that is fed only by a database subscription, while server
 * pages are written into that database. loadImageCategories must run first, because it creates the
 * LiveData and opens the first database subscription. Each server page then goes through
 * saveImageCategories, clearTableIfNeed and an insert, and the database subscription is then
 * reopened. Failures from every stage are sent to resultError.
 */
package code.data.database.category

import android.annotation.SuppressLint

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import code.utils.tools.Tools

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ImageCategoryViewModel(private val imageCategoryRepository: ImageCategoryRepository) : ViewModel() {

    /**
     * This stays null until loadImageCategories runs. Before that, getImageCategories returns
     * null, and database emissions are dropped by the `?.` in loadImageCategoriesFromDb.
     */
    private var imageCategories: MutableLiveData<List<ImageCategory>>? = null
    var isLoading = false
    val TAG = this::class.java.simpleName

    var page = 1
    private val resultError = MutableLiveData<Throwable>()
    private var disposable = CompositeDisposable()
    private var dbDisposable: Disposable? = null

    // The first non-empty page replaces the cached categories
    private fun clearTableIfNeed(items: List<ImageCategory>, page: Int, callBack: () -> Unit) {
        if (items.isNotEmpty() && page == 1) {
            val completable = imageCategoryRepository.deleteAllImageCategories()
                .subscribeOn(Schedulers.io())
            // The callback runs only after the delete completes, so the insert that follows cannot
            // mix with the rows being cleared. For example, a page 1 of 20 items empties the table
            // first, while a page 2 or an empty page 1 goes straight to the insert.
            disposable.add(
                completable.subscribe(
                    callBack
                ) { t: Throwable ->
                    resultError.value = t
                    Tools.logError(TAG, t.message.toString())
                }
            )
        } else {
            callBack()
        }
    }

    @SuppressLint("CheckResult")
    private fun loadImageCategoriesFromDb() {
        // Removing from a CompositeDisposable also disposes the old subscription, so at most one
        // database subscription feeds the LiveData.
        dbDisposable?.let { disposable.remove(it) }
        disposable.add(
            imageCategoryRepository
                .subscribeOnAllImageCategories()
                // Room emits on its own thread; LiveData is set on the main one.
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { imageCategories?.value = it },
                    { t: Throwable -> resultError.value = t }
                ).also { dbDisposable = it }
        )
    }

    @SuppressLint("CheckResult")
    private fun saveImageCategories(items: List<ImageCategory>, page: Int) {
        clearTableIfNeed(items, page) {
            // This insert subscription is not added to `disposable`, so onCleared does not cancel
            // it.
            imageCategoryRepository.insertImageCategories(items)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { loadImageCategoriesFromDb() },
                    { t: Throwable ->
                        resultError.value = t
                        Tools.logError(TAG, t.message.toString())
                    }
                )
        }
    }

    fun getImageCategories(): LiveData<List<ImageCategory>>? {
        return imageCategories
    }

    fun loadImageCategories() {
        if (imageCategories == null) {
            imageCategories = MutableLiveData()
            isLoading = true
            loadImageCategoriesFromDb()
        }

        // Page 1 is fetched on every call, even when the LiveData already exists.
        loadImageCategoriesFromServer(1)
    }

    @SuppressLint("CheckResult")
    fun loadImageCategoriesFromServer(page: Int) {
        disposable.add(
            imageCategoryRepository.getImageCategoriesFromServer(page).subscribe(
                {
                    saveImageCategories(it, page = page)
                    // This is cleared as soon as saving starts, not when the insert finishes.
                    isLoading = false
                },
                {
                    // After a failed fetch, the database subscription is reopened so that cached
                    // rows are still shown.
                    loadImageCategoriesFromDb()
                    resultError.value = it
                }
            )
        )
    }

    override fun onCleared() {
        // This cancels every subscription held in the composite, including the current database
        // one.
        disposable.dispose()
        isLoading = false
        super.onCleared()
    }

    fun onError(): LiveData<Throwable> = resultError

}
