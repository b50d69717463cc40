/*
 * Pairs the random-wallpaper tab with its presenter: the presenter loads pages and exposes its
 * current request, and the view shows each page, an empty state or an error with a retry callback.
 */
package code.ui.main_section_wallpaper.random

import androidx.fragment.app.Fragment
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemPictureInfo
import code.ui.base.BaseContract

interface WallpaperRandomItemContract {
    interface View : BaseContract.View {
        val fragment: Fragment?
        val categoryId: Long
        fun onListLoaded(items: ArrayList<ItemPictureInfo>, page: Int)

        fun showEmptyState()
        fun showErrorWithRetry(error: String, callback: () -> Unit)
        val isListEmpty: Boolean
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun loadPage(page: Int)
        val request: RequestImages?
        fun reload()
    }
}
