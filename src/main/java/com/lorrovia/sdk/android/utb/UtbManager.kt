/*
 * Runs two ping sessions side by side, one to the VPN server and one to a public address, and
 * compares their packet loss to judge whether internet access is lost. preparePingRequest builds
 * one PingSession from RemoteConfig and starts both checkers. Each checker's summary callback
 * stores its stats, forwards them to the listener and calls checkUTBOccurrence, which acts only
 * once both summaries are in and then resets them. disconnectAllUtbSession reports pending stats,
 * stops both checkers and clears state; initialize must run before getInstance.
 */
package com.lorrovia.sdk.android.utb

import com.lorrovia.core.exceptions.AtomException
import com.lorrovia.sdk.android.ConnectionDetails
import com.lorrovia.sdk.android.Errors
import com.lorrovia.sdk.android.RemoteConfig
import com.lorrovia.sdk.android.common.logE
import com.soltebex.UTBChecker
import com.soltebex.event.UtbPingHostType
import com.soltebex.ping.PingConfiguration
import com.soltebex.ping.model.UtbPingsStats
import com.soltebex.util.error.PingException

/**
 * The constructor is private, so the only instance comes from initialize in the companion object.
 */
class UtbManager private constructor() {
    private var mUTBListener: UtbListener? = null
    private var isRunning = false
    private var vpnServerUTBChecker: UTBChecker? = null
    private var publicServerUTBChecker: UTBChecker? = null
    /**
     * Each flag is set by its checker's callback and cleared once a pair has been compared or on
     * disconnect, so one comparison needs a fresh summary from each side.
     */
    private var isVpnSummaryReceived = false
    private var isPublicSummaryReceived = false
    private var vpnUtbSummary: UtbPingsStats? = null
    private var publicUtbSummary: UtbPingsStats? = null
    private val TAG: String = UtbManager::class.java.name

    /**
     * Reports stats gathered by a still-running session before the checkers are stopped; the
     * public checker is reported before the VPN one, and a null checker is skipped by the safe
     * call.
     */
    private fun calculateSummaryOnDisconnect() {
        (publicServerUTBChecker as SessionUTBChecker?)?.run {
            // A session with no collected samples sends nothing to the listener.
            if (statsList.isNotEmpty()) {
                mUTBListener?.onPingStats(
                    getPingStats(calculateSummary()),
                    ConnectionDetails.getConnectionDetails()
                )
            }
        }
        (vpnServerUTBChecker as SessionUTBChecker?)?.run {
            if (statsList.isNotEmpty()) {
                mUTBListener?.onPingStats(
                    getPingStats(calculateSummary()),
                    ConnectionDetails.getConnectionDetails()
                )
            }
        }
    }

    /**
     * Once both the VPN and the public server summaries have arrived, compares their packet loss
     * and reports lost internet access when the higher loss exceeds the session threshold.
     */
    @Synchronized
    private fun checkUTBOccurrence(pingSession: PingSession) {
        // The first summary of a pair only stores itself; the comparison runs on whichever
        // callback completes the pair.
        if (isVpnSummaryReceived && isPublicSummaryReceived) {
            isVpnSummaryReceived = false
            isPublicSummaryReceived = false
            // A pair with a missing summary is dropped without any report, and the next pair
            // starts empty.
            if (vpnUtbSummary == null || publicUtbSummary == null) {
                vpnUtbSummary = null
                publicUtbSummary = null
                return
            }
            logE(
                "VPN Loss: ${vpnUtbSummary?.packetsLoss}, Public Loss: ${publicUtbSummary?.packetsLoss}",
                TAG
            )
            // Example with threshold 30: public loss 40 and VPN loss 10 reports the public stats;
            // public 20 and VPN 10 reports nothing, because the higher loss must also exceed the
            // threshold.
            if (publicUtbSummary!!.packetsLoss > vpnUtbSummary!!.packetsLoss && publicUtbSummary!!.packetsLoss > pingSession.packetLossThreshold) {
                mUTBListener?.onUnableToAccessInternet(
                    AtomException(5097, Errors.getErrorMessage(5097)),
                    getPingStats(publicUtbSummary!!),
                    ConnectionDetails.getConnectionDetails()
                )
                vpnUtbSummary = null
                publicUtbSummary = null
                return
            }
            if (vpnUtbSummary!!.packetsLoss > publicUtbSummary!!.packetsLoss && vpnUtbSummary!!.packetsLoss > pingSession.packetLossThreshold) {
                mUTBListener?.onUnableToAccessInternet(
                    AtomException(5097, Errors.getErrorMessage(5097)),
                    getPingStats(vpnUtbSummary!!),
                    ConnectionDetails.getConnectionDetails()
                )
                vpnUtbSummary = null
                publicUtbSummary = null
                return
            }
            // With equal losses, both must exceed the threshold; 50 and 50 against 30 reports the
            // public stats, while 30 and 30 against 30 does not, since the test is strictly
            // greater.
            if (publicUtbSummary!!.packetsLoss == vpnUtbSummary?.packetsLoss) {
                if (publicUtbSummary!!.packetsLoss > pingSession.packetLossThreshold &&
                    vpnUtbSummary!!.packetsLoss > pingSession.packetLossThreshold
                ) {
                    mUTBListener?.onUnableToAccessInternet(
                        AtomException(5097, Errors.getErrorMessage(5097)),
                        getPingStats(publicUtbSummary!!),
                        ConnectionDetails.getConnectionDetails()
                    )
                }
            }
            // Cleared after every outcome so a stale summary is never paired with a later one.
            vpnUtbSummary = null
            publicUtbSummary = null
        }
    }

    /**
     * Copies the ping library's stats into the SDK's PingsStats, mapping each host type one to
     * one.
     */
    private fun getPingStats(utbPingsStats: UtbPingsStats): PingsStats {
        return PingsStats(
            utbPingsStats.packetsSent,
            utbPingsStats.packetsReceived,
            utbPingsStats.packetsLoss,
            utbPingsStats.roundTripTimeMin,
            utbPingsStats.roundTripTimeMax,
            utbPingsStats.roundTripTimeAvg,
            utbPingsStats.standardDeviation,
            utbPingsStats.pingHost,
            when (utbPingsStats.utbPingHostType) {
                UtbPingHostType.LOCAL -> PingHostType.LOCAL
                UtbPingHostType.SERVER -> PingHostType.SERVER
                UtbPingHostType.NONE -> PingHostType.NONE
            }
        )
    }

    @Throws(PingException::class)
    private fun startPublicServerPing(pingSession: PingSession, pingConfiguration: PingConfiguration) {
        // Runs when the checker delivers a session summary; the flag and summary are stored before
        // checkUTBOccurrence reads them.
        val checker = SessionUTBChecker.newInstance(pingSession, pingConfiguration) {
            isPublicSummaryReceived = true
            publicUtbSummary = it
            mUTBListener?.onPingStats(
                getPingStats(it),
                ConnectionDetails.getConnectionDetails()
            )
            checkUTBOccurrence(pingSession)
        }
        publicServerUTBChecker = checker
        isRunning = true
        checker.startSession()
    }

    @Throws(PingException::class)
    private fun startVPNServerPing(pingSession: PingSession, pingConfiguration: PingConfiguration) {
        val checker = SessionUTBChecker.newInstance(pingSession, pingConfiguration) {
            isVpnSummaryReceived = true
            vpnUtbSummary = it
            mUTBListener?.onPingStats(
                getPingStats(it),
                ConnectionDetails.getConnectionDetails()
            )
            checkUTBOccurrence(pingSession)
        }
        vpnServerUTBChecker = checker
        isRunning = true
        checker.startSession()
    }

    /**
     * Summaries are taken first, while the checkers still hold their statsList, and only then are
     * the sessions stopped and the references dropped.
     */
    fun disconnectAllUtbSession() {
        calculateSummaryOnDisconnect()
        publicServerUTBChecker?.stopAllActiveSession()
        vpnServerUTBChecker?.stopAllActiveSession()
        publicServerUTBChecker = null
        vpnServerUTBChecker = null
        isRunning = false
        // Holds the same lock as checkUTBOccurrence, so a callback arriving during disconnect
        // cannot compare a pair halfway through this reset.
        synchronized(this) {
            isVpnSummaryReceived = false
            isPublicSummaryReceived = false
            vpnUtbSummary = null
            publicUtbSummary = null
        }
    }

    fun isRunning(): Boolean {
        return isRunning
    }

    @Throws(PingException::class)
    fun preparePingRequest(remoteConfig: RemoteConfig, vpnServer: String?) {
        // Both sessions share this PingSession, so both sides are judged against the same loss
        // threshold.
        val pingSession = PingSession(
            remoteConfig.sessionIntervalInSeconds,
            remoteConfig.sessionReinitiateFactor,
            remoteConfig.thresholdLevelForDataLossPercentage
        )
        // The VPN server is pinged with host type SERVER and the public address with LOCAL, using
        // the same packet count and interval.
        startVPNServerPing(
            pingSession, PingConfiguration(
                vpnServer,
                remoteConfig.packetCount, remoteConfig.pingIntervalInSeconds,
                UtbPingHostType.SERVER
            )
        )
        startPublicServerPing(
            pingSession, PingConfiguration(
                remoteConfig.publicServerPingAddress,
                remoteConfig.packetCount, remoteConfig.pingIntervalInSeconds,
                UtbPingHostType.LOCAL
            )
        )
    }

    fun setRunning(isRunning: Boolean) {
        this.isRunning = isRunning
    }

    fun setUtbListener(listener: UtbListener) {
        this.mUTBListener = listener
    }

    companion object {
        private var utbManager: UtbManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): UtbManager {
            // Throws NullPointerException until initialize has been called, or after clear.
            return utbManager
                ?: throw NullPointerException("${UtbManager::class.java.name} should not be null, please initialize first.")

        }

        @JvmStatic
        @Synchronized
        fun initialize() {
            // Repeated calls keep the existing instance and its state.
            if (utbManager == null) {
                utbManager = UtbManager()
            }
        }

        @JvmStatic
        fun clear() {
            // After this, getInstance throws until initialize creates a new instance.
            utbManager = null
        }
    }
}
