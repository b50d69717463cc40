/*
 * Declares the contract between the wallpaper details screen and its tutorial. The screen exposes
 * five nullable action buttons, and the tutorial reads them to place its spotlights.
 */
package code.ui.tutorial.wallpaperDetails

import android.view.View
import code.ui.tutorial.TutorialViewsOwner

interface TutorialWallpaperDetailsContract {

    interface TutorialImpl {
        fun showWallpaperDetailsTutorial(viewOwner: ViewOwner?)
    }

    interface ViewOwner : TutorialViewsOwner {
        val expandButton: View?

        val installButton: View?

        val shareButton: View?

        val favoriteButton: View?

        val downloadButton: View?
    }
}
