/*
 * Presents wallpaper search results by driving an image view model that is scoped to the host
 * activity. onCreate2 must run after a view is attached, because it gets the view model and
 * registers the observers through the view's activity. loadImages sends a request. The observed
 * image list is wrapped into items and passed to the view with the request's page, while error and
 * loading events set a retry action or hide the loader.
 */
package code.ui.main_section_wallpaper.wallpaper_search

import androidx.lifecycle.ViewModelProvider
import code.data.Image
import code.data.ImageTag
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.database.historyWallpaper.ImageViewModel
import code.ui.base.BaseContract
import code.ui.base.BasePresenter
import code.utils.tools.Tools
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class SearchWallpaperPresenter: BasePresenter<SearchWallpaperContract.View>(), BaseContract.Presenter<SearchWallpaperContract.View> {

    private val tag = SearchWallpaperPresenter::class.java.simpleName
    /**
     * Must be injected before onCreate2, which builds the view model from this factory.
     */
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Assigned only in onCreate2 when the view has an activity; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModelImages: ImageViewModel
    private var disposables = CompositeDisposable()

    private fun observeViewModel() {
        // Without an attached view or activity no observer is registered, so no results reach the
        // screen.
        view?.getActivity()?.let { owner ->
            viewModelImages.images?.observe(owner) { listImages ->
                Tools.logError(tag, "onObserveImagesModel " + listImages?.size.toString())
                parseImages(listImages)
            }

            viewModelImages.onError().observe(owner) {
                // An error that arrives while a request is still loading leaves the previous retry
                // action in place.
                if (!viewModelImages.isLoading()){
                    // Retry repeats the last request that failed
                    val request = viewModelImages.request
                    view?.setRetryCallback {
                        // Only the first tag of the failed request is reused, and a missing page
                        // falls back to 1.
                        loadImages(request?.searchTagName, request?.tags?.getOrNull(0), request?.page ?: 1)
                    }
                }
            }

            viewModelImages.onLoading().observe(owner) {
                // The comparison matches only an explicit false, so a null value leaves the loader
                // visible.
                if (it == false){
                    view?.hideLoading()
                }
            }
        }
    }

    fun loadImages(text: String?, tag: ImageTag?, currentPage: Int) {
        // The tag is wrapped in a one-element list even when it is null; for example,
        // loadImages("cat", null, 2) sends tags [null] with page 2.
        viewModelImages.loadImagesFromServer(RequestImages(tags = listOf(tag), page = currentPage, searchTagName = text))
    }

    fun getRequest(): RequestImages? {
        return viewModelImages.request
    }

    private fun parseImages(listData: List<Image>?) {
        // A null list is ignored, but an empty list still reaches the view as an empty page.
        listData ?: return
        val listItems = arrayListOf<ItemPictureInfo>()
        try {
            for (item in listData) {
                listItems.add(ItemPictureInfo(ItemPicture(image = item)))
            }
            // The page number comes from the view model's current request and falls back to 1.
            view?.showWallpapers(listItems, viewModelImages.request?.page ?: 1)
        } catch (e: Throwable) { Tools.logCrash2(TAG, "!!ERROR parseImages()", e) }
    }

    override fun onCreate2() {
        super.onCreate2()
        view?.getActivity()?.let { owner ->
            viewModelImages = ViewModelProvider(owner, viewModelFactory).get(ImageViewModel::class.java)
            viewModelImages.init()
            observeViewModel()
        }
    }

    override val TAG: String
        get() = tag

    override fun onDestroy() {
        // Observers are removed before super.onDestroy while the view and its activity can still
        // be reached.
        view?.let{ v ->
            v.getActivity()?.let { owner ->
                viewModelImages.removeObservers(owner)
            }
        }
        super.onDestroy()
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

}
