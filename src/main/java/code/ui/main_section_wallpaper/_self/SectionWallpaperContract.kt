/*
 * Declares the wallpaper section's view and presenter contract: the view exposes its host activity
 * and a tutorial owner, and the presenter loads category pages and shows the section's tutorials.
 */
package code.ui.main_section_wallpaper._self

import androidx.fragment.app.FragmentActivity
import code.ui.base.BaseContract
import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract

interface SectionWallpaperContract {
    interface View : BaseContract.View {

        override fun getContext(): FragmentActivity?

        val tutorialOwner: TutorialWallpaperMainContract.ViewOwner
    }
    interface Presenter : BaseContract.Presenter<View> {

        fun loadCategoriesPage(page: Int)

        fun showHistoryTutorial()

        fun showCategoryTutorial()

        fun showFavoriteTutorial()

        fun showMainTutorial()
    }
}
