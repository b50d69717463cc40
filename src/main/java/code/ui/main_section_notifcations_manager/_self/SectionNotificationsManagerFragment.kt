/*
 * Hosts three tabs (grouping, hiding and history of notifications) in a pager and drives one
 * shared options menu whose items change with the tab shown, the notification-listener permission
 * and the settings the presenter holds. Menu clicks go to the presenter, which saves the setting
 * and calls back showGroupByApp or showSystemApps. Those callbacks forward the value to the tab
 * fragments and invalidate the menu, so onPrepareOptionsMenu rebuilds titles and visibility.
 * Select-all state arrives through the data-change listener methods, which also invalidate the
 * menu. When the listener permission is missing, a dialog and a button lead to the system
 * settings, and the result of that screen unlocks the tabs.
 */
package code.ui.main_section_notifcations_manager._self

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton

import code.data.adapters.NotificationManagerAdapter
import code.di.PresenterComponent
import code.jobs.services.NotificationListener
import code.ui.base.PresenterFragment
import code.ui.dialogs.SimpleDialog
import code.ui.main_section_notifcations_manager.group.GroupNotificationsFragment
import code.ui.main_section_notifcations_manager.hide.HideNotificationsFragment
import code.ui.main_section_notifcations_manager.history.NotificationsHistoryFragment
import code.ui.main_section_notifcations_manager.ignored_apps.IgnoredAppsActivity
import code.ui.widget.ViewPager
import code.utils.PhUtils
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.hide
import code.utils.lazyFindView
import code.utils.show
import code.utils.tools.Tools

import com.google.android.material.tabs.TabLayout
import com.belreren.R

import javax.inject.Inject

@SuppressLint("ValidFragment")
class SectionNotificationsManagerFragment : PresenterFragment(), SectionNotificationsManagerContract
.View, SectionNotificationsManagerContract.OnFragmentDataChangeListener {

    private val layoutId = R.layout.fragment_section_notifications_manager
    @Inject
    lateinit var presenter: SectionNotificationsManagerContract.Presenter

    private var adapter: NotificationManagerAdapter? = null
    // Whether every item on the group tab (index 0) is selected; it decides both the select-all
    // title and the direction of the next toggle, and it changes only through
    // onGroupSelectionChanged.
    private var groupAllSelected = false
    // Same as groupAllSelected but for the hide tab (index 1), changed only through
    // onHideSelectionChanged.
    private var hideAllSelected = false
    // Set in setupTabs, either to a restored instance or a new one; null until then, hence the
    // safe calls elsewhere.
    private var groupFragment: GroupNotificationsFragment? = null
    private var hideFragment: HideNotificationsFragment? = null
    private var historyFragment: NotificationsHistoryFragment? = null

    private val viewPager: ViewPager by lazyFindView(R.id.viewPager)
    private val btnRequestPermission by lazyFindView<AppCompatButton>(R.id.btnRequestPermission)
    private val tabLayout: TabLayout by lazyFindView(R.id.tabLayout)
    private val fragmentLayout: ViewGroup by lazyFindView(R.id.fragmentLayout)

    // Returns the host activity rather than a plain Context, so invalidateOptionsMenu can be
    // called on it; requireActivity throws if the fragment is not attached.
    override fun getContext() = requireActivity()

    // Invalidating makes the menu be prepared again, so the select-all title switches between
    // select and deselect.
    override fun onGroupSelectionChanged(isAllSelected: Boolean) {
        groupAllSelected = isAllSelected
        context.invalidateOptionsMenu()
    }

    /**
     * Shows group by application or not in history fragment
     */
    override fun showGroupByApp(isGroupByApp: Boolean) {
        historyFragment?.onGroupByAppChanged(isGroupByApp)
        context.invalidateOptionsMenu()
    }

    override fun onHideSelectionChanged(isAllSelected: Boolean) {
        hideAllSelected = isAllSelected
        context.invalidateOptionsMenu()
    }

    /**
     * Shows or hides system apps
     */
    override fun showSystemApps(show: Boolean) {
        // The history tab is not told, which fits the menu hiding the system-apps item on tab 2.
        groupFragment?.onShowSystemAppsChanged(show)
        hideFragment?.reloadApps(show)
        context.invalidateOptionsMenu()
    }

    // Reacts only to the notification access screen; if the listener is still disabled on return
    // nothing changes, and the permission button stays as the way back.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ActivityRequestCode.NOTIFICATION_ACCESS_SETTING.code) {
            // The grant is read from Tools.isNotificationListenerEnabled, not from resultCode.
            if (Tools.isNotificationListenerEnabled(context.packageName)) {
                btnRequestPermission.hide()
                context.invalidateOptionsMenu()
                groupFragment?.showPermissionState(true)
                hideFragment?.showPermissionInfo(true)
                historyFragment?.setPermissionGranted(true)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Tools.logDebug(TAG, "onCreateOptionsMenu()")
        inflater.inflate(R.menu.menu_manager_notifications, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
    Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setPresenter(presenter)
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.logDebug(TAG, "onOptionsItemSelected()")
        // Both values are read before the switch so each click flips the stored setting; the
        // presenter then calls back and the menu is invalidated.
        val showSystemApps = presenter.isShowSystemApps()
        val groupByApp = presenter.isGroupByApp()
        when (item.itemId) {
            R.id.action_group_by_app -> presenter.setGroupByApp(!groupByApp)
            R.id.action_open_ignored_apps -> IgnoredAppsActivity.open(this)
            R.id.action_show_hide_system_apps -> presenter.setShowSystemApps(!showSystemApps)
            R.id.action_select_all -> {
                // Tab 0 is the group page and tab 1 the hide page, following the order set in
                // setupTabs; on tab 2 the item is hidden, so nothing happens. Example: with
                // groupAllSelected false on tab 0, the group fragment is asked to select all.
                when (viewPager.currentItem) {
                    0 -> groupFragment?.onSelectAllChanged(!groupAllSelected)
                    1 -> hideFragment?.selectAllApps(!hideAllSelected)
                }
            }
        }
        // The item is never reported as consumed here; the superclass result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        Tools.logDebug(TAG, "onPrepareOptionsMenu()")
        updateOptionsMenu(menu)
        super.onPrepareOptionsMenu(menu)
    }

    override fun getLayoutResId(): Int = layoutId

    override fun getTitle() = Res.getString(R.string.text_notification_blocker)

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true)
        Tools.addStatusBarPadding(fragmentLayout)
        // With the permission missing, the dialog opens at once and the button stays visible for
        // later tries; with it granted, the button keeps its layout default.
        if (!Tools.isNotificationListenerEnabled(context.packageName)) {
            btnRequestPermission.show()
            showPermissionDialog()
        }
        setupTabs()
        btnRequestPermission.setOnClickListener { showPermissionDialog() }
        trackNotificationBlockerScreen()
    }

    override fun initViews() {
        // Attaching the view lets the presenter's setters deliver showGroupByApp and
        // showSystemApps here.
        presenter.attachView(this)
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectSectionNotificationsManagerFragment(this)
    }

    /**
     * Opens notification access setting screen
     */
    private fun openNotificationAccessSettings() {
        val packageName = requireContext().packageName
        // Opens the system list of notification listeners and passes this app's listener
        // component, written as package/class, under the settings keys, both as a plain extra and
        // inside a bundle.
        val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
        val argumentKey = ":settings:fragment_args_key"
        val argumentBundle = ":settings:show_fragment_args"
        val bundle = Bundle()
        val value = packageName + "/" + NotificationListener::class.java.name
        bundle.putString(argumentKey, value)
        intent.putExtra(argumentKey, value)
        intent.putExtra(argumentBundle, bundle)
        // The outcome comes back in onActivityResult under this same request code.
        Tools.startActivityForResultSafe(this, intent, ActivityRequestCode.NOTIFICATION_ACCESS_SETTING.code)
        PhUtils.refreshPremiumStatus()
    }

    /**
     * Tracks opening of the notification blocker screen
     */
    private fun trackNotificationBlockerScreen() {
        PhUtils.trackEvent("notification_blocker")
        Tools.trackAction(Action.screen(), Bundle().apply {
            putString("screen_name", ScreenName.notificationBlocker())
            putString("category", Category.screen())
            putString("label", ScreenName.notificationBlocker())
        })
    }

    /**
     * Updates options menu
     */
    private fun updateOptionsMenu(menu: Menu) {
        // All state is read once per prepare. Tabs 0 and 1 can show the system-apps and select-all
        // items, and tab 2 shows group-by-app instead. Without the listener permission, every item
        // set here is hidden.
        val showSystemApps = presenter.isShowSystemApps()
        val groupByApp = presenter.isGroupByApp()
        val groupSelectAllowed = presenter.isGroupSelectAllowed()
        val hideSelectAllowed = presenter.isHideSelectAllowed()
        val permissionGranted = Tools.isNotificationListenerEnabled(context.packageName)
        val currentTabPosition = viewPager.currentItem
        menu.findItem(R.id.action_open_ignored_apps)?.let {
            it.isVisible = permissionGranted
        }
        menu.findItem(R.id.action_show_hide_system_apps)?.let {
            // The title names the action the next click performs: with system apps shown, it
            // offers to hide them.
            if (showSystemApps) {
                it.title = getString(R.string.text_hide_system_apps)
            } else {
                it.title = getString(R.string.text_show_system_apps)
            }
            val visibility = permissionGranted && viewPager.currentItem != 2
            it.isVisible = visibility
        }
        menu.findItem(R.id.action_group_by_app)?.let {
            if (groupByApp) {
                it.title = getString(R.string.text_not_group_by_apps)
            } else {
                it.title = getString(R.string.text_group_by_apps)
            }
            val visibility = permissionGranted && viewPager.currentItem == 2
            it.isVisible = visibility
        }
        // Example: on tab 1 with hideAllSelected true and hide selection allowed, the item reads
        // as deselect all and is visible.
        menu.findItem(R.id.action_select_all)?.apply {
            when (currentTabPosition) {
                0 -> {
                    if (groupAllSelected) {
                        this.title = getString(R.string.text_deselect_all)
                    } else {
                        this.title = getString(R.string.text_menu_selection)
                    }
                    isVisible = permissionGranted && groupSelectAllowed
                }
                1 -> {
                    if (hideAllSelected) {
                        this.title = getString(R.string.text_deselect_all)
                    } else {
                        this.title = getString(R.string.text_menu_selection)
                    }
                    isVisible = permissionGranted && hideSelectAllowed
                }
                else -> isVisible = false
            }
        }
    }

    /**
     * Show notification blocker permission dialog
     */
    private fun showPermissionDialog() {
        // Only the allow button acts; cancel and dismissal do nothing, so the request button
        // remains the way back in.
        SimpleDialog.show(getTransaction(), title = getString(R
                .string
                .text_get_permissions_dialog_title), message = getString(R.string
                .text_block_notifications_permission), textGA = Label
                .notificationBlocker(), btnOk =
                getString(R.string.allow), btnSecond = getString(R.string.btn_cancel),
                clickCallback =
                object : SimpleDialog.Callback {
                    override fun onOkClick() {
                        openNotificationAccessSettings()
                    }

                    override fun onSecondClick() {}
                }, cancelCallback = {})
    }

    private fun setupTabs() {
        // A new adapter is built on every view setup, while the tab fragments themselves may be
        // reused.
        adapter = NotificationManagerAdapter(childFragmentManager)
        // Reuses the tab fragments the child fragment manager restored, if any.
        val restored = childFragmentManager.fragments
        groupFragment = restored.filterIsInstance<GroupNotificationsFragment>().firstOrNull()
                ?: GroupNotificationsFragment.newInstance()
        hideFragment = restored.filterIsInstance<HideNotificationsFragment>().firstOrNull()
                ?: HideNotificationsFragment.newInstance()
        historyFragment = restored.filterIsInstance<NotificationsHistoryFragment>().firstOrNull()
                ?: NotificationsHistoryFragment.newInstance()
        adapter?.apply {
            setTitles((listOf(getString(R.string.text_group), getString(R.string.text_hide),
                    getString(R
                            .string
                            .text_history))))
            // This order fixes the tab indices (0 group, 1 hide, 2 history) that
            // onOptionsItemSelected and updateOptionsMenu rely on; the !! holds because all three
            // were assigned just above.
            setFragments(listOf(groupFragment!!, hideFragment!!, historyFragment!!))
        }
        viewPager.adapter = adapter
        // With three pages, a limit of 3 keeps every page alive, so the held fragment references
        // stay attached when switching tabs.
        viewPager.offscreenPageLimit = 3
        tabLayout.setupWithViewPager(viewPager)
        // The menu's items follow the tab shown, so it is prepared again on each change.
        viewPager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = context.invalidateOptionsMenu()
        })
    }

    companion object {

        fun createInstance() = SectionNotificationsManagerFragment()
    }

}
