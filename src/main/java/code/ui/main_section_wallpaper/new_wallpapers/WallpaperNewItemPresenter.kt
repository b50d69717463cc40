/*
 * Loads wallpaper images for a tab through an ImageViewModel scoped to the view's fragment, and
 * turns that model's LiveData updates into list, error and empty-state calls on the view.
 * onCreate2 must run first, because it creates the lateinit view model that every other method
 * reads, and it starts page 1 only when the list is empty. Later pages go through loadPage, and
 * their results return through the images observer to the view together with the request's page.
 * Observers are attached on each resume and detached on stop.
 */
package code.ui.main_section_wallpaper.new_wallpapers

import android.annotation.SuppressLint
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import code.data.Image
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.database.historyWallpaper.ImageViewModel
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.Res
import code.utils.interfaces.ITabWallpapers
import code.utils.tools.Tools
import com.belreren.R
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class WallpaperNewItemPresenter(private val api: Api) : BasePresenter<WallpaperNewItemContract.View>(), WallpaperNewItemContract.Presenter {

    /**
     * Simple class name, used as the log tag here and in the crash log of onImagesChanged.
     */
    override val TAG: String = this::class.java.simpleName

    private val disposables = CompositeDisposable()
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModelImages: ImageViewModel

    companion object {

        /**
         * A null list is ignored. Each image becomes a picture item with type 1. The page
         * comes from the current request, or 1 without one, and failures are logged rather than
         * rethrown.
         */
        private fun onImagesChanged(presenter: WallpaperNewItemPresenter, images: List<Image>?) {
            if (images == null) return
            try {
                val items = images.map { ItemPictureInfo(ItemPicture(image = it, type = 1)) }
                presenter.view?.onListLoaded(ArrayList(items), presenter.viewModelImages.request?.page ?: 1)
            } catch (error: Throwable) {
                Tools.logCrash2(presenter.TAG, "!!ERROR onObserveImageCategoryModel()", error)
            }
        }

        /**
         * A null error is ignored, and the retry message is shown only while the view model
         * reports no load in progress.
         */
        private fun onLoadError(presenter: WallpaperNewItemPresenter, it: Throwable?) {
            if (it == null) return
            if (!presenter.viewModelImages.isLoading()) {
                presenter.view?.showErrorWithRetry(Res.getString(R.string.message_error_empty_fail)){
                    retryLoading(presenter)
                }
            }
        }

        /**
         * Retry image loading
         */
        private fun retryLoading(presenter: WallpaperNewItemPresenter) {
            // Repeats the page of the last request rather than the next one, so a failed page 3 is
            // asked for again as page 3.
            presenter.loadPage(presenter.viewModelImages.request?.page ?: 1)
        }

        /**
         * Only an explicit false shows the empty state; null and true do nothing, and the number
         * of images already delivered is not checked.
         */
        private fun onLoadingChanged(presenter: WallpaperNewItemPresenter, it: Boolean?) {
            if (it == false) {
                presenter.view?.showEmptyState()
            }
        }
    }

    private fun observeViewModel() {
        val fragment = view?.getFragment() ?: return
        // Observers are added on each resume after any earlier set is removed, and removed in
        // onStop, which keeps one set at a time.
        viewModelImages.removeObservers(fragment)
        viewModelImages.images?.observe(fragment, Observer { onImagesChanged(this, it) })
        viewModelImages.onError().observe(fragment, Observer { onLoadError(this, it) })
        viewModelImages.onLoading().observe(fragment, Observer { onLoadingChanged(this, it) })
    }

    @SuppressLint("CheckResult")
    override fun loadPage(page: Int) {
        // The view must implement ITabWallpapers for this cast; a null view gives category -1
        // along with the requested page.
        viewModelImages.loadImagesByType(RequestImages((view as ITabWallpapers).getWallpaperFrom(), view?.getCategoryId() ?: -1L, page = page))
    }

    override fun getRequest() = viewModelImages.request

    /**
     * Does nothing until the view has a fragment, otherwise it clears the view model's loaded
     * state.
     */
    override fun reload() {
        if (view?.getFragment() == null) return
        viewModelImages.clear()
    }

    override fun onCreate2() {
        super.onCreate2()

        val fragment = view?.getFragment() ?: return
        // ViewModelProvider returns the same ImageViewModel for the same fragment, so its images
        // and request outlive this presenter's own lifecycle callbacks.
        viewModelImages = ViewModelProvider(fragment, viewModelFactory).get(ImageViewModel::class.java)

        // The first page uses loadImages, while loadPage uses loadImagesByType for every later
        // request.
        if (view?.isListEmpty() == true) {
            viewModelImages.loadImages(RequestImages((view as ITabWallpapers).getWallpaperFrom(), view?.getCategoryId() ?: -1L, page = 1))
        }
    }

    override fun onResume() {
        super.onResume()
        observeViewModel()
    }

    override fun onStop() {
        Tools.logError(TAG, "onStop(${(view as ITabWallpapers).getWallpaperFrom()})")
        disposables.dispose()

        view?.getFragment()?.let { fragment ->
            viewModelImages.removeObservers(fragment)
        }

        // Observers are removed before the base class handles the stop, while the view and its
        // fragment can still be reached.
        super.onStop()
    }

}
