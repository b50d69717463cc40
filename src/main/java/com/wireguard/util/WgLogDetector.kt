/*
 * Watches the backend's logcat output on an IO coroutine to decide whether a tunnel's handshake
 * succeeded or kept failing, and reports the result through tunnel.onStateChange. start resets the
 * shared flags and counter, sets running and launches the watch. stop clears the log buffer, kills
 * the logcat process, cancels the job and resets the same state. The fields are singleton state
 * shared by the watcher coroutine and by callers of start and stop. Each output line is parsed by
 * matchLogLine into a LogLine before its tag and message are checked.
 */
package com.wireguard.util

import android.util.Log
import com.wireguard.android.backend.Tunnel
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object WgLogDetector {

    private const val TAG = "WgLogDetect"

    /**
     * Set on the first handshake response, so UP is reported at most once per watch. start, stop
     * and the watcher's finally block reset it.
     */
    private var handshakeSucceeded = false
    /**
     * Counts handshake timeouts. The watcher only increments it while it is below 3, so the fourth
     * timeout message triggers HANDSHAKE_FAILED.
     */
    private var failureCount = 0
    private var process: Process? = null
    /**
     * Checked when the coroutine begins and on each loop pass. stop sets it false.
     */
    private var running = false
    private var job: Job? = null
    private val scope = CoroutineScope(Dispatchers.IO)


    private fun startLogWatch(tunnel: Tunnel) {
        job = scope.launch {
            Log.d(TAG, "shouldRunLogDetector $running")
            // If stop ran before the coroutine was scheduled, no logcat process is started.
            if (!running) return@launch
            var postLoop = false

            try {
                // The filter shows only the WireGuardGoBackendLogs tag at debug level or above,
                // and *:S silences every other tag.
                process = Runtime.getRuntime().exec("logcat -b main -v threadtime WireGuardGoBackendLogs:D *:S")

                process?.let { ps ->
                    if (isActive) {
                        val bufferedReader = BufferedReader(
                            InputStreamReader(ps.inputStream, StandardCharsets.UTF_8),
                        )
                        var line: String?
                        while (running) {
                            // A null read means the stream has ended, so it leaves the loop, as
                            // does running turning false or a break.
                            line = bufferedReader.readLine() ?: break

                            // Lines that do not fit the threadtime layout give null and are
                            // skipped.
                            val logLine = line?.let { matchLogLine(it) }

                            if (logLine?.getTag()?.contains("WireGuardGoBackendLogs") == true) {

                                if (logLine.getMessage().startsWith("Received handshake response", true) && !handshakeSucceeded) {
                                    Log.d(TAG, "handshake success!")
                                    handshakeSucceeded = true
                                    // stop() clears running, so the loop ends on its next check
                                    withContext(Dispatchers.Main) {
                                        tunnel.onStateChange(Tunnel.State.UP)
                                        stop()
                                    }
                                } else if (logLine.getMessage().contains("Handshake did not complete after")) {
                                    // For example, after three timeouts the count is 3, so the
                                    // next timeout reports failure and resets the count.
                                    if (failureCount >= 3) {
                                        postLoop = true
                                        failureCount = 0
                                        withContext(Dispatchers.Main) {
                                            tunnel.onStateChange(Tunnel.State.HANDSHAKE_FAILED)
                                        }
                                        break
                                    } else {
                                        failureCount++
                                        Log.d(TAG, "handshake failed! count = $failureCount")
                                    }
                                }
                            }
                        }
                    }
                }

                // After a failure break, stop tears down the process and job. On the success path,
                // stop has already run.
                if (postLoop) {
                    stop()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on normal exit, on an exception and on cancellation, so the next start
                // begins with the process released.
                handshakeSucceeded = false
                failureCount = 0
                process?.destroy()
                process = null
                Log.e(TAG, "wg log destroy")
            }
        }
    }

    private fun currentYear(): String {
        return SimpleDateFormat("yyyy", Locale.US).format(Date())
    }

    private fun matchLogLine(line: String): LogLine? {
        // The groups are 1 timestamp as MM-dd HH:mm:ss.SSS, then an optional alphanumeric token, 2
        // pid, 3 tid, 4 a one-letter level, 5 the tag up to the colon, and 6 the message.
        val docketTaPattern = Pattern.compile("^(\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3})(?:\\s+[0-9A-Za-z]+)?\\s+(\\d+)\\s+(\\d+)\\s+([A-Z])\\s+(.+?)\\s*: (.*)$")
        val m = docketTaPattern.matcher(line)
        if (m.matches()) {
            try {
                // A pid or tid that does not fit in an Int throws here, and the line is then
                // treated as unmatched.
                val pid = m.group(2)!!.toInt()
                val tid = m.group(3)!!.toInt()
                val time = parseTimestamp(m.group(1)!!)
                val level = m.group(4)
                val tag = m.group(5)
                val msg = m.group(6)
                return LogLine(pid, tid, time, level!!, tag!!, msg!!)
            } catch (_: Exception) {
            }
        }

        return null
    }

    /**
     * Threadtime timestamps omit the year, so the current year is prefixed. Text that cannot be
     * parsed yields null rather than failing the line.
     */
    private fun parseTimestamp(timeStr: String): Date? {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        return try {
            dateFormat.parse(currentYear() + "-" + timeStr)
        } catch (_: ParseException) {
            null
        }
    }

    fun start(tunnel: Tunnel) {
        running = true
        handshakeSucceeded = false
        failureCount = 0
        startLogWatch(tunnel)
    }

    fun stop() {
        try {
            // Clears the main buffer, so a later watch does not replay older handshake lines when
            // logcat first dumps the buffer.
            Runtime.getRuntime().exec("logcat -b main -v threadtime *:V -c")
            Log.d(TAG, "wg logs cleared!")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        process?.destroy()
        process = null
        running = false
        handshakeSucceeded = false
        failureCount = 0
        // Cancelling the job lets the watcher unwind through its finally block.
        job?.cancel()
        job = null
    }

    /**
     * Holds one parsed line. Only the tag and message can be read.
     */
    class LogLine(
        private val pid: Int,
        private val tid: Int,
        private val time: Date?,
        private val level: String,
        private val tag: String,
        private val message: String,
    ) {
        fun getMessage(): String {
            return message
        }

        fun getTag(): String {
            return tag
        }
    }

}
