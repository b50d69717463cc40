/*
 * SessionUTBChecker uses only onFinish; per-ping results may arrive as null.
 */
package com.soltebex.event

import com.soltebex.ping.model.PingResult
import com.soltebex.ping.model.UtbPingsStats

/** Told of each ping's result and of the round's stats once the round ends. */
interface PingListener {
    fun onResult(pingResult: PingResult?)

    fun onFinish(utbPingsStats: UtbPingsStats)
}
