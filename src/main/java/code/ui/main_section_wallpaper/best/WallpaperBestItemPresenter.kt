/*
 * Connects the best-wallpapers fragment to an ImageViewModel scoped to that fragment. onCreate2
 * creates the view model and asks for page 1 when the list is empty. Each onResume subscribes to
 * the images, error and loading LiveData, and onStop removes those observers. Every load builds a
 * RequestImages from the view's wallpaper source and category id. The view model's request is the
 * paging state that the fragment reads back through getRequest. The view is cast to
 * ITabWallpapers, so it must implement that interface.
 */
package code.ui.main_section_wallpaper.best

import android.annotation.SuppressLint
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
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

class WallpaperBestItemPresenter
@Inject constructor(
        private val api: Api) : BasePresenter<WallpaperBestItemContract.View>(), WallpaperBestItemContract.Presenter {
    // Not set by the constructor; it must be assigned before onCreate2, or reading it throws.
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModelImages: ImageViewModel

    override val TAG: String = WallpaperBestItemPresenter::class.java.simpleName

    private val disposables = CompositeDisposable()

    override fun onCreate2() {
        super.onCreate2()
        // If there is no view or fragment, viewModelImages stays uninitialized and any later
        // getRequest, loadPage or observe call throws.
        view?.getFragment()?.let { context ->
            viewModelImages = ViewModelProvider(context, getViewModelFactory()).get(ImageViewModel::class.java)
            if (view?.isListEmpty() == true) {
                viewModelImages.loadImages(RequestImages(
                        type = (view as ITabWallpapers).getWallpaperFrom(),
                        categoryId = view?.getCategoryId() ?: -1,
                        page = 1
                ))
            }
        }
    }

    //region ViewModel
    private fun observeImages() {

        // Removes the fragment's earlier observers first, so that repeated resumes do not stack
        // duplicate callbacks.
        view?.getFragment()?.let { context ->
            viewModelImages.removeObservers(context)
            viewModelImages.images?.observe(context, Observer { it ->

                if (it != null) {
                    try {
                        // Each image is wrapped as ItemPicture(null, image, 1). A missing request
                        // reports page 1, so the view replaces its list.
                        val items = ArrayList(it.map { image ->
                            return@map ItemPictureInfo(ItemPicture(null, image, 1))
                        })
                        this.view?.showPictures(items, viewModelImages.request?.page ?: 1)
                    } catch (e: Throwable) {
                        Tools.logCrash2(TAG, "!!ERROR onObserveImageCategoryModel()", e)
                    }
                }
            })

            viewModelImages.onError().observe(context, Observer {
                // Errors that arrive while a load is still running are ignored; the retry reloads
                // the page of the current request.
                if (it != null && !viewModelImages.isLoading()) {
                    this.view?.showErrorWithRetry(
                            Res.getString(R.string.message_error_empty_fail)
                    ) {
                        this.loadPage(viewModelImages.request?.page ?: 1)
                    }
                }
            })

            viewModelImages.onLoading().observe(context, Observer {
                if (it != null) {
                    // A false loading value always reaches showEmpty, whether or not any images
                    // came back.
                    if (it == false) {
                        this.view?.showEmpty()
                    }
                }
            })
        }

    }

    // The public property already produces a JVM getter named getViewModelFactory, so this method
    // needs a different JVM name to avoid the signature clash.
    @JvmName("viewModelFactoryOrNull")
    fun getViewModelFactory(): ViewModelProvider.Factory {
        return viewModelFactory
    }
    //endregion

    override fun getRequest(): RequestImages? {
        return viewModelImages.request
    }

    override fun onResume() {
        super.onResume()
        observeImages()
    }

    @SuppressLint("CheckResult")
    override fun loadPage(page: Int) {
        // Every load, including load-more and refresh, goes through loadImagesByType; only the
        // initial load in onCreate2 uses loadImages.
        viewModelImages.loadImagesByType(RequestImages(
                type = (view as ITabWallpapers).getWallpaperFrom(),
                categoryId = view?.getCategoryId() ?: -1,
                page = page
        ))
    }

    override fun clearImages() {
        view?.getFragment()?.let {fragment ->
            viewModelImages.clear()
        }
    }

    override fun onStop() {
        Tools.logError(TAG, "onStop(${(view as ITabWallpapers).getWallpaperFrom()})")
        disposables.clear()

        // Observers are removed on stop and added again by observeImages on the next resume.
        view?.getFragment()?.let { context ->
            viewModelImages.removeObservers(context)
        }
        super.onStop()
    }
}
