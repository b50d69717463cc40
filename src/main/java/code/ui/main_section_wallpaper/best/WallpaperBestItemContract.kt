/*
 * Defines how the best-wallpapers list screen and its presenter talk to each other. The presenter
 * sends pages of pictures, an empty state or a retryable error to the view. The view supplies its
 * fragment, its category id and whether its list is empty.
 */
package code.ui.main_section_wallpaper.best

import androidx.fragment.app.Fragment
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemPictureInfo
import code.ui.base.BaseContract

interface WallpaperBestItemContract {

    interface View : BaseContract.View {
        fun getFragment(): Fragment?

        fun showPictures(list: ArrayList<ItemPictureInfo>, page: Int)
        fun showEmpty()
        fun showErrorWithRetry(text: String, callback: () -> Unit)
        fun getCategoryId(): Long
        fun isListEmpty(): Boolean
    }

    interface Presenter : BaseContract.Presenter<View> {

        fun clearImages()
        fun loadPage(page: Int)

        fun getRequest(): RequestImages?
    }
}
