/*
 * Wraps the VPN SDK in one static object that initializes it once, caches its country and protocol
 * inventory, dials with account credentials fetched in coroutines, and turns the SDK's state
 * callbacks into a single VpnConnectionState for listeners. After initialize, the SDK's init
 * callback runs onManagerInitialized, which registers this object for SDK callbacks, binds the
 * IKEv2 state service, seeds the state and replays any getLocations calls queued before init.
 * connect and switchTo resolve a pick against the countries map that getCountries fills, so
 * dialing needs a loaded inventory. Every state change passes through notifyState, which during a
 * switch holds back the interim disconnect and arms a stall timer. Latencies come from
 * getOptimizedCountries, are cached in memory and in VpnLatencyStore, and drive sortByLatency.
 */
package code.utils.managers.vpn

import code.utils.interfaces.getTAG
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import code.ProxyInitializer
import code.utils.PhUtils
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.managers.vpn.account.AtomVamAccountProvider
import code.utils.managers.vpn.account.VpnAccountException
import code.utils.managers.vpn.account.VpnAccountProvider
import code.utils.tools.Tools
import com.lorrovia.core.exceptions.AtomException
import com.lorrovia.core.models.AtomConfiguration
import com.lorrovia.core.models.AtomNotification
import com.lorrovia.core.models.Country
import com.lorrovia.core.models.Protocol
import com.lorrovia.sdk.android.AtomManager
import com.lorrovia.sdk.android.ConnectionDetails
import com.lorrovia.sdk.android.VPNCredentials
import com.lorrovia.sdk.android.VPNProperties
import com.lorrovia.sdk.android.VPNStateListener
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback
import com.bumptech.glide.Glide
import com.belreren.R
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import org.strongswan.android.logic.VpnStateService

/**
 * The class has no members of its own; all state and behavior live in the companion, so callers
 * use it as AtomVpnManager.X and never need an instance.
 */
class AtomVpnManager {

    /**
     * Besides tagging logs, the companion is the SDK's VPNStateListener: onManagerInitialized
     * passes it to AtomManager.addVPNStateListener, so the override methods at the bottom are SDK
     * callbacks that feed notifyState.
     */
    companion object Static : ITagImpl, VPNStateListener {

        /**
         * SupervisorJob keeps a failing connect, switch or prepare coroutine from cancelling the
         * others. Main.immediate runs the code before the first suspension at once when the caller
         * is already on the main thread.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

        /**
         * Connection to the IKEv2 VpnStateService. The safe cast leaves ikevService null if the
         * binder has another type, and stopIkevIfActive then does nothing.
         */
        private val ikevConnection = object : ServiceConnection {

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                ikevService = (service as? VpnStateService.LocalBinder)?.service
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                ikevService = null
            }
        }

        /**
         * 20 s, that is 20,000 ms, allowed between the interim DISCONNECTED of a switch and the
         * reconnect before the switch is reported as failed.
         */
        private val switchStallTimeoutMillis = TimeUnit.SECONDS.toMillis(20L)

        // a switch that stays disconnected past the timeout is reported as failed
        private val switchStallCheck = Runnable {
            if (switching) {
                notifyError(VpnError.UNKNOWN, -1, "switch stalled after disconnect")
            }
        }
        /**
         * Set by switchTo just before the new dial and cleared only through cancelStallCheck,
         * which runs on CONNECTED, on any notifyError and on cancel.
         */
        private var switching = false

        /** A server switch is under way. */
        fun isSwitching(): Boolean = switching
        /**
         * Filled only by getCountries under synchronized(countries). Insertion order keeps the
         * SDK's order, and connect and switchTo look picks up here by ISO code.
         */
        private val countries = LinkedHashMap<String, Country>() // ISO -> country
        /**
         * The full protocol list from getProtocols, used by pickProtocol when a country lists none
         * of its own.
         */
        private var protocols: List<Protocol> = emptyList()
        private val latencies = ConcurrentHashMap<String, Int>() // ISO -> latency
        /**
         * A successful measurement blocks the next one for 600,000 ms; a failed one blocks retries
         * for 60,000 ms; an unanswered request is given up after 30,000 ms.
         */
        private val latencyCacheMillis = TimeUnit.MINUTES.toMillis(10L)
        private val latencyRetryMillis = TimeUnit.MINUTES.toMillis(1L)
        private val latencyTimeoutMillis = TimeUnit.SECONDS.toMillis(30L)
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * Fires when no SDK callback arrives within the timeout. Storing an empty map counts as a
         * failure, which clears latencyMeasuring and starts the retry cooldown.
         */
        private val latencyTimeoutRunnable = Runnable {
            Tools.logError(getTAG(), "!!ERROR measureLatencies() timed out")
            storeMeasuredLatencies(emptyMap())
        }
        private val listeners = CopyOnWriteArraySet<VpnStateListener>()
        /**
         * Success and error callbacks from getLocations calls made before the SDK is ready. They
         * are replayed once init finishes, or failed with null if init throws. Guarded by its own
         * monitor.
         */
        private val pendingLocationCallbacks =
            ArrayList<Pair<(List<VpnLocation>) -> Unit, (AtomException?) -> Unit>>()
        private val authFailureCodes =
            setOf(5002, 5003, 5006, 5008, 5030, 5034, 5038, 5059, 5060) // dial errors reported as AUTH_FAILED
        private val noNetworkCodes = setOf(5099, 6001, 6002) // dial errors reported as NO_NETWORK

        /**
         * Stays null until the SDK's init callback runs, which also makes initialize a no-op from
         * then on and lets getLocations tell whether to queue.
         */
        private var atomManager: AtomManager? = null
        private var accountProvider: VpnAccountProvider? = null
        /**
         * The latest account-fetch-and-dial coroutine; cancel() checks whether it is active to
         * tell whether a dial is still pending.
         */
        private var connectJob: Job? = null
        private var switchJob: Job? = null

        /**
         * Written only in notifyState, so listeners have seen every value this field takes;
         * volatile because SDK threads read it.
         */
        @Volatile
        var connectionState: VpnConnectionState = VpnConnectionState.DISCONNECTED
            private set

        /**
         * Both timestamps start at 0, so the first staleness check passes as soon as countries are
         * loaded.
         */
        @Volatile
        private var lastMeasureTime: Long = 0

        @Volatile
        private var lastFailedMeasureTime: Long = 0

        @Volatile
        private var latencyMeasuring = false
        /**
         * Null until the first network report, so that first report, even if online, never counts
         * as coming back online.
         */
        private var online: Boolean? = null

        @Volatile
        private var imagesPrefetched = false
        private var ikevService: VpnStateService? = null
        private var latencyStore: VpnLatencyStore? = null

        val isConnected: Boolean
            get() = connectionState.isConnected
        val isConnecting: Boolean
            get() = connectionState.isConnecting
        val isDisconnected: Boolean
            get() = connectionState.isDisconnected

        /**
         * Storing the manager comes first because replayPendingLocationCallbacks calls
         * getLocations, which would queue the callbacks again while atomManager is still null.
         * Registering as listener before the status read means a change after that read still
         * arrives as a callback.
         */
        private fun onManagerInitialized(app: Application, atomMgr: AtomManager?) {
            Tools.logDebug(getTAG(), "AtomManager initialized")
            atomManager = atomMgr
            AtomManager.addVPNStateListener(this)
            bindIkevStateService(app)
            seedStateFromSdk(app, atomMgr!!) // mirror a tunnel the SDK already reports
            replayPendingLocationCallbacks() // getLocations() calls made before init
            loadLocations() // first inventory load
            registerNetworkCallback(app)
        }

        private fun createProxyInterceptor(app: Application): Interceptor =
            ProxyInitializer.getProxyService(app).provideProxyInterceptor()

        /**
         * The set ignores a listener added twice, and copy-on-write lets a listener add or remove
         * listeners while a forEach is under way.
         */
        fun addListener(listener: VpnStateListener) {
            listeners.add(listener)
        }

        /**
         * Binds the state service both through the SDK and directly with BIND_AUTO_CREATE, which
         * is what fills ikevService. A failure is only logged and leaves ikevService null.
         */
        private fun bindIkevStateService(app: Application) {
            try {
                atomManager?.bindIKEVStateService(app)
                app.bindService(
                    Intent(app, VpnStateService::class.java),
                    ikevConnection,
                    Context.BIND_AUTO_CREATE,
                )
            } catch (e: Throwable) {
                Tools.logError(getTAG(), "!!ERROR bindIkevStateService()", e)
            }
        }

        /**
         * Whether the pre-dial coroutine was active is read before it is cancelled: if so, the SDK
         * never got a dial, so DISCONNECTED is published here. The local switching shadows the
         * field and holds its value from before cancelStallCheck cleared it. Because the flag is
         * already false, the final notifyState is not held back. Example: mid-switch the interim
         * DISCONNECTED was dropped and the state is still CONNECTING; cancel publishes
         * DISCONNECTED.
         */
        fun cancel(ctx: Context) {
            Tools.logDebug(getTAG(), "cancel()")
            val dialing = connectJob?.isActive == true
            val switching = cancelStallCheck() // cancel() supersedes switchTo()
            connectJob?.cancel()
            connectJob = null // stale pre-dial never connects later
            if (dialing) notifyState(VpnConnectionState.DISCONNECTED)
            try {
                atomManager?.cancel(ctx)
            } catch (e: Throwable) {
                Tools.logError(getTAG(), "!!ERROR cancel()", e)
            }
            if (switching) notifyState(VpnConnectionState.DISCONNECTED)
        }

        /**
         * True only while disconnected, idle and with inventory loaded, and only when both
         * cooldowns have run out. Example: a success 300,000 ms ago is within 600,000 ms, so no
         * new measurement starts.
         */
        private val shouldMeasureLatency: Boolean
            get() = isDisconnected &&
                !latencyMeasuring &&
                countries.isNotEmpty() &&
                System.currentTimeMillis().let { now ->
                    now - lastMeasureTime > latencyCacheMillis &&
                        now - lastFailedMeasureTime > latencyRetryMillis
                }

        /**
         * Returns false before the SDK is initialized, as the null manager falls through to the
         * elvis.
         */
        fun isVpnServicePrepared(ctx: Context = Res.getContext()): Boolean =
            atomManager?.isVPNServicePrepared(ctx) ?: false

        /**
         * Needs the SDK, the account provider, an inventory entry for the pick and a protocol;
         * otherwise it reports UNKNOWN, which publishes DISCONNECTED. CONNECTING is published
         * before the coroutine starts, so listeners react before the account fetch finishes.
         */
        fun connect(ctx: Context, location: VpnLocation) {
            Tools.logDebug(getTAG(), "connect(${location.isoCode})")
            val atomMgr = atomManager
            val provider = accountProvider
            val country = countries[location.isoCode] // a pick absent from inventory never dials
            val protocol = country?.let { pickProtocol(it) }
            if (atomMgr != null && provider != null && country != null && protocol != null) {
                connectJob?.cancel() // newest pick wins
                notifyState(VpnConnectionState.CONNECTING)
                connectJob = scope.launch {
                    val account = try {
                        provider.getAccount()
                    } catch (e: CancellationException) {
                        throw e // follow scope teardown
                    } catch (e: VpnAccountException) {
                        // NETWORK becomes NO_NETWORK and the two other reasons become
                        // ACCOUNT_UNAVAILABLE. Being a when over the enum with no else, a new
                        // Reason value must be added here.
                        val code = when (e.reason) {
                            VpnAccountException.Reason.NETWORK -> VpnError.NO_NETWORK
                            VpnAccountException.Reason.UNAVAILABLE,
                            VpnAccountException.Reason.REJECTED,
                            -> VpnError.ACCOUNT_UNAVAILABLE
                        }
                        notifyError(code, e.code, e.message)
                        return@launch
                    } catch (e: Throwable) {
                        Tools.logCrash2(getTAG(), "!!ERROR connect() account", e)
                        notifyError(VpnError.ACCOUNT_UNAVAILABLE, -1, e.message)
                        return@launch
                    }
                    // Failures of the credential, property or connect calls are reported as
                    // UNKNOWN, which also publishes DISCONNECTED.
                    runCatching {
                        atomMgr.setVPNCredentials(
                            VPNCredentials(
                                account.username,
                                account.password,
                            ),
                        )
                        val props = VPNProperties.Builder(country, protocol)
                            .withOptimization()
                            .build()
                        atomMgr.connect(ctx, props)
                    }.onFailure {
                        Tools.logError(getTAG(), "!!ERROR connect()", it)
                        notifyError(VpnError.UNKNOWN, -1, it.message)
                    }
                }
            } else {
                notifyError(VpnError.UNKNOWN, -1, "connect() before inventory is ready")
            }
        }

        /**
         * Cancelling switchJob stops a switch still fetching its account. Once switching is set
         * the dial is already sent, so cancel() clears the flag, cancels the SDK dial and
         * publishes DISCONNECTED itself.
         */
        fun disconnect(ctx: Context) {
            Tools.logDebug(getTAG(), "disconnect()")
            switchJob?.cancel()
            if (switching) {
                cancel(ctx)
                return
            }
            // The SDK status is taken before disconnect() because the call is meant to change it;
            // a failed read gives null.
            val sdkStatus = runCatching {
                atomManager?.getCurrentVpnStatus(ctx) // read before disconnect()
            }.getOrElse {
                Tools.logError(getTAG(), "!!ERROR getCurrentVpnStatus()", it)
                null
            }
            runCatching { atomManager?.disconnect(ctx) }
                .onFailure { Tools.logError(getTAG(), "!!ERROR disconnect()", it) }
            // stop a leftover IKEv2 tunnel unless the SDK still reports CONNECTED
            if (sdkStatus != "CONNECTED" && stopIkevIfActive("disconnect, sdk=$sdkStatus")) {
                notifyState(VpnConnectionState.DISCONNECTED)
            }
        }

        /**
         * Both SDK errors and network errors reach the same error callback, so callers handle one
         * failure path.
         */
        private fun getCountries(
            atomMgr: AtomManager,
            success: (List<VpnLocation>) -> Unit,
            error: (AtomException?) -> Unit,
        ) {
            atomMgr.getCountries(object : CollectionCallback<Country> {
                override fun onError(exception: AtomException) {
                    Tools.logError(getTAG(), "!!ERROR getLocations() code=${exception.code} ${exception.errorMessage}")
                    error(exception)
                }

                override fun onNetworkError(exception: AtomException) {
                    Tools.logError(getTAG(), "!!ERROR getLocations() network code=${exception.code}")
                    error(exception)
                }

                override fun onSuccess(result: List<Country>) {
                    Tools.logDebug(getTAG(), "getLocations() success, size=${result.size}")
                    // The inventory is rebuilt from scratch each time. Countries without an ISO
                    // code are dropped, a repeated code keeps the last entry, and SDK order is
                    // kept.
                    // Callbacks come on the SDK's network threads, two loads at once among them.
                    val locations = synchronized(countries) {
                        countries.clear()
                        result.forEach { country ->
                            country.isoCode?.let { iso -> countries[iso] = country }
                        }
                        countries.values.map { it.toVpnLocation() }
                    }
                    // Flag images are prefetched only on the first success after start or after
                    // coming back online.
                    prefetchLocationImages(locations)
                    success(locations)
                }
            })
        }

        /**
         * A success replaces the whole protocol list; the success callback is how getLocations
         * chains on to getCountries.
         */
        private fun getProtocols(
            atomMgr: AtomManager,
            success: () -> Unit,
            error: (AtomException?) -> Unit,
        ) {
            atomMgr.getProtocols(object : CollectionCallback<Protocol> {
                override fun onError(exception: AtomException) {
                    Tools.logError(getTAG(), "!!ERROR getProtocols() code=${exception.code}")
                    error(exception)
                }

                override fun onNetworkError(exception: AtomException) {
                    Tools.logError(getTAG(), "!!ERROR getProtocols() network code=${exception.code}")
                    error(exception)
                }

                override fun onSuccess(result: List<Protocol>) {
                    Tools.logDebug(getTAG(), "getProtocols() success, size=${result.size}")
                    protocols = result
                    success()
                }
            })
        }

        /**
         * Protocols are loaded before countries, so pickProtocol already has its fallback list
         * when the inventory appears. For each call exactly one of the two callbacks runs, on
         * whatever thread the SDK uses.
         */
        fun getLocations(
            onSuccess: (List<VpnLocation>) -> Unit,
            onError: (AtomException?) -> Unit,
        ) {
            Tools.logDebug(getTAG(), "getLocations()")
            val atomMgr = atomManager
            if (atomMgr == null) { // SDK not initialized yet, queue until it is
                synchronized(pendingLocationCallbacks) {
                    pendingLocationCallbacks.add(onSuccess to onError)
                }
                return
            }
            getProtocols(
                atomMgr,
                success = { getCountries(atomMgr, onSuccess, onError) },
                error = onError,
            )
        }

        /**
         * Stored latencies are loaded before the SDK starts, so sortByLatency has data before any
         * measurement. The manager is set only later by the init callback. If initialize throws,
         * queued getLocations callers get an error with a null exception.
         */
        fun initialize(app: Application) {
            Tools.logDebug(getTAG(), "initialize()")
            if (atomManager != null) return
            val store = VpnLatencyStore(app)
            latencies.putAll(store.getLatencies())
            latencyStore = store
            accountProvider = AtomVamAccountProvider(app) { createProxyInterceptor(app) }
            try {
                val notification = AtomNotification.Builder(
                    LocalNotificationManager.NotificationObject.VPN.id,
                    Res.getStringById(R.string.app_name),
                    Res.getStringById(R.string.title_vpn_connected_without_country_notification),
                    R.drawable.ic_vpn,
                    -1,
                ).build()
                AtomManager.initialize(
                    app,
                    AtomConfiguration.Builder(PhUtils.getAtomSecretKey())
                        .setVpnInterfaceName(Res.getStringById(R.string.app_name))
                        .setNotification(notification)
                        .build(),
                ) { atomMgr ->
                    onManagerInitialized(app, atomMgr)
                }
            } catch (e: Throwable) {
                Tools.logCrash2(getTAG(), "!!ERROR initialize()", e)
                drainPendingLocationCallbacks()
            }
        }

        /**
         * Called for its side effect of filling protocols and countries; both callbacks are empty.
         */
        fun loadLocations() {
            getLocations(
                { },
                { },
            )
        }

        /**
         * getCountries maps only countries it stored under a non-null ISO code, so
         * isoCode.orEmpty() keeps the code there; the recommended protocol is the first the
         * country lists, or null.
         */
        private fun Country.toVpnLocation(): VpnLocation = VpnLocation(
            isoCode = isoCode.orEmpty(),
            title = name.orEmpty(),
            recommendedProtocol = protocols?.firstOrNull()?.protocol,
            rank = rank,
        )

        /**
         * The fetched account is discarded; failures are only logged and nothing is published to
         * listeners.
         */
        fun prepareAccount() {
            val provider = accountProvider ?: return
            scope.launch { // fetch the account ahead of a connect
                try {
                    provider.getAccount()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Tools.logError(getTAG(), "!!ERROR prepareAccount()", e)
                }
            }
        }

        /**
         * Outside a switch only real changes are stored and sent, so repeated SDK callbacks fire
         * listeners once. Listeners run on the caller's thread.
         */
        private fun notifyState(newState: VpnConnectionState) {
            // mid-switch the interim disconnect is held back until the reconnect or the stall check
            if (switching) {
                // Example switch: switchTo publishes CONNECTING; DISCONNECTING is dropped,
                // DISCONNECTED arms the 20 s timer, CONNECTING removes it without a change, and
                // CONNECTED clears the flag and is published.
                when (newState) {
                    VpnConnectionState.DISCONNECTING,
                    VpnConnectionState.PAUSED,
                    -> return

                    VpnConnectionState.DISCONNECTED -> {
                        // Removing before posting keeps at most one stall check pending, timed
                        // from the latest DISCONNECTED.
                        mainHandler.removeCallbacks(switchStallCheck)
                        mainHandler.postDelayed(switchStallCheck, switchStallTimeoutMillis)
                        return
                    }

                    VpnConnectionState.CONNECTING -> mainHandler.removeCallbacks(switchStallCheck)
                    VpnConnectionState.CONNECTED -> cancelStallCheck()
                }
            }
            if (connectionState != newState) {
                Tools.logDebug(getTAG(), "notifyState($newState)")
                connectionState = newState
                listeners.forEach {
                    it.onConnectionStateChanged(newState)
                }
            }
        }

        fun refreshLatenciesIfStale() {
            if (shouldMeasureLatency)
                startLatencyMeasure()
        }

        fun removeListener(listener: VpnStateListener) {
            listeners.remove(listener)
        }

        /**
         * Example: a country with no protocols of its own and a global list whose first entry is P
         * gives P; if both are empty the result is null and the pick never dials.
         */
        private fun pickProtocol(country: Country): Protocol? =
            country.protocols?.firstOrNull() // enabled for this country
                ?: protocols.firstOrNull() // fall back to the full protocol list

        fun requestVpnPermission(activity: Activity) {
            atomManager?.getVPNServicePermission(activity)
        }

        /**
         * Returns the flag's old value so cancel() can tell that a switch was under way after
         * clearing it.
         */
        private fun cancelStallCheck(): Boolean {
            mainHandler.removeCallbacks(switchStallCheck)
            val wasSwitching = switching
            switching = false
            return wasSwitching
        }

        /**
         * Copies and clears under the lock, then calls each error callback outside it with null,
         * since no SDK exception exists.
         */
        private fun drainPendingLocationCallbacks() {
            val pending = synchronized(pendingLocationCallbacks) {
                pendingLocationCallbacks.toList()
                    .also { pendingLocationCallbacks.clear() }
            }
            pending.forEach { it.second(null) }
        }

        /**
         * Only a false-to-true change counts; null-to-true and true-to-true do nothing. Clearing
         * the failure timestamp lifts the retry cooldown, and clearing imagesPrefetched lets the
         * next inventory load prefetch flags again.
         */
        private fun onOnlineChanged(isOnline: Boolean) {
            val wasOnline = online
            online = isOnline
            if (isOnline && wasOnline == false) {
                Tools.logDebug(getTAG(), "onBackOnline()")
                lastFailedMeasureTime = 0
                imagesPrefetched = false
                refreshLatenciesIfStale()
                listeners.forEach { it.onVpnReset() }
            }
        }

        /**
         * The switch flag is cleared first so the DISCONNECTED below is not held back by
         * notifyState; listeners see the error before the state change.
         */
        private fun notifyError(code: VpnError, sdkCode: Int, message: String?) {
            Tools.logError(getTAG(), "notifyError($code, code=$sdkCode, $message)")
            cancelStallCheck()
            listeners.forEach { it.onVpnError2(code, sdkCode, message) }
            notifyState(VpnConnectionState.DISCONNECTED)
        }

        /**
         * Runs at most once until onOnlineChanged clears the flag; each location's flag URL is
         * preloaded through Glide.
         */
        private fun prefetchLocationImages(locations: List<VpnLocation>) {
            if (!imagesPrefetched) {
                imagesPrefetched = true
                val context = Res.getContext()
                locations.forEach { Glide.with(context).load(it.getFlagUrl()).preload() }
            }
        }

        /**
         * Callbacks run on mainHandler, so onOnlineChanged and its refresh run on the main thread.
         * VALIDATED counts as online and a lost default network as offline. If registration
         * throws, online stays null.
         */
        private fun registerNetworkCallback(app: Application) {
            try {
                app.getSystemService(ConnectivityManager::class.java)?.registerDefaultNetworkCallback(
                    object : ConnectivityManager.NetworkCallback() {
                        override fun onCapabilitiesChanged(
                            network: Network,
                            capabilities: NetworkCapabilities,
                        ) {
                            onOnlineChanged(
                                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                            )
                        }

                        override fun onLost(network: Network) {
                            onOnlineChanged(false)
                        }
                    },
                    mainHandler,
                )
            } catch (e: Throwable) {
                Tools.logError(getTAG(), "!!ERROR registerNetworkCallback()", e)
            }
        }

        /**
         * atomManager is set by now, so each replayed getLocations runs at once instead of queuing
         * again.
         */
        private fun replayPendingLocationCallbacks() {
            val pending = synchronized(pendingLocationCallbacks) {
                pendingLocationCallbacks.toList()
                    .also { pendingLocationCallbacks.clear() }
            }
            pending.forEach { (success, error) ->
                getLocations(
                    onSuccess = success,
                    onError = error,
                )
            }
        }

        /**
         * Returns a new list. Unknown or non-positive latencies sort last as Int.MAX_VALUE, ties
         * fall back to rank, then title. Example: A 40 ms rank 2, B 40 ms rank 1, C unmeasured
         * gives B, A, C.
         */
        fun sortByLatency(
            locations: List<VpnLocation>,
        ): List<VpnLocation> = locations.sortedWith(
            compareBy<VpnLocation> {
                latencies[it.isoCode]?.takeIf { ms -> ms > 0 } ?: Int.MAX_VALUE
            }
                .thenBy { it.rank }
                .thenBy { it.title },
        )

        /**
         * PAUSING is shown as PAUSED. Any other status, a null read included, leaves the state at
         * its DISCONNECTED default.
         */
        private fun seedStateFromSdk(ctx: Context, atomMgr: AtomManager) {
            val status = runCatching { atomMgr.getCurrentVpnStatus(ctx) }
                .getOrElse {
                    Tools.logError(getTAG(), "!!ERROR getCurrentVpnStatus()", it)
                    null
                }
            Tools.logDebug(getTAG(), "seedStateFromSdk($status)")
            when (status) {
                "CONNECTED" -> VpnConnectionState.CONNECTED
                "PAUSED" -> VpnConnectionState.PAUSED
                "DISCONNECTING" -> VpnConnectionState.DISCONNECTING
                "CONNECTING" -> VpnConnectionState.CONNECTING
                "PAUSING" -> VpnConnectionState.PAUSED
                else -> null
            }?.let { state ->
                notifyState(state)
            }
        }

        /**
         * Does nothing before init. The flag and the 30 s timeout are set before the request, so a
         * request that never answers still ends in storeMeasuredLatencies.
         */
        private fun startLatencyMeasure() {
            val atomMgr = atomManager ?: return
            latencyMeasuring = true
            mainHandler.postDelayed(
                latencyTimeoutRunnable,
                latencyTimeoutMillis,
            )
            val startedAt = System.currentTimeMillis()
            val callback = object : CollectionCallback<Country> {
                override fun onSuccess(result: List<Country>) {
                    // Only positive latencies with an ISO code are kept. Example: 50 countries
                    // with 30 positive values give a 30-entry map.
                    val measured = result
                        .filter { it.latency > 0 }
                        .mapNotNull { country ->
                            country.isoCode?.let { iso -> iso to country.latency }
                        }
                        .toMap()
                    Tools.logDebug(
                        getTAG(),
                        "measureLatencies() success, measured=${measured.size}/${result.size} " +
                            "in ${System.currentTimeMillis() - startedAt}ms",
                    )
                    // The callback runs on an SDK thread, so the result is handed to the main
                    // thread, where the timeout runnable lives.
                    mainHandler.post { storeMeasuredLatencies(measured) } // back to main
                }

                override fun onError(exception: AtomException) {
                    Tools.logError(getTAG(), "!!ERROR measureLatencies() code=${exception.code} ${exception.errorMessage}")
                    mainHandler.post { storeMeasuredLatencies(emptyMap()) }
                }

                override fun onNetworkError(exception: AtomException) {
                    Tools.logError(getTAG(), "!!ERROR measureLatencies() network code=${exception.code}")
                    mainHandler.post { storeMeasuredLatencies(emptyMap()) }
                }
            }
            atomMgr.getOptimizedCountries(callback)
        }

        /**
         * A non-empty result replaces the whole map, so countries missing from it lose their old
         * latency, and is persisted before listeners hear onVpnReady.
         */
        private fun storeMeasuredLatencies(measured: Map<String, Int>) {
            mainHandler.removeCallbacks(latencyTimeoutRunnable)
            latencyMeasuring = false
            if (measured.isEmpty()) { // keep last good cache, retry after a cooldown
                lastFailedMeasureTime = System.currentTimeMillis()
                return
            }
            lastMeasureTime = System.currentTimeMillis()
            latencies.clear()
            latencies.putAll(measured)
            latencyStore?.saveLatencies(measured)
            listeners.forEach {
                it.onVpnReady()
            }
        }

        /**
         * Returns true only when a tunnel in a state other than DISABLED was found and its
         * disconnect did not throw; any failure or unbound service gives false.
         */
        private fun stopIkevIfActive(reason: String): Boolean {
            val service = ikevService ?: return false
            val state = try {
                service.state
            } catch (e: Throwable) {
                Tools.logError(getTAG(), "!!ERROR stopIkevIfActive() state", e)
                return false
            }
            if (state == null || state == VpnStateService.State.DISABLED) return false
            Tools.logError(getTAG(), "stopIkevIfActive($reason) ikev=$state")
            return try {
                service.disconnect()
                true
            } catch (e: Throwable) {
                Tools.logError(getTAG(), "!!ERROR stopIkevIfActive()", e)
                false
            }
        }

        /**
         * Both SDK overloads of onDisconnected go to DISCONNECTED, so it makes no difference which
         * one the SDK calls.
         */
        override fun onDisconnected(connectionDetails: ConnectionDetails?) =
            notifyState(VpnConnectionState.DISCONNECTED)

        override fun onDisconnected(isCancelled: Boolean) = notifyState(
            VpnConnectionState.DISCONNECTED
        )

        override fun onDialError(exception: AtomException?, connectionDetails: ConnectionDetails?) =
            exception.handleDialError()

        override fun onConnecting(
            vpnProperties: VPNProperties?,
            atomConfiguration: AtomConfiguration?,
        ) = notifyState(VpnConnectionState.CONNECTING)

        override fun onConnecting() = notifyState(VpnConnectionState.CONNECTING)

        /**
         * A null exception gives code -1 and so UNKNOWN. Errors are ignored only when the state is
         * DISCONNECTED and no connect coroutine runs; during a switch the state is CONNECTING, so
         * they are reported. Example: code 6001 is in noNetworkCodes and gives NO_NETWORK.
         */
        private fun AtomException?.handleDialError() {
            val code = this?.code ?: -1
            // errors outside a dial of ours are only logged
            if (connectionState == VpnConnectionState.DISCONNECTED && connectJob?.isActive != true) {
                Tools.logError(getTAG(), "notifyError() ignored, not dialing: code=$code ${this?.errorMessage}")
                return
            }
            val error = when {
                authFailureCodes.contains(code) -> VpnError.AUTH_FAILED
                noNetworkCodes.contains(code) -> VpnError.NO_NETWORK
                else -> VpnError.UNKNOWN
            }
            // On AUTH_FAILED the provider is told to mark its account stale before the error is
            // published.
            if (error == VpnError.AUTH_FAILED) accountProvider?.markStale()
            notifyError(
                code = error,
                sdkCode = code,
                message = this?.errorMessage,
            )
            // After the error is published, any IKEv2 tunnel still up is stopped.
            stopIkevIfActive("dial error $code")
        }

        override fun onConnected(connectionDetails: ConnectionDetails?) =
            notifyState(VpnConnectionState.CONNECTED)

        override fun onPaused(
            exception: AtomException?,
            connectionDetails: ConnectionDetails?,
        ) = notifyState(VpnConnectionState.PAUSED)

        /**
         * A redial is published as CONNECTING, as the SDK is dialing again.
         */
        override fun onRedialing(
            exception: AtomException?,
            connectionDetails: ConnectionDetails?,
        ) = notifyState(VpnConnectionState.CONNECTING)

        override fun onDisconnecting(connectionDetails: ConnectionDetails?) =
            notifyState(VpnConnectionState.DISCONNECTING)

        override fun onConnected() = notifyState(VpnConnectionState.CONNECTED)

        /**
         * Only logged; state comes from the typed callbacks above.
         */
        override fun onStateChange(state: String?) {
            Tools.logDebug(getTAG(), "onStateChange($state)")
        }

        /**
         * Only logged; the connection state is left as it is.
         */
        override fun onUnableToAccessInternet(
            exception: AtomException?,
            connectionDetails: ConnectionDetails?,
        ) {
            Tools.logError(getTAG(), "onUnableToAccessInternet(code=${exception?.code}, ${exception?.errorMessage})")
        }

        /**
         * Only the speed strings go to listeners, with nulls turned into empty strings.
         */
        override fun onPacketsTransmitted(
            inBytes: String?,
            outBytes: String?,
            inSpeed: String?,
            outSpeed: String?,
        ) = listeners.forEach {
            it.onSpeedChanged(
                inSpeed.orEmpty(),
                outSpeed.orEmpty(),
            )
        }

        /**
         * With no tunnel it falls back to connect, whose errors come through listeners, not
         * onNotStarted. Until the dial is sent, any failure calls onNotStarted and leaves the
         * current tunnel and state as they are.
         */
        fun switchTo(
            ctx: Context,
            location: VpnLocation,
            onNotStarted: (VpnError) -> Unit,
        ) {
            Tools.logDebug(getTAG(), "switchTo(${location.isoCode})")
            if (!isConnected) return connect(ctx, location) // no tunnel yet, plain connect
            val atomMgr = atomManager
            val provider = accountProvider
            val country = countries[location.isoCode] // a pick absent from inventory never dials
            val protocol = country?.let { pickProtocol(it) }
            if (atomMgr == null || provider == null || country == null || protocol == null)
                return onNotStarted(
                    VpnError.UNKNOWN
                )
            switchJob?.cancel() // newest pick wins
            switchJob = scope.launch {
                val account = try {
                    provider.getAccount()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: VpnAccountException) {
                    onNotStarted(
                        if (e.reason == VpnAccountException.Reason.NETWORK) VpnError.NO_NETWORK
                        else VpnError.ACCOUNT_UNAVAILABLE
                    )
                    return@launch
                } catch (e: Throwable) {
                    Tools.logCrash2(getTAG(), "!!ERROR switchTo() account", e)
                    onNotStarted(VpnError.ACCOUNT_UNAVAILABLE)
                    return@launch
                }
                // isConnected is checked again because the account fetch suspends, and the tunnel
                // may have dropped or been disconnected meanwhile.
                if (!isConnected) // cancelled or dropped while fetching
                    return@launch onNotStarted(
                        VpnError.UNKNOWN
                    )
                runCatching {
                    atomMgr.setVPNCredentials(
                        VPNCredentials(
                            account.username,
                            account.password,
                        ),
                    )
                    val props = VPNProperties.Builder(country, protocol).withOptimization().build()
                    // The flag is set before CONNECTING is published and before the dial, so the
                    // SDK's disconnect callbacks for the old tunnel are already held back. A
                    // failure here goes through notifyError, which clears the flag and publishes
                    // DISCONNECTED.
                    switching = true
                    notifyState(VpnConnectionState.CONNECTING)
                    atomMgr.connect(ctx, props)
                }.onFailure {
                    Tools.logError(getTAG(), "!!ERROR switchTo()", it)
                    notifyError(VpnError.UNKNOWN, -1, it.message)
                }
            }
        }

    }
}
