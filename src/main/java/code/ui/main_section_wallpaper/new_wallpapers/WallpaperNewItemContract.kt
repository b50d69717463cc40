/*
 * Contract between the new-wallpapers tab view and its presenter: the view shows pages and errors,
 * and the presenter exposes the current request and loads pages.
 */
package code.ui.main_section_wallpaper.new_wallpapers

import androidx.fragment.app.Fragment
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemPictureInfo
import code.ui.base.BaseContract

interface WallpaperNewItemContract {
    interface View : BaseContract.View {

        fun onListLoaded(images: ArrayList<ItemPictureInfo>, pageNum: Int)

        fun getCategoryId(): Long

        fun isListEmpty(): Boolean

        /**
         * The callback is run when the user asks to retry.
         */
        fun showErrorWithRetry(message: String, callback: () -> Unit)

        fun getFragment(): Fragment?

        fun showEmptyState()
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun getRequest(): RequestImages?
        fun loadPage(page: Int)
        fun reload()
    }
}
