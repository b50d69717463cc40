/*
 * A sequential TCP prober meant to run on an executor thread, reporting through HostAsyncResponse.
 */
package com.lorrovia.sdk.android.multiport

import java.net.InetSocketAddress
import java.net.Socket

/**
 * Tries a TCP connection to each of its ports on the host in turn and reports each port open or
 * closed to the delegate. Stops early once its thread is interrupted.
 */
class ScanPortsIperfRunnable(
    private val host: String,
    private val ports: List<Int>,
    private val delegate: HostAsyncResponse,
) : Runnable {

    override fun run() {
        for (port in ports) {
            // Checked only between ports, so an interrupt that arrives during a connect takes
            // effect at the next port.
            if (Thread.currentThread().isInterrupted) return
            try {
                // Each port costs at most TIMEOUT_MS, so n closed ports take up to n seconds.
                Socket().use { it.connect(InetSocketAddress(host, port), TIMEOUT_MS) }
                delegate.onPortOpenSuccess(port)
            } catch (e: Exception) {
                delegate.onPortOpenFail(port, e)
            }
        }
    }

    private companion object {
        const val TIMEOUT_MS = 1000
    }
}
