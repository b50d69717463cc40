/*
 * Runs the system `ping` or `ping6` for one echo and waits for it to exit. A zero exit status
 * makes it read standard output and parse the summary for the average round-trip time. Other exit
 * statuses become error results without reading the output.
 */
package com.soltebex.ping

import com.soltebex.ping.model.PingResult
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

internal class PingNative private constructor(){
    companion object{
        @Synchronized
        fun create():PingNative = PingNative()
    }

    private fun analyseResult(pingResult: PingResult?, string: String): PingResult? {
        var result = ""

        if (string.contains("0% packet loss")) {
            // Expects a summary such as "rtt min/avg/max/mdev = 0.1/0.2/0.3/0.05 ms"; adding 8
            // skips the "/mdev = " marker itself.
            val start = string.indexOf("/mdev = ")
            val end = string.indexOf(" ms\n", start)

            // When either marker is missing, the whole output is kept in the error text.
            if (start == -1 || end == -1) {
                result = "Error: $string"
            } else {
                val stats = string.substring(start + 8, end)
                // "0.1/0.2/0.3/0.05" splits into four parts, and index 1, "0.2", is the average.
                val mats: List<String> = stats.split("/")

                // The success path returns without setting `errorInfo`.
                return pingResult?.copy(
                    isReachable = true,
                    timeTaken = mats[1].toFloat()
                )
            }
        } else if (string.contains("100% packet loss")) {

            result = "100% packet loss"
        } else if (string.contains("% packet loss")) {

            result = "partial packet loss"
        } else if (string.contains("unknown host")) {

            result = "unknown host"
        } else {

            result = "unknown error in analysisCurrentPingResult"
        }

        // With a null `pingResult` this returns null; `ping` always passes a non-null one.
        return pingResult?.copy(errorInfo = result)
    }

    @Throws(IOException::class, InterruptedException::class)
    fun ping(host: String?): PingResult? {
        if (host == null) {
            return PingResult(
                isReachable = false,
                errorInfo = "$tag : host is null"
            )
        }
        val stringBuilder = StringBuilder()
        var pathSegmentsString =
            if (IPUtil.isIPv6Address(host)) "ping6" else "ping"
        // Rejects hosts starting with "-" so they cannot be read as `ping` options.
        if (host.startsWith("-")) {
            return PingResult(
                host = host,
                isReachable = false,
                errorInfo = "$tag : invalid host"
            )
        }
        // The array form of `exec` passes the host as one argument without a shell; "-c 1" sends a
        // single echo.
        val process = Runtime.getRuntime().exec(arrayOf(pathSegmentsString, "-c", "1", host))
        // Blocks until `ping` exits so that `exitValue` can be read.
        process.waitFor()
        val status = process.exitValue()
        // Exit status 1 gets its own label, and every other non-zero status is labelled exit 2.
        if (status != 0) {
            pathSegmentsString = if (status == 1)
                "failed, exit = 1"
            else
                "error, exit = 2"

            return PingResult(
                host = host,
                errorInfo = pathSegmentsString
            )
        }

        // Standard output is read only after the process has exited.
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        while (true) {
            val line = reader.readLine() ?: break
            stringBuilder.append(line).append("\n")
        }

        val pingResult = PingResult(host = host)
        return analyseResult(pingResult, stringBuilder.toString())

    }

    private val tag: String = PingNative::class.java.name
}
