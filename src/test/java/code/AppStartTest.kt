/*
 * Drives the app under Robolectric from a launcher intent through SplashActivity,
 * StartLikeProActivity and MainActivity, then taps drawer rows and checks which fragment fills
 * R.id.mainContainer, drawing screens to PNG files. Robolectric records each startActivity instead
 * of launching it, so every hop reads the recorded intent from the shadow and builds the next
 * activity by hand. Time only moves when the test idles the main looper; work on other threads
 * gets real time through the Thread.sleep calls in the polling loops. The two shorter tests build
 * MainActivity directly and skip the splash and the offer.
 */
package code

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import code.ui.main.MainActivity
import code.ui.main_section_acceleration._self.SectionAccelerationFragment
import code.ui.main_section_apps_usage._self.SectionAppsUsageFragment
import code.ui.main_section_battery_optimizer._self.SectionBatteryOptimizerFragment
import code.ui.main_section_clear_memory._self.SectionCleanerMemoryFragment
import code.ui.main_section_cooler._self.SectionCoolerFragment
import code.ui.main_section_manager._self.SectionManagerFragment
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerFragment
import code.ui.main_section_setting._self.SectionSettingFragment
import code.ui.main_section_vpn._self.SectionVPNFragment
import code.ui.main_section_wallpaper._self.SectionWallpaperFragment
import code.ui.splash.SplashActivity
import code.ui.widget.MainMenuView
import com.belreren.R
import com.telriro.premium.base.startLikePro.StartLikeProActivity
import com.telriro.premiumhelper.PremiumHelper
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/**
 * Starts the app from its launcher as the system would, with the stand-in servers on 127.0.0.1,
 * follows the splash through the start-like-pro offer to MainActivity and opens drawer sections,
 * saving a PNG of each screen in target/screens/. `bash tools/start.sh [drawer tag]` runs it alone;
 * without a tag it visits every drawer row.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    /**
     * Class-wide state shared by all three tests: the row table, and a server lifecycle that runs
     * once around the whole class rather than around each test.
     */
    companion object {
        /** Drawer rows by tag, as MainMenuView lays them out, with the section each one shows. */
        private val rows = linkedMapOf(
            24 to (R.id.rlSectionAppsUsageDeviceNav to SectionAppsUsageFragment::class.java),
            21 to (R.id.rlSectionClearMemoryNav to SectionCleanerMemoryFragment::class.java),
            22 to (R.id.rlSectionAccelerationDeviceNav to SectionAccelerationFragment::class.java),
            19 to (R.id.rlSectionCPUCoolerNav to SectionCoolerFragment::class.java),
            20 to (R.id.rlSectionBatteryOptimizerNav to SectionBatteryOptimizerFragment::class.java),
            23 to (R.id.rlSectionNotificationsManagerNav to SectionNotificationsManagerFragment::class.java),
            3 to (R.id.rlSectionManagerNav to SectionManagerFragment::class.java),
            2 to (R.id.rlSectionWallpaperNav to SectionWallpaperFragment::class.java),
            9 to (R.id.rlSectionVpnNav to SectionVPNFragment::class.java),
            4 to (R.id.rlItemSettingsNav to SectionSettingFragment::class.java)
        )

        /**
         * Runs before the first test, so the tests that build MainActivity without the splash also
         * find the servers running.
         */
        @BeforeClass @JvmStatic
        fun startServers() = AppRun.startServers()

        @AfterClass @JvmStatic
        fun stopServers() = AppRun.stopServers()
    }

    /**
     * The path is relative, so it resolves against the test JVM's working directory. JUnit builds
     * a new instance for each test, and mkdirs here makes sure the folder exists before shot
     * writes to it.
     */
    private val out = File("target/screens").apply { mkdirs() }

    @Test
    fun launcherOpensMainActivityAndDrawerSections() {
        ShadowEnvironment.addExternalDir("emulated/0") // the phone's shared storage
        // Uses the same action, category and explicit component that a tap on the home screen
        // sends, so SplashActivity starts as it would from the launcher.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.belreren", SplashActivity::class.java.name)
        // setup() takes the activity through create, start, resume and visible. The splash may not
        // be laid out yet; shot handles that by measuring it.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        shot(splash, "01_splash")

        var next: Intent? = null
        // Polls for up to 30 rounds of 500 ms of looper time, 15 s in all. nextStartedActivity
        // removes the intent it returns, so once next is set the guard stops both the idling and
        // the reading; another read would return null and lose the intent. If the splash starts
        // its next screen after 2 s, next is set in round 4 and rounds 5 to 30 do nothing.
        repeat(30) {
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                next = shadowOf(splash).nextStartedActivity
            }
        }
        // the first start goes through the premium helper's start-like-pro offer; closing it opens MainActivity
        assertEquals(StartLikeProActivity::class.java.name, next?.component?.className)
        val startLikePro = Robolectric.buildActivity(StartLikeProActivity::class.java, next).setup().get()
        AppRun.idle(1)
        shot(startLikePro, "01_start_like_pro")
        // An exact match on the subtitle text. The dollar sign is escaped so that Kotlin reads it
        // as a character, not as a string template.
        assertEquals("\$4.99 / month", startLikePro.findViewById<TextView>(R.id.paywall_subtitle).text.toString())
        // Closing the offer makes it start MainActivity, and the next line builds MainActivity
        // from that recorded intent.
        startLikePro.findViewById<View>(R.id.paywall_close).performClick()
        AppRun.idle(1)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(startLikePro).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        shot(main, "02_main_start_page")
        // the server-driven paywall's layout comes from its host: the offers open it from then on
        val paywall = PremiumHelper.getInstance().getServerDrivenLayoutManager()!!.layout
        // Up to 50 rounds of a 100 ms real sleep, about 5 s, so another thread can deliver the
        // layout; idle() then runs whatever that thread posted to the main looper. Once the value
        // has arrived, the remaining rounds skip both steps.
        repeat(50) { if (paywall.value == null) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } }
        assertNotNull("the server-driven paywall", paywall.value)
        assertNotNull("the drawer menu", main.findViewById<MainMenuView>(R.id.navView))
        assertEquals("the start section", SectionAppsUsageFragment::class.java, section(main))
        // Closes any tutorial the start page shows. When no tutorial is shown, finishTutorial
        // returns at once.
        finishTutorial(main)

        // Set with -Dtour.section=<tag>. An absent or blank value gives null, and every row is
        // visited. A value such as 19 keeps only the cooler row; a tag that is not in rows visits
        // none; a non-numeric value throws NumberFormatException here.
        val only = System.getProperty("tour.section")?.takeIf { it.isNotBlank() }?.toInt()
        // linkedMapOf and filterKeys both keep insertion order, so the rows run as declared, with
        // tag 24 first.
        rows.filterKeys { only == null || it == only }.forEach { (tag, rowAndSection) ->
            val shown = AppRun.openSection(main, rowAndSection.first)?.javaClass
            // Read straight after the tap and before the wait below; it is null when the tap
            // started no activity.
            val started = shadowOf(main).nextStartedActivity
            // About 2 s of real time spread over 20 rounds, each followed by running what other
            // threads posted to the main looper.
            repeat(20) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } // pictures load in real time
            finishTutorial(main)
            shot(main, "section_$tag")
            // Asserted after shot, so the PNG of a wrong section is still saved.
            assertEquals("drawer row $tag", rowAndSection.second, shown)
            if (started != null) {
                // Robolectric does not launch the started activity, so it is built from its intent
                // by class name. Class.forName returns Class<*>, which is why the cast is
                // unchecked.
                started.component?.className?.let { name ->
                    @Suppress("UNCHECKED_CAST")
                    val screen = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, started).setup().get()
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                    shot(screen, "section_${tag}_opened")
                }
            }
        }
    }

    /** Turning the phone recreates MainActivity: the section the user had open stays shown. */
    @Test
    fun theOpenSectionStaysWhenMainActivityIsRecreated() {
        ShadowEnvironment.addExternalDir("emulated/0") // the phone's shared storage
        val app = RuntimeEnvironment.getApplication()
        // Built straight from an explicit intent, skipping the splash and the offer screen.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        AppRun.idle(2)
        assertEquals(SectionSettingFragment::class.java, AppRun.openSection(main.get(), R.id.rlItemSettingsNav)?.javaClass)
        // recreate() destroys the activity and builds a new one from its saved state; main.get()
        // then returns the new instance.
        main.recreate()
        AppRun.idle(2)
        assertEquals(SectionSettingFragment::class.java, section(main.get()))
    }

    /** An open type that names no section leaves the start page shown. */
    @Test
    fun anOpenTypeWithNoSectionShowsTheStartPage() {
        ShadowEnvironment.addExternalDir("emulated/0") // the phone's shared storage
        val app = RuntimeEnvironment.getApplication()
        // The test rests on open type 1 naming no section, so MainActivity has to fall back to its
        // start page.
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.buildIntent(app, openType = 1)).setup()
        AppRun.idle(2)
        assertEquals(SectionAppsUsageFragment::class.java, section(main.get()))
    }

    /** Taps "Next" through a tutorial the screen shows, as a user does before going on. */
    private fun finishTutorial(activity: Activity) {
        // At most 20 taps, with a second of looper time after each. It returns as soon as
        // AppRun.shown finds no Next button, so a screen without a tutorial costs nothing.
        repeat(20) {
            val next = AppRun.shown(activity.window.decorView, R.id.btnNext) ?: return
            next.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
    }


    /**
     * The fragment now in the main container, or null when the container holds none.
     */
    private fun section(main: MainActivity): Class<*>? =
        main.supportFragmentManager.findFragmentById(R.id.mainContainer)?.javaClass

    private fun shot(activity: Activity, name: String) {
        val root = activity.window.decorView
        // A root that was never laid out has zero size, and createBitmap throws on a zero width or
        // height. So the root is measured first at 720 × 1280 px, which is the 360 × 640 dp of the
        // @Config qualifiers at the xhdpi factor of 2.
        if (root.width == 0 || root.height == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        }
        // Under GraphicsMode NATIVE, draw puts real pixels into this bitmap.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(out, "$name.png")
        // PNG is lossless, so the quality argument of 100 has no effect. A file with the same name
        // from an earlier run is overwritten.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(file.length() > 0)
    }
}
