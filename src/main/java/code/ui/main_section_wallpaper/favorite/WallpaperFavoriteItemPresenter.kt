/*
 * Runs the favorites wallpaper tab on top of an ImageViewModel tied to the view's fragment.
 * onCreate2 creates that model and requests page 1 only when the list is empty, and loadPage asks
 * it for any later page. From onResume to onStop the presenter observes the model's images, errors
 * and loading flag, turns the images into ItemPictureInfo rows and hands them to the view.
 * viewModelImages is set only in onCreate2, so request, loadPage and the observers rely on
 * onCreate2 having run with a fragment present.
 */
package code.ui.main_section_wallpaper.favorite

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

/**
 * Presenter for the favorites tab. Loading goes through ImageViewModel, and the view must also
 * implement ITabWallpapers, because view is cast to it for the source.
 */
class WallpaperFavoriteItemPresenter(private val api: Api) : BasePresenter<WallpaperFavoriteItemContract.View>(), WallpaperFavoriteItemContract.Presenter {
    override val TAG: String = WallpaperFavoriteItemPresenter::class.java.simpleName
    private lateinit var viewModelImages: ImageViewModel
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private val disposables = CompositeDisposable()
    override fun onCreate2() {
        super.onCreate2()

        // If there is no fragment, viewModelImages stays unassigned, and any later member that
        // reads it depends on that assignment.
        val fragment = view?.fragment ?: return
        viewModelImages = ViewModelProvider(fragment, viewModelFactory).get(ImageViewModel::class.java)
        // Reloading only an empty list keeps rows the view already holds when the presenter is
        // created again.
        if (view?.isListEmpty() == true) {
            // The first page goes through loadImages, while later pages use loadImagesByType; a
            // view with no category sends -1L.
            viewModelImages.loadImages(RequestImages(
                    (view as ITabWallpapers).getWallpaperFrom(),
                    view?.categoryId ?: -1L,
                    page = 1))
        }

    }

    override val request: RequestImages?
        get() = viewModelImages.request

    @SuppressLint("CheckResult")
    override fun loadPage(page: Int) {
        viewModelImages.loadImagesByType(RequestImages(
                (view as ITabWallpapers).getWallpaperFrom(),
                view?.categoryId ?: -1L,
                page = page))
    }



    override fun onResume() {
        super.onResume()

        observeViewModels()
    }


    private fun observeViewModels() {
        val fragment = view?.fragment ?: return

        // Observers are registered on each resume and removed in onStop, so only one set is active
        // during each visible period.
        viewModelImages.images?.observe(fragment, Observer<List<Image>?> {
            onObserveImages(it)
        })

        viewModelImages.onError().observe(fragment, Observer<Throwable?>{
            // An error that arrives while a load is still running shows nothing; the lambda's null
            // result is discarded.
            if (viewModelImages.isLoading()) {
                null
            } else {
                view?.showErrorWithRetry(Res.getString(R.string.message_error_empty_fail)) {
                    retryLoad()
                }
            }
        })

        viewModelImages.onLoading().observe(fragment, Observer<Boolean?> {
            // Only an explicit false hides the loading indicator, and both null and true leave it
            // as it is.
            if ((it != null) && (it == false)) {
                view?.hideLoading()
            }
        })
    }


    private fun onObserveImages(images: List<Image>?) {
        var list: ArrayList<code.data.adapters.wallpaper.ItemPictureInfo>
        if (images != null) {
            list = ArrayList()
            try{

                images.forEach {

                    list.add(code.data.adapters.wallpaper.ItemPictureInfo(ItemPicture(image = it, type = 1)))
                }
                // The page of the stored request tells the view whether to replace or append the
                // rows, and it is 1 when there is no request.
                view?.showImages(list, viewModelImages.request?.page ?: 1)
            }
            catch(e: Throwable) {
                Tools.logCrash(TAG,"!!ERROR onObserveImageCategoryModel()",e)
            }
        }
    }

    private fun retryLoad() {
        // Retry asks again for the page of the last request, or for page 1 when none has been
        // made.
        loadPage(viewModelImages.request?.page ?: 1)
    }


    override fun onStop() {
        Tools.logError(
                TAG,
                "onStop(${(view as ITabWallpapers).getWallpaperFrom()})")
        disposables.clear()
        val fragment = view?.fragment
        if (fragment != null) {
            // The LiveData observers are detached before the base class stops, and they come back
            // in the next onResume.
            viewModelImages.removeObservers(fragment)
        }

        super.onStop()
    }
}
