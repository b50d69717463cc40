/*
 * Feeds the category list fragment from an ImageCategoryViewModel that it gets from a
 * ViewModelProvider scoped to the host activity. In onCreate2 it obtains the ViewModel and
 * observes its category list and its error LiveData, using the activity as the lifecycle owner.
 * Each list update is mapped to type-0 ItemPictures and sent to the view whole. An error shows a
 * retry snack that asks the view to load the ViewModel's current page again. Because the observers
 * are tied to the activity and not the fragment, the fragment removes them on destroy.
 */
package code.ui.main_section_wallpaper.category

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.database.category.ImageCategory
import code.data.database.category.ImageCategoryViewModel
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.tools.Tools
import com.belreren.R
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

@Suppress("PrivatePropertyName")
class WallpaperCategoryItemPresenter(private val api: Api) :
        BasePresenter<WallpaperCategoryItemContract.View>(), WallpaperCategoryItemContract.Presenter {

    /**
     * Must be injected before onCreate2, which uses it to build the ViewModel.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModelImageCategory: ImageCategoryViewModel
    private val disposables = CompositeDisposable()
    override val TAG: String = WallpaperCategoryItemPresenter::class.java.simpleName
    override fun onCreate2() {
        super.onCreate2()
        // Without an activity nothing is observed and viewModelImageCategory stays uninitialized;
        // removeObservers catches the exception this causes.
        view?.getFragmentActivity()?.let {
            viewModelImageCategory = ViewModelProvider(it, viewModelFactory).get(ImageCategoryViewModel::class.java)
            observeImageCategories()
        }
    }

    companion object {

        /**
         * Reloads the page number the ViewModel holds, routed through the view to its
         * CategoriesLoader.
         */
        private fun retryLoadPage(p: WallpaperCategoryItemPresenter) {
            p.view?.loadPage(p.viewModelImageCategory.page)
        }

        /**
         * A null list is ignored; if mapping throws, the error is logged and the view keeps its
         * previous items.
         */
        private fun onImageCategoriesChanged(p: WallpaperCategoryItemPresenter, imageCategories: List<ImageCategory>?) {
            imageCategories?.let {
                val list: MutableList<ItemPictureInfo> = mutableListOf()
                try {
                    imageCategories.forEach {
                        val model = ItemPicture(it, type = 0)
                        list.add(ItemPictureInfo(model))
                    }
                    p.view?.showPictures(list)
                } catch (t: Throwable) {
                    Tools.logCrash(p.TAG, "!!ERROR onObserveImageCategoryModel()", t)
                }
            }
        }

        private fun onImageCategoriesError(p: WallpaperCategoryItemPresenter, activity: FragmentActivity, error: Throwable?) {
            // Errors that arrive while the ViewModel is still loading are not shown, and the error
            // value itself is not used.
            if (!p.viewModelImageCategory.isLoading) {
                p.view?.showErrorWithRetry(activity.getString(R.string.message_error_empty_fail), { retryLoadPage(p) })
            }
        }
    }

    private fun observeImageCategories() {
        view?.getFragmentActivity()?.let { activity ->
            viewModelImageCategory.getImageCategories()?.observe(activity, Observer {
                onImageCategoriesChanged(this, it)
            })
            viewModelImageCategory.onError().observe(activity, Observer {
                onImageCategoriesError(this, activity, it)
            })
        }
    }

    override fun removeObservers(context: FragmentActivity?) {
        try {
            context?.let {
                // Observers are removed with the same activity they were registered with, since
                // that activity is their lifecycle owner.
                viewModelImageCategory.getImageCategories()?.removeObservers(it)
                viewModelImageCategory.onError().removeObservers(it)
            }
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "!!ERROR removeObservers()", e)
        }
    }

    override fun onStop() {
        disposables.dispose()
        super.onStop()
    }
}
