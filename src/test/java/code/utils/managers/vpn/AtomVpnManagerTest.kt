package code.utils.managers.vpn

import android.app.AlarmManager
import android.app.Application
import android.app.Service
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import code.jobs.receivers.AutoStopVpnExpiredTimeReceiver
import code.jobs.receivers.EndingUseFreeVPNTimerReceiver
import code.jobs.services.EndingVpnTimerNotificationService
import code.utils.Preferences
import code.utils.getCurrentTime
import code.utils.managers.vpn.account.AtomVamAccountProvider
import com.lorrovia.atomapi.AtomApiServer
import com.lorrovia.sdk.android.FakeAndroidKeyStore
import com.lorrovia.sdk.android.ShadowACH
import com.lorrovia.sdk.android.ShadowCoreCryptoHelper
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls
import java.io.File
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
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowVpnService

/**
 * The VPN job as the app runs it: SuperCleanerApp starts AtomVpnManager, which provisions the
 * device's account, connects through the SDK to the chosen country (the stand-in Atom API on
 * 127.0.0.1) and reports the state; the app then runs the free-time window of a non-premium user.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowCoreCryptoHelper::class, ShadowACH::class],
    // The SDK's crypto (shadowed as in its own test) and the app's clock (getCurrentTime() and
    // kin), which then follows Robolectric's clock, so the test can move it past the expiry.
    instrumentedPackages = ["com.lorrovia.core.security", "com.lorrovia.sdk.android.security", "code.utils.ViewExtensionsKt"],
)
class AtomVpnManagerTest {
    companion object {
        // One server for the class: AtomVpnManager and the SDK keep their manager for the process.
        private lateinit var server: AtomApiServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = AtomApiServer(File("stubs/atomapi-data")).start(0)
            System.setProperty(AtomVamAccountProvider.API_HOST_PROPERTY, server.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val errors = mutableListOf<String>()

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        // The Atom secrets are premium-helper config values (PhUtils.getAtomSecretKey() for the SDK,
        // PhUtils.getSecretKey() for the account API, sent directly instead of through the proxy);
        // here they arrive as fetched remote config values: the secret the stand-in server knows.
        com.telriro.premiumhelper.Preferences(app).setRemoteConfigValues(
            mapOf("atom_secret_key" to "test-secret-key", "secret_key" to "test-secret-key"),
        )
        ApiUrls.setInstance(app, ApiUrls().apply {
            baseUrl = server.baseUrl()
            secondary_base_url = server.baseUrl()
            internetAvailabilityPrimaryUrl = server.connectivityUrl()
            internetAvailabilitySecondaryUrl = server.connectivityUrl()
            internetAvailabilityTertiaryUrl = server.connectivityUrl()
            internetAvailabilityPublicDns = "127.0.0.1"
        })
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm!!.activeNetwork, caps)
        ShadowVpnService.setPrepareResult(null)
        AtomVpnManager.addListener(object : VpnStateListener {
            override fun onVpnError2(error: VpnError, code: Int, message: String?) {
                errors.add("$error $code $message")
            }
        })
    }

    /** Runs the main looper (SuperCleanerApp's start-up included) until done() or the time is up. */
    private fun runUntil(seconds: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
        }
    }

    private fun connectTo(iso: String) {
        var locations: List<VpnLocation>? = null
        AtomVpnManager.getLocations({ locations = it }, { errors.add("locations ${it?.code}") })
        runUntil(20) { locations != null || errors.isNotEmpty() }
        assertEquals(errors.toString(), listOf("US", "DE", "JP"), locations?.map { it.isoCode })
        AtomVpnManager.connect(app, locations!!.first { it.isoCode == iso })
        runUntil(20) { runStartedEngineServices(); AtomVpnManager.isConnected || errors.isNotEmpty() }
        assertEquals(errors.toString(), VpnConnectionState.CONNECTED, AtomVpnManager.connectionState)
    }

    /** Robolectric records started services without running them: runs the OpenVPN engine's as the system would. */
    private fun runStartedEngineServices() {
        generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
            val name = intent.component?.className ?: return@forEach
            @Suppress("UNCHECKED_CAST")
            if (name.startsWith("de.blinkt.openvpn")) Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create().startCommand(0, 1)
        }
    }

    private fun alarmOf(receiver: Class<*>): ShadowAlarmManager.ScheduledAlarm? = alarms.scheduledAlarms
        .firstOrNull { shadowOf(it.operation).savedIntent.component?.className == receiver.name }

    @Test
    fun nonPremiumConnectGetsTwoHoursAndTheStopAlarmEndsTheVpn() {
        connectTo("US")
        // The device's VPN account was provisioned through the account API for the dial.
        assertEquals(1, server.accounts().size)
        val expiry = Preferences.getVpnExpiredTime()
        val left = expiry - getCurrentTime()
        assertTrue("left $left", left in TimeUnit.HOURS.toMillis(2) - TimeUnit.MINUTES.toMillis(1)..TimeUnit.HOURS.toMillis(2))
        val stop = alarmOf(AutoStopVpnExpiredTimeReceiver::class.java)!!
        val warning = alarmOf(EndingUseFreeVPNTimerReceiver::class.java)!!
        assertEquals(expiry, stop.triggerAtMs)
        assertEquals(expiry - Preferences.getEndingFreeVpnOffset(), warning.triggerAtMs)

        // Before the expiry the stop alarm's receiver leaves the VPN on.
        AutoStopVpnExpiredTimeReceiver().onReceive(app, null)
        assertTrue(AtomVpnManager.isConnected)

        // At the warning time the countdown of the last minutes starts.
        ShadowSystemClock.advanceBy(Duration.ofMillis(warning.triggerAtMs - getCurrentTime()))
        alarms.fireAlarm(warning)
        shadowOf(Looper.getMainLooper()).idle()
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(started.toString(), EndingVpnTimerNotificationService::class.java.name in started)

        ShadowSystemClock.advanceBy(Duration.ofMillis(expiry - getCurrentTime() + 1_000))
        alarms.fireAlarm(stop)
        runUntil(10) { !AtomVpnManager.isConnected }
        // The stop went through the SDK. The OpenVPN engine's service is not bound under Robolectric,
        // so the tunnel stays DISCONNECTING here instead of reaching DISCONNECTED.
        assertEquals(VpnConnectionState.DISCONNECTING, AtomVpnManager.connectionState)
    }
}
