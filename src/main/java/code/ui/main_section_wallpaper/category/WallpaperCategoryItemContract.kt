/*
 * Links the category list screen and its presenter: the presenter pushes category pictures and
 * retryable errors to the view, and drops its activity-bound observers on teardown.
 */
package code.ui.main_section_wallpaper.category

import androidx.fragment.app.FragmentActivity
import code.data.adapters.wallpaper.ItemPictureInfo
import code.ui.base.BaseContract

interface WallpaperCategoryItemContract {

    interface View : BaseContract.View {

        fun getFragmentActivity(): FragmentActivity?

        fun showPictures(list: List<ItemPictureInfo>)

        fun loadPage(page: Int)

        /**
         * Returns false when the fragment has no view, so no retry prompt was shown.
         */
        fun showErrorWithRetry(text: String, retryListener: () -> Unit): Boolean
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun removeObservers(context: FragmentActivity?)
    }
}
