/*
 * Declares the contract between the wallpaper main screen and its four tutorials, each shown by
 * its own TutorialImpl call with the same ViewOwner.
 */
package code.ui.tutorial.wallpaperMain

import android.view.View
import code.ui.tutorial.TutorialViewsOwner
import com.google.android.material.tabs.TabLayout

interface TutorialWallpaperMainContract {

    interface TutorialImpl {
        fun showSearchTutorial(viewOwner: ViewOwner?)

        fun showCategoriesTutorial(viewOwner: ViewOwner?)

        fun showFavoriteTutorial(viewOwner: ViewOwner?)

        fun showHistoryTutorial(viewOwner: ViewOwner?)
    }

    interface ViewOwner : TutorialViewsOwner {
        /**
         * In each tab pair, first is the TabLayout tab that the tutorial selects when a step ends,
         * and second is the view it spotlights. The pair and both of its parts may be null.
         */
        val favoriteTab: Pair<TabLayout.Tab?, View?>?

        val historyTab: Pair<TabLayout.Tab?, View?>?

        val searchTab: Pair<TabLayout.Tab?, View?>?

        val searchButton: View?

        val categoriesTab: Pair<TabLayout.Tab?, View?>?
    }
}
