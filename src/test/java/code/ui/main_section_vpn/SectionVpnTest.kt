/*
 * Runs the VPN section end to end against the test servers and a prepared SDK host, covering
 * location lookup, server choice, connect, switch, disconnect and the free-time alarms. setUp
 * seeds the secret-key config, points the SDK at the account API host given as a system property,
 * grants notification permission, and builds the OpenVpnEngine whose started work runUntil keeps
 * pumping. The single test drives the main activity, hands the server chooser's result back by
 * hand, and moves Robolectric's clock to fire the warning alarm and then the stop alarm.
 */
package code.ui.main_section_vpn

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import code.AppRun
import code.jobs.receivers.AutoStopVpnExpiredTimeReceiver
import code.jobs.receivers.EndingUseFreeVPNTimerReceiver
import code.jobs.services.EndingVpnTimerNotificationService
import code.ui.main.MainActivity
import code.ui.main_section_vpn._self.SectionVPNFragment
import code.ui.main_section_vpn.chooseServer.ChooseVPNServerActivity
import code.utils.Preferences
import code.utils.getCurrentTime
import code.utils.managers.vpn.AtomVpnManager
import code.utils.managers.vpn.OpenVpnEngine
import com.belreren.R
import com.lorrovia.sdk.android.ConnectionDetails
import com.lorrovia.sdk.android.SdkTestHost
import com.lorrovia.sdk.android.ShadowACH
import com.lorrovia.sdk.android.ShadowCoreCryptoHelper
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

/**
 * The VPN section (drawer row 9) as a user with VPN access and no premium uses it: the current IP
 * and location, the server list from the SDK, connect, switch, disconnect, and the free two hours
 * with their warning and stop.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowCoreCryptoHelper::class, ShadowACH::class],
    // The SDK's crypto as in its own test; the app's clocks follow Robolectric's, so the test can
    // move time past the alarms.
    instrumentedPackages = [
        "com.lorrovia.core.security", "com.lorrovia.sdk.android.security",
        "code.utils.ViewExtensionsKt", "code.utils.LifecycleAwareTimer",
    ],
)
class SectionVpnTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun start() = AppRun.startServers()

        @JvmStatic
        @AfterClass
        fun stop() = AppRun.stopServers()
    }

    /**
     * Declared as a getter, so each read fetches the current test's application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var engine: OpenVpnEngine
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        com.telriro.premiumhelper.Preferences(app).setRemoteConfigValues(
            mapOf("atom_secret_key" to "test-secret-key", "secret_key" to "test-secret-key"),
        )
        // The !! fails setup at once if the host property is unset.
        SdkTestHost.prepare(app, System.getProperty("app.vpn.account_api_host")!!)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        engine = OpenVpnEngine(app)
    }

    private fun runUntil(seconds: Long, done: () -> Boolean) {
        // Loops until done() holds or the wall-clock limit passes. Each round runs the engine's
        // started work, idles the app, advances the main looper 200 ms and sleeps 50 ms so
        // background threads can progress. A timeout is not a failure here; the assertions after
        // each call catch it.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            engine.runStarted()
            AppRun.idle(0)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
        }
    }

    private fun text(id: Int): String = main.findViewById<TextView>(id).text.toString()

    /** Taps the server row, picks [title] in the list the SDK gave, and hands the pick back to the section. */
    private fun chooseServer(title: String): List<String> {
        main.findViewById<View>(R.id.rlChooseServer).apply { assertTrue(height > 0) }.performClick()
        val request = shadowOf(main).nextStartedActivity
        val chooser = Robolectric.buildActivity(ChooseVPNServerActivity::class.java, request).setup().get()
        val list = chooser.findViewById<RecyclerView>(R.id.recyclerView)
        // The chooser's list fills asynchronously from the SDK.
        runUntil(10) { list.childCount > 0 }
        // Only attached children are read, so the titles are the rows that have been laid out.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val titles = rows.map { it.findViewById<TextView>(R.id.tvItemText).text.toString() }
        // A title missing from the list makes indexOf return -1 and this lookup throw.
        rows[titles.indexOf(title)].performClick()
        assertTrue(chooser.isFinishing)
        // Activities built separately do not pass results to each other, so the chooser's result
        // code and intent are delivered to main by hand.
        shadowOf(main).receiveResult(request, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        AppRun.idle(1)
        return titles
    }

    /**
     * Takes the first scheduled alarm whose PendingIntent targets the receiver class, and first()
     * throws if there is none.
     */
    private fun alarmOf(receiver: Class<*>) = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .first { shadowOf(it.operation).savedIntent.component?.className == receiver.name }

    @Test
    fun connectSwitchDisconnectAndTheFreeTimeEnds() {
        main = AppRun.startMain()
        assertTrue(AppRun.openSection(main, R.id.rlSectionVpnNav) is SectionVPNFragment)
        // The current IP and location come from the backend's get-my-ip.
        runUntil(10) { text(R.id.tvLocationIp) == "127.0.0.1" }
        assertEquals("127.0.0.1", text(R.id.tvLocationIp))
        assertEquals("Local network, localhost", text(R.id.tvLocationCountry))
        assertEquals(main.getString(R.string.country_of_connection), text(R.id.tvMainTitle))
        // Without premium the unlimited-VPN offer shows.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnBuyPlan).visibility)

        // chooseServer returns every listed title, so this assertion also checks the order the SDK
        // gave.
        assertEquals(listOf("United States", "Germany", "Japan"), chooseServer("Germany"))
        assertEquals("Germany", text(R.id.tvChooseServerCountry))

        // Connect: the device's account is provisioned and the SDK dials Germany's first protocol.
        main.findViewById<View>(R.id.btnMain).performClick()
        runUntil(20) { AtomVpnManager.isConnected && text(R.id.tvMainTitle) == main.getString(R.string.text_title_connected_to) }
        assertEquals("de-udp.vpn.example", ConnectionDetails.getConnectionDetails().serverAddress)
        assertEquals("Germany", text(R.id.tvLocationCountry))
        // Free time starts at two hours, so the countdown reads 01:5x during the first ten
        // minutes. The message shows the actual text on failure.
        assertTrue(text(R.id.tvExpiredTime), text(R.id.tvExpiredTime).startsWith("Time left: 01:5"))

        // Another server from the list while connected: the tunnel moves there.
        chooseServer("Japan")
        runUntil(20) { AtomVpnManager.isConnected && ConnectionDetails.getConnectionDetails().serverAddress == "jp-tcp.vpn.example" }
        assertEquals("jp-tcp.vpn.example", ConnectionDetails.getConnectionDetails().serverAddress)
        assertEquals("Japan", text(R.id.tvLocationCountry))

        main.findViewById<View>(R.id.btnMain).performClick()
        runUntil(10) { AtomVpnManager.isDisconnected && text(R.id.tvMainTitle) == main.getString(R.string.country_of_connection) }
        assertEquals(main.getString(R.string.country_of_connection), text(R.id.tvMainTitle))
        assertEquals(main.getString(R.string.text_btn_to_connect), text(R.id.btnMain))

        // Connected again, a user without premium gets two hours: the warning alarm starts the
        // countdown and leaves the VPN on; the stop alarm ends it.
        main.findViewById<View>(R.id.btnMain).performClick()
        runUntil(20) { AtomVpnManager.isConnected }
        val expiry = Preferences.getVpnExpiredTime()
        // The expiry lies between 119 minutes and two hours from now, leaving a minute for
        // connecting.
        assertTrue(expiry - getCurrentTime() in TimeUnit.MINUTES.toMillis(119)..TimeUnit.HOURS.toMillis(2))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val warning = alarmOf(EndingUseFreeVPNTimerReceiver::class.java)
        val stop = alarmOf(AutoStopVpnExpiredTimeReceiver::class.java)
        assertEquals(expiry, stop.triggerAtMs)
        // The stop alarm fires at expiry and the warning fires five minutes before it, so an
        // expiry at T puts the warning at T − 300000 ms.
        assertEquals(expiry - TimeUnit.MINUTES.toMillis(5), warning.triggerAtMs)
        // A stop alarm that comes before the expiry leaves the VPN on.
        AutoStopVpnExpiredTimeReceiver().onReceive(app, null)
        assertTrue(AtomVpnManager.isConnected)

        // The clock moves exactly to the warning time before the alarm fires, so anything reading
        // the time sees that moment.
        ShadowSystemClock.advanceBy(Duration.ofMillis(warning.triggerAtMs - getCurrentTime()))
        alarms.fireAlarm(warning)
        AppRun.idle(1)
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(started.toString(), EndingVpnTimerNotificationService::class.java.name in started)
        assertTrue(AtomVpnManager.isConnected)
        // The warning starts the countdown service but neither disconnects nor moves the expiry.
        assertEquals(expiry, Preferences.getVpnExpiredTime())

        // The clock moves one second past expiry, and then the stop alarm disconnects the VPN and
        // resets the title.
        ShadowSystemClock.advanceBy(Duration.ofMillis(expiry - getCurrentTime() + 1_000))
        alarms.fireAlarm(stop)
        runUntil(10) { AtomVpnManager.isDisconnected && text(R.id.tvMainTitle) == main.getString(R.string.country_of_connection) }
        assertTrue(AtomVpnManager.isDisconnected)
        assertEquals(main.getString(R.string.country_of_connection), text(R.id.tvMainTitle))
    }
}
