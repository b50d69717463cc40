/*
 * Drives the notification blocker end to end under Robolectric: keeping a history, hiding an app's
 * notifications, grouping them under one notification, selecting every app at once, and ignoring
 * an app in the history. Before each test, setup empties the database, marks this app's listener
 * as enabled in secure settings, installs two launchable fake apps, creates the listener service
 * and opens the section in the main activity. Tests feed notifications through post() and then
 * poll the screens with waitFor, because the app's database work finishes off the main thread. The
 * helpers tab, shown, rowOf and menu read the section's pager pages, lists and toolbar.
 */
package code.ui.main_section_notifcations_manager

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import code.AppRun
import code.data.NotificationItemInfo
import code.data.NotificationsGroupInfo
import code.data.adapters.apps.AppItem
import code.data.adapters.base.AdapterItem
import code.data.adapters.ignoredApps.IgnoredAppItem
import code.data.database.AppDatabase
import code.jobs.services.NotificationListener
import code.ui.dialogs.NotificationHistoryBottomSheetDialog
import code.ui.main.MainActivity
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerFragment
import code.ui.main_section_notifcations_manager.clear_notifications.ClearNotificationsActivity
import code.ui.main_section_notifcations_manager.group.GroupNotificationsFragment
import code.ui.main_section_notifcations_manager.hide.HideNotificationsFragment
import code.ui.main_section_notifcations_manager.history.NotificationsHistoryFragment
import code.ui.main_section_notifcations_manager.history.details.NotificationHistoryDetailsActivity
import code.ui.main_section_notifcations_manager.ignored_apps.IgnoredAppsActivity
import code.ui.widget.ViewPager
import com.belreren.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * The notification blocker's jobs from the drawer, with this app's listener enabled: notifications
 * other apps post reach the app's NotificationListener as the system hands them on.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationBlockerTest {

    /**
     * Servers start once for the class and stop after its last test. The constants name the two
     * fake apps and the id the test reads the grouped notification under from the notification
     * manager.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppRun.startServers()

        @AfterClass @JvmStatic
        fun stopServers() = AppRun.stopServers()

        private const val CHAT = "com.example.chat"
        private const val MAIL = "com.example.mail"
        private const val GROUP_ID = 21 // LocalNotificationManager.NotificationObject.NOTIFICATION_SERVICE
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are set in openSectionWithTheListener before each test, and reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: NotificationListener
    private lateinit var main: MainActivity
    private lateinit var section: SectionNotificationsManagerFragment

    // the app's database may not be used on the main thread
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Runs block on the single io thread and blocks the caller until block returns, so database
     * calls run one at a time in submission order. Future.get rethrows a failure from block
     * wrapped in ExecutionException, so a database error fails the test instead of being lost.
     */
    private fun <T> offMain(block: () -> T): T = io.submit(Callable { block() }).get()

    @Before
    fun openSectionWithTheListener() {
        offMain { AppDatabase.getInstance(app).clearAllTables() } // the database outlives a test
        // The setting holds flattened component names in package/class form, and this one names
        // the app's own listener. The first test's check that the allow button is gone depends on
        // it.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
                "com.belreren/code.jobs.services.NotificationListener")
        // Each fake app is labelled with the last segment of its package, so com.example.chat is
        // labelled chat. It also gets a MAIN/LAUNCHER activity, so it resolves as a launchable
        // app.
        listOf(CHAT, MAIL).forEach { pkg ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = pkg.substringAfterLast('.') }
            })
            val launcher = ComponentName(pkg, "$pkg.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
            shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
                    IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // The service is created by Robolectric rather than bound by the system, so notifications
        // reach it only through post().
        listener = Robolectric.buildService(NotificationListener::class.java).create().get()
        main = AppRun.startMain()
        // The cast makes setup fail if the drawer row opens any other fragment.
        section = AppRun.openSection(main, R.id.rlSectionNotificationsManagerNav) as SectionNotificationsManagerFragment
    }

    /** What the system hands the listener when [pkg] posts a notification */
    private fun post(pkg: String, id: Int, title: String) {
        // The request code is the notification id, so each post gets its own PendingIntent. The
        // pkg.OPEN action is what opened() later searches for, to show that a tap re-sent this
        // intent.
        val open = PendingIntent.getActivity(app, id, Intent("$pkg.OPEN"), PendingIntent.FLAG_IMMUTABLE)
        // The notification is first registered as active in the shadow, so the hide and group
        // tests can read what the listener left in activeNotifications.
        shadowOf(listener).addActiveNotification(pkg, id,
                Notification.Builder(app, "messages").setContentTitle(title).setContentIntent(open).build())
        // single() throws if no active notification matches both the package and the id.
        listener.onNotificationPosted(listener.activeNotifications.single { it.packageName == pkg && it.id == id })
    }

    private fun <T> waitFor(expected: T, actual: () -> T) {
        // Tries up to 50 times, sleeping 100 ms and idling the app one step between tries, and
        // returns as soon as actual() == expected. Because == is used, sets and maps match
        // regardless of order. If no try matches, the final assertEquals reports the last actual
        // value.
        repeat(50) { if (actual() == expected) return; Thread.sleep(100); AppRun.idle(1) }
        assertEquals(expected, actual())
    }

    private inline fun <reified T : Fragment> tab(position: Int): T {
        // Tabs used here: 0 is group, 1 is hide, 2 is history. Idling after switching the page
        // lets the pager attach that page's fragment. single() fails if the fragment type is
        // missing from the section's children or appears more than once.
        section.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = position
        AppRun.idle(1)
        return section.childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** The models a screen's list holds */
    private fun shown(screen: View): List<Any?> =
            (screen.findViewById<RecyclerView>(R.id.list).adapter as FlexibleAdapter<*>).currentItems.map { (it as AdapterItem<*, *>).model }

    /** The row of [model], laid out as the list shows it */
    private fun rowOf(screen: View, model: Any?): View {
        val list = screen.findViewById<RecyclerView>(R.id.list)
        // Measuring and laying out at 720 by 20000 px, tall enough for every row, makes the
        // RecyclerView bind a holder for each position. Without this,
        // findViewHolderForAdapterPosition returns null and the !! throws. A model that is not
        // shown gives indexOf -1, which also ends in that null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 20000)
        return list.findViewHolderForAdapterPosition(shown(screen).indexOf(model))!!.itemView
    }

    /**
     * Returns null until the hide or group list has loaded the app, which is why tests wait for it
     * to be non-null.
     */
    private fun appItem(screen: View, pkg: String) = shown(screen).filterIsInstance<AppItem>().firstOrNull { it.process.appPackage == pkg }

    private fun historyOn(): View {
        val history = tab<NotificationsHistoryFragment>(2).requireView()
        // performClick toggles the switch, so a second call would turn history off again.
        history.findViewById<SwitchCompat>(R.id.scNotificationsHistory).performClick()
        return history
    }

    /** The options menu as the toolbar shows it */
    private fun menu(): Menu {
        // Idling first lets the toolbar rebuild its menu after a page change or a menu action, so
        // item visibility and titles are current.
        AppRun.idle(1)
        return main.findViewById<Toolbar>(R.id.toolbar).menu
    }

    /** The action of the next notification intent sent */
    private fun opened(): String? = generateSequence { shadowOf(app).nextStartedActivity }.map { it.action }.firstOrNull { it?.endsWith(".OPEN") == true }

    /**
     * Keeps only plain notification rows and skips group rows, giving package-title pairs that
     * tests compare as sets when order is not the point.
     */
    private fun titles(screen: View) = shown(screen).filterIsInstance<NotificationItemInfo>().map { it.packageName to it.title }

    @Test
    fun postedNotifications_showInTheHistory_groupedByApp_andInTheAppsDetail() {
        assertEquals("access granted: no allow button", View.GONE, main.findViewById<View>(R.id.btnRequestPermission).visibility)
        val history = historyOn()
        post(CHAT, 1, "Hi"); post(MAIL, 2, "Invoice"); post(CHAT, 3, "Lunch?")
        // Three posts, two of them from CHAT, all reach the history.
        waitFor(setOf(CHAT to "Hi", MAIL to "Invoice", CHAT to "Lunch?")) { titles(history).toSet() }

        val groupByApp = menu().findItem(R.id.action_group_by_app)
        assertTrue("the history tab offers grouping by app", groupByApp.isVisible)
        // Grouping replaces the rows with one group per package, counting 2 for CHAT and 1 for
        // MAIL. The item's title then switches to the ungroup text.
        menu().performIdentifierAction(R.id.action_group_by_app, 0)
        waitFor(mapOf(CHAT to 2, MAIL to 1)) { shown(history).filterIsInstance<NotificationsGroupInfo>().associate { it.packageName to it.notificationsCount } }
        assertEquals(app.getString(R.string.text_not_group_by_apps), menu().findItem(R.id.action_group_by_app).title)

        val row = rowOf(history, shown(history).filterIsInstance<NotificationsGroupInfo>().single { it.packageName == CHAT })
        assertTrue("the row's body is laid out", row.findViewById<View>(R.id.mainView).height > 0)
        // The tap must land on a laid-out body. It starts the details activity, which the test
        // builds from that same intent, so the activity lists only CHAT's two notifications.
        row.findViewById<View>(R.id.mainView).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(NotificationHistoryDetailsActivity::class.java.name, opened.component?.className)
        val detail = Robolectric.buildActivity(NotificationHistoryDetailsActivity::class.java, opened).setup().get()
        waitFor(setOf(CHAT to "Hi", CHAT to "Lunch?")) { titles(detail.window.decorView).toSet() }
    }

    @Test
    fun aHiddenAppsNotifications_stayOffTheShade_andInTheHistory() {
        val hide = tab<HideNotificationsFragment>(1).requireView()
        // Turning the switch on loads the app list. Tapping CHAT's selection view then stores a
        // hidden flag, which the test reads back from the listener's repository off the main
        // thread.
        hide.findViewById<SwitchCompat>(R.id.scHideNotifications).performClick()
        waitFor(true) { appItem(hide, CHAT) != null }
        rowOf(hide, appItem(hide, CHAT)).findViewById<View>(R.id.selectedApp).performClick()
        waitFor(true) { offMain { listener.blockedNotificationsRepository.getItemByAppPackage(CHAT)?.isHidden } }

        val history = historyOn()
        post(CHAT, 1, "Hi"); post(MAIL, 2, "Invoice")
        waitFor(setOf(CHAT to "Hi", MAIL to "Invoice")) { titles(history).toSet() }
        // Both posts reach the history, but only MAIL's stays active, because the listener took
        // CHAT's off.
        assertEquals(listOf(MAIL), listener.activeNotifications.map { it.packageName })

        // tapping it in the history opens what the notification would have opened
        rowOf(history, shown(history).filterIsInstance<NotificationItemInfo>().single { it.packageName == CHAT }).findViewById<View>(R.id.mainView).performClick()
        // opened() drains the started activities until it finds one whose action ends in .OPEN,
        // which is the PendingIntent built in post().
        waitFor("$CHAT.OPEN") { opened() }

        // with the blocker switched off, the hidden app's notifications stay on the shade
        hide.findViewById<SwitchCompat>(R.id.scHideNotifications).performClick()
        // CHAT is still marked hidden, yet with the switch off its new post stays active, listed
        // after MAIL's.
        post(CHAT, 3, "Later")
        waitFor(true) { titles(history).contains(CHAT to "Later") }
        assertEquals(listOf(MAIL, CHAT), listener.activeNotifications.map { it.packageName })
    }

    @Test
    fun selectAll_hidesEveryListedApp_andDeselectAllNone() {
        val hide = tab<HideNotificationsFragment>(1).requireView()
        hide.findViewById<SwitchCompat>(R.id.scHideNotifications).performClick()
        waitFor(true) { appItem(hide, CHAT) != null && appItem(hide, MAIL) != null }
        // The listed apps are captured once, after both fake apps have loaded, and the later
        // checks cover exactly those apps.
        val listed = shown(hide).filterIsInstance<AppItem>().map { it.process.appPackage }
        // An app with no stored item counts as not hidden.
        fun hidden() = listed.map { offMain { listener.blockedNotificationsRepository.getItemByAppPackage(it)?.isHidden == true } }

        assertTrue("the hide tab offers select all", menu().findItem(R.id.action_select_all).isVisible)
        menu().performIdentifierAction(R.id.action_select_all, 0)
        waitFor(listed.map { true }) { hidden() }
        // The title is polled because the menu changes only after the selection has been applied.
        waitFor(app.getString(R.string.text_deselect_all)) { menu().findItem(R.id.action_select_all).title.toString() }
        menu().performIdentifierAction(R.id.action_select_all, 0)
        // Choosing the item again clears every flag.
        waitFor(listed.map { false }) { hidden() }
    }

    @Test
    fun aGroupedAppsNotifications_gatherUnderOneNotification_whoseScreenClearsTheGroup() {
        val group = tab<GroupNotificationsFragment>(0).requireView()
        // Same selection path as the hide test, but it stores the grouped flag.
        group.findViewById<SwitchCompat>(R.id.scGroupNotifications).performClick()
        waitFor(true) { appItem(group, CHAT) != null }
        rowOf(group, appItem(group, CHAT)).findViewById<View>(R.id.selectedApp).performClick()
        waitFor(true) { offMain { listener.blockedNotificationsRepository.getItemByAppPackage(CHAT)?.isGrouped } }

        post(CHAT, 1, "Hi"); post(MAIL, 2, "Invoice"); post(CHAT, 3, "Lunch?")
        val shade = shadowOf(app.getSystemService(NotificationManager::class.java))
        // CHAT's two posts are taken off the shade and counted in one notification under GROUP_ID
        // whose number is 2, while MAIL's stays active.
        waitFor(2) { shade.getNotification(GROUP_ID)?.number }
        assertEquals(listOf(MAIL), listener.activeNotifications.map { it.packageName })

        // The group notification's content intent is opened as ClearNotificationsActivity, built
        // from the intent saved in its PendingIntent.
        val clear = Robolectric.buildActivity(ClearNotificationsActivity::class.java,
                shadowOf(shade.getNotification(GROUP_ID).contentIntent).savedIntent).setup().get()
        waitFor(setOf(CHAT to "Hi", CHAT to "Lunch?")) { titles(clear.window.decorView).toSet() }

        // tapping one opens what it would have opened, and the group counts one less
        rowOf(clear.window.decorView, shown(clear.window.decorView).filterIsInstance<NotificationItemInfo>().single { it.title == "Hi" })
                .findViewById<View>(R.id.mainView).performClick()
        waitFor("$CHAT.OPEN") { opened() }
        waitFor(listOf(CHAT to "Lunch?")) { titles(clear.window.decorView) }
        // Tapping Hi re-sends its own intent, removes it from the list, and lowers the group's
        // number from 2 to 1.
        waitFor(1) { shade.getNotification(GROUP_ID)?.number }

        clear.findViewById<View>(R.id.btnClean).performClick()
        // Clear finishes the activity, cancels the group notification so getNotification returns
        // null, and empties the last-notifications repository.
        waitFor(true to null) { clear.isFinishing to shade.getNotification(GROUP_ID) }
        assertTrue(offMain { listener.lastNotificationsRepository.getAll() }.isEmpty())
    }

    @Test
    fun anIgnoredApp_staysOutOfTheHistory_untilTakenOffTheIgnoreList() {
        val history = historyOn()
        post(CHAT, 1, "Hi"); post(MAIL, 2, "Invoice")
        waitFor(setOf(CHAT to "Hi", MAIL to "Invoice")) { titles(history).toSet() }

        // The more button opens a bottom sheet as a child of the history fragment, and the check
        // below confirms its ignore entry has text and width before it is tapped.
        rowOf(history, shown(history).filterIsInstance<NotificationItemInfo>().single { it.packageName == CHAT }).findViewById<View>(R.id.imMore).performClick()
        AppRun.idle(1)
        val sheet = tab<NotificationsHistoryFragment>(2).childFragmentManager.fragments.filterIsInstance<NotificationHistoryBottomSheetDialog>().single()
        assertTrue(sheet.requireView().findViewById<android.widget.TextView>(R.id.tvIgnoreApp).let { it.text.isNotEmpty() && it.width > 0 })
        sheet.requireView().findViewById<View>(R.id.tvIgnoreApp).performClick()
        waitFor(listOf(MAIL to "Invoice")) { titles(history) }
        post(CHAT, 3, "Lunch?")
        // This is a fixed idle rather than a wait, because the check is that the new CHAT post
        // does not appear.
        AppRun.idle(2)
        assertEquals(listOf(MAIL to "Invoice"), titles(history))

        menu().performIdentifierAction(R.id.action_open_ignored_apps, 0)
        val ignored = Robolectric.buildActivity(IgnoredAppsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitFor(listOf(CHAT)) { shown(ignored.window.decorView).map { (it as IgnoredAppItem).packageName } }
        rowOf(ignored.window.decorView, shown(ignored.window.decorView).single()).findViewById<View>(R.id.deleteApp).performClick()
        // Removing CHAT from the ignore list brings back all three rows, including Lunch?, which
        // was posted while CHAT was ignored. The history therefore kept that post and only left it
        // out of view.
        waitFor(setOf(CHAT to "Hi", MAIL to "Invoice", CHAT to "Lunch?")) { titles(history).toSet() }
    }
}
