/*
 * Collects the per-round stats a Ping reports and, on a coroutine timer, folds them into one
 * UtbPingsStats. startSession starts the pinger, whose onFinish appends each round to statsList
 * under the list's lock. It then launches a loop on Dispatchers.Default that wakes every interval,
 * skips empty intervals, and clears the list every sessionReinitiateFactor summaries.
 * stopAllActiveSession cancels that loop and stops the pinger. onSummary runs on the loop's
 * thread, not the caller's.
 */
package com.lorrovia.sdk.android.utb

import com.soltebex.UTBChecker
import com.soltebex.event.PingListener
import com.soltebex.ping.Ping
import com.soltebex.ping.PingConfiguration
import com.soltebex.ping.model.PingResult
import com.soltebex.ping.model.UtbPingsStats
import com.soltebex.util.error.PingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Pings one host in rounds (PingConfiguration) and, every session interval, hands the summary of
 * the rounds so far to onSummary. The collected rounds are dropped after sessionReinitiateFactor
 * summaries, so each summary covers a bounded stretch of time.
 */
class SessionUTBChecker private constructor(
    private val pingSession: PingSession,
    private val pingConfiguration: PingConfiguration,
    private val onSummary: (UtbPingsStats) -> Unit,
) : UTBChecker {

    /**
     * Guarded by its own monitor for adds, copies and clears.
     */
    val statsList: MutableList<UtbPingsStats> = mutableListOf()
    private val ping: Ping = Ping.create()
    private var sessionJob: Job? = null

    /**
     * If ping.start throws, no timer is launched and sessionJob keeps its earlier value.
     */
    @Throws(PingException::class)
    fun startSession() {
        ping.start(pingConfiguration, object : PingListener {
            override fun onResult(pingResult: PingResult?) {}

            override fun onFinish(utbPingsStats: UtbPingsStats) {
                synchronized(statsList) { statsList.add(utbPingsStats) }
            }
        })
        sessionJob = CoroutineScope(Dispatchers.Default).launch {
            var summaries = 0
            while (isActive) {
                // The seconds are widened to Long milliseconds before the wait, so 30 becomes
                // 30000L.
                delay(pingSession.sessionIntervalInSeconds * 1000L)
                // Empty intervals produce no summary and do not count toward the reset.
                if (statsList.isEmpty()) continue
                onSummary(calculateSummary())
                summaries++
                if (pingSession.sessionReinitiateFactor > 0 && summaries % pingSession.sessionReinitiateFactor == 0) {
                    // Example: with a factor of 3 the list is cleared after summaries 3, 6 and 9,
                    // so summaries 1 to 3 cover growing windows and summary 4 starts fresh. A
                    // factor of 0 or less never clears.
                    synchronized(statsList) { statsList.clear() }
                }
            }
        }
    }

    /** Totals the collected rounds: loss as a share of all packets sent, times over all rounds. */
    fun calculateSummary(): UtbPingsStats {
        val rounds = synchronized(statsList) { statsList.toList() }
        val sent = rounds.sumOf { it.packetsSent }
        val received = rounds.sumOf { it.packetsReceived }
        val answered = rounds.filter { it.packetsReceived > 0 }
        // Loss pools packets across rounds rather than averaging per-round percentages: rounds of
        // 10 sent/9 received and 10/5 give (20 - 14) * 100 / 20 = 30.0.
        val loss = if (sent > 0) (sent - received) * 100.0 / sent else 0.0
        // Average RTT is weighted by packets received: 20 ms over 9 replies and 40 ms over 1 give
        // (180 + 40) / 10 = 22.0. Rounds with no replies are left out of every RTT figure.
        val avg = if (received > 0) answered.sumOf { it.roundTripTimeAvg * it.packetsReceived } / received else 0.0
        // The standard deviation here is the plain mean of the answered rounds' deviations, not a
        // pooled value.
        return UtbPingsStats(
            sent,
            received,
            loss,
            answered.minOfOrNull { it.roundTripTimeMin } ?: 0.0,
            answered.maxOfOrNull { it.roundTripTimeMax } ?: 0.0,
            avg,
            if (answered.isNotEmpty()) answered.sumOf { it.standardDeviation } / answered.size else 0.0,
            pingConfiguration.host,
            pingConfiguration.utbPingHostType,
        )
    }

    override fun stopAllActiveSession() {
        // statsList is not cleared here, so calculateSummary still returns the collected rounds
        // after a stop.
        sessionJob?.cancel()
        ping.stop()
    }

    companion object {
        @JvmStatic
        fun newInstance(pingSession: PingSession, pingConfiguration: PingConfiguration, onSummary: (UtbPingsStats) -> Unit): SessionUTBChecker =
            SessionUTBChecker(pingSession, pingConfiguration, onSummary)
    }
}
