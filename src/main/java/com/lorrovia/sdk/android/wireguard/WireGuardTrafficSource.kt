package com.lorrovia.sdk.android.wireguard

import com.lorrovia.sdk.android.common.TrafficSource
import com.lorrovia.sdk.android.common.logD

/**
 * WireGuard traffic source that reads statistics from the process-wide
 * [WireguardGlobalController] backend for the configuration's current tunnel.
 */
internal class WireGuardTrafficSource(
    private val configuration: WireGuardVPNConfiguration,
) : TrafficSource {

    override val startsFromZero: Boolean = true

    /**
     * Every failure (no tunnel, no backend, a throwing stats call) returns null, so callers cannot
     * tell a failure from having nothing to report.
     */
    override suspend fun read(): TrafficSource.Reading? {
        val tunnel = configuration.tunnel ?: return null
        // An exception from the controller lookup counts the same as a missing backend.
        val backend = try {
            WireguardGlobalController.get().backend
        } catch (e: Exception) {
            null
        } ?: return null
        return try {
            val stats = backend.getStatistics(tunnel)
            // No peers means there is no traffic to report yet
            if (stats.peers().isEmpty()) return null
            TrafficSource.Reading(stats.totalRx(), stats.totalTx())
        } catch (e: Exception) {
            // Only the message is logged, and this read still yields no reading.
            logD("WireGuardTrafficSource: getStatistics failed: ${e.message}")
            null
        }
    }
}
