/*
 * Declares the contract between the wallpaper install screen and its tutorial. The screen exposes
 * the wallpaper image and three nullable set-wallpaper buttons that the tutorial spotlights.
 */
package code.ui.tutorial.wallpaperInstall

import android.view.View
import code.ui.tutorial.TutorialViewsOwner

interface TutorialWallpaperInstallContract {

    interface TutorialImpl {
        fun showWallpaperInstallTutorial(viewOwner: ViewOwner?)
    }

    interface ViewOwner : TutorialViewsOwner {
        val setOnMainScreenButton: View?

        val wallpaperImage: View?

        val setOnMainAndLockScreenButton: View?

        val setOnLockScreenButton: View?
    }
}
