package com.lorrovia.sdk.android.common

import android.content.Context
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToLong

/**
 * Upper bound on rx/tx bytes per second that a sample may plausibly represent. Larger deltas
 * are treated as a counter reset or rebase and are not folded into the session totals.
 */
private const val MAX_PLAUSIBLE_BYTES_PER_SECOND = 1_000_000_000L

/**
 * Upper bound on the elapsed window when scaling [MAX_PLAUSIBLE_BYTES_PER_SECOND], so a long gap
 * between samples can't legitimise an arbitrarily large delta.
 */
private const val MAX_CEILING_WINDOW_SECONDS = 30f

/**
 * Single owner of the in-session byte/rate accounting. Polls a [TrafficSource] once per second
 * and pushes a normalised [TrafficUpdate] onto [trafficStatus].
 *
 *  - **Counter-reset detection**. A sample whose counters moved backwards is not turned into a
 *    delta; [tick] re-baselines on it instead.
 *  - **Plausibility filtering.** A delta larger than [MAX_PLAUSIBLE_BYTES_PER_SECOND] times the
 *    elapsed window (capped at [MAX_CEILING_WINDOW_SECONDS]) is discarded the same way.
 *  - **Baseline-on-first-sample**. Unless the source starts from zero, the first tick after
 *    [startSession] only records the baseline; session totals stay at 0.
 *  - **[TrafficSource.scale] is applied here**, after the raw delta has been computed.
 *
 *  - [now] is injectable, so the rate math does not depend on the real clock.
 *  - `tick` is invoked on `Dispatchers.Main` by the update job; the source is read on
 *    `Dispatchers.IO`.
 */
class SessionTrafficTracker(
    val context: Context,
    val now: () -> Long,
) {

    var trafficStatus: MutableLiveData<TrafficUpdate>? = null
    private var source: TrafficSource? = null

    private var sessionDownloaded = 0L
    private var sessionUploaded = 0L

    private var lastRxReading = 0L
    private var lastTxReading = 0L
    private var lastTimestamp = 0L
    private var sessionStart = 0L
    private var hasBaseline = false

    private var updateJob: Job? = null

    // --- Lifecycle ---

    /**
     * Sets up the default coroutine scope if none has been set yet.
     */
    fun init() {
        // A scope assigned from outside before init is kept.
        if (!::scope.isInitialized) {
            scope = CoroutineScope(Dispatchers.Main)
        }
    }

    lateinit var scope: CoroutineScope

    /**
     * Begin a session against [source]. Tears down any pre-existing job/baseline first, then
     * launches the per-second update loop on [scope].
     */
    fun startSession(source: TrafficSource) {
        // Cancels any running loop and clears trafficStatus first. The check below therefore
        // always creates a new LiveData, so observers of a previous session must subscribe again.
        endSession()
        this.source = source

        if (trafficStatus == null) {
            trafficStatus = MutableLiveData<TrafficUpdate>()
        }

        trafficStatus?.value = TrafficUpdate(downloadSpeed = 0L, uploadSpeed = 0L, downloadedBytes = 0L, uploadBytes = 0L)
        sessionDownloaded = 0L
        sessionUploaded = 0L
        lastTimestamp = now()
        sessionStart = lastTimestamp
        // A zero baseline means the first reading's full counter value is counted towards the
        // session totals.
        if (source.startsFromZero) {
            lastRxReading = 0
            lastTxReading = 0
            hasBaseline = true
        } else {
            hasBaseline = false
        }
        startUpdateJob()
    }

    fun endSession() {
        // Observers get a null update before the LiveData is dropped.
        trafficStatus?.value = null
        trafficStatus = null
        hasBaseline = false
        stopUpdateJob()
    }

    // --- Per-second tick ---

    private fun startUpdateJob() {
        if (updateJob == null) {
            // The scope must be set, through init or directly, before startSession. Otherwise the
            // lateinit access throws.
            updateJob = scope.launch(Dispatchers.Main) {
                if (!isActive) return@launch
                // No reading is taken during the first second, so the first tick happens about one
                // second after start.
                delay(1000L)
                while (true) {
                    val src = source ?: break
                    // Only the read runs on IO. tick and all tracker state stay on Main, so no
                    // locking is needed here.
                    val reading = withContext(Dispatchers.IO) { src.read() }
                    tick(reading)
                    if (!isActive) break
                    delay(1000L)
                }
            }
        }
    }

    private fun stopUpdateJob() {
        updateJob?.cancel()
        updateJob = null
    }

    /**
     * Apply one reading.
     */
    private fun tick(reading: TrafficSource.Reading?) {
        val currentTime = now()

        // Null reading = the source couldn't supply this tick. Skip the sample without touching
        // the baseline, so the next valid reading is diffed against the prior valid one.
        if (reading == null) {
            logD("SessionTrafficTracker: no reading available, skipping sample")
            return
        }

        // First successful tick after startSession: just capture the baseline.
        if (!hasBaseline) {
            adoptBaseline(reading, currentTime)
            return
        }

        val elapsedSeconds = (currentTime - lastTimestamp) / 1000.0f
        // If the clock did not advance, the sample is skipped without moving the baseline. The
        // next tick then diffs against the older reading.
        if (elapsedSeconds <= 0f) return

        // Raw deltas; the source's `scale` has NOT been applied yet.
        val rawDeltaRx = reading.rxBytes - lastRxReading
        val rawDeltaTx = reading.txBytes - lastTxReading
        // The ceiling scales with elapsed time, but the window is capped at 30 s. A 2 s gap allows
        // 2,000,000,000 bytes; a 45 s gap allows only 30,000,000,000, not 45,000,000,000.
        val maxPlausible = (MAX_PLAUSIBLE_BYTES_PER_SECOND * minOf(elapsedSeconds, MAX_CEILING_WINDOW_SECONDS)).toLong()
        if (rawDeltaRx < 0 || rawDeltaTx < 0 || rawDeltaRx > maxPlausible || rawDeltaTx > maxPlausible) {
            // Catches both regression (rawDelta < 0) and implausibly large positive spikes
            // (rawDelta > maxPlausible). Re-baseline so the counter can climb back without
            // folding the spike into the running totals.
            logD("SessionTrafficTracker: discarding implausible sample rx=$rawDeltaRx tx=$rawDeltaTx over ${elapsedSeconds}s (ceiling=$maxPlausible)")
            adoptBaseline(reading, currentTime)
            return
        }

        // Convert raw deltas via scale before adding them to the session totals and rates.
        val scale = maxOf(source?.scale ?: 1, 1).toLong()
        val deltaRx = rawDeltaRx / scale
        val deltaTx = rawDeltaTx / scale
        sessionDownloaded += deltaRx
        sessionUploaded += deltaTx

        // Rates use the real elapsed time, not a fixed second. A delta of 3000 over 1.5 s reports
        // 2000 per second.
        val download = (deltaRx / elapsedSeconds).roundToLong()
        val upload = (deltaTx / elapsedSeconds).roundToLong()
        trafficStatus?.value = TrafficUpdate(
            downloadSpeed = download,
            uploadSpeed = upload,
            downloadedBytes = sessionDownloaded,
            uploadBytes = sessionUploaded,
        )

        // Advancing the baseline after every accepted sample makes each delta cover exactly one
        // interval.
        adoptBaseline(reading, currentTime)
    }

    private fun adoptBaseline(reading: TrafficSource.Reading, timestamp: Long) {
        lastRxReading = reading.rxBytes
        lastTxReading = reading.txBytes
        lastTimestamp = timestamp
        hasBaseline = true
    }
}
