/*
 * Declares what the wallpaper search screen offers its presenter: a retry hook, hiding the loader,
 * showing one page of wallpapers and its host activity.
 */
package code.ui.main_section_wallpaper.wallpaper_search

import androidx.fragment.app.FragmentActivity
import code.data.adapters.wallpaper.ItemPictureInfo
import code.ui.base.BaseContract

interface SearchWallpaperContract {

    interface View: BaseContract.View {

        fun setRetryCallback(callback: () -> Unit)

        fun hideLoading()

        fun showWallpapers(listData: ArrayList<ItemPictureInfo>, currentPage: Int)

        fun getActivity(): FragmentActivity?

    }
}
