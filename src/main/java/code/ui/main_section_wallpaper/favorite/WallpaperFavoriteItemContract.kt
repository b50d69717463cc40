/*
 * Declares the favorite-wallpaper contract: the presenter exposes its current request and loads
 * pages by number, and the view renders pages and reports whether it could show a retry prompt.
 */
package code.ui.main_section_wallpaper.favorite

import androidx.fragment.app.Fragment
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemPictureInfo
import code.ui.base.BaseContract

interface WallpaperFavoriteItemContract {

    interface Presenter : BaseContract.Presenter<View> {
        val request: RequestImages?

        fun loadPage(downloadPage: Int)
    }

    interface View: BaseContract.View {
        val fragment: Fragment?
        val categoryId: Long

        fun isListEmpty(): Boolean
        fun showImages(list: ArrayList<ItemPictureInfo>, page: Int)
        fun hideLoading()
        fun showErrorWithRetry(text: String, callback: () -> Unit): Boolean
    }
}
