/*
 * Hosts a two-tab cleaner screen, where selecting a tab swaps a child fragment into the
 * fragmentCanvas container, and a tutorial that the injected presenter starts. initView sends the
 * screen event, builds the tabs and only then checks the tutorial preferences. That order matters
 * because the tab custom views, which serve as tutorial targets, must already exist. The presenter
 * is injected in providePresenterComponent, attached in initPresenter, and reaches the tutorial
 * owner back through tutorialViewOwner.
 */
package code.ui.main_section_cleaner._self

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import code.R
import code.di.PresenterComponent
import code.ui.base.PresenterFragment
import code.ui.main_section_acceleration._self.SectionAccelerationFragment
import code.ui.main_section_clear_memory._self.SectionCleanerMemoryFragment
import code.ui.tutorial.cleaner.TutorialCleanerContract
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ITabView
import code.utils.tools.Tools
import com.google.android.material.tabs.TabLayout
import io.reactivex.functions.Consumer
import javax.inject.Inject

@SuppressLint("ValidFragment")
class SectionCleanerFragment : PresenterFragment(),
        SectionCleanerContract.View, TutorialCleanerContract.ViewOwner {

    // Views of the layout, looked up by id (formerly kotlinx.android.synthetic properties).
    private val tabs get() = requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs)

    override fun getLayoutResId(): Int = R.layout.frag_section_cleaner

    override val screenTitle: String
        get() = Res.getString(R.string.frag_title_cleaner)

    @Inject lateinit var presenter: SectionCleanerContract.Presenter

    override fun providePresenter() = presenter

    override fun initPresenter() {
        providePresenter().attachView(this)
    }

    override fun providePresenterComponent(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    /**
     * The tutorial end target is the second tab's custom view, which is null until setupTabs
     * assigns it. Reading tabs calls requireView, which throws IllegalStateException when the
     * fragment has no view.
     */
    override fun getEndTargetView(): View? = this.tabs.getTabAt(1)?.customView

    override fun getStartTargetView(): View? = this.tabs?.getTabAt(0)?.customView

    companion object {
        private val tabIcons = arrayOf(R.drawable.selector_tab_acceleration_new, R.drawable.selector_tab_antivirus)

        private val tabTitles = arrayOf(R.string.frag_tab_acceleration, R.string.frag_tab_antivirus)

        private val tabBackgrounds = arrayOf(R.drawable.selector_tab_gray_background, R.drawable.selector_tab_gray_background)

        /**
         * These are factories indexed like the tab arrays; each tab selection invokes one and
         * passes its result to replaceFragment.
         */
        private val TABS: Array<() -> PresenterFragment> = arrayOf(
                { SectionAccelerationFragment.getInstance() },
                { SectionCleanerMemoryFragment.getInstance() }
        )
    }

    /**
     * Reuses view when one is given and otherwise inflates item_main_tab with no parent. Only
     * positions 0 and 1 exist: position 1 yields the antivirus icon and title, and any larger
     * position throws ArrayIndexOutOfBoundsException.
     */
    private fun getTabView(position: Int, view: View? = null): View {
        Tools.Static.log(TAG, "getTabView($position)")

        val v = view ?: LayoutInflater.from(activity).inflate(R.layout.item_main_tab, null)
        val icon = v.findViewById<View>(R.id.ivTabItemIcon) as AppCompatImageView
        val title = v.findViewById<View>(R.id.tvTabItemTitle) as AppCompatTextView

        icon.setImageResource(tabIcons[position])
        title.setText(tabTitles[position])
        v.setBackgroundResource(tabBackgrounds[position])
        icon.visibility = View.VISIBLE

        return v
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        sendScreenEvent()
        setupTabs()
        tryShowTutorial()
    }

    /**
     * Both tab custom views must exist, since they are the start and end targets of the tutorial.
     */
    private fun hasTutorialTargets(): Boolean = getStartTargetView() != null && getEndTargetView() != null

    @SuppressLint("CheckResult")
    private fun setupTabs() {
        tabs?.addTab(tabs.newTab().setIcon(tabIcons[0]))
        tabs?.addTab(tabs.newTab().setIcon(tabIcons[1]))

        // Only the first tab's fragment is placed up front; the listener registered next handles
        // every later switch.
        addFragment(this@SectionCleanerFragment, TABS[0].invoke(), R.id.fragmentCanvas)

        tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) { }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // Rebinds the tab's current custom view instead of inflating a new one, then
                    // swaps in the matching child fragment.
                    tab.customView = getTabView(tab.position, tab.customView)
                    replaceFragment(this@SectionCleanerFragment, TABS[tab.position].invoke(), R.id.fragmentCanvas)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) { }
        })

        // Custom views are assigned only after both tabs exist, so hasTutorialTargets stays false
        // until this loop has run.
        for (i in 0 until tabs.tabCount) {
            tabs?.getTabAt(i)?.customView = this.getTabView(i)
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_fragment_cleaner, menu)

        // This callback runs only because onCreate calls setHasOptionsMenu(true).
        menu.findItem(R.id.action_show_tutorial).isVisible = true
        menu.findItem(R.id.action_settings).isVisible = false

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Take appropriate action for each action item click
        when (item.itemId) {
            R.id.action_show_tutorial -> {
                // The tutorial starts only when one of the two known tab fragments occupies the
                // canvas and both targets exist. Any other item, or an empty canvas, just falls
                // through to super.
                val currentFragment = childFragmentManager.findFragmentById(R.id.fragmentCanvas)

                when (currentFragment){
                    is SectionAccelerationFragment -> {
                        if (hasTutorialTargets()) {
                            providePresenter().startCleaning()
                        }
                    }

                    is SectionCleanerMemoryFragment -> {
                        if (hasTutorialTargets()) {
                            providePresenter().startCleaning()
                        }
                    }
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * *************
     * VIEW IMPL
     * *************
     */

    private fun refreshCurrentTab() {
        val currentFragment = childFragmentManager.findFragmentById(R.id.fragmentCanvas)

        // Only the acceleration tab is notified, and only if it also implements ITabView; the
        // memory tab gets no call.
        when (currentFragment) {
            is SectionAccelerationFragment -> (currentFragment as? ITabView)?.onTabShown()
        }
    }

    override fun updateCurrentTab() {
        refreshCurrentTab()
    }

    /**
     * The cast throws when activity is null, for example while the fragment is detached.
     */
    override fun getOwnerActivity(): Activity = activity as Activity

    /**
     * *************
     * TUTORIAL CONTRACT
     * *************
     */

    override val tutorialViewOwner: TutorialCleanerContract.ViewOwner
        get() = this

    /**
     * Reruns the same preference checks as initView, so the tutorial starts only if the cleaner
     * tutorial is still pending.
     */
    fun restartTutorial() {
        tryShowTutorial()
    }

    @SuppressLint("CheckResult")
    private fun tryShowTutorial() {
        // Any of the first three states postpones the tutorial without refreshing the tab
        when {
            Preferences.isTutorialPaused() -> {}

            Preferences.isFirstTutorialPending() -> {}

            Preferences.isOtherTutorialPending() -> {}

            // The start is deferred through a timer, and the target check runs inside its action.
            // If the targets are missing at that point, nothing starts and the tab is not
            // refreshed either.
            Preferences.needShowCleanerTutorial() -> {
                Tools.Static.timer(10L, 0, 100L).a(io.reactivex.functions.Action {
                    if (hasTutorialTargets()) {
                        providePresenter().startCleaning()
                    }
                }).b(Consumer<Long> { })
            }
            else -> refreshCurrentTab()
        }
    }

    /**************
     * HELP
     */

    private fun sendScreenEvent() {
        // The cleaner screen name is sent as both screen_name and label.
        Tools.Static.sendEvent(Action.openScreen(), Bundle().apply {
            putString("screen_name", ScreenName.cleaner())
            putString("category", Category.cleaner())
            putString("label", ScreenName.cleaner())
        })
    }

}
