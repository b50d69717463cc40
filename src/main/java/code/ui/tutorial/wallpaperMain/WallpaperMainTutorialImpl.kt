/*
 * Runs the wallpaper main screen tutorials, which are four short steps chained through tab
 * selection. Each show method builds a list holding at most one target and passes it to
 * showTargets from TutorialBase. When a target ends, its callback selects the next tab: search
 * leads to categories, categories to favorite, favorite to history, and history back to the search
 * tab. On that last step both tutorial-shown flags are stored in Preferences. This class only
 * selects the tab and does not itself call the next show method.
 */
package code.ui.tutorial.wallpaperMain

import android.view.Gravity
import android.view.View
import code.ui.tutorial.Rectangle
import code.ui.tutorial.TutorialBase
import code.utils.Preferences
import code.utils.Res
import code.utils.tools.Tools
import com.belreren.R
import com.takusemba.spotlight.target.Target

class WallpaperMainTutorialImpl : TutorialBase(), TutorialWallpaperMainContract.TutorialImpl {

    /**
     * All four show methods ignore a null owner and otherwise pass the built list straight to
     * showTargets.
     */
    override fun showSearchTutorial(viewOwner: TutorialWallpaperMainContract.ViewOwner?) {
        viewOwner?.let { viewOwnerNotNull ->
            showTargets(viewOwnerNotNull, createSearchTargets(viewOwnerNotNull))
        }
    }

    override fun showCategoriesTutorial(viewOwner: TutorialWallpaperMainContract.ViewOwner?) {
        viewOwner?.let { viewOwnerNotNull ->
            showTargets(viewOwnerNotNull, createCategoriesTargets(viewOwnerNotNull))
        }
    }

    override fun showFavoriteTutorial(viewOwner: TutorialWallpaperMainContract.ViewOwner?) {
        viewOwner?.let { viewOwnerNotNull ->
            showTargets(viewOwnerNotNull, createFavoriteTargets(viewOwnerNotNull))
        }
    }

    override fun showHistoryTutorial(viewOwner: TutorialWallpaperMainContract.ViewOwner?) {
        viewOwner?.let { viewOwnerNotNull ->
            showTargets(viewOwnerNotNull, createHistoryTargets(viewOwnerNotNull))
        }
    }

    /**
     * Adds exactly one target once an activity is present: a view target on searchButton, or a
     * point target when the button is null.
     */
    private fun createSearchTargets(viewOwner: TutorialWallpaperMainContract.ViewOwner): ArrayList<Target> =
            arrayListOf<Target>().also { targets ->
                val activity = viewOwner.getActivity2() ?: return@also
                val doubledSpace = getTargetRadius() * 2
                // statusBarHeight is used only by the fallback point. For example, with a screen
                // width of 1080, dpToPx(8) of 24 and a toolbar of 168, x is 1080 - 192 = 888; with
                // a status bar of 72, y is 84 + 72 = 156, the toolbar's vertical centre.
                val statusBarHeight = Tools.Static.getStatusBarHeight()
                // The toolbar height is read in pixels from a dimension resource, so it is added
                // to the converted dp value rather than converted again.
                val toolbarHeight = Res.getResources().getDimension(R.dimen.height_toolbar).toInt()
                val searchTutorialTopSpace = Res.dpToPx(doubledSpace + 20) + toolbarHeight
                val viewSearch = inflateView(activity, R.layout.tutorial_item_base)
                // Search and history use RIGHT and categories uses LEFT. These are absolute
                // gravities that do not flip in right-to-left layouts, unlike START and END.
                val tutorialSearch = createTutorialView(viewSearch, searchTutorialTopSpace, layoutGravity = Gravity.RIGHT, titleId = R.string.tutorial_wallpaper_main_search_title, messageId = R.string.tutorial_wallpaper_main_search_text)
                // Each main-screen card is left visible because its list holds only this one
                // target.
                tutorialSearch.visibility = View.VISIBLE

                // Without a search button the spot is placed in the toolbar's end corner
                targets.add(viewOwner.searchButton?.let { item ->
                    createViewTarget(activity, item, tutorialSearch, getTargetRadius(), onTargetEnded = { selectCategoriesTab(viewOwner) })
                } ?: createPointTarget(activity, (Tools.Static.getScreenWidth() - (Res.dpToPx(8) + toolbarHeight)).toFloat(), toolbarHeight / 2f + statusBarHeight, tutorialSearch, getTargetRadius(), onTargetEnded = { selectCategoriesTabFromSearchFallback(viewOwner) }))
            }

    /**
     * Returns an empty list without an activity. The single target's end callback selects the
     * favorite tab, which moves the sequence on.
     */
    private fun createCategoriesTargets(viewOwner: TutorialWallpaperMainContract.ViewOwner): ArrayList<Target> =
            arrayListOf<Target>().also { targets ->
                val activity = viewOwner.getActivity2() ?: return@also
                val doubledSpace = getTargetRadius() * 2
                val toolbarHeight = Res.getResources().getDimension(R.dimen.height_toolbar).toInt()
                val categoriesTutorialTopSpace = Res.dpToPx(doubledSpace + 20) + toolbarHeight
                val viewCategories = inflateView(activity, R.layout.tutorial_item_base)
                val tutorialCategories = createTutorialView(viewCategories, categoriesTutorialTopSpace, layoutGravity = Gravity.LEFT, titleId = R.string.tutorial_wallpaper_main_tab_categories_title, messageId = R.string.tutorial_wallpaper_main_tab_categories_text)
                tutorialCategories.visibility = View.VISIBLE
                // The categories tab pair and its view must both be present; otherwise no target
                // is added, since there is no point fallback as search has.
                viewOwner.categoriesTab?.let { item ->
                    item.second?.let { tabs ->
                        createShapeTarget(activity, tabs, tutorialCategories, Rectangle((tabs.height).toFloat(), (tabs.width).toFloat()), onTargetEnded = { selectFavoriteTab(viewOwner) })
                    }
                }?.let { targets.add(it) }
            }

    /**
     * Ending this target selects the history tab.
     */
    private fun createFavoriteTargets(viewOwner: TutorialWallpaperMainContract.ViewOwner): ArrayList<Target> =
            arrayListOf<Target>().also { targets ->
                val activity = viewOwner.getActivity2() ?: return@also
                val doubledSpace = getTargetRadius() * 2
                val toolbarHeight = Res.getResources().getDimension(R.dimen.height_toolbar).toInt()
                val favoriteTutorialTopSpace = Res.dpToPx(doubledSpace + 20) + toolbarHeight
                val viewFavorite = inflateView(activity, R.layout.tutorial_item_base)
                val tutorialFavorite = createTutorialView(viewFavorite, favoriteTutorialTopSpace, layoutGravity = Gravity.CENTER_HORIZONTAL, titleId = R.string.tutorial_wallpaper_main_tab_favorite_title, messageId = R.string.tutorial_wallpaper_main_favorite_text)
                tutorialFavorite.visibility = View.VISIBLE
                // Same rule as categories: without favoriteTab and its view no target is added.
                viewOwner.favoriteTab?.let { item ->
                    item.second?.let { tabs ->
                        createShapeTarget(activity, tabs, tutorialFavorite, Rectangle((tabs.height).toFloat(), (tabs.width).toFloat()), onTargetEnded = { selectHistoryTab(viewOwner) })
                    }
                }?.let { targets.add(it) }
            }

    /**
     * History is the last step: its card uses the OK button, and ending it runs selectSearchTab,
     * which marks the tutorials as shown. If historyTab or its view is null, no target exists and
     * that callback cannot run from here.
     */
    private fun createHistoryTargets(viewOwner: TutorialWallpaperMainContract.ViewOwner): ArrayList<Target> =
            arrayListOf<Target>().also { targets ->
                val activity = viewOwner.getActivity2() ?: return@also
                val doubledSpace = getTargetRadius() * 2
                val toolbarHeight = Res.getResources().getDimension(R.dimen.height_toolbar).toInt()
                val historyTutorialTopSpace = Res.dpToPx(doubledSpace + 20) + toolbarHeight
                val viewHistory = inflateView(activity, R.layout.tutorial_item_base)
                val tutorialHistory = createTutorialView(viewHistory, historyTutorialTopSpace, layoutGravity = Gravity.RIGHT, titleId = R.string.tutorial_wallpaper_main_history_title, messageId = R.string.tutorial_wallpaper_main_history_text, buttonId = R.string.tutorial_btn_ok)
                tutorialHistory.visibility = View.VISIBLE
                viewOwner.historyTab?.let { item ->
                    item.second?.let { tabs ->
                        createShapeTarget(activity, tabs, tutorialHistory, Rectangle((tabs.height).toFloat(), (tabs.width).toFloat()), onTargetEnded = { selectSearchTab(viewOwner) })
                    }
                }?.let { targets.add(it) }
            }

    /**
     * The tab selectors go through the first part of each pair and do nothing when the pair or the
     * tab is null.
     */
    private fun selectFavoriteTab(viewOwner: TutorialWallpaperMainContract.ViewOwner) {
        viewOwner.favoriteTab?.first?.select()
    }

    private fun selectHistoryTab(viewOwner: TutorialWallpaperMainContract.ViewOwner) {
        viewOwner.historyTab?.first?.select()
    }

    private fun selectSearchTab(viewOwner: TutorialWallpaperMainContract.ViewOwner) {
        viewOwner.searchTab?.first?.select()
        // Within this class both flags are set only here, so they are written only when the
        // history target ends.
        Preferences.Static.setWallpaperMainTutorialShown()
        Preferences.Static.setWallpaperTutorialShown()
    }

    private fun selectCategoriesTab(viewOwner: TutorialWallpaperMainContract.ViewOwner) {
        viewOwner.categoriesTab?.first?.select()
    }

    /**
     * Runs when the search fallback point target ends and does the same as selectCategoriesTab.
     */
    private fun selectCategoriesTabFromSearchFallback(viewOwner: TutorialWallpaperMainContract.ViewOwner) {
        viewOwner.categoriesTab?.first?.select()
    }
}
