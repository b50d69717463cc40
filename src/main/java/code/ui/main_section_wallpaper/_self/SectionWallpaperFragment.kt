/*
 * Hosts the wallpaper section screen: a pager of six wallpaper list pages tied to a tab bar, plus
 * a search action and a tutorial entry in the options menu. Once the view is ready it builds the
 * pager adapter, selects the page given by the NEW type's code, registers tab and page listeners
 * and may schedule the main tutorial. A tab tap moves the pager, and the resulting page change
 * runs selectPage, which reselects the tab under suppressTabCallbacks, dismisses the snackbar,
 * notifies the page and logs a screen event. Tutorial and category paging requests go to the
 * injected presenter, which is attached to this view in initViews.
 */
package code.ui.main_section_wallpaper._self

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import code.data.adapters.base.CommonFragmentPagerAdapter
import code.data.adapters.wallpaper.IWallPaperItem
import code.data.adapters.wallpaper.OnActionListener
import code.di.PresenterComponent
import code.ui.base.BaseFragment
import code.ui.base.PresenterFragment
import code.ui.main_section_wallpaper.best.WallpaperBestItemFragment
import code.ui.main_section_wallpaper.category.CategoriesLoader
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemFragment
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemFragment
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemFragment
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemFragment
import code.ui.main_section_wallpaper.random.WallpaperRandomItemFragment
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperActivity
import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ITabView
import code.utils.interfaces.ITabWallpapers
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.belreren.R
import javax.inject.Inject

/**
 * Acts as the section view, as the action listener handed to the child pages, as the tutorial
 * owner that exposes tab and menu views, and as the categories loader given to the category page.
 */
@SuppressLint("ValidFragment")
class SectionWallpaperFragment : PresenterFragment(), SectionWallpaperContract.View,
        OnActionListener, TutorialWallpaperMainContract.ViewOwner, CategoriesLoader {

    companion object : ITagImpl{
        fun newInstance() = SectionWallpaperFragment()
    }

    /**
     * Constants
     */
    override val TAG: String = Companion.TAG
    override fun getLayoutResId(): Int = R.layout.fragment_section_wallpaper
    override fun getContext(): FragmentActivity? = activity

    override fun getActivity2(): Activity? = activity

    /**
     * Each tab getter finds the page whose wallpaper type matches and returns its tab with that
     * tab's view, or null before the adapter exists or when no page matches; searchTab resolves to
     * the NEW page's tab.
     */
    override val categoriesTab: Pair<TabLayout.Tab?, View?>?
        get() = getTabWithView(IWallPaperItem.From.CATEGORY)

    override val searchTab: Pair<TabLayout.Tab?, View?>?
        get() = getTabWithView(IWallPaperItem.From.NEW)

    override val favoriteTab: Pair<TabLayout.Tab?, View?>?
        get() = getTabWithView(IWallPaperItem.From.FAVORITE)

    override val historyTab: Pair<TabLayout.Tab?, View?>?
        get() = getTabWithView(IWallPaperItem.From.HISTORY)

    override val tutorialOwner: TutorialWallpaperMainContract.ViewOwner get() = this

    /**
     * Returns the view captured in onCreateOptionsMenu, so it is null until the options menu has
     * been created.
     */
    override val searchButton: android.view.View? get() = tutorialMenuView

    override fun getTitle(): String = Res.string(R.string.text_wallpapers)

    /**
     * Variables
     * 1) Business logic - Presenter
     * 2) Variables with null
     */
    @Inject
    lateinit var presenter: SectionWallpaperContract.Presenter

    /**
     * Stays null until onViewReady builds it, so the tab getters return null before then.
     */
    private var pagerAdapter: CommonFragmentPagerAdapter? = null

    // Set while a tab is being selected from code
    private var suppressTabCallbacks = false

    /**
     * Captured from the second options menu item when the menu is created and handed out as the
     * tutorial's search button.
     */
    private var tutorialMenuView: android.view.View? = null

    /**
     * Variables (UI)
     */
    private val tabs: TabLayout by bindView(R.id.tabs)
    override var snackbar: Snackbar? = null
    private val pager: ViewPager by bindView(R.id.pager)
    private val fragmentLayout: android.view.View by bindView(R.id.fragmentLayout)

    /**
     * Functions
     * 1) Override from parent
     * 2) Private functions
     * 3) Public functions
     */
    private fun findPositionOfType(type: IWallPaperItem.From): Int? {
        // The first fragment whose getWallpaperFrom() equals type wins, and its position comes
        // from the adapter's getItemPosition; fragments that don't implement ITabWallpapers never
        // match.
        return pagerAdapter?.fragments
                ?.map { it as BaseFragment }
                ?.filter { (it as? ITabWallpapers)?.getWallpaperFrom() == type }
                ?.getOrNull(0)
                ?.let { pagerAdapter?.getItemPosition(it) }
    }

    private fun getTabWithView(type: IWallPaperItem.From): Pair<TabLayout.Tab?, android.view.View?>?{
        // No matching page gives null; a found position can still yield a null tab and view if the
        // tab bar has no tab there.
        val pos = this.findPositionOfType(type) ?: return null

        return tabs.getTabAt(pos) to tabs.getTabAt(pos)?.view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu is not called and neither menu item
        // appears.
        setHasOptionsMenu(true)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Item id 1 with order 0 is always shown as an icon and opens the wallpaper search screen.
        menu.add(0, 1, 0, "")?.apply {
            this.setIcon(R.drawable.ic_search_def)
            this.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            this.setOnMenuItemClickListener {
                SearchWallpaperActivity.open(this@SectionWallpaperFragment)
                true
            }
        }

        // Item id 2 with order 1 lives in the overflow; tapping it marks the tutorial as
        // requested, a flag that onStop clears again, and shows the main tutorial.
        menu.add(0, 2, 1, Res.string(R.string.tutorial))?.apply {
            this.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
            this.setOnMenuItemClickListener {
                Preferences.setWallpaperTutorialRequested(true)
                presenter.showMainTutorial()
                true
            }
        }

        // Index 1 is the second item added above, the tutorial entry.
        tutorialMenuView = menu.getItem(1).actionView

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        // Hands the presenter to the base class after inflation; presenter must already be
        // injected here, since reading an unset lateinit throws.
        return super.onCreateView(inflater, container, savedInstanceState).also {
            setPresenter(presenter)
        }
    }

    /**
     * Replaces any visible snackbar with a long one whose retry button runs callback.
     */
    override fun onError(message: String, callback: () -> Unit) {
        dismissMessages()
        showSnack(message,
                Res.string(R.string.btn_retry),
                callback,
                null,
                Snackbar.LENGTH_LONG
        )
    }

    override fun hideTutorial() {}

    /**
     * Leaving the screen clears messages and resets the tutorial request made from the menu, so it
     * does not carry into the next visit.
     */
    override fun onStop() {
        Tools.logDebug(TAG, "onStop()")

        dismissMessages()

        Preferences.resetWallpaperTutorialRequested()

        super.onStop()
    }

    override fun onViewReady(view: android.view.View, savedInstanceState: Bundle?)
    {
        super.onViewReady(view, savedInstanceState)

        Tools.addStatusBarPadding(fragmentLayout)

        logWallpaperOpen()

        // The order of addFragment fixes the page positions: category 0, new 1, best 2, random 3,
        // favorite 4, history 5.
        pagerAdapter = CommonFragmentPagerAdapter(childFragmentManager).apply {
            this@SectionWallpaperFragment.let {
                addFragment(WallpaperCategoryItemFragment.newInstance(it, it))
                addFragment(WallpaperNewItemFragment.newInstance(listener = it))
                addFragment(WallpaperBestItemFragment.newInstance(listener = it))
                addFragment(WallpaperRandomItemFragment.newInstance(listener = it))
                addFragment(WallpaperFavoriteItemFragment.newInstance(listener = it))
                addFragment(WallpaperHistoryItemFragment.newInstance(it))
            }
        }

        tabs?.setupWithViewPager(pager)
        // Ten offscreen pages on each side cover all five neighbours of any page, so all six pages
        // stay alive once created.
        pager.setOffscreenPageLimit(10)
        pager?.adapter = pagerAdapter

        // Runs before the listeners below are registered, so this first selection neither starts a
        // tab tutorial nor re-enters selectPage through onPageSelected.
        selectPage(IWallPaperItem.From.NEW.code)

        tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Moves the pager with animation, which in turn fires onPageSelected and selectPage,
            // then checks whether a tab tutorial is due.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    pager?.setCurrentItem(it.position, true)
                    onTabSelectedFragment(it)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?)
            {
                // selectPage calls select() on a tab that may already be selected, which fires
                // this callback; the flag keeps that programmatic call from running reselectPage.
                if (suppressTabCallbacks) return
                tab?.let { reselectPage(it.position) }
            }
        })

        pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Swipes and setCurrentItem calls both arrive here, keeping the tab, messages, page
            // notification and tracking in step with the pager.
            override fun onPageSelected(position: Int) {
                selectPage(position)
            }
        })

        scheduleTutorialIfEnabled()
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun injectDependencies(component: PresenterComponent) {
        component.injectSectionWallpaperFragment(this)
    }

    /**
     * Private functions
     */
    private fun dismissMessages() {
        dismissSnack()
    }

    private fun selectPage(position: Int) {
        // Example: swiping to position 2 calls select() on tab 2 while the flag is true, so any
        // reselect callback it triggers returns early.
        suppressTabCallbacks = true
        tabs.getTabAt(position)?.select()
        suppressTabCallbacks = false

        // Clears messages, then calls onTabShown on the page at this position if it implements
        // ITabView.
        dismissMessages()
        (pager.adapter as? CommonFragmentPagerAdapter)?.getItem(position)?.let { it as? ITabView }?.onTabShown()

        // Any exception from the title lookup or tracking call is swallowed, so page changes never
        // fail because of analytics; the label is the section screen name, a space and the page
        // title.
        kotlin.runCatching {
            val categoryTitle = pagerAdapter?.getPageTitle(position)?.toString()
            val action = ScreenName.sectionWallpaper() + " " + categoryTitle

            Tools.trackAction(Action.openScreen(), Bundle().apply {
                putString("screen_name", action)
                putString("category", Category.wallpaper())
                putString("label", action)
            })
        }
    }

    private fun reselectPage(position: Int) {
        // Reached when the user taps the tab that is already selected; messages are cleared and
        // that page gets onTabHidden if it implements ITabView, with exceptions swallowed.
        runCatching {
            dismissMessages()
            (pager.adapter as? CommonFragmentPagerAdapter)?.getItem(position)?.let { it as? ITabView }?.onTabHidden()
        }
    }

    // Shows the tutorial for the selected tab after a short delay
    @SuppressLint("CheckResult")
    private fun onTabSelectedFragment(tab: TabLayout.Tab) {
        // Runs only while one of the wallpaper tutorials is still wanted.
        if (Preferences.isNeedShowWallpaperTutorial() || Preferences.isNeedShowWallpaperTabsTutorial()) {
            Tools.createTicker(10L, 0, 20L)
                    .doOnComplete {
                        // Compares the tapped tab with the category, favorite and history tabs
                        // looked up again once the ticker completes; any other tab, or a lookup
                        // that returns null, shows nothing.
                        when (tab) {
                            categoriesTab?.first -> presenter.showCategoryTutorial()
                            favoriteTab?.first -> presenter.showFavoriteTutorial()
                            historyTab?.first -> presenter.showHistoryTutorial()
                        }
                    }
                    .subscribe {}
        }
    }

    private fun logWallpaperOpen() {
        // Logs the section open as an event and as an openScreen action, once for each view
        // creation.
        PhUtils.logEvent("wallpaper_click")

        Tools.trackAction(Action.openScreen(), Bundle().apply {
            putString("screen_name", ScreenName.sectionWallpaper())
            putString("category", Category.wallpaper())
            putString("label", ScreenName.sectionWallpaper())
        })
    }

    @SuppressLint("CheckResult")
    private fun scheduleTutorialIfEnabled() {
        // The main tutorial is scheduled only while the wallpaper tutorial is still wanted, and it
        // is shown once the ticker completes.
        if (!Preferences.isNeedShowWallpaperTutorial()) return
        Tools.createTicker(10L, 0, 80L)
                .doOnComplete {
                    presenter.showMainTutorial()
                }
                .subscribe {  }
    }

    override fun loadCategoryPage(page: Int) {
        // Called by the category page for further pages; the page number goes to the presenter
        // unchanged.
        presenter.loadCategoriesPage(page = page)
    }
}
