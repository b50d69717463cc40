/*
 * Declares the view and presenter interfaces for the wallpaper detail screen. The view receives
 * image lists, error and message codes and download results, and the presenter downloads an image
 * to install it as a wallpaper.
 */
package code.ui.main_section_wallpaper.wallpaper_detail

import androidx.fragment.app.FragmentActivity
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemPictureInfo
import code.ui.base.BaseContract
import code.ui.tutorial.wallpaperDetails.TutorialWallpaperDetailsContract

interface DetailImageContract {
    interface View : BaseContract.View {
        fun showImages(wrappers: MutableList<ItemPictureInfo>?, target: Int, requestImages: RequestImages?)
        fun onError(code: Int)
        fun showMessage(code: Int)
        fun showLoadError()
        /**
         * Callers that leave out target get -1; the download flow passes no target.
         */
        fun onDownloadSuccess(isInstall: Boolean, path: String, target: Int = -1)
        fun getActivity2(): FragmentActivity?
        fun getTutorialOwner(): TutorialWallpaperDetailsContract.ViewOwner?
    }
    interface Presenter : BaseContract.Presenter<View> {
        fun installWallpaper(image: code.data.Image, target: Int = -1)

    }
}
