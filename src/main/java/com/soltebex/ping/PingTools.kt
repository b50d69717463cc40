/*
 * Pings a host with the native `ping` command first. An `InterruptedException` becomes an error
 * result. Any other exception is logged and retried through the Java `InetAddress` check. Each
 * backend is created lazily on first use and then reused.
 */
package com.soltebex.ping

import android.util.Log
import com.soltebex.ping.model.PingResult
import java.io.IOException

internal class PingTools {
    private val tag: String = PingTools::class.java.name

    private val nativeLazy: Lazy<PingNative> = lazy {
        PingNative.create()
    }

    private val javaLazy: Lazy<PingJava> = lazy {
        PingJava.create()
    }

    companion object {

        @Synchronized
        fun create(): PingTools = PingTools()
    }

    private fun pingJava(host: String?): PingResult {
        return javaLazy.value.pingHost(host)
    }

    @Throws(IOException::class, InterruptedException::class)
    private fun pingNative(host: String?): PingResult? {
        return nativeLazy.value.ping(host)
    }

    fun ping(host: String?): PingResult? {

        return try {
            pingNative(host)
        } catch (e: InterruptedException) {

            PingResult(
                host = host,
                isReachable = false,
                errorInfo = "Interrupted during native ping: ${e.message}"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(tag, "Exception during native ping: ${e.message}")
            // The Java fallback also covers failures such as the `ping` binary being unavailable
            // to `exec`.
            pingJava(host)
        }
    }
}
