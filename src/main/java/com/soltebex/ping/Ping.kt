/*
 * Runs repeated batches of pings to one configured host on a background coroutine scope and
 * reports each result and a summary per batch to a listener. `start` stores the configuration and
 * launches a batch job. The job sends `packetRequestCount` pings, feeding the counters and the
 * `times` list, then calls `onFinish` with the stats built from them. It then resets the counters
 * and, after `pingRequestInterval` seconds, launches the next batch. The counters, `times` and
 * `config` are shared by these steps. `start` throws if called again before `stop`.
 */
package com.soltebex.ping

import com.soltebex.event.PingListener
import com.soltebex.event.UtbPingHostType
import com.soltebex.ping.model.UtbPingsStats
import com.soltebex.util.error.PingErrorCodes
import com.soltebex.util.error.PingException
import com.soltebex.util.logError
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.pow
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class Ping private constructor() {
    private var config: PingConfiguration? = null
    private var sentCount: Int = 0
    private var receivedCount: Int = 0
    /**
     * Kept as a Double because `buildStats` overwrites the count with a failure percentage.
     */
    private var failedCount: Double = 0.0
    private var minTime: Double = 0.0
    private var maxTime: Double = 0.0
    private var avgTime: Double = 0.0
    private var deviation: Double = 0.0
    /**
     * Round-trip times of successful pings only; min, max, average and deviation are derived from
     * this list.
     */
    private val times: MutableList<Double> = mutableListOf()

    private var started: Boolean = false

    private val tag = Ping::class.java.name

    private var pingJob: Job? = null
    /**
     * Catches exceptions that escape the scope's coroutines, logs them, resets the stats and drops
     * `config`, so no later batch loop runs until `start` sets a configuration again.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val msg = "coroutineExceptionHandler, ${exception.message}"
            logError(msg, tag)
            exception.printStackTrace()
            clearStats()
            config = null
        }
    }
    /**
     * `Dispatchers.Default` keeps the blocking ping calls off the caller's thread.
     */
    private val scope: CoroutineScope =
        CoroutineScope(Dispatchers.Default + exceptionHandler)
    private val pingTools: PingTools = PingTools.create()

    companion object {
        @Synchronized
        fun create(): Ping = Ping()
    }

    private fun clearStats() {
        sentCount = 0
        receivedCount = 0
        failedCount = 0.0
        minTime = 0.0
        maxTime = 0.0
        avgTime = 0.0
        deviation = 0.0
        times.clear()
    }

    private fun startPinging(stopLook: PingListener?) {
        // Each batch is a new job that replaces `pingJob`, so `stop` cancels only the most recent
        // batch.
        pingJob = scope.launch {
            config?.let {
                var count = it.packetRequestCount
                // A count of zero or less sends nothing, yet `onFinish` still receives all-zero
                // stats; `isActive` is checked between pings, not during a blocking ping.
                while (count > 0 && isActive) {
                    sentCount++
                    val pingResult = pingTools.ping(host = it.host)
                    // Failure is decided only by a non-empty `errorInfo`.
                    val hasError = pingResult?.errorInfo?.isNotEmpty() ?: false
                    if (hasError) {
                        failedCount++
                    } else {
                        receivedCount++
                        val timeTaken = pingResult?.timeTaken?.toDouble() ?: 0.0
                        times.add(timeTaken)
                    }
                    count--
                    stopLook?.onResult(pingResult)
                }
            }
            // Stats are built before the reset, so the summary covers this batch; the reset makes
            // the next batch start from zero.
            stopLook?.onFinish(buildStats())
            clearStats()
            scheduleNextPing(stopLook)
        }
    }

    private fun buildStats(): UtbPingsStats {
        val msg = "time taken to individual ping: $times"
        logError(msg, tag)
        // For example, 4 sent with 1 failed gives 25.0.
        failedCount = (if (sentCount > 0) (failedCount / sentCount).times(100.0) else 0.0)
        minTime = times.minOrNull() ?: 0.0
        maxTime = times.maxOrNull() ?: 0.0
        if (times.isNotEmpty()) {
            // Population standard deviation: times [10, 20, 30] give average 20, squared
            // differences summing to 200, 200 / 3 ≈ 66.7, and a square root of about 8.16.
            avgTime = times.sum() / times.size
            for (i in times.indices) {
                deviation += ((times[i] - avgTime).pow(2))
            }
            deviation = sqrt(deviation / times.size)
        }
        val host = config?.host
        val pingHost = config?.utbPingHostType ?: UtbPingHostType.NONE
        return UtbPingsStats(
            sentCount,
            receivedCount,
            failedCount,
            minTime,
            maxTime,
            avgTime,
            deviation,
            host,
            pingHost
        )
    }

    /**
     * Cancelling the scope is permanent for this instance; later launches on it do not run.
     */
    fun cancel() {
        clearStats()
        if (scope.isActive)
            scope.cancel()
    }

    /**
     * Runs inside the finishing batch job. It reschedules only while that job is active and the
     * interval is above zero, so an interval of 0 means a single batch. The interval is in
     * seconds. Cancellation during the delay is logged and rethrown so the job ends as cancelled.
     */
    private suspend fun scheduleNextPing(ipAddress: PingListener?) {
        try {
            pingJob?.let {
                if (it.isActive) {
                    config?.let { con ->
                        if (con.pingRequestInterval > 0) {
                            delay(con.pingRequestInterval * 1000L)
                            startPinging(ipAddress)
                        }
                    }
                }
            }
        } catch (e: CancellationException) {
            e.printStackTrace()
            val msg = "scheduleNextPing Cancelled. ${e.message}"
            logError(msg, tag)
            throw e
        }
    }

    @Throws(PingException::class)
    fun start(
        pingConfiguration: PingConfiguration,
        stopLook: PingListener?
    ) {
        // A second `start` without a `stop` in between is rejected.
        if (started) {
            throw PingException(
                10004,
                PingErrorCodes.getErrorMessage(10004)
            )
        }
        // `config` must be set before launching, because the job reads it.
        config = pingConfiguration
        startPinging(stopLook)
        started = true
    }

    /**
     * Resets state so `start` may be called again, then cancels the running batch.
     */
    fun stop() {
        clearStats()
        config = null
        started = false
        pingJob?.let {
            if (it.isActive)
                it.cancel()
        }
    }
}
