package code.ui.main_section_setting._self

import android.app.AppOpsManager
import android.content.Intent
import android.os.Environment
import android.os.Process
import android.view.View
import android.webkit.WebView
import androidx.room.Room
import code.AppRun
import code.data.TrashType
import code.data.adapters.itemlanguage.ItemLanguageInfo
import code.data.adapters.itemsection.ItemSectionInfo
import code.data.database.AppDatabase
import code.data.database.app.ClearedCacheAppDBRepository
import code.data.database.app.ClearedTrashAppDBRepository
import code.data.database.app.IgnoredListAppDBRepository
import code.data.database.app.StoppedAppDBRepository
import code.data.database.file.FileDBRepository
import code.jobs.task.cleaner.FindAccelerationTask
import code.jobs.task.cleaner.FindTrashTask
import code.ui.ignored_apps_list.IgnoredAppsListActivity
import code.ui.container_activity.ContainerActivity
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerFragment
import code.ui.main_section_setting.acceleration.AccelerationSettingFragment
import code.ui.main_section_setting.clear_memory.ClearMemorySettingFragment
import code.ui.main_section_setting.general.GeneralFragment
import code.ui.main_section_setting.language.LanguageFragment
import code.ui.main_section_setting.notifications.NotificationsFragment
import code.ui.main_section_setting.smart_control_panel.SmartControlPanelSettingFragment
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.managers.LocalNotificationManager.NotificationObject
import com.android.billingclient.api.BillingStandIn
import com.telriro.premiumhelper.support.ContactSupportActivity
import com.belreren.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** The settings section: its rows and their screens, start page, notification switches, language, boost/clean choices, remove ads */
@RunWith(RobolectricTestRunner::class)
class SectionSettingTest {

    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppRun.startServers()

        @AfterClass @JvmStatic
        fun stopServers() = AppRun.stopServers()
    }

    private val app = RuntimeEnvironment.getApplication()

    /** The store stand-in outlives a test: a purchase one test makes must not reach the next */
    @After
    fun noPurchases() = BillingStandIn.reset()

    private fun idle(seconds: Long) = AppRun.idle(seconds)

    private fun openContainer(intent: Intent): ContainerActivity {
        // setup() runs create, start, post-create, resume and visible, and the following idle lets
        // loading work finish before the test reads the screen.
        val container = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()
        idle(1)
        return container
    }

    /**
     * As the casts and rows show, tag 0 is general, 1 is the notification switches, 2 is language,
     * and 3 and 4 are the boost and clean choices.
     */
    private fun containerFor(tag: Int) = openContainer(Intent(app, ContainerActivity::class.java).putExtra("FRAGMENT_TAG", tag))

    @Test
    fun theStartPageChosenInGeneralIsWhatTheNextStartOpens() {
        val general = containerFor(0).supportFragmentManager.findFragmentById(R.id.container) as GeneralFragment
        // Finds the row whose section model type is 23, and row > 0 also requires that it is not
        // the first item.
        val row = general.adapter!!.currentItems.indexOfFirst { (it as? ItemSectionInfo)?.model?.type == 23 }
        assertTrue("General lists the notification blocker", row > 0)
        // The second child must have height, which shows the list was measured and laid out.
        assertTrue("its rows are laid out", general.recyclerView!!.getChildAt(1).height > 0)
        general.onItemClick(null, row) // the list's tap on that row
        idle(1)

        // A fresh start of the main activity opens the chosen section first.
        val main = AppRun.startMain()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.mainContainer) is SectionNotificationsManagerFragment)
    }

    @Test
    fun aNotificationSwitchTurnsItsKindOffAndOn() {
        val settings = containerFor(1)
        assertTrue(NotificationObject.ACCELERATION.isEnable())
        assertTrue("the row is laid out", settings.findViewById<View>(R.id.rlAccelerationRamNotificationSetting).height > 0)
        settings.findViewById<View>(R.id.rlAccelerationRamNotificationSetting).performClick()
        // The tap flips only the acceleration flag and leaves clear-storage on.
        assertFalse(NotificationObject.ACCELERATION.isEnable())
        assertTrue(NotificationObject.CLEAR_STORAGE.isEnable())

        // A new container shows the stored state, so tapping there turns the flag back on, which
        // proves the value outlives the screen.
        containerFor(1).findViewById<View>(R.id.rlAccelerationRamNotificationSetting).performClick()
        assertTrue(NotificationObject.ACCELERATION.isEnable())
    }

    @Test
    fun eachSettingsRowOpensItsScreen() {
        ShadowEnvironment.addExternalDir("emulated/0") // the smart panel's preview reads storage access
        val main = AppRun.startMain()
        val settings = (AppRun.openSection(main, R.id.rlItemSettingsNav) as SectionSettingFragment).requireView()
        // Asserting height before clicking makes a collapsed or unlaid row fail instead of
        // receiving a click on nothing. The helper then returns the activity that the click
        // started.
        fun tap(row: Int): Intent {
            assertTrue("row $row is laid out", settings.findViewById<View>(row).height > 0)
            settings.findViewById<View>(row).performClick()
            return shadowOf(main).nextStartedActivity
        }
        // Each of these rows opens ContainerActivity. The test builds it from the intent the row
        // sent and checks which fragment lands in its container.
        listOf(
            R.id.rlGeneralSetting to GeneralFragment::class.java,
            R.id.rlNotificationSetting to NotificationsFragment::class.java,
            R.id.rlLanguageSetting to LanguageFragment::class.java,
            R.id.rlAccelerationSetting to AccelerationSettingFragment::class.java,
            R.id.rlClearMemorySetting to ClearMemorySettingFragment::class.java,
            R.id.rlSmartControlPanel to SmartControlPanelSettingFragment::class.java,
        ).forEach { (row, screen) ->
            val shown = openContainer(tap(row)).supportFragmentManager.findFragmentById(R.id.container)
            assertEquals(screen, shown?.javaClass)
        }
        assertEquals(IgnoredAppsListActivity::class.java.name, tap(R.id.rlIgnoreAppsList).component?.className)
        assertEquals(ContactSupportActivity::class.java.name, tap(R.id.rlContactUsSetting).component?.className)
        // the pages on the app's host, as the premium helper was set up at the first start
        assertTrue(tap(R.id.rlPrivacySetting).dataString!!.endsWith("/privacy"))
        assertTrue(tap(R.id.rlTermsSetting).dataString!!.endsWith("/terms"))

        // account deletion: WebActivity loads its page; once the page tells the form was sent, the account signs out
        Preferences.saveAccessToken("token")
        val web = Robolectric.buildActivity(WebActivity::class.java, tap(R.id.rlDeleteAccount)).setup().get()
        val webView = web.findViewById<WebView>(R.id.webView)
        val page = shadowOf(webView)
        // The page is loaded first. Finishing it makes the activity evaluate a script whose
        // callback receives the page body as a JSON-quoted string, and the test answers with a
        // body saying the form was sent.
        assertEquals(app.getString(R.string.delete_account_url), page.lastLoadedUrl)
        page.webViewClient.onPageFinished(webView, page.lastLoadedUrl)
        page.lastEvaluatedJavascriptCallback.onReceiveValue("\"\\u003Chtml>\\u003Cp>Form submitted\\u003C/p>\"")
        idle(1)
        // A null access token means the account is signed out.
        assertEquals(null, Preferences.getAccessToken())
    }

    @Test
    fun removeAdsOpensTheOfferAndHidesOnceBought() {
        val main = AppRun.startMain()
        val removeAds = AppRun.openSection(main, R.id.rlItemSettingsNav)!!.requireView().findViewById<View>(R.id.rlRemoveAds)
        assertEquals(View.VISIBLE, removeAds.visibility)
        removeAds.performClick()
        // Before any purchase, the row shows and its tap starts an activity from the premium
        // helper's package.
        assertTrue(shadowOf(main).nextStartedActivity.component!!.className.startsWith("com.telriro."))

        BillingStandIn.addPurchase("com.belreren.pay.subscription_no_ads.offer_1")
        PhUtils.refreshPremiumStatus()
        // Polls up to 50 times, idling and sleeping 100 ms each time, until the purchase shows as
        // active. The loop never fails by itself; the GONE assertion below does.
        for (i in 1..50) if (!PhUtils.hasActivePurchase()) { idle(1); Thread.sleep(100) }
        // The section is reopened from a new main start because the first one laid out the row
        // before the purchase.
        val again = AppRun.openSection(AppRun.startMain(), R.id.rlItemSettingsNav)!!.requireView()
        assertEquals(View.GONE, again.findViewById<View>(R.id.rlRemoveAds).visibility)
    }

    @Test
    fun aLanguageChoiceChangesTheAppLocale() {
        val container = containerFor(2)
        val languages = container.supportFragmentManager.findFragmentById(R.id.container) as LanguageFragment
        val french = languages.adapter!!.currentItems.indexOfFirst { (it as? ItemLanguageInfo)?.model?.locale?.language == "fr" }
        languages.onItemClick(null, french)

        // Choosing French applies the locale to the app's configuration, makes Preferences report
        // language id 1, and finishes the container.
        assertEquals("fr", app.resources.configuration.locales[0].language)
        assertEquals(1, Preferences.languageId())
        assertTrue(container.isFinishing)
    }

    @Test
    fun boostAndCleanPreferencesChangeWhatTheScansFind() {
        ShadowEnvironment.addExternalDir("emulated/0")
        // A 2048-byte file under Pictures/Screenshots gives the clean scan a screenshot to find.
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots/shot.png")
            .apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }
        // An in-memory database that allows main-thread queries, separate from the app's own, so
        // the scans' bookkeeping starts empty and can run on the test thread.
        val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
        // Both helpers call the scans directly and keep only each result's trash type.
        fun boost() = FindAccelerationTask.scanAcceleration(false, StoppedAppDBRepository(db.stoppedAppDBDao()),
            IgnoredListAppDBRepository(db.ignoredListAppDBDao())).map { it.trashType }
        fun clean() = FindTrashTask.scanTrash(false, emptyList(), FileDBRepository(db.fileDBDao()),
            ClearedCacheAppDBRepository(db.clearedCacheAppDBDao()), ClearedTrashAppDBRepository(db.clearedTrashAppDBDao()), null).map { it.trashType }

        // without usage access the force-stop groups come empty, each only while its choice is on
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        assertTrue(TrashType.Type.LAST_APPS_FORCE_STOP in boost())
        assertTrue(containerFor(3).findViewById<View>(R.id.cvForceStopLast).height > 0)
        containerFor(3).findViewById<View>(R.id.cvForceStopLast).performClick()
        // Tapping the force-stop-last card turns that choice off, and its group then leaves the
        // boost results.
        assertFalse(TrashType.Type.LAST_APPS_FORCE_STOP in boost())

        assertFalse(TrashType.Type.SCREENSHOTS in clean())
        assertTrue(containerFor(4).findViewById<View>(R.id.cvScreenShots).height > 0)
        containerFor(4).findViewById<View>(R.id.cvScreenShots).performClick()
        // Screenshots start off. Tapping their card turns them on, so the same file now shows up
        // in the clean results.
        assertTrue(TrashType.Type.SCREENSHOTS in clean())
        db.close()
    }
}
