/*
 * Turns the output of an ImageViewModel into a list of image pairs for a view that must also
 * implement ITabWallpapers. onCreate2 gets the view model from the view's fragment and requests
 * page 1 when the list is empty. Each onResume attaches observers that pair the images, hide the
 * loading state and offer a retry on error, and onStop detaches them. viewModelImages is set only
 * in onCreate2, and only when a fragment is present, so onResume, loadPage and onStop rely on that
 * having happened.
 */
package code.ui.main_section_wallpaper.double_wallpaper

import android.annotation.SuppressLint
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import code.data.Image
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemDouble
import code.data.adapters.wallpaper.ItemDoubleInfo
import code.data.database.historyWallpaper.ImageViewModel
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.Res
import code.utils.interfaces.ITabWallpapers
import code.utils.tools.Tools
import com.belreren.R
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class WallpaperDoubleItemPresenter(private val api: Api) : BasePresenter<WallpaperDoubleItemContract.View>(), WallpaperDoubleItemContract.Presenter {

    /**
     * This must be injected before onCreate2, which builds viewModelImages with it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModelImages: ImageViewModel
    private val tag: String = WallpaperDoubleItemPresenter::class.java.simpleName
    private val disposables = CompositeDisposable()

    override fun onCreate2() {
        super.onCreate2()
        val fragment = view?.fragment ?: return

        viewModelImages = ViewModelProvider(fragment, viewModelFactory).get(ImageViewModel::class.java)

        // если данных нет - сразу загружаем
        if (view?.isListEmpty() == true) {
            // The cast throws unless the view is attached and implements ITabWallpapers; the
            // category falls back to -1 without a view.
            val wallpaperFrom = (view as ITabWallpapers).getWallpaperFrom()
            val req = RequestImages(type = wallpaperFrom, categoryId = (view?.categoryId ?: -1), page = 1)
            req.generateNewRandom()
            viewModelImages.loadImages(req)
        }
    }

    /**
     * Observers are removed and added again on every resume, and removed in onStop, so repeated
     * resumes do not stack them.
     */
    override fun onResume() {
        super.onResume()
        observeViewModel()
    }

    private fun observeViewModel() {
        val lifecycleOwner = view?.fragment ?: return

        viewModelImages.removeObservers(lifecycleOwner)

        viewModelImages.images?.observe(lifecycleOwner, Observer(::onImagesChanged))
        viewModelImages.onError().observe(lifecycleOwner, Observer(::onErrorChanged))
        viewModelImages.onLoading().observe(lifecycleOwner, Observer(::onLoadingChanged))
    }

    private fun onLoadingChanged(loading: Boolean?) {
        if (loading == null) return

        if (!loading) {
            view?.hideLoading()
        }
    }

    private fun onImagesChanged(data: List<Image>?) {
        try {
            if (data == null) {
                return
            }
            // Images are paired in arrival order, with the later one first: [A, B, C, D, E] gives
            // ItemDouble(B, A) and ItemDouble(D, C), and E is not shown.
            val list = ArrayList<ItemDoubleInfo>()
            var item: Image? = null
            for (image in data) {
                if (item == null) {
                    item = image
                } else {
                    list.add(ItemDoubleInfo(ItemDouble(image, item)))
                    item = null
                }
            }

            // The page number comes from the view model's last request, or 1 when it has none.
            view?.showImages(list, viewModelImages.request?.page ?: 1)
        } catch (ex: Throwable) {
            // Any failure while pairing or rendering is logged, not rethrown.
            Tools.logCrash(tag, "!!ERROR onObserveImageCategoryModel()", ex)
        }
    }

    private fun onErrorChanged(error: Throwable?) {
        if (error == null) return

        // The error is shown only when no load is in progress, and its retry callback reloads the
        // last requested page.
        if (!viewModelImages.isLoading()) {
            view?.showErrorWithRetry(Res.getString(R.string.message_error_empty_fail)) {
                retryLoad()
            }
        }
    }

    private fun retryLoad() {
        loadPage(viewModelImages.request?.page ?: 1)
    }

    @SuppressLint("CheckResult")
    fun loadPage(page: Int) {
        val wallpaperFrom = (view as ITabWallpapers).getWallpaperFrom()

        val req = RequestImages(type = wallpaperFrom, categoryId = (view?.categoryId ?: -1), page = page)

        // Page 1 gets a new random value. Later pages reuse the previous request's value, or 1
        // when there was none, so the pages that follow page 1 carry the same value.
        if (page == 1) {
            req.generateNewRandom()
        } else {
            req.random = viewModelImages.request?.random ?: 1
        }

        viewModelImages.loadImagesByType(req)
    }

    override fun onStop() {
        // The cast needs the view to be attached and to implement ITabWallpapers.
        Tools.logError(TAG, "onStop(${(view as ITabWallpapers).getWallpaperFrom()})")
        disposables.clear()

        val lifecycleOwner = view?.fragment

        if (lifecycleOwner != null) {
            viewModelImages.removeObservers(lifecycleOwner)
        }

        super.onStop()
    }
}
