/*
 * Declares the view side of the wallpaper installer: it supplies the hosting activity and the
 * tutorial owner, and receives either an error code or a success callback.
 */
package code.ui.main_section_wallpaper.wallpaper_installer

import androidx.fragment.app.FragmentActivity
import code.ui.base.BaseContract
import code.ui.tutorial.wallpaperInstall.TutorialWallpaperInstallContract

interface ImageInstallerContract {

    interface View : BaseContract.View {

        val activity: FragmentActivity?

        val tutorialViewOwner: TutorialWallpaperInstallContract.ViewOwner

        fun onError(errorCode: Int)

        fun showSuccess()
    }
}
