/*
 * Loads the stream wallpaper feed page by page through an ImageViewModel scoped to the view's
 * fragment. onCreate2 creates and initialises the view model and attaches observers straight away;
 * they stay attached until onDestroy removes them. The presenter itself requests images only
 * through loadPage, which always asks for the STREAM type with just a page number. Emitted images
 * become ItemPictureInfo entries of type 1 sent to the view with the current request page. Errors
 * show a message with retry, and the end of loading hides progress.
 */
package code.ui.main_section_wallpaper.stream

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import code.data.Image
import code.data.RequestImages
import code.data.adapters.wallpaper.IWallPaperItem
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.database.historyWallpaper.ImageViewModel
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.Res
import code.utils.tools.Tools
import com.belreren.R
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class WallpaperStreamItemPresenter(private val api: Api) : BasePresenter<WallpaperStreamItemContract.View>(), WallpaperStreamItemContract.Presenter {


    override val TAG: String = WallpaperStreamItemPresenter::class.java.simpleName
    private val disposables = CompositeDisposable()

    private val onObserveImages = Observer<List<Image>> { imageModel ->
        Tools.logError(TAG, "onObserveImagesModel ${viewModelImages.request}")
        Tools.logError(TAG, "onObserveImagesModel ${imageModel?.size} \n ${imageModel?.map { it.imageId }?.joinToString()}")
        imageModel?.let {
            try {
                val result = ArrayList<ItemPictureInfo>()
                for (i in imageModel) {
                    val iPictureInfo = ItemPictureInfo(ItemPicture(image = i, type = 1))
                    result.add(iPictureInfo)
                }
                // The page defaults to 1 when the view model holds no request.
                view?.showImages(result, this.viewModelImages.request?.page ?: 1)
            } catch (e: Throwable) {
                Tools.logCrash2(TAG, "!!ERROR onObserveImagesModel()", e)
            }
        }
    }
    private val onObserveError = Observer<Throwable> {
        // The message appears for any emitted error while no load is running. Retry reloads the
        // stored request's page, or page 1.
        if (!viewModelImages.isLoading()) view?.showMessageWithAction(Res.getString(R.string.message_error_empty_fail), { retry() })
    }

    /**
     * Only an explicit false hides progress; true and null leave it showing.
     */
    private val onObserveLoading = Observer<Boolean> { if (it == false) view?.hideProgress() }


    private fun observeViewModel() {
        view?.getFragment()?.let { fragment ->
            val owner = fragment as LifecycleOwner
            viewModelImages.images?.observe(owner, onObserveImages)
            viewModelImages.onError().observe(owner, onObserveError)
            viewModelImages.onLoading().observe(owner, onObserveLoading)
        }
    }

    private fun retry() {
        loadPage(viewModelImages.request?.page ?: 1)
    }

    override fun onCreate2() {
        super.onCreate2()
        view?.let {
            it.getFragment()?.let { fragment ->
                viewModelImages = ViewModelProvider(fragment, viewModelFactory).get(ImageViewModel::class.java)
                // Observers are attached once per creation, not on each resume, so they must be
                // removed in onDestroy.
                viewModelImages.init()
                observeViewModel()
            }
        }
    }

    private lateinit var viewModelImages: ImageViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @SuppressLint("CheckResult")
    fun loadPage(page: Int) {
        // Neither a category nor a random value is set, so stream requests differ only by page
        // number.
        val r = RequestImages(type = IWallPaperItem.From.STREAM,
                page = page)
        viewModelImages.loadImagesByType(r)
    }

    override fun onDestroy() {
        view?.let { v ->
            v.getFragment()?.let { fragment ->
                val owner = fragment as LifecycleOwner
                viewModelImages.removeObservers(owner)
            }
        }
        super.onDestroy()
    }

    override fun onStop() {
        // Only the disposables are released here; the view-model observers remain attached until
        // onDestroy.
        disposables.dispose()
        super.onStop()
    }

}
