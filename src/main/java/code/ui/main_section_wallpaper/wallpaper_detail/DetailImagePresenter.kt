/*
 * Serves the wallpaper detail screen: it loads image lists, downloads image files for installing
 * or saving, and shares thumbnails through a share intent. Local lists come from an ImageViewModel
 * observer, while server lists come straight from the API; both are wrapped by parseWallpapers and
 * sent to the view with a target code. viewModelFactory must be set before onCreate2, because
 * onCreate2 builds the view model that the favourite, history and download code later uses. API
 * subscriptions are collected in one CompositeDisposable that onStop clears. Images without a hash
 * are first looked up by id so their hash can be filled in.
 */
package code.ui.main_section_wallpaper.wallpaper_detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.jobs.services.workers.ScannerHierarchyFilesWorker
import code.jobs.services.workers.launchSafely
import code.network.api.Api
import code.network.api.base.async
import code.ui.base.BasePresenter
import code.ui.tutorial.wallpaperDetails.TutorialWallpaperDetailsContract
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.belreren.R
import io.reactivex.disposables.CompositeDisposable
import java.io.File

class DetailImagePresenter(private val api: Api) : BasePresenter<DetailImageContract.View>(), DetailImageContract.Presenter {
    override val TAG: String = this::class.java.simpleName
    /**
     * Holds every API subscription; clearing it in onStop cancels the requests still running, so
     * their callbacks never reach the view.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Must be assigned before onCreate2 runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var tutorial: TutorialWallpaperDetailsContract.TutorialImpl
    /**
     * Set only when the view returns an activity during onCreate2; otherwise each later use
     * throws.
     */
    private lateinit var viewModelImages: code.data.database.historyWallpaper.ImageViewModel

    override fun onCreate2() {
        super.onCreate2()
        view?.getActivity2()?.let { activity ->
            viewModelImages = ViewModelProvider(activity, viewModelFactory).get(code.data.database.historyWallpaper.ImageViewModel::class.java)
            viewModelImages.init()
            observeImages()
        }
    }

    override fun installWallpaper(image: code.data.Image, target: Int) {
        // Error code 1 is reported for every failure, including a failed hash lookup.
        downloadImageFile(image,
                { path -> view?.onDownloadSuccess(true, path, target) },
                { view?.onError(1) })
    }

    fun download(image: code.data.Image) {
        // Uses the same download path as installWallpaper, but also tracks an event and tells the
        // view isInstall = false with the default target.
        downloadImageFile(image,
                { path ->
                    PhUtils.trackEvent("wallpaper_downloaded")
                    view?.onDownloadSuccess(false, path)
                },
                { view?.onError(1) })
    }

    fun showTutorial() {
        tutorial.showWallpaperDetailsTutorial(view?.getTutorialOwner())
        // The flag is saved even when getTutorialOwner returns null.
        Preferences.setWallpaperDetailsTutorialShown()
    }

    fun checkIsFavorite(image: code.data.Image, action: (Boolean) -> Unit) {
        viewModelImages.checkIsImageFavorite(image, action)
    }

    /**
     *      ######   ######## ########
     *     ##    ##  ##          ##
     *     ##        ##          ##
     *     ##   #### ######      ##
     *     ##    ##  ##          ##
     *     ##    ##  ##          ##
     *      ######   ########    ##
     */

    @SuppressLint("CheckResult")
    fun loadImages(request: RequestImages) {
        Tools.logError(TAG, "loadImages $request ")
        viewModelImages.loadImagesByType(request)
    }

    @SuppressLint("CheckResult")
    fun loadImagesFromServer(request: RequestImages) {
        // Pagination comes from the response headers, so request is changed in place for the
        // caller's next page.
        compositeDisposable.add(api.getImages(request.getQueryFromRequest())
            .async()
            .subscribe({ response ->
                with(response) {
                    // A null body gives a null result, and parseWallpapers then does nothing; an
                    // empty list leaves page and pageCount as they were but still reaches the view
                    // as an empty list.
                    val result = body()?.data as ArrayList<code.data.Image>?
                    Tools.logError(TAG, "loadImagesFromServer(${request.type}) page = ${request.page} \n  ids = ${result?.map { it.imageId }?.joinToString()}")
                    if (!result.isNullOrEmpty()) {
                        // A missing header falls back to page 1, and likewise for the page count.
                        request.page = response.headers().get("X-Pagination-Current-Page")?.toInt() ?: 1
                        request.pageCount = response.headers().get("X-Pagination-Page-Count")?.toInt() ?: 1
                    }
                    // Target 3 marks lists loaded from the server; the view model observer uses 4.
                    parseWallpapers(result, 3, request)
                }
            }) {
                view?.showLoadError()
           })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to a successful return from the image installer request.
        if (resultCode == Activity.RESULT_OK && requestCode == ActivityRequestCode.IMAGE_INSTALLER_ACTIVITY.code) {
            PhUtils.trackEvent("wallpaper_set")
            view?.getBaseActivity()?.let { promoActivity -> PhUtils.showPromoWithDelay(promoActivity) }
        }
    }

    override fun onDestroy() {
        view?.getActivity2()?.let { context ->
            viewModelImages.removeObservers(context)
        }
        super.onDestroy()
    }

    override fun onStop() {
        // clear, unlike dispose, leaves the container usable, so loads started after a later
        // restart can still add to it.
        compositeDisposable.clear()
        super.onStop()
    }

    /**
     *     ##     ## ######## #### ##       ########
     *     ##     ##    ##     ##  ##       ##
     *     ##     ##    ##     ##  ##       ##
     *     ##     ##    ##     ##  ##       ######
     *     ##     ##    ##     ##  ##       ##
     *     ##     ##    ##     ##  ##       ##
     *      #######     ##    #### ######## ########
     */

    private fun buildImagePath(image: code.data.Image): String {
        // Uses the first app-specific external directory named "tempImageDir" and falls back to
        // the shared download folder when there is no activity or no directory.
        val folderPath = view?.getActivity2()?.getExternalFilesDirs("tempImageDir")?.let { dirs ->
            if (dirs.isNotEmpty()) dirs[0].absolutePath
            else StorageTools.getDownloadedWallpaperDiePath()
        } ?: StorageTools.getDownloadedWallpaperDiePath()

        StorageTools.createNewFolder(folderPath)
        // For example, hash "abc" and ext "jpg" give "<folder>/abc.jpg".
        return "$folderPath/${image.hash}.${image.ext}"
    }

    private fun downloadImageFile(image: code.data.Image, success: (String) -> Unit, failed: () -> Unit) {
        // With no hash, withHash fills image.hash and calls this method again. That second call
        // only happens once a non-empty hash exists, so the recursion stops after one round.
        if (image.hash.isEmpty()) return withHash(image, { downloadImageFile(image, success, failed) }, failed)
        // The server count is raised before the download starts, so it also counts downloads that
        // fail.
        incrementDownloadCount(image.imageId)

        val url = image.img
        val dieDirectoryPath = StorageTools.getDownloadedWallpaperDiePath()
        val fileName = "${image.hash}.${image.ext}"
        val path = "$dieDirectoryPath/$fileName"
        val fileHash = image.hash
        StorageTools.createNewFolder(dieDirectoryPath)

        // A main-looper Handler goes to the download. The file name comes from the hash, so the
        // same image always maps to the same path.
        StorageTools.downloadFileAsync(url, path, fileHash, Handler(Looper.getMainLooper()), { pathFile ->
            success(pathFile)
            // Rescans only the top level of the download folder after success; this is skipped
            // when the view has no lifecycle owner.
            view?.getLifecycleOwner()?.let { lifecycleOwner ->
                ScannerHierarchyFilesWorker.enqueueLoad(lifecycleOwner, StorageTools.getDownloadedWallpaperDiePath(), ScannerHierarchyFilesWorker.TypeLoad.ONLY_CURRENT_LEVEL, true) { _, _ -> }
            }
            // The image enters the history list only after a successful download.
            viewModelImages.editHistoryList(image, true, false)

        }, { failed() })
    }

    // A history or favourite row keeps no hash, so the server is asked for the image by its id.
    private fun withHash(image: code.data.Image, then: () -> Unit, failed: () -> Unit) {
        // Asks for exactly one image id and takes the first result's hash. It writes that hash
        // into the caller's image object, so later calls skip the lookup. A missing or empty hash,
        // or a network error, goes to failed.
        compositeDisposable.add(api.getImages(RequestImages(image_ids = arrayOf(image.imageId)).getQueryFromRequest()).async().subscribe({ response ->
            response.body()?.data?.firstOrNull()?.hash?.takeIf { it.isNotEmpty() }?.let { image.hash = it; then() } ?: failed()
        }, { failed() }))
    }

    fun updateFavorite(image: code.data.Image) {
        viewModelImages.editFavoriteList(image, false)
    }

    private fun incrementDownloadCount(id: Long) {
        compositeDisposable.add(api.incrementDownloadCountImage(id)
                .async()
                .subscribe()
        )
    }

    private fun observeImages() {
        view?.getActivity2()?.let { context ->
            viewModelImages.images?.observe(context, Observer {
                parseWallpapers(it, 4, null)
            })
            viewModelImages.onError().observe(context, Observer {
                viewModelImages.isLoading()
            })
        }
    }

    private fun parseWallpapers(result: List<code.data.Image>?, target: Int, requestImages: RequestImages?) {
        // A null list is ignored. Each image becomes its own ItemPictureInfo, in order, and errors
        // thrown by the view are logged, not rethrown.
        result?.let { resultRaw ->
            val dataResult = ArrayList<ItemPictureInfo>()
            try {
                resultRaw.forEach { dataPicture ->
                    dataResult.add(ItemPictureInfo(ItemPicture(null, dataPicture, 1)))
                }
                view?.showImages(dataResult, target, requestImages)
                // Only lists from the view model observer also trigger message code 2.
                if (target == 4) view?.showMessage(2)
            } catch (e: Throwable) {
                Tools.logCrash2(TAG, "!!ERROR parseWallpapers() $target", e)
            }
        }
    }

    fun shareWallpaper(
        image: code.data.Image,
        showProgress: (() -> Unit)?,
        hideProgress: (() -> Unit)?
    ) {
        // A failed hash lookup only hides the progress; no error reaches the view.
        if (image.hash.isEmpty()) return withHash(image, { shareWallpaper(image, showProgress, hideProgress) }, { hideProgress?.invoke() })
        launchSafely {
            // The thumbnail, not the full image, is downloaded into the temp folder and then
            // shared.
            val path = pathFor(this@DetailImagePresenter, image)
            val fileUrl = image.imgThumb
            StorageTools.downloadFileAsync(
                fileUrl = fileUrl,
                filePath = path,
                mHandler = Handler(Looper.getMainLooper()),
                onDownloadCompleted = { pathString ->  shareWallpaperFile(showProgress, this@DetailImagePresenter, hideProgress, pathString) },
                onDownloadFailure = { onShareFailed(this@DetailImagePresenter, hideProgress) }
            )
        }
    }

    private fun shareImage(sharingText: String, imageUri: Uri) {
        try {
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.type = "image/jpeg"
            share.putExtra(Intent.EXTRA_TEXT, sharingText)
            share.putExtra(Intent.EXTRA_STREAM, imageUri)
            // The read grant lets the receiving app open a content URI from the FileProvider.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            view?.getActivity2()?.let { context ->
                PhUtils.startChooserWithResId(context, share, R.string.text_share_title_dialog)
            }
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG,"error shareText", e)
        }
    }

    /**
     * The helpers take the presenter as a parameter, which gives them its view and TAG.
     */
    companion object {
        private fun shareWallpaperFile(
            showProgress: (() -> Unit)?,
            presenter: DetailImagePresenter,
            hideProgress: (() -> Unit)?,
            pathString: String
        ) {
            val mediaFile = File(pathString)
            // Progress is shown only once the downloaded file is confirmed to exist; a missing
            // file hides it instead.
            if (mediaFile.exists()) {
                val tempStorePostTitle = Res.statics.getString(R.string.text_wallpaper_share)
                // The share text is the localized template filled with the store URL.
                val tempStoreUrl = String.format(tempStorePostTitle, Tools.Static.getStoreUrl())
                showProgress?.invoke()
                val fileUri =
                    if (Tools.Static.isRuntimeSupported()) with(presenter.view) {
                        androidx.core.content.FileProvider.getUriForFile(
                            this?.getActivity2()!!,
                            this?.getActivity2()!!.packageName + ".provider",
                            mediaFile
                        )
                    } else {
                        // When Tools.Static.isRuntimeSupported() is false, a plain file Uri is
                        // used instead of a FileProvider one.
                        Uri.fromFile(mediaFile)
                    }
                shareText(presenter, tempStoreUrl, fileUri)
            } else {
                hideProgress?.invoke()
                Tools.logError(presenter.TAG, "-not exist-")
            }
        }

        private fun pathFor(
            presenter: DetailImagePresenter,
            image: code.data.Image
        ) = "${presenter.buildImagePath(image)}"

        private fun onShareFailed(
            presenter: DetailImagePresenter,
            hideProgress: (() -> Unit)?
        ) {
            Tools.logError(presenter.TAG, "fail")
            hideProgress?.invoke()
        }

        private fun shareText(
            presenter: DetailImagePresenter,
            sharingText: String,
            imageUri: Uri
        ) = presenter.shareImage(sharingText, imageUri)
    }
}
