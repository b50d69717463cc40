/*
 * Runs the app's VPN manager against an AtomApiServer loaded from stubs/atomapi-data, with
 * OpenVpnEngine running the OpenVPN activities and services the SDK starts. One server serves the
 * whole class. The account provider learns its url from a system property, and the SDK learns it
 * from SdkTestHost.prepare in each setUp. The test lists locations, connects to one by ISO code
 * and checks the state through AtomVpnManager's own properties. Errors reported to the listener
 * are collected as text and used as assertion messages, so a failed dial shows its cause.
 */
package code.utils.managers.vpn

import android.app.Application
import android.os.Looper
import code.utils.managers.vpn.account.AtomVamAccountProvider
import com.lorrovia.atomapi.AtomApiServer
import com.lorrovia.sdk.android.ConnectionDetails
import com.lorrovia.sdk.android.SdkTestHost
import com.lorrovia.sdk.android.ShadowACH
import com.lorrovia.sdk.android.ShadowCoreCryptoHelper
import java.io.File
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The VPN job as the app runs it: SuperCleanerApp starts AtomVpnManager, which provisions the
 * device's account, connects through the SDK to the chosen country (the stand-in Atom API on
 * 127.0.0.1), reports the state and disconnects.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowCoreCryptoHelper::class, ShadowACH::class],
    // The SDK's crypto, shadowed as in its own test. The app's clock (ViewExtensionsKt) is named
    // too so that this class gets a sandbox of its own: the SDK keeps its manager and API urls in
    // statics, which AtomManagerVpnFlowTest (another server) must not inherit.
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
            // The account provider reaches the same server through this property, so provisioning
            // and the SDK's calls go to one place.
            System.setProperty(AtomVamAccountProvider.API_HOST_PROPERTY, server.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Every wait ends early once this is non-empty, and the assertions print it as their message.
     */
    private val errors = mutableListOf<String>()
    private lateinit var engine: OpenVpnEngine

    @Before
    fun setUp() {
        // The Atom secrets are premium-helper config values (PhUtils.getAtomSecretKey() for the SDK,
        // PhUtils.getSecretKey() for the account API, sent directly instead of through the proxy);
        // here they arrive as fetched remote config values: the secret the stand-in server knows.
        com.telriro.premiumhelper.Preferences(app).setRemoteConfigValues(
            mapOf("atom_secret_key" to "test-secret-key", "secret_key" to "test-secret-key"),
        )
        // The engine is built right after, before anything connects, so the binding it registers
        // is in place when the SDK binds its service.
        SdkTestHost.prepare(app, server.baseUrl())
        engine = OpenVpnEngine(app)
        // Only onVpnError2 is overridden; any error it records ends the waits in connectTo.
        AtomVpnManager.addListener(object : VpnStateListener {
            override fun onVpnError2(error: VpnError, code: Int, message: String?) {
                errors.add("$error $code $message")
            }
        })
    }

    /** Runs the main looper (SuperCleanerApp's start-up included) until done() or the time is up. */
    private fun runUntil(seconds: Long, done: () -> Boolean) {
        // The deadline is wall-clock time; each round moves the looper's clock on by 200 ms and
        // sleeps 50 ms of real time so background network work can progress, which caps a
        // 20-second wait at 400 rounds.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
        }
    }

    private fun connectTo(iso: String) {
        var locations: List<VpnLocation>? = null
        // Either callback ends the wait below; a failure is recorded with its code, or null when
        // none came.
        AtomVpnManager.getLocations({ locations = it }, { errors.add("locations ${it?.code}") })
        runUntil(20) { locations != null || errors.isNotEmpty() }
        // The locations come back in the server's order; the errors string is the message, so a
        // failed fetch shows why.
        assertEquals(errors.toString(), listOf("US", "DE", "JP"), locations?.map { it.isoCode })
        AtomVpnManager.connect(app, locations!!.first { it.isoCode == iso })
        // Each round also runs the OpenVPN activities and services the SDK started since the last
        // round, which Robolectric would otherwise leave queued.
        runUntil(20) { engine.runStarted(); AtomVpnManager.isConnected || errors.isNotEmpty() }
        assertEquals(errors.toString(), VpnConnectionState.CONNECTED, AtomVpnManager.connectionState)
    }

    @Test
    fun connectsToTheChosenCountryAndDisconnects() {
        connectTo("US")
        // The device's VPN account was provisioned through the account API for the dial.
        assertEquals(1, server.accounts().size)
        // The SDK dialled the country's first protocol (UDP) on the server the API names for it.
        assertEquals("us-udp.vpn.example", ConnectionDetails.getConnectionDetails().serverAddress)

        AtomVpnManager.disconnect(app)
        // Unlike the connect wait, this one only runs the looper and doesn't call the engine.
        runUntil(10) { AtomVpnManager.isDisconnected }
        assertEquals(VpnConnectionState.DISCONNECTED, AtomVpnManager.connectionState)
    }
}
