/*
 * Checks reachability through `InetAddress.isReachable` with a 2000 ms timeout and returns the
 * elapsed time in milliseconds. A non-empty `errorInfo` marks an unreachable host or an I/O error.
 */
package com.soltebex.ping

import com.soltebex.ping.model.PingResult
import java.io.IOException
import java.net.InetAddress

class PingJava private constructor() {
    private val tag: String = PingJava::class.java.name

    companion object {
        @Synchronized
        fun create(): PingJava = PingJava()
    }

    fun pingHost(host: String?): PingResult {
        if (host == null) {
            return PingResult(
                isReachable = false,
                errorInfo = "$tag : host is null"
            )
        }

        var error = ""
        var timeTakenPing = 0F
        var isReachable = false

        try {
            // Timing starts before `getByName`, so the measured time includes name resolution.
            val timeBefore: Long = System.nanoTime()
            val inetAddress: InetAddress = InetAddress.getByName(host)
            isReachable = inetAddress.isReachable(2000)
            val timeDiff = System.nanoTime() - timeBefore
            // Converts nanoseconds to milliseconds: 1,500,000 ns gives 1.5.
            val durationMs = (timeDiff * 1.0) / 1000000F
            timeTakenPing = durationMs.toFloat()
            // An unreachable host still records its elapsed time, but the error text makes `Ping`
            // count it as failed.
            if (!isReachable) {
                error += "Timeout during Java-ping"
            }
        } catch (e: IOException) {
            // For I/O errors such as an unresolvable name, `timeTaken` stays 0.
            error = e.toString()
            isReachable = false
        }

        return PingResult(
            host = host,
            timeTaken = timeTakenPing,
            isReachable = isReachable,
            result = "",
            errorInfo = error
        )
    }
}
