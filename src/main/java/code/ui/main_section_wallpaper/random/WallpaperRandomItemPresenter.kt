package code.ui.main_section_wallpaper.random

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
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

/**
 * Shows random wallpapers for one tab. The view must also implement ITabWallpapers, or the casts
 * in onCreate2, loadPage and onStop throw ClassCastException.
 */
class WallpaperRandomItemPresenter(private val api: Api) : BasePresenter<WallpaperRandomItemContract.View>(), WallpaperRandomItemContract.Presenter {

    private val TAG = WallpaperRandomItemPresenter::class.java.simpleName
    private val disposables = CompositeDisposable()

    private val onObserveImages = Observer<List<Image>> { imageModel ->
        imageModel?.let {
            try {
                val result = ArrayList<ItemPictureInfo>()
                for (i in it) {
                    val iPictureInfo = ItemPictureInfo(ItemPicture(image = i,
                            type = 1))
                    result.add(iPictureInfo)
                }
                // The page comes from the view model's last request, or 1 if there is none.
                view?.showImages(result, viewModelImages.getRequest()?.page ?: 1)
            } catch (e: Throwable) {
                Tools.logCrash2(TAG, "!!ERROR onObserveImageCategoryModel()", e)
            }
        }
    }
    private val onObserveError = Observer<Throwable> {
        // An error is shown only while no load is running.
        if (it != null && !viewModelImages.isLoading()) {
            view?.showMessageWithAction(Res.getString(R.string.message_error_empty_fail), { retry() })
        }
    }

    private val onObserveLoading = Observer<Boolean> {
        // Only false hides the progress; true and null leave it unchanged.
        if (it == false) {
            view?.hideProgress()
        }
    }


    /**
     * Runs on every resume and does nothing without a fragment. The observers are removed again in
     * onStop.
     */
    private fun observeViewModel() {
        view?.getFragment()?.let { fragment ->
            val owner = fragment as LifecycleOwner
            viewModelImages.getImages()?.observe(owner, onObserveImages)
            viewModelImages.onError().observe(owner, onObserveError)
            viewModelImages.onLoading().observe(owner, onObserveLoading)
        }
    }

    private fun retry() {
        // Retries the last requested page, or page 1.
        loadPage(viewModelImages.getRequest()?.page ?: 1)
    }

    override fun onCreate2() {
        super.onCreate2()
        view?.let {
            it.getFragment()?.let { fragment ->
                viewModelImages = ViewModelProvider(fragment, viewModelFactory).get(ImageViewModel::class.java)
                if (view?.needLoadOnCreate() == true) {
                    val requestImages = RequestImages(from = (view as ITabWallpapers).getWallpaperFrom(),
                            category = view?.getCategoryId() ?: -1L,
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

    override fun getRequest(): RequestImages? = viewModelImages.getRequest()

    @SuppressLint("CheckResult")
    override fun loadPage(page: Int) {
        val requestImage = RequestImages(from = (view as ITabWallpapers).getWallpaperFrom(),
                category = view?.getCategoryId() ?: -1L,
                isPremium = false,
                page = page)
        // Page 1 gets a fresh random value. Later pages reuse the previous request's value, or 1,
        // so every page after the first is requested with the same value.
        if (page == 1) {
            requestImage.generateNewRandom()
        } else {
            requestImage.random = viewModelImages.getRequest()?.random ?: 1
        }
        viewModelImages.loadImagesByType(requestImage)
    }


    override fun clear() {
        // Skips clearing when the view or fragment is gone.
        if (view != null && view?.getFragment() != null) {
            viewModelImages.clear()
        }

    }

    override fun onResume() {
        super.onResume()
        observeViewModel()
    }

    override fun onStop() {
        Tools.logError(TAG, "onStop(${(view as ITabWallpapers).getWallpaperFrom()})")
        // Once disposed, this CompositeDisposable disposes anything added later straight away.
        disposables.dispose()
        // Detaches the observers that onResume attached, so they are not registered twice.
        view?.getFragment()?.let { fragment ->
            val owner = fragment as LifecycleOwner
            viewModelImages.getImages()?.removeObservers(owner)
            viewModelImages.onError().removeObservers(owner)
            viewModelImages.onLoading().removeObservers(owner)
        }
        super.onStop()
    }

}
