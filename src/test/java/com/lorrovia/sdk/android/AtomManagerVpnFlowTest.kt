/*
 * Robolectric tests that drive the SDK's VPN flow against a local API server, which is started
 * once per class from the stub data folder. Each flow test initialises AtomManager, fetches
 * protocols and countries, registers a listener and then waits for the callback it needs. runUntil
 * is the one pump they all share: Robolectric's paused main looper runs posted and delayed
 * messages only when it is idled, so without it the waits would just reach their time limit.
 * collect and initialize turn callback APIs into return values. The remaining tests each check one
 * piece: port range parsing, POST headers, ping reachability, the notification pause activity and
 * a WireGuard tunnel that cannot come up.
 */
package com.lorrovia.sdk.android

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.lorrovia.atomapi.AtomApiServer
import com.lorrovia.core.exceptions.AtomException
import com.lorrovia.core.helper.WebRequestHelper
import com.lorrovia.core.models.AtomConfiguration
import com.lorrovia.core.models.Country
import com.lorrovia.core.models.Protocol
import com.lorrovia.sdk.android.common.Common
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback
import com.lorrovia.sdk.android.di.AtomController
import com.lorrovia.sdk.android.wireguard.WireGuardTunnel
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener
import com.sun.net.httpserver.HttpServer
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config as WgConfig
import de.blinkt.openvpn.core.ConnectionStatus
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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

/**
 * The VPN job as the app's AtomVpnManager drives the SDK: initialise, list protocols and
 * countries from the API (the stand-in server), connect to a country over a protocol, see the
 * tunnel reported connected to the server the API chose, and disconnect.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = Application::class,
    shadows = [ShadowCoreCryptoHelper::class, ShadowACH::class],
    instrumentedPackages = ["com.lorrovia.core.security", "com.lorrovia.sdk.android.security"],
)
class AtomManagerVpnFlowTest {
    companion object {
        // One server for the class: the SDK keeps its manager (and the urls it read) for the process.
        private lateinit var server: AtomApiServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Port 0 lets the OS pick a free port, so every test must read the real address from
            // server.baseUrl() rather than from a fixed number.
            server = AtomApiServer(File("stubs/atomapi-data")).start(0)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            // Runs once after all tests, so flows in later tests still reach the same live server.
            server.stop()
        }
    }

    /**
     * A getter rather than a stored value, because Robolectric creates a fresh Application for
     * each test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs before every test, so each test points the SDK at this class's single server before
        // it calls initialize().
        SdkTestHost.prepare(app, server.baseUrl())
    }

    /** Runs the main looper, its delayed messages included, until done() or the time is up. */
    private fun runUntil(seconds: Long, done: () -> Boolean) {
        // The deadline is wall-clock time. With seconds = 10 it lies 10 000 ms ahead, which allows
        // at most about 200 rounds of the 50 ms sleep.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            // idleFor moves the looper's fake clock ahead by 200 ms and runs the messages due in
            // that span. The sleep then gives background threads real time to finish their work.
            // Ten seconds of waiting can therefore advance the fake clock by up to roughly 40 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
        }
    }

    /**
     * Blocks until either callback fires. onError and onNetworkError both land in error, and the
     * failure message carries its code and text.
     */
    private fun <T> collect(request: (CollectionCallback<T>) -> Unit): List<T> {
        var result: List<T>? = null
        var error: AtomException? = null
        request(object : CollectionCallback<T> {
            override fun onSuccess(list: List<T>) { result = list }
            override fun onError(e: AtomException) { error = e }
            override fun onNetworkError(e: AtomException) { error = e }
        })
        runUntil(10) { result != null || error != null }
        assertNotNull("request failed: ${error?.code} ${error?.errorMessage}", result)
        // The value cannot be null here, because assertNotNull would already have thrown.
        return result!!
    }

    private fun initialize(): AtomManager {
        var manager: AtomManager? = null
        // The manager comes back only through the callback. If it does not arrive within 10 s, the
        // !! below throws a NullPointerException instead of a clear assertion.
        AtomManager.initialize(app, AtomConfiguration.Builder("test-secret-key").build()) { manager = it }
        runUntil(10) { manager != null }
        return manager!!
    }

    @Test
    fun connectsToTheChosenCountryAndDisconnects() {
        val atom = initialize()

        val protocols = collect<Protocol> { atom.getProtocols(it) }
        val countries = collect<Country> { atom.getCountries(it) }
        // The order must match the stub data exactly, because assertEquals compares the lists
        // element by element.
        assertEquals(listOf("UDP", "TCP", "IKEV", "WireGuard"), protocols.map { it.protocol })
        assertEquals(listOf("US", "DE", "JP"), countries.map { it.isoCode })

        val states = mutableListOf<String>()
        var connected: ConnectionDetails? = null
        var disconnected: ConnectionDetails? = null
        // Registered after the lists are fetched, so only the state changes that follow the
        // connect are recorded.
        AtomManager.addVPNStateListener(object : QuietVpnStateListener() {
            override fun onConnected(details: ConnectionDetails?) { connected = details }
            override fun onDisconnected(details: ConnectionDetails?) { disconnected = details }
            override fun onStateChange(state: String?) { states.add(state.orEmpty()) }
            // Dial errors go into the same list with an "error" prefix. This lets the wait below
            // stop at once on a failure instead of running out its 20 s.
            override fun onDialError(e: AtomException?, details: ConnectionDetails?) { states.add("error ${e?.code}") }
        })

        atom.setVPNCredentials(VPNCredentials("vpnuser", "vpnpass"))
        val germany = countries.first { it.isoCode == "DE" }
        val wireGuard = protocols.first { it.protocol == "WireGuard" }
        atom.connect(app, VPNProperties.Builder(germany, wireGuard).withOptimization().build())
        runUntil(20) { connected != null || states.any { it.startsWith("error") } }

        // Passing states.toString() as the message shows the whole state trail whenever the
        // address check fails.
        assertEquals(states.toString(), "de-wg.vpn.example", connected?.serverAddress)
        assertEquals("WireGuard", connected?.protocol?.protocol)
        assertEquals("CONNECTED", atom.getCurrentVpnStatus(app))

        atom.disconnect(app)
        runUntil(10) { disconnected != null }
        assertTrue(states.toString(), states.contains("Disconnected"))
        assertEquals("DISCONNECTED", atom.getCurrentVpnStatus(app))
    }

    @Test
    fun protocolTheCountryDoesNotOfferIsADialErrorNotATunnel() {
        val atom = initialize()
        val protocols = collect<Protocol> { atom.getProtocols(it) }
        val countries = collect<Country> { atom.getCountries(it) }
        var dialError: AtomException? = null
        var connected = false
        AtomManager.addVPNStateListener(object : QuietVpnStateListener() {
            override fun onConnected(details: ConnectionDetails?) { connected = true }
            override fun onDialError(e: AtomException?, details: ConnectionDetails?) { dialError = e }
        })
        atom.setVPNCredentials(VPNCredentials("vpnuser", "vpnpass"))
        // Japan is served over TCP and WireGuard only (stubs/atomapi-data/inventory.json).
        val japan = countries.first { it.isoCode == "JP" }
        val ikev = protocols.first { it.protocol == "IKEV" }
        // No optimisation is requested here, so the API alone decides that JP has no IKEV server.
        atom.connect(app, VPNProperties.Builder(japan, ikev).build())
        runUntil(20) { dialError != null || connected }

        // The API has no server for it; the SDK reports that as 5014.
        assertEquals(5014, dialError?.code)
        // Checked separately, so that an error followed by a connection would still fail the test.
        assertTrue(!connected)
        assertEquals("DISCONNECTED", atom.getCurrentVpnStatus(app))
    }

    @Test
    fun aMultiportRangeWithoutACommaIsKept() {
        // The ports the SDK scans for a multiport protocol: one range alone must not come back empty.
        assertEquals(listOf("5500-30000"), Common.portManipulation("5500-30000"))
    }

    @Test
    fun aPostSendsTheHeadersItIsGiven() {
        val received = mutableListOf<String?>()
        // Port 0 picks a free port, and a backlog of 0 uses the system default. The handler runs
        // on the server's own thread and records only the Authorization header of each request.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange ->
            received.add(exchange.requestHeaders.getFirst("Authorization"))
            // A length of -1 sends the 200 status with no body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        http.start()
        try {
            runBlocking {
                // runBlocking holds the test until the POST returns, so the header has been
                // received before the server is stopped.
                WebRequestHelper(app).executePost("http://127.0.0.1:${http.address.port}/token",
                    hashMapOf("grant_type" to "secret"), hashMapOf("Authorization" to "Bearer token"))
            }
        } finally {
            // The server is stopped even when the POST throws, so its port is not left bound.
            http.stop(0)
        }
        // Exactly one request must have arrived, and it must carry the given header unchanged.
        assertEquals(listOf("Bearer token"), received)
    }

    @Test
    fun twoDisconnectedUpdatesOfOneDropRedialOnce() {
        val atom = initialize()
        val protocols = collect<Protocol> { atom.getProtocols(it) }
        val countries = collect<Country> { atom.getCountries(it) }
        var connected = false
        var disconnected = false
        val redials = mutableListOf<Int?>()
        AtomManager.addVPNStateListener(object : QuietVpnStateListener() {
            override fun onConnected(details: ConnectionDetails?) { connected = true }
            override fun onDisconnected(details: ConnectionDetails?) { disconnected = true }
            // A redial finds no OpenVPN profile to dial again from (5062): one error per redial.
            override fun onDialError(e: AtomException?, details: ConnectionDetails?) { redials.add(e?.code) }
        })
        atom.setVPNCredentials(VPNCredentials("vpnuser", "vpnpass"))
        val properties = VPNProperties.Builder(countries.first { it.isoCode == "DE" }, protocols.first { it.protocol == "WireGuard" }).build()
        // Set on the built properties, because the builder call above does not set it.
        properties.autoRedialOnConnectionDrop = true
        atom.connect(app, properties)
        runUntil(20) { connected }
        atom.disconnect(app)
        runUntil(10) { disconnected }
        // A manual disconnect must not cause a redial, so redials has to be empty before the
        // simulated drop.
        assertTrue(redials.toString(), connected && disconnected && redials.isEmpty())

        // The connection dropped: the engine reports "not connected" twice within the redial's delay.
        ConnectionDetails.getConnectionDetails().apply {
            // The connection-details flags are reset, so the next "not connected" update looks
            // like an unexpected drop of a live connection and not like a user disconnect.
            isLastStateConnected = true
            isDisconnectedManually = false
            isCancelled = false
        }
        // create() and then startCommand(flags 0, startId 1) run the service through its start, so
        // updateState works on a started listener.
        val listener = Robolectric.buildService(OVPNStatusListener::class.java,
            Intent().putExtra("DisconnectFromNotification", false)).create().startCommand(0, 1).get()
        // Two identical LEVEL_NOTCONNECTED updates in a row must lead to only one redial.
        repeat(2) { listener.updateState("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED, null) }
        // The condition is always false, so the pump runs the full 2 s and gives any delayed
        // redial time to fire.
        runUntil(2) { false }
        // A single 5062 shows that the second update did not start a second redial.
        assertEquals(listOf(5062), redials)
    }

    @Test
    fun aDataCenterThatAnswersIsReachable() {
        val dataCenter = InventoryDataCenter().apply { id = 1; pingIpAddress = "127.0.0.1" }
        // Uses loopback, so the ping target is this machine itself.
        assertTrue(PingCallable(dataCenter).call().isReachable)
    }

    @Test
    fun pauseFromTheNotificationWithNoStatusClosesAndRecordsNoDisconnect() {
        // mStatus is shared static state, so it is saved here and put back in finally for the
        // other tests.
        val status = AtomController.mStatus
        AtomController.mStatus = null
        ConnectionDetails.getConnectionDetails().isDisconnectedManually = false
        try {
            val pause = Intent(app, DisconnectVPN::class.java).setAction("com.lorrovia.sdk.android.PAUSE_VPN_FROM_NOTIFICATION")
            // setup() runs the activity through create, start and resume, so the pause intent is
            // handled before the checks.
            val activity = Robolectric.buildActivity(DisconnectVPN::class.java, pause).setup().get()
            assertTrue(activity.isFinishing)
            // With no status present, the pause must not mark the connection as disconnected by
            // the user.
            assertFalse(ConnectionDetails.getConnectionDetails().isDisconnectedManually)
        } finally {
            AtomController.mStatus = status
        }
    }

    @Test
    fun aTunnelTheBackendCannotBringUpIsReportedDown() {
        // The manager is not used. The call only makes sure the SDK is initialised before the
        // tunnel is built.
        initialize()
        val states = mutableListOf<Tunnel.State>()
        // No peer to connect to: the backend refuses to bring it up.
        val config = WgConfig.parse("[Interface]\nPrivateKey = key\nAddress = 10.7.0.2/32\n".byteInputStream())
        val tunnel = WireGuardTunnel("peerless", config, Tunnel.State.DOWN,
            WireguardStateChangeListener { states.add(it) })
        tunnel.changeState(Tunnel.State.UP)
        runUntil(5) { states.isNotEmpty() }
        // The only state reported is DOWN, even though UP was requested.
        assertEquals(listOf(Tunnel.State.DOWN), states)
    }
}

/**
 * A VPN state listener that ignores every callback; each test overrides the ones it watches. Each
 * test's anonymous subclass has its own class name, which AtomManager.addVPNStateListener keys on.
 */
private open class QuietVpnStateListener : VPNStateListener {
    /**
     * Both the overloads with details and those without are stubbed, so a subclass can override
     * just one of them and leave the rest silent.
     */
    override fun onConnected(details: ConnectionDetails?) {}
    override fun onConnected() {}
    override fun onConnecting(properties: VPNProperties?, configuration: AtomConfiguration?) {}
    override fun onConnecting() {}
    override fun onDisconnected(automatic: Boolean) {}
    override fun onDisconnecting(details: ConnectionDetails?) {}
    override fun onDisconnected(details: ConnectionDetails?) {}
    override fun onPaused(e: AtomException?, details: ConnectionDetails?) {}
    override fun onStateChange(state: String?) {}
    override fun onPacketsTransmitted(vpnIn: String?, vpnOut: String?, byteIn: String?, byteOut: String?) {}
    override fun onUnableToAccessInternet(e: AtomException?, details: ConnectionDetails?) {}
    override fun onRedialing(e: AtomException?, details: ConnectionDetails?) {}
    override fun onDialError(e: AtomException?, details: ConnectionDetails?) {}
}
