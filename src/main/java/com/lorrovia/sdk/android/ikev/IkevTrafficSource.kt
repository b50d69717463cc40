package com.lorrovia.sdk.android.ikev

import com.lorrovia.sdk.android.common.TrafficSource
import com.lorrovia.sdk.android.common.logD

import org.strongswan.android.logic.CharonVpnService

/**
 * Reports the counters the strongSwan service exposes. Any failure, a missing native library or
 * fewer than two values yields null instead of a reading.
 */
class IkevTrafficSource : TrafficSource {

    override val startsFromZero: Boolean = true

    override suspend fun read(): TrafficSource.Reading? {
        val codes = try {
            CharonVpnService.getTrafficStatistics()
        } catch (e: UnsatisfiedLinkError) {
            logD("IkevTrafficSource: getTrafficStatistics unavailable: ${e.message}")
            return null
        } catch (e: Exception) {
            logD("IkevTrafficSource: getTrafficStatistics failed: ${e.message}")
            return null
        } ?: return null

        if (codes.size < 2) {
            logD("IkevTrafficSource: unexpected stats arity ${codes.size}")
            return null
        }
        // Only the first two values are used; any extra ones are ignored.
        return TrafficSource.Reading(codes[0], codes[1])
    }
}
