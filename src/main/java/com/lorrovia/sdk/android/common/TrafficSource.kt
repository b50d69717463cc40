package com.lorrovia.sdk.android.common

/**
 * Abstract byte-counter source the [SessionTrafficTracker] polls once per second.
 *
 * The rate math lives once in [SessionTrafficTracker]; implementations only worry about *reading*.
 *
 * # Convention
 *
 * The [startsFromZero] flag tells the tracker which baseline convention a source is using so it
 * can seed its internal baseline correctly. Sources must keep the same convention for the
 * lifetime of a startSession/endSession pair.
 *
 * # Threading
 *
 * Implementations are invoked from `Dispatchers.IO` by the tracker's launch block. Implementations
 * with cross-thread state MUST guard the state themselves; the tracker does not synchronise on
 * behalf of the source.
 */
interface TrafficSource {

    /**
     * @param rxBytes cumulative bytes received since the source's baseline (see [startsFromZero]).
     * @param txBytes same, for transmitted bytes.
     */
    data class Reading(val rxBytes: Long, val txBytes: Long)

    /**
     * Read the current cumulative counter values.
     *
     * @return the current reading, or `null` if this implementation couldn't produce one this time.
     *         The tracker treats `null` as "skip this sample, retry next tick".
     */
    suspend fun read(): Reading?

    /**
     * Scale divisor the tracker applies AFTER computing the raw delta:
     *
     *   `bytesPerSecond = (reading[t].rxBytes - reading[t-1].rxBytes) / scale / elapsedSeconds`
     *
     * `1` means the source emits actual bytes.
     */
    val scale: Int get() = 1

    /**
     * Does the source's counter start at 0 for the session?
     *
     * `true`  — the tracker seeds its baseline at 0, so the counters count directly towards the
     *           session totals.
     * `false` — the tracker captures the first tick as baseline, then accumulates per-tick deltas.
     */
    val startsFromZero: Boolean
}
