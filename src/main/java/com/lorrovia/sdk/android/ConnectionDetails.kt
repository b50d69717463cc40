/*
 * Keeps one shared, mutable record of a VPN session, grouped into what was requested, the server
 * dialed, how it was dialed, session timing and how it ended. The companion holds the current
 * instance: it is restored from preferences on first read, and the other two calls replace or
 * persist it. Every field is a plain var with a default, so a fresh instance has no flags set,
 * zero counters and an empty session id.
 */
package com.lorrovia.sdk.android

import com.lorrovia.core.models.City
import com.lorrovia.core.models.Channel
import com.lorrovia.core.models.Location
import com.lorrovia.core.models.Protocol
import com.lorrovia.core.models.UserType
import com.lorrovia.sdk.android.common.AtomPreferences
import com.lorrovia.sdk.android.data.model.multiplededicateddns.MultipleDedicatedDNS

/**
 * What the SDK knows about the current (or last) VPN session: what was asked for, which server
 * was dialed and how, and how it ended. One instance is current at a time; it is persisted with
 * saveConnectionDetails and handed to every VPNStateListener callback.
 */
class ConnectionDetails {
    // Requested connection
    var protocol: Protocol? = null
    var recommendedProtocol: Protocol? = null
    var selectedProtocolName: String? = null
    /**
     * Held as a plain slug string, unlike the Protocol fields above.
     */
    var lastDialedProtocolSlug: String? = null
    var connectionType: ConnectionType? = null
    var connectionMethod: String? = null
    var country: String? = null
    var city: City? = null
    var channel: Channel? = null
    var recommendedLocation: Location? = null
    var ip2LocationResponse: IP2LocationResponse? = null
    var providedFilters: List<ServerFilter>? = null
    var atomUserType: UserType? = null
    /**
     * The upper-case names UUID and PSK give Java the getters getUUID and getPSK.
     */
    var UUID: String? = null
    var username: String? = null
    var PSK: String? = null
    var resellerId: Int = 0
    var deviceType: String? = null
    var manualPort: Int = 0

    // Dialed server
    var serverAddress: String? = null
    var serverIP: String? = null
    var dialedServer: String? = null
    var dialedPort: Int = 0
    var serverType: String? = null
    var serverGroup: String? = null
    var nasIdentifier: String? = null
    var OVPNConfigVersion: String? = null
    var ipTranslation: Int = 0
    var fastestServerFindingMethod: String? = null
    var fastestServerFindingApiResponse: String? = null
    var fastestServerFindingApiCode: Int = 0
    var fastestServer1: String? = null
    var fastestServer2: String? = null
    var fastestServer3: String? = null
    var multipleDedicatedHostListFromApi: List<MultipleDedicatedDNS>? = null
    @JvmField
    var processedDNSList: String? = null
    @JvmField
    var userProvidedDNSList: String? = null
    var iperfClientIp: String = ""
    var iperfPortRange: String = ""
    /**
     * This is an is-prefixed property, so Java sees isIperfClientStatus() and
     * setIperfClientStatus().
     */
    var isIperfClientStatus: Boolean = false
    var iperfConnectionServerAddress: String? = null
    var iperfConnectionPort: Int = 0
    var iperfConnectionSpeed: String? = null

    // How it was dialed
    var isDialedWithFreeNetwork = false
    /**
     * All dialing flags start false, so a new instance claims none of them.
     */
    var isDialedWithHybridNetwork = false
    var isDialedWithLastDialedProtocol = false
    var isDialedWithMultiport = false
    var isDialedWithNonNatted = false
    var isDialedWithOVPNObfuscatedServer = false
    var isDialedWithOptimization = false
    var isDialedWithQuantumServer = false
    var isDialedWithRecommendedProtocol = false
    var isDialedWithSmartDialing = false
    var isExperimentedServer = false
    var isFilterEnabled = false
    var isFiltered = false
    var isIKSEnabled = false
    var isLocationAPISuccess = false
    var isOVPNObfuscatedSupported = false
    var isOptimizationEnabled = false
    var isSmartDialingEnabled = false
    var isSplitTunnelingEnabled = false
    var isReverseSplitTunnelingEnabled = false
    var isTrackerAndAdBlockerRequested = false
    var isConnectionOverConnection = false
    var isAutoRedialEnabled = false
    var isAutomaticPortEnabled = false
    var isMultiportEnabled = false
    var isRecommendedProtocolEnabled = false
    var isUseFailoverEnabled = false
    var isDialWithLastDialedProtocolEnabled = false

    // Session
    var sessionId: String = ""
    var previousSessionId: String? = null
    var connectionAttempts: Int = 0
    var internetCheckingAttempt: Int = 0
    var sessionDuration: Long = 0
    var totalSessionLength: Long = 0
    var timeElapsedSinceConnect: Double = 0.0
    var timeTakenToConnectServer: Double = 0.0
    var timeTakenToFindFastestServer: Double = 0.0
    var timeTakenToGenerateUser: Double = 0.0
    var totalTimeTakenToConnect: Double = 0.0
    var pauseVPNTimer: PauseVPNTimer? = null
    /**
     * Kotlin would name this setter setVPNAutoResume; the annotation makes it setIsVPNAutoResume
     * for Java, while the getter stays isVPNAutoResume.
     */
    @set:JvmName("setIsVPNAutoResume")
    var isVPNAutoResume = false
    var isAlwaysOnVPNTriggered = false
    var isReconnecting = false
    var isLastStateConnected = false
    var isLastConnectionWasUTB = false

    // How it ended
    var isCancelled = false
    var isDisconnectedManually = false
    var isDisconnectedFromNotification = false
    var disconnectionMethodType: DisconnectionMethodType? = null

    companion object {
        private var current: ConnectionDetails? = null

        /** The current details; restored from the saved copy on first use, else a new one. */
        @JvmStatic
        @Synchronized
        fun getConnectionDetails(): ConnectionDetails {
            // The first call, or the first call after setting null, loads the saved copy. If no
            // saved copy exists, a new one is made and kept, so later calls return that same
            // object.
            return current ?: (AtomPreferences.getConnectionDetails() ?: ConnectionDetails()).also { current = it }
        }

        @JvmStatic
        @Synchronized
        fun setConnectionDetails(connectionDetails: ConnectionDetails?) {
            // Replaces the shared instance; code still holding the old object keeps changing that
            // object, not the new current one.
            current = connectionDetails
        }

        @JvmStatic
        fun saveConnectionDetails() {
            // Goes through getConnectionDetails, so saving before any read first restores or
            // creates the current instance.
            AtomPreferences.saveConnectionDetails(getConnectionDetails())
        }
    }
}
