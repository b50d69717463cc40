/*
 * Contract for the stream wallpaper screen. The view shows pages of ItemPictureInfo, hides
 * progress, offers a message with a retry action, and supplies the fragment used as lifecycle
 * owner.
 */
package code.ui.main_section_wallpaper.stream

import androidx.fragment.app.Fragment
import code.data.adapters.wallpaper.ItemPictureInfo
import code.ui.base.BaseContract

interface WallpaperStreamItemContract {

    interface View : BaseContract.View {

        fun showImages(list: ArrayList<ItemPictureInfo>, page: Int)

        fun hideProgress()

        fun showMessageWithAction(text: String, callback: () -> Unit): Boolean

        fun getFragment(): Fragment?
    }

    interface Presenter
}
