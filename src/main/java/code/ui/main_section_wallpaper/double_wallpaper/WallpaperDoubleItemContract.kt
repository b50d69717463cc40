/*
 * Declares the contract between a double-wallpaper presenter and its view: the view supplies its
 * fragment and category and renders pages of paired images.
 */
package code.ui.main_section_wallpaper.double_wallpaper

import androidx.fragment.app.Fragment
import code.data.adapters.wallpaper.ItemDoubleInfo
import code.ui.base.BaseContract

interface WallpaperDoubleItemContract {

    interface Presenter : BaseContract.Presenter<View> {}

    interface View: BaseContract.View {
        val fragment: Fragment?
        val categoryId: Long

        fun isListEmpty(): Boolean
        fun showImages(list: ArrayList<ItemDoubleInfo>, page: Int)
        fun hideLoading()
        fun showErrorWithRetry(text: String, callback: () -> Unit)
    }
}
