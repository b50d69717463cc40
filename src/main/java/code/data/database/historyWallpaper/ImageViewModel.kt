/*
 * Keeps the wallpaper image list for the UI, loading it from the server API or from the local
 * history and favorite store, and exposes the list, errors and a loading flag as LiveData.
 * loadImages picks the source from the request type. Server pages update the page counters from
 * response headers, and local rows are mapped into Image objects off the main thread. History and
 * favorite edits go through saveImage, which merges the new row with any stored row, then deletes
 * or inserts it and reloads page 1 of the matching list. request holds the last applied request
 * and tempRequest the one in flight.
 */
package code.data.database.historyWallpaper

import android.annotation.SuppressLint
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import code.data.Image
import code.data.RequestImages
import code.data.adapters.wallpaper.IWallPaperItem
import code.network.api.Api
import code.network.api.base.async
import code.utils.tools.Tools
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ImageViewModel(private val api: Api, private val historyRepository: HistoryRepository) : ViewModel() {

    /**
     * Chooses which local list saveImage reloads after a write.
     */
    enum class RequestTyp(val code: Int) {
        @SerializedName("0") HISTORY(0),
        @SerializedName("1") FAVORITE(1)
    }

    val TAG: String = this::class.java.simpleName
    var request: RequestImages? = null
    /**
     * Stays null until loadImages or init creates it, and until then every posted result is
     * dropped, because writes use a safe call.
     */
    private var imagesLive: MutableLiveData<List<Image>>? = null
    private val resultError = MutableLiveData<Throwable>()
    private val loading = MutableLiveData<Boolean>()
    private var disposable = CompositeDisposable()
    var tempRequest: RequestImages? = null

    fun onError(): LiveData<Throwable> = resultError

    fun onLoading(): LiveData<Boolean> = loading

    /**
     * Reports false while the flag has never been set.
     */
    fun isLoading(): Boolean = loading.value ?: false

    private fun historyToImage(history: History): Image {
        // For an img ending in "b.jpg" this gives "jpg". A last segment with no dot is returned
        // whole, so "photo" gives "photo".
        val extension = Uri.parse(history.img)?.lastPathSegment?.substringAfterLast(".")
        // Favorite is true for any nonzero timeFavourite.
        return Image(imageId = history.imageId, name = history.name, extension = extension ?: "", ext = history.ext, type = history.type, size = history.size, historyDate = history.timeHistory, img = history.img, imgThumb = history.imgThumb, favorite = history.timeFavourite != 0L)
    }

    private fun imageToHistory(image: Image): History {
        return History(image.imageId, image.imageId, image.name, image.ext, image.type, image.size, image.img, image.imgThumb)
    }

    fun loadImages(request: RequestImages) {
        Tools.Static.logError(TAG, "loadImages(${request.type}) page = ${request.page}")
        tempRequest = request

        loading.value = true

        if (imagesLive == null)
            imagesLive = MutableLiveData()
        else
            imagesLive?.value = imagesLive?.value

        loadImagesByType(request)
    }

    private fun isNeedToDeleteRow(history: History): Boolean {
        // A row that is in neither history nor favorites is deleted rather than stored.
        return history.timeFavourite == 0L && history.timeHistory == 0L
    }

    fun clear() {
        loading.value = false
        resultError.value = null
    }

    override fun onCleared() {
        disposable.dispose()
        clear()
        request = null
        super.onCleared()
    }

    private fun loadFavorite(request: RequestImages) {
        this.request = request
        loading.value = true
        // Passes true so the result replaces the list and clears the loading flag.
        processListHistory(historyRepository.getFavorite(request.page), true)
    }

    private fun loadHistory(request: RequestImages) {
        this.request = request
        loading.value = true
        processListHistory(historyRepository.getHistory(request.page), true)
    }

    fun init() {
        if (imagesLive == null)
            imagesLive = MutableLiveData()
        else
            imagesLive?.value = imagesLive?.value
    }

    val images: LiveData<List<Image>>?
        get() = imagesLive

    /** Detaches all that owner observes here: the images, the error and the loading state. */
    fun removeObservers(owner: LifecycleOwner) {
        imagesLive?.removeObservers(owner)
        resultError.removeObservers(owner)
        loading.removeObservers(owner)
    }

    fun editHistoryList(image: Image, isAdded: Boolean = true, withNotifyUI: Boolean = true) {
        val history = imageToHistory(image)
        // A time of 0 takes the image out of history, and the -1 values keep whatever favourite
        // and record times are stored (see write).
        history.timeHistory = if (isAdded) System.currentTimeMillis() else 0
        history.timeFavourite = -1
        history.timeRecord = -1
        saveImage(history, RequestTyp.HISTORY, withNotifyUI)
    }

    fun editFavoriteList(image: Image, withNotifyUI: Boolean = true) {
        val history = imageToHistory(image)
        if (image.favorite)
            history.timeFavourite = System.currentTimeMillis()
        else
            history.timeFavourite = 0
        // Keeps the stored history and record times, so changing a favorite leaves history alone.
        history.timeHistory = -1
        history.timeRecord = -1
        saveImage(history, RequestTyp.FAVORITE, withNotifyUI)
    }

    fun loadImagesByType(request: RequestImages) {
        when (request.type) {
            IWallPaperItem.From.FAVORITE -> loadFavorite(request)
            IWallPaperItem.From.HISTORY -> loadHistory(request)
            else -> loadImagesFromServer(request)
        }
    }

    @SuppressLint("CheckResult")
    fun loadImagesFromServer(request: RequestImages) {
        tempRequest = request
        loading.value = true
        disposable.add(api.getImages(request.getQueryFromRequest()).async().subscribeOn(Schedulers.io()).subscribe({
            val images = it.body()?.data
            Tools.Static.logError(TAG, "loadImagesFromServer(${request.type}) page = ${request.page} \n  ids = ${images?.map { it.imageId }?.joinToString()}")
            if (images?.isNotEmpty() == true) {
                // Missing headers default to page 1, and an empty or null result leaves the
                // counters unchanged.
                request.page = it.headers().get("X-Pagination-Current-Page")?.toInt() ?: 1
                request.pageCount = it.headers().get("X-Pagination-Page-Count")?.toInt() ?: 1
            }
            this.request = request
            // An empty or null body is still posted, which clears the shown list.
            imagesLive?.value = images

            loading.value = false
        }, {
            // On failure, request becomes the result of decreasePage on the request in flight, or
            // that request itself if this gives null.
            this.request = tempRequest?.decreasePage() ?: tempRequest
            loading.value = false
            resultError.value = it
        }))
    }

    @SuppressLint("CheckResult")
    private fun processListHistory(observable: Observable<List<History>>, withNotifyUI: Boolean = false) {
        // Each row is mapped to an Image and gathered into one list, which is emitted only after
        // the source completes, and an empty source gives an empty list.
        observable.subscribeOn(Schedulers.io()).flatMap { Observable.fromIterable(it) }.map {
            historyToImage(it)
        }.toList().observeOn(AndroidSchedulers.mainThread()).subscribe({
            Tools.Static.logDebug(TAG, "saveImage: success")
            // With withNotifyUI false the mapped list is discarded, but errors are still reported.
            if (withNotifyUI) {
                imagesLive?.value = it
                loading.value = false
            }
        }, {
            resultError.value = it
            loading.value = false
            Tools.Static.logError(TAG, it.message.toString())
        })
    }

    private fun saveImage(image: History, requestTyp: RequestTyp, withNotifyUI: Boolean = true) {
        historyRepository.getRowById(image.imageId)
                .subscribeOn(Schedulers.io())
                .map {
                    // Example: favoriting an image whose stored row has history 500, favourite 0
                    // and record 100 writes favourite = now, history 500 and record 100. With no
                    // stored row, history becomes 0 and record becomes now.
                    if (it.isNotEmpty()) {
                        // set param from prev row
                        write(image, it[0].timeHistory, it[0].timeFavourite, it[0].timeRecord)
                    } else {
                        write(image, 0, 0, System.currentTimeMillis())
                    }
                }
                .flatMap {
                    // Example: unfavoriting an image whose history time is 0 leaves both times at
                    // 0, so the row is deleted.
                    if (isNeedToDeleteRow(it))
                        historyRepository.deleteHistory(it)
                    else
                        historyRepository.insertHistory(it)
                }
                .flatMap {
                    // The reload fetches the first page, so the page counter is reset to match.
                    request?.page = 1
                    when (requestTyp) {
                        RequestTyp.FAVORITE -> historyRepository.getFavorite(1)
                        RequestTyp.HISTORY -> historyRepository.getHistory(1)
                    }
                }.let {
                    // The chain does nothing until processListHistory subscribes to it.
                    processListHistory(it, withNotifyUI)
                }
    }

    // A time of -1 is replaced by the given value
    private fun write(image: History, timeHistory: Long, timeFavorite: Long, timeRecord: Long): History {
        // Mutates and returns the same object, so the caller's History carries the merged times.
        if (image.timeHistory == -1L)
            image.timeHistory = timeHistory
        if (image.timeFavourite == -1L)
            image.timeFavourite = timeFavorite
        if (image.timeRecord == -1L)
            image.timeRecord = timeRecord
        return image
    }

    fun checkIsImageFavorite(image: Image, callBack: (favorite: Boolean) -> Unit) {
        disposable.add(historyRepository.getRowById(image.imageId)
                .subscribeOn(Schedulers.io())
                .map { it.isNotEmpty() && it[0].timeFavourite != 0L }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it != null)
                        callBack(it)
                    else
                        callBack(false)
                }, {
                    // A failed lookup is reported, and the callback still gets false.
                    resultError.value = it
                    callBack(false)
                }))
    }

}
