/*
 * Feeds a wallpaper-history view with images held in an ImageViewModel that is scoped to the
 * view's fragment. onCreate2 builds that view model with the injected factory and starts a first
 * load for the view's wallpaper source. onResume attaches observers for images, errors and
 * loading. The companion helpers turn those events into view calls: converted items, a retry
 * prompt, or hiding the loader. onStop detaches the observers again. Every method that touches the
 * view model needs onCreate2 to have run with a non-null fragment first.
 */
package code.ui.main_section_wallpaper.history

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import code.data.Image
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemHistory
import code.data.adapters.wallpaper.ItemHistoryInfo
import code.data.database.historyWallpaper.ImageViewModel
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.Res
import code.utils.interfaces.ITabWallpapers
import code.utils.tools.Tools
import com.belreren.R
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class WallpaperHistoryItemPresenter constructor (private val api: Api) : BasePresenter<WallpaperHistoryItemContract.View>(), WallpaperHistoryItemContract.Presenter {

    /**
     * Must be injected before onCreate2, which uses it to build the view model.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Assigned only in onCreate2, and only when the view supplies a fragment; any earlier access
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModelImages: ImageViewModel

    private val tag = WallpaperHistoryItemPresenter::class.java.simpleName

    private val disposables = CompositeDisposable()
    companion object {
        // A null list is ignored. Each Image is wrapped as ItemHistory inside ItemHistoryInfo, and
        // the view gets the current request page, or 1 without a request. For example, three
        // images with request page 2 become three items shown for page 2. A throw while converting
        // or showing is logged, not rethrown.
        private fun onImagesChanged(presenter1: WallpaperHistoryItemPresenter, listImages: List<Image>?){
            if (listImages != null) {
                val pictures = ArrayList<ItemHistoryInfo>()
                try {
                    for (item in listImages) {
                        pictures.add(ItemHistoryInfo(model = ItemHistory(item)))
                    }
                    presenter1.view?.showImages(pictures, presenter1.viewModelImages.request?.page ?: 1)
                } catch (e: Throwable) {
                    Tools.logCrash2(presenter1.TAG, "!!ERROR onObserveImageCategoryModel()", e)
                }
            }
        }

        // The error value itself is not read; the retry prompt appears only while no load is
        // running, and retrying reloads the current request page, or page 1.
        private fun onImagesError(presenter1: WallpaperHistoryItemPresenter, error: Throwable?) {
            if (!presenter1.viewModelImages.isLoading()) {
                presenter1.view?.showErrorWithRetry(Res.statics.getString(R.string.message_error_empty_fail)
                ) {
                    presenter1.loadPage(presenter1.viewModelImages.request?.page ?: 1)
                }
            }
        }

        // Only an explicit false hides the loader; true and null change nothing.
        private fun onLoadingChanged(presenter1: WallpaperHistoryItemPresenter, loading: Boolean?){
            if (loading == false) {
                presenter1.view?.hideLoading()
            }
        }
    }

    override fun onCreate2() {
        super.onCreate2()
        view?.getFragment()?.let {
            // Scoping to the fragment means repeated calls return the same ImageViewModel while
            // that fragment lives.
            viewModelImages = ViewModelProvider(it, viewModelFactory).get(ImageViewModel::class.java)
            val from = (view as ITabWallpapers).getWallpaperFrom()
            viewModelImages.loadImages(RequestImages(from, 0L))
        }
    }

    override fun getRequest(): RequestImages? {
        return viewModelImages.request
    }

    /**
     * Unlike onCreate2, this goes through loadImagesByType with an explicit page; the cast fails
     * if the view is not an ITabWallpapers.
     */
    override fun loadPage(page: Int) {
        val from = (view as ITabWallpapers).getWallpaperFrom()
        viewModelImages.loadImagesByType(RequestImages(from, 0L, page = page))
    }

    override fun removeFromHistory(image: Image?) {
        // A null image is ignored; false is passed as the second argument of editHistoryList.
        image?.let {
            viewModelImages.editHistoryList(image, false)
        }
    }



    override fun onResume() {
        super.onResume()
        observeImages()
    }

    override fun onStop() {
        // Observers are removed before super.onStop, so no LiveData callback reaches the view
        // after it stops.
        disposables.clear()
        view?.getFragment()?.let {
            viewModelImages.removeObservers(it)
        }
        super.onStop()
    }

    private fun observeImages(){
        view?.getFragment()?.let {
            // Clearing first keeps onResume, which runs on every resume, from stacking duplicate
            // observers that would deliver each change several times.
            viewModelImages.removeObservers(it)
            viewModelImages.images?.observe(it, Observer { listImages ->
                onImagesChanged(this, listImages)
            })
            viewModelImages.onError().observe(it, Observer { error ->
                onImagesError(this, error)
            })
            viewModelImages.onLoading().observe(it, Observer { loading ->
                onLoadingChanged(this, loading)
            })
        }
    }


}
