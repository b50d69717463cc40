/*
 * Hosts the app's sections in one container behind a navigation drawer and chooses which section
 * to show. On creation it picks a section in this order, each step able to overwrite the last: the
 * saved start page, the notification extras, the open-type extra, then the id saved before
 * recreation. It falls back to 21 when VPN access is missing. showFragment maps a numeric section
 * id to a fragment and either swaps it in at once or holds it in currentFragment until the drawer
 * finishes closing. The activity also drives a drawer tutorial and the notification permission
 * request; each permission outcome runs at most one callback stored by runAfterPermission.
 */
package code.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.AppBarLayout
import com.belreren.R
import com.telriro.permissions.PermissionRequester
import com.telriro.premiumhelper.ui.relaunch.OnRelaunchListener
import com.telriro.premiumhelper.ui.relaunch.RelaunchResult
import code.di.PresenterComponent
import code.network.api.AppInfoResponse
import code.ui.base.BaseFragment
import code.ui.base.PresenterActivity
import code.ui.dialogs.SimpleDialog
import code.ui.main_section_apps_usage._self.SectionAppsUsageFragment
import code.ui.main_section_battery_optimizer._self.SectionBatteryOptimizerFragment
import code.ui.main_section_acceleration._self.SectionAccelerationFragment
import code.ui.main_section_clear_memory._self.SectionCleanerMemoryFragment
import code.ui.main_section_cooler._self.SectionCoolerFragment
import code.ui.main_section_manager._self.SectionManagerFragment
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerFragment
import code.ui.main_section_setting._self.SectionSettingFragment
import code.ui.main_section_vpn._self.SectionVPNFragment
import code.ui.main_section_wallpaper._self.SectionWallpaperFragment
import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract
import code.ui.widget.MainMenuView
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.RemoteConfUtils
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.BroadcastRequestName
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.interfaces.IOpenActivity
import code.utils.interfaces.ISelectedMenu
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SessionManager
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.permissions.PermissionTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import javax.inject.Inject

class MainActivity : PresenterActivity(),
    MainContract.View,
    TutorialDrawerMenuContract.ViewOwner,
    IModelView.Listener,
    ISelectedMenu,
    OnRelaunchListener,
    IOpenActivity {

    /**
     * Entry points that build the launch intent and start this screen for a result; the request
     * code matches the one this class exposes.
     */
    companion object : ITagImpl {
        val requestCode: Int = ActivityRequestCode.MAIN_ACTIVITY.code

        val activityClass: Class<*> = MainActivity::class.java

        /**
         * Every extra is always written. With the defaults the two notification extras hold the
         * NONE names and the open type is -1, which readOpenTypeFromIntent treats as no section.
         */
        fun buildIntent(
            ctx : Context,
            typeNotification     : LocalNotificationManager.NotificationObject   = LocalNotificationManager.NotificationObject.NONE,
            smartPanelNotificationType : LocalNotificationManager.SmartPanelNotificationType = LocalNotificationManager.SmartPanelNotificationType.NONE,
            openType         : Int = -1
        ) = Intent(ctx, activityClass).apply {
            putExtra("TYPE_NOTIFICATION",              typeNotification.name)
            putExtra("TYPE_SMART_PANEL_NOTIFICATION",  smartPanelNotificationType.name)
            putExtra("TYPE_OPEN_MAIN_ACTIVITY",        openType)
        }

        /**
         * Builds the intent from the application context, so the smart panel extra keeps its NONE
         * default. The CLEAR_TASK plus NEW_TASK flags clear the existing task and start this
         * activity as the root of a new one.
         */
        fun open(
            objContext       : Any,
            typeNotification : LocalNotificationManager.NotificationObject   = LocalNotificationManager.NotificationObject.NONE,
            openType         : Int = -1
        ) {
            Tools.Static.logDebug(TAG, "open($typeNotification)")
            val intent = buildIntent(
                Res.getAppContext(),
                typeNotification = typeNotification,
                openType = openType
            )
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            Tools.Static.startActivityForResultSafe(objContext, intent, requestCode)
        }
    }

    @Inject
    lateinit var presenter: MainContract.Presenter

    /**
     * Stays null unless handleNotificationIntent records how the app was opened; exposed through
     * getOpeningAppType.
     */
    private var openingAppType: SessionManager.OpeningAppType?   = null
    /**
     * File path taken from a DOWNLOAD notification. Section 3 reads it, and showFragment clears it
     * after every call, so it is used for one fragment at most.
     */
    private var pendingPath: String? = null
    /**
     * Holds a fragment built but not yet shown. With force false it is shown and cleared when the
     * drawer finishes closing; otherwise showFragment clears it right after the swap.
     */
    private var currentFragment: BaseFragment? = null

    private var phFlag: Boolean = false
    /**
     * Makes scheduleTutorialOverlay act only once for each activity instance, even though
     * showAdviceDialog and initScreen can both call it.
     */
    private var tutorialChecked: Boolean = false
    /**
     * Two-step flag handoff. openVpnScreen sets the first flag, onPause moves it to the second,
     * and onResume consumes the second to retry the VPN section. The retry happens after the user
     * returns from the support screen.
     */
    private var vpnRedirectPending: Boolean = false
    private var resumeVpnPending: Boolean = false

    /**
     * Only one callback can wait at a time. A second runAfterPermission call before the result
     * replaces the first.
     */
    private var pendingOnDone: (() -> Unit)? = null

    private val hasDrawer: Boolean = true
    /**
     * Section id of the last section chosen; 24 is the default and is also the value saved for
     * recreation.
     */
    var currentNavId: Int = 24

    /**
     * The runtime permission is requested only through this requester. Every outcome ends in
     * runPendingDone. A plain denial also stores a preference flag, which stops
     * requestNotificationPermissionIfNeeded from asking again.
     */
    private val permissionRequester: PermissionRequester =
        PermissionRequester(this, "android.permission.POST_NOTIFICATIONS")
            .onGranted { onPermissionGranted(it) }
            .onDenied { onPermissionAccepted(it) }
            .onPermanentlyDenied { requester, granted -> onPermissionResult(requester, granted) }

    /**
     * Views are looked up lazily, so they must not be read before the layout is set in initScreen.
     */
    private val toolbar         by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val fakeTutorialOverlay by lazy { findViewById<View>(R.id.viewFakeTutorialOverlay) }
    private val drawer          by lazy { findViewById<DrawerLayout>(R.id.drawer) }
    private val navView         by lazy { findViewById<MainMenuView>(R.id.navView) }
    private val appBar          by lazy { findViewById<AppBarLayout>(R.id.appBar) }
    private val drawerContent   by lazy { findViewById<ViewGroup>(R.id.drawerContent) }
    private val mainContent     by lazy { findViewById<ViewGroup>(R.id.clMainContent) }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of intent see these extras instead of the
        // launch extras.
        setIntent(intent)
        intent.let { intent ->

            val typeNotification = try {
                // A missing extra parses as NONE, and any parse failure is also mapped to NONE, so
                // a bad value never stops the activity.
                LocalNotificationManager.NotificationObject.parse(
                    intent.getStringExtra("TYPE_NOTIFICATION") ?: "NONE"
                )
            } catch (_: Throwable) {
                LocalNotificationManager.NotificationObject.NONE
            }

            // On a new intent only the VPN notifications change the screen. Other types, such as
            // DOWNLOAD or REMINDER, are handled only at first creation.
            when (typeNotification) {
                LocalNotificationManager.NotificationObject.VPN,
                LocalNotificationManager.NotificationObject.FINISH_USE_VPN -> {
                    if (RemoteConfUtils.isVpnEnabled()) {
                        showFragment(9)
                    }
                }

                else -> Unit
            }

        }
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)
        setupInsets()
        // A section id saved before recreation is applied after the start page and intent steps
        // below, so it is the one shown.
        val restoredNavId = savedInstanceState?.getInt("KEY_CURRENT_NAV_ID", 24)

        // Applies the stored enable flag of the smart panel notification each time the screen is
        // created.
        if (LocalNotificationManager.NotificationObject.SMART_PANEL.isEnable()) {
            SmartControlPanelNotificationManager.enablePanel()
        } else {
            SmartControlPanelNotificationManager.disablePanel()
        }

        // The toolbar and drawer must be set up before any fragment is shown, because showFragment
        // recolors the toolbar and updates the menu selection.
        setupToolbar()
        setupDrawer()
        applyStartPage()
        handleNotificationIntent()
        readOpenTypeFromIntent()
        // getInt with a default means a saved bundle that lacks the key still forces section 24.
        restoredNavId?.let { currentNavId = it }

        // Checked before the VPN fallback below. The support dialog can therefore open on top of
        // section 21 when the user asked for VPN without access.
        var openVpnScreen = false
        if (currentNavId == 9) {
            if (RemoteConfUtils.isPremiumRestricted()) {
                openVpnScreen = true
            }
        }

        // Example: a VPN notification sets 9, and without VPN access the screen opens on section
        // 21 instead.
        if (currentNavId == 9 && !RemoteConfUtils.hasVpnAccess()) {
            currentNavId = 21
        }
        showFragment(currentNavId)
        if(openVpnScreen){
            this.openVpnScreen()
        }

        // The tutorial is scheduled here only for premium users. Otherwise it waits for
        // showAdviceDialog, which is reached through the relaunch callback.
        refreshPhFlag()
        if (PhUtils.isPremium()) {
            scheduleTutorialOverlay()
        }
        Tools.Static.setInsetsListener(this) {
            onNavBarChanged(it)
        }

        // Ticks are ignored; only completion matters, and it hides the overlay even if the
        // tutorial never ran.
        Tools.Static.createTicker(10L, 0, 1000L).doOnComplete {
            fakeTutorialOverlay?.visibility = View.GONE
        }.subscribe(::ignoreTick)
    }

    private fun ignoreTick(l: Long) = Unit

    private fun setupInsets() {
        Tools.Static.applyInsets(this, appBar, mainContent)
        Tools.Static.setSystemBarsPadding(drawerContent)
    }

    /**
     * The VPN menu entry is refreshed on every resume because premium status or VPN access may
     * have changed while paused.
     */
    override fun onResume() {
        super.onResume()
        refreshPhFlag()
        navView?.updateVpnSection()
        // Consumes the handoff set in onPause. Section 9 opens only if access was granted in the
        // meantime, so declining the offer leaves the current section in place.
        if (resumeVpnPending) {
            resumeVpnPending = false
            if (RemoteConfUtils.hasVpnAccess()) {
                showFragment(9)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Moves the flag only when the activity really leaves the foreground, for example when the
        // support dialog starts another screen.
        if (vpnRedirectPending) {
            vpnRedirectPending = false
            resumeVpnPending = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("KEY_CURRENT_NAV_ID", currentNavId)
    }

    /**
     * Stores gesture navigation as true only when the reported value is 0; the logged flag uses a
     * different test against 3.
     */
    private fun onNavBarChanged(navBar: Int) {
        Tools.Static.logError(TAG, "NavigationBarUtils  has navBar= ${navBar != 3}")
        Preferences.setGestureNavigation(navBar == 0)

    }

    override fun onBack() {
        Tools.Static.logDebug(TAG, "onBack()")

        try {
            // An open drawer closes on back only when no tutorial step is pending. During the
            // tutorial, back skips to the fragment checks below.
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                if (!Preferences.needShowTutorialDrawer() && !Preferences.needShowTutorialMenuItems() && !Preferences.needShowTutorialSections() && !Preferences.needShowTutorialStart()) {
                    drawer.closeDrawer(GravityCompat.START)
                    return
                }
            }

            // The file manager handles back itself while its inner back stack holds more than one
            // entry, so back walks up its own history before leaving the section.
            val f = supportFragmentManager.findFragmentById(R.id.mainContainer)
            if (f is SectionManagerFragment
                && f.isVisible
                && f.childFragmentManager.backStackEntryCount > 1
            ) {
                f.handleBackNavigation()
                return
            }
            super.onBack()
        } catch (e: Throwable) {
            // Any failure while handling back is logged and swallowed, so back does nothing in
            // that case.
            Tools.Static.logCrash(TAG, "ERROR!!! onBack", e)
        }
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectMainActivity(this)
    }

    fun getCurrentFragment(): BaseFragment?         = currentFragment
    /**
     * Menu ids match the section ids used by showFragment.
     */
    override fun getManagerView(): View?            = navView?.getViewByTag(3)
    override fun getWallpapersView(): View?         = navView?.getViewByTag(2)
    override fun getCleanerView(): View?            = navView?.getViewByTag(21)
    override fun getVpnView(): View?                = navView?.getViewByTag(9)
    override fun getAppsUsageView(): View?          = navView?.getViewByTag(24)
    override fun getBatteryUsageView(): View?       = navView?.getViewByTag(20)
    fun getVpnMenuView(): View?                     = navView?.getViewByTag(22)
    fun getAppsMenuView(): View?                    = navView?.getViewByTag(19)
    /**
     * Tutorial contracts reach the activity and menu views through these accessors; each returns
     * null until the drawer menu has its views.
     */
    override fun getActivity2(): Activity           = this
    override fun getTutorialViewOwner(): TutorialDrawerMenuContract.ViewOwner = this

    override fun getActivity(): AppCompatActivity = this

    override fun getOpeningAppType(): SessionManager.OpeningAppType? = openingAppType

    /**
     * The needLogic flag is ignored; the intent always starts as a plain activity.
     */
    override fun openActivity(intent: Intent, needLogic: Boolean) {
        startActivity(intent)
    }

    /**
     * The screen name is sent as both the screen_name and the label.
     */
    override fun sendAnalytics() {
       val data = Bundle().apply {
           putString("screen_name", ScreenName.screenName())
           putString("category", Category.categoryName())
           putString("label", ScreenName.screenName())
       }
       Tools.Static.trackAction(Action.openScreen(), data)
    }

    override fun onMenuSelected(menuId: Int) {
        navView.updateSelection(menuId)
    }

    /**
     * Guarded so the smart panel check and the tutorial never start on an activity that is
     * closing.
     */
    override fun showAdviceDialog() {
        if (!isFinishing && !isDestroyed) {
            refreshSmartPanel()
            scheduleTutorialOverlay()
        }
    }

    /**
     * Always true because hasDrawer never changes.
     */
    fun hasDrawerBack() = hasDrawer

    override fun getNotificationsView(): View? = navView?.getViewByTag(23)

    override fun onTitleChanged(title: String) {
        this.title = title
    }

    /**
     * The presenter must be set and attached here, before anything calls presenter.showTutorial or
     * tryAdviceSmartPanelDialog.
     */
    override fun initViews() {
        setPresenter(presenter)
        presenter.attachView(this)
    }

    /**
     * Action 2 is a drawer menu click whose model is the chosen id. Ids 5, 7 and 8 open dialogs.
     * Every other id becomes a section.
     */
    override fun onModelAction(action: Int, model: Any?) {
        if(action == 2){
            (model as? Int)?.run {
                // The early return applies only when section 21 is picked while 21 is current.
                // Every other pick, including reselecting another current section, closes the
                // drawer first.
                if(currentNavId != this || currentNavId != 21){
                    drawer?.closeDrawer(GravityCompat.START)
                } else {
                    return@onModelAction
                }
                // showFragment gets force false, so the new section is held and swapped in from
                // onDrawerClosed after the drawer has closed.
                when (this) {
                    5     -> PhUtils.showSupportDialog(this@MainActivity, "drawer_menu")
                    7     -> PhUtils.showPremiumOffer(supportFragmentManager)
                    8     -> PhUtils.showLaunchPromo(this@MainActivity)
                    else -> showFragment(this, false)
                }
            }
        }
    }

    /**
     * A relaunch result is the other path into the smart panel advice and tutorial scheduling
     * besides initScreen.
     */
    override fun onRelaunchResult(result: RelaunchResult) {
        showAdviceDialog()
    }

    override val layoutId: Int get() = R.layout.activity_main

    override fun showDeleteAppDialog(app: AppInfoResponse) {
        if (!isFinishing && !isDestroyed) {
            // A blank name leaves the placeholder empty. A name such as Maps is inserted as a
            // space followed by the quoted name.
            val appName = if(app.name.isBlank()) "" else " \"" + app.name + "\""
            val fullDescription = getString(R.string.text_description_delete_app, appName)

            SimpleDialog.show(
                getTransaction(),
                getString(R.string.text_title_delete_app),
                fullDescription,
                getString(R.string.delete),
                getString(R.string.btn_cancel),
                object : SimpleDialog.Callback {
                    // Only confirming uninstalls; cancelling does nothing.
                    override fun onOkClick() {
                        Tools.Static.uninstallApp(this@MainActivity, app.packageApp)
                    }
                },
                textGA = Label.deleteApp()
            )
        }
    }

    /**
     * force true swaps the fragment in at once. force false keeps it in currentFragment until the
     * drawer closes. An id with no branch below leaves currentFragment as it was.
     */
    private fun showFragment(navFlag: Int, force: Boolean = true, payload: Any? = null) {
        Tools.Static.logDebug(TAG, "showFragment($navFlag, $force)")

        // Section 9 is the VPN; without access it may open the premium offer instead
        if(navFlag == 9) {
            // Without VPN access nothing changes: currentNavId, menu selection and pendingPath
            // stay as they were. The support dialog opens only for premium-restricted configs.
            if (!RemoteConfUtils.hasVpnAccess()) {
                if (RemoteConfUtils.isPremiumRestricted()) {
                    openVpnScreen()
                }
                return
            }
        }


        // Set before the fragment is built, so the value saved in onSaveInstanceState follows even
        // a section waiting for the drawer to close.
        currentNavId = navFlag

        // Ids 10 to 18 all open the file manager with a different second argument, and only 18
        // passes the extra true flag.
        when (navFlag) {
            2   -> currentFragment = SectionWallpaperFragment.newInstance()
            3   -> currentFragment = SectionManagerFragment.newInstance(pendingPath)
            4   -> currentFragment = SectionSettingFragment.newInstance()
            9   -> currentFragment = SectionVPNFragment.newInstance()
            10  -> currentFragment = SectionManagerFragment.newInstance(null, 13)
            11  -> currentFragment = SectionManagerFragment.newInstance(null, 14)
            12  -> currentFragment = SectionManagerFragment.newInstance(null, 1)
            13  -> currentFragment = SectionManagerFragment.newInstance(null, 2)
            14  -> currentFragment = SectionManagerFragment.newInstance(null, 4)
            15  -> currentFragment = SectionManagerFragment.newInstance(null, 3)
            16  -> currentFragment = SectionManagerFragment.newInstance(null, 5)
            17  -> currentFragment = SectionManagerFragment.newInstance(null, 6)
            18  -> currentFragment = SectionManagerFragment.newInstance(null, 28, true)
            19  -> currentFragment = SectionCoolerFragment.createFragment()
            20  -> currentFragment = SectionBatteryOptimizerFragment.newInstance()
            21  -> currentFragment = SectionCleanerMemoryFragment.newInstance()
            22  -> currentFragment = SectionAccelerationFragment.newInstance()
            23  -> currentFragment = SectionNotificationsManagerFragment.createInstance()
            24  -> currentFragment = SectionAppsUsageFragment.newInstance()
        }

        // Clearing after the swap keeps onDrawerClosed from showing the same fragment a second
        // time.
        if (force) {
            currentFragment?.run(::replaceFragment)
            currentFragment = null
        }

        toolbar.setBackgroundColor(Res.getColor(android.R.color.transparent))

        // Cleared on every call, including when another section was chosen, so a path from a
        // notification cannot leak into a later file manager.
        pendingPath = null

        onMenuSelected(navFlag)
    }

    /**
     * The first fragment is added because the container is still empty; later ones replace it.
     * Each uses the class simple name as its tag.
     */
    private fun replaceFragment(fragment: BaseFragment) {
        title = fragment.getTitle()
        val fm = supportFragmentManager
        when {
            fm?.fragments?.isEmpty() == true -> addFragment(fragment, R.id.mainContainer, fragment.javaClass.simpleName)
            else                             -> replaceFragment(fragment, R.id.mainContainer, fragment.javaClass.simpleName)
        }
    }

    /**
     * Asks only on Android 13 or newer, only if the user has not denied before, and only while the
     * permission is missing.
     */
    private fun requestNotificationPermissionIfNeeded() {
        if (Tools.Static.isApi33OrNewer() &&
            !Preferences.isNotificationPermissionDenied() &&
            !PermissionTools.isGranted(this)
        ) {
            permissionRequester.request()
        }
    }

    /**
     * All seven tutorial target views must exist, or the tutorial is not started.
     */
    private fun areViewsReady() =
        getVpnMenuView() != null  &&
                getCleanerView() != null  &&
                getBatteryUsageView() != null &&
                getAppsMenuView() != null &&
                getVpnView() != null &&
                getManagerView() != null &&
                getWallpapersView() != null

    /**
     * The field is cleared before the call, so each stored callback runs once. A callback that
     * calls runAfterPermission again can also store a new one without it being wiped.
     */
    private fun runPendingDone() {
        val afterTutorial = pendingOnDone
        pendingOnDone = null
        afterTutorial?.invoke()
    }

    /**
     * When any tutorial step is pending, it opens the drawer and starts the tutorial once the
     * ticker completes, giving the menu time to lay out. When none is pending, it hides the
     * overlay and moves on to the permission request.
     */
    private fun scheduleTutorialOverlay() {
        if (tutorialChecked) return
        tutorialChecked = true
        if (Preferences.needShowTutorialDrawer() || Preferences.needShowTutorialMenuItems() || Preferences.needShowTutorialSections() || Preferences.needShowTutorialStart()) {
            drawer.openDrawer(Gravity.LEFT)
            // If the menu views are still missing at completion, the tutorial is skipped and
            // nothing schedules it again.
            Tools.Static.createTicker(10L, 0, 100L).doOnComplete {
                notifyMenuReady()
            }.subscribe(::ignoreDelayTick)

        } else {
            fakeTutorialOverlay?.visibility = View.GONE
            requestNotificationPermissionIfNeeded()
        }
    }

    private fun ignoreDelayTick(l: Long) = Unit

    /**
     * Starts the presenter's tutorial only when every target view exists.
     */
    private fun notifyMenuReady() {
        if (areViewsReady()) {
            presenter.showTutorial()
        }
    }

    /**
     * With the permission granted the presenter may offer the smart panel. Without it the panel
     * flag is switched off, and at the next creation initScreen disables the panel.
     */
    private fun refreshSmartPanel() {
        if (PermissionTools.isGranted(this)) {
            presenter.tryAdviceSmartPanelDialog()
            return
        }
        LocalNotificationManager.NotificationObject.SMART_PANEL.setEnable(false)
    }

    /**
     * Marks the redirect before showing the dialog so onPause can tell that leaving the screen
     * came from this offer.
     */
    private fun openVpnScreen() {
        vpnRedirectPending = true
        PhUtils.showSupportDialog(this, "vpn")
    }

    /**
     * Ends the tutorial in this order: hide the overlay, close the drawer, broadcast completion,
     * then run the smart panel check and the permission request that were held back while it ran.
     */
    override fun hideTutorial() {
        fakeTutorialOverlay?.visibility = View.GONE
        drawer.closeDrawer(Gravity.LEFT)
        sendBroadcast(Intent(BroadcastRequestName.BROADCAST_TUTORIAL_COMPLETED_RECEIVER.getName()))
        refreshSmartPanel()
        supportFragmentManager.findFragmentById(R.id.mainContainer)
        requestNotificationPermissionIfNeeded()
    }

    /**
     * Optional menu views are set up only for premium users; otherwise the menu is left untouched.
     */
    fun refreshMenuBadges() {
        if (PhUtils.isPremium()) {
            navView?.setupOptionalViews()
        }
    }

    private fun refreshPhFlag() {
        val ph = PhUtils.isPremium()
        if (phFlag != ph) {
            phFlag = ph
        }
    }

    /**
     * Picks the first section from the saved start page, with two fallbacks checked in order.
     * Example: start page 11 without an external SD card becomes 21; start page 9 without VPN
     * access also becomes 21.
     */
    private fun applyStartPage() {
        val startPage         = Preferences.getStartPage()
        val allowedStartPage  =
            if (startPage == 11 && !StorageTools.hasExternalSDCard()) 21
            else startPage
        val validated =
            if (allowedStartPage == 9 && !RemoteConfUtils.hasVpnAccess()) 21
            else allowedStartPage
        refreshMenuBadges()
        // Only a starting value; the intent steps and the restored id in initScreen may overwrite
        // it.
        currentNavId = validated
    }

    /**
     * Reads the launch extras to pick the first section and to record how the app was opened. It
     * does nothing when the intent has no extras.
     */
    private fun handleNotificationIntent() {
        intent?.run { extras }
            ?.let { extras ->
                when (
                    LocalNotificationManager.NotificationObject.parse(
                        extras.getString("TYPE_NOTIFICATION", "NONE")
                    )
                ) {
                    LocalNotificationManager.NotificationObject.GENERAL -> {
                        setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_GENERAL)
                    }
                    // The section switches to 3 only when a non-empty path is present, but the
                    // opening type is recorded either way.
                    LocalNotificationManager.NotificationObject.DOWNLOAD -> {
                        extras.getString("PATH").run {
                            if (!isNullOrEmpty()) {
                                currentNavId = 3
                                pendingPath = this
                            }
                        }
                        setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_OPEN_PATH)
                    }
                    // When VPN is disabled in the remote config these notifications change
                    // nothing, not even the opening type.
                    LocalNotificationManager.NotificationObject.VPN,
                    LocalNotificationManager.NotificationObject.FINISH_USE_VPN -> {
                        if(RemoteConfUtils.isVpnEnabled()) {
                            Tools.Static.logInfo(TAG, "StartFromNotification VPN_EXPIRED_TIME || VPN_SERVER!!!")
                            currentNavId = 9
                            setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_VPN_SERVER)
                        }
                    }
                    LocalNotificationManager.NotificationObject.REMINDER -> {
                        Tools.Static.logInfo(TAG, "StartFromNotification REMINDER")
                        // Opening from the reminder also removes that notification from the tray.
                        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.REMINDER.id)
                        setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_REMINDER)
                    }
                    // Sub-types are read only while VPN is enabled in the remote config; otherwise
                    // every smart panel launch is recorded as the plain smart type and the section
                    // is left alone.
                    LocalNotificationManager.NotificationObject.SMART_PANEL -> {
                        if(RemoteConfUtils.isVpnEnabled()) {
                            val param = extras.getString("TYPE_SMART_PANEL_NOTIFICATION", "NONE") ?: return@let
                            when (LocalNotificationManager.SmartPanelNotificationType.parse(param)) {
                                LocalNotificationManager.SmartPanelNotificationType.VPN_SMART -> {
                                    Tools.Static.logInfo(TAG, "StartFromNotification VPN_SMART")
                                    currentNavId = 9
                                    setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_SMART_VPN)
                                }
                                LocalNotificationManager.SmartPanelNotificationType.NOTIFICATION_BLOCKER_SMART -> {
                                    Tools.Static.logInfo(TAG, "StartFromNotification NOTIFICATION_BLOCKER_SMART")
                                    currentNavId = 23
                                    setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_SMART_NOTIFICATION_BLOCKER)
                                }
                                LocalNotificationManager.SmartPanelNotificationType.FILES_MANAGER_SMART -> {
                                    Tools.Static.logInfo(TAG, "StartFromNotification FILES_MANAGER_SMART")
                                    currentNavId = 3
                                    setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_SMART_FILES_MANAGER)
                                }
                                else -> {
                                    setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_SMART)
                                }
                            }
                        }else{
                            setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_SMART)
                        }
                    }
                    else -> Unit
                }
            }
    }
     fun setCurrentFragment(params: BaseFragment?) {
        currentFragment = params
    }

    /**
     * Public so other screens can set or clear how the app was opened after launch.
     */
    fun setOpeningAppType(type: SessionManager.OpeningAppType?) {
        openingAppType = type
    }

    /**
     * Runs onDone at once when no runtime permission applies or it is already granted. Otherwise
     * it stores onDone and runs it after any outcome, granted or denied.
     */
    fun runAfterPermission(onDone: () -> Unit) {
        when {
            !Tools.Static.isApi33OrNewer() -> onDone()

            permissionRequester.hasPermission() -> onDone()

            else -> {
                pendingOnDone = onDone
                permissionRequester.request()
            }
        }
    }

    /**
     * Runs after handleNotificationIntent, so a listed open type wins over a section chosen by the
     * notification. Values outside the list, including the default -1, are ignored.
     */
    private fun readOpenTypeFromIntent() {
        intent?.run { extras }
            ?.let { extras ->
                when (val openType = extras.getInt("TYPE_OPEN_MAIN_ACTIVITY", -1)) {
                    3, 9, 10, 19, 20, 21, 22, 23, 24 -> currentNavId = openType
                }
            }
    }

    /**
     * The three permission outcomes all end in runPendingDone, so a stored callback never stays
     * waiting.
     */
    private fun onPermissionGranted(requester: PermissionRequester) {
        runPendingDone()
    }

    /**
     * Records the denial so requestNotificationPermissionIfNeeded no longer asks on its own.
     */
    private fun onPermissionAccepted(requester: PermissionRequester) {
        Preferences.setNotificationPermissionDenied(true)
        runPendingDone()
    }

    private fun onPermissionResult(requester: PermissionRequester, granted: Boolean) {
        runPendingDone()
    }

    /**
     * The app bar is brought to the front so it is drawn above the main content.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        appBar?.bringToFront()
    }

    /**
     * The nav menu reports clicks to onModelAction. The toggle links the toolbar button to the
     * drawer and shows any section held while the drawer was open.
     */
    private fun setupDrawer() {
        navView.listener = this
        val toggle = object : ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ) {
            // Swapping only after the close animation ends keeps the fragment transaction from
            // running while the drawer is still moving.
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                currentFragment?.run {
                    replaceFragment(this)
                    setCurrentFragment(null)
                }
            }
        }
        drawer.addDrawerListener(toggle)
        // Syncs the toggle icon with the drawer's current open or closed state.
        toggle.syncState()
    }
}
