/*
 * Presents a paged list of random wallpapers for a tab, using an ImageViewModel scoped to the
 * view's fragment. onCreate2 creates the view model and, if the list is empty, starts a first load
 * with a fresh random value. onCreate2 has to run before any other call, because viewModelImages
 * is lateinit. Observers are attached on each resume and removed on stop. They turn emitted images
 * into ItemPictureInfo entries of type 1 for the view, show an error with retry, or show the empty
 * state once loading ends. loadPage reuses the stored random value for pages after the first.
 */
package code.ui.main_section_wallpaper.random

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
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

class WallpaperRandomItemPresenter(private val api: Api) : BasePresenter<WallpaperRandomItemContract.View>(), WallpaperRandomItemContract.Presenter {

    override val TAG: String = WallpaperRandomItemPresenter::class.java.simpleName
    private val disposables = CompositeDisposable()

    /**
     * Builds one ItemPictureInfo of type 1 per image and passes the list with the stored request's
     * page, or 1 when there is no request. A null list is ignored, and any failure is logged
     * instead of thrown.
     */
    private val onObserveImages = Observer<List<Image>> { imageModel ->
        imageModel?.let {
            try {
                val result = ArrayList<ItemPictureInfo>()
                for (i in it) {
                    val iPictureInfo = ItemPictureInfo(ItemPicture(image = i,
                            type = 1))
                    result.add(iPictureInfo)
                }
                view?.onListLoaded(result, viewModelImages.request?.page ?: 1)
            } catch (e: Throwable) {
                Tools.logCrash2(TAG, "!!ERROR onObserveImageCategoryModel()", e)
            }
        }
    }
    private val onObserveError = Observer<Throwable> {
        // The error prompt appears only when no load is in progress, so an error reported during a
        // load shows nothing.
        if (it != null && !viewModelImages.isLoading()) {
            view?.showErrorWithRetry(Res.getString(R.string.message_error_empty_fail)) { retry() }
        }
    }

    private val onObserveLoading = Observer<Boolean> {
        // Only an explicit false shows the empty state; true and null leave the view unchanged.
        if (it == false) {
            view?.showEmptyState()
        }
    }


    private fun observeViewModel() {
        // Observers are tied to the fragment's lifecycle, and without a fragment nothing is
        // observed. onStop removes them and onResume attaches them again.
        view?.fragment?.let { fragment ->
            val owner = fragment as LifecycleOwner
            viewModelImages.images?.observe(owner, onObserveImages)
            viewModelImages.onError().observe(owner, onObserveError)
            viewModelImages.onLoading().observe(owner, onObserveLoading)
        }
    }

    private fun retry() {
        // Falls back to page 1 when no request is stored, and loadPage then draws a new random
        // value.
        loadPage(viewModelImages.request?.page ?: 1)
    }

    override fun onCreate2() {
        super.onCreate2()
        view?.let {
            it.fragment?.let { fragment ->
                viewModelImages = ViewModelProvider(fragment, viewModelFactory).get(ImageViewModel::class.java)
                // A view that already holds items skips the first load and keeps what it shows.
                if (view?.isListEmpty == true) {
                    val requestImages = RequestImages(type = (view as ITabWallpapers).getWallpaperFrom(),
                            categoryId = view?.categoryId ?: -1L,
                            page = 1)
                    requestImages.generateNewRandom()
                    viewModelImages.loadImages(requestImages)
                }
            }
        }
    }

    private lateinit var viewModelImages: ImageViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Reading this before onCreate2 has set viewModelImages throws, because the field is lateinit.
     */
    override val request: RequestImages? get() = viewModelImages.request

    @SuppressLint("CheckResult")
    override fun loadPage(page: Int) {
        val requestImage = RequestImages(type = (view as ITabWallpapers).getWallpaperFrom(),
                categoryId = view?.categoryId ?: -1L,
                page = page)
        // Page 1 gets a new random value. Later pages copy the stored request's value, or 1 if
        // there is none, so page 3 loaded after page 1 keeps page 1's value.
        if (page == 1) {
            requestImage.generateNewRandom()
        } else {
            requestImage.random = viewModelImages.request?.random ?: 1
        }
        viewModelImages.loadImagesByType(requestImage)
    }


    /**
     * Clears the view model only while a view with a fragment is attached. No new request is
     * issued here.
     */
    override fun reload() {
        if (view != null && view?.fragment != null) {
            viewModelImages.clear()
        }

    }

    override fun onResume() {
        super.onResume()
        observeViewModel()
    }

    override fun onStop() {
        Tools.logError(TAG, "onStop(${(view as ITabWallpapers).getWallpaperFrom()})")
        disposables.dispose()
        // Removes every observer the view model has for this fragment, undoing observeViewModel
        // from onResume.
        view?.fragment?.let { fragment ->
            val owner = fragment as LifecycleOwner
            viewModelImages.removeObservers(owner)
        }
        super.onStop()
    }

}
