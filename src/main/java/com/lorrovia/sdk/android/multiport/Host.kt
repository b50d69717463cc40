/*
 * Runs port probes on thread pools and reports each outcome through HostAsyncResponse. scanPorts
 * sizes a fixed pool to the range, capped at four threads per processor, queues one probe per
 * port, and keeps the executor so stopExecution can shut it down. scanPortsIperf hands the port
 * list to a ScanPortsIperfAsyncTask, whose executor stopIperfExecution shuts down. Each probe
 * waits at most TIMEOUT_MS.
 */
package com.lorrovia.sdk.android.multiport

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Finds open ports on a VPN host. scanPorts probes a port range (TCP connect, or a UDP datagram
 * that must be answered) and reports each port; once every port of the range has failed it
 * reports onSinglePortFail. scanPortsIperf probes a list of TCP ports for the iperf test.
 */
class Host {
    private var scanExecutor: ExecutorService? = null
    private var iperfTask: ScanPortsIperfAsyncTask? = null

    fun scanPorts(host: String, portFrom: Int, portTo: Int, isUDP: Boolean, delegate: HostAsyncResponse) {
        val ports = (portFrom..portTo).toList()
        // Example: 100 ports on a four-core device give min(100, 16) = 16 threads. An empty range
        // (portFrom greater than portTo) still gets one thread but queues nothing and reports
        // nothing.
        val executor = Executors.newFixedThreadPool(maxOf(1, minOf(ports.size, Runtime.getRuntime().availableProcessors() * 4)))
        // Only the latest pool is kept, so stopExecution reaches only the most recent scan.
        scanExecutor = executor
        val failed = AtomicInteger()
        ports.forEach { port ->
            executor.execute {
                // Skips the probe when the pool thread is already interrupted.
                if (Thread.currentThread().isInterrupted) return@execute
                try {
                    if (isUDP) probeUdp(host, port) else probeTcp(host, port)
                    delegate.onPortOpenSuccess(port)
                } catch (e: Exception) {
                    delegate.onPortOpenFail(port, e)
                    // Failures are counted across threads. Only the failure that brings the count
                    // to the range size calls onSinglePortFail, so a single open port means it is
                    // never called.
                    if (failed.incrementAndGet() == ports.size) delegate.onSinglePortFail()
                }
            }
        }
    }

    /** Stops the running scan; with interrupt, probes in flight are interrupted too. */
    fun stopExecution(interrupt: Boolean) {
        scanExecutor?.let { if (interrupt) it.shutdownNow() else it.shutdown() }
        scanExecutor = null
    }

    fun scanPortsIperf(host: String, ports: ArrayList<Int>, delegate: HostAsyncResponse) {
        val task = ScanPortsIperfAsyncTask(delegate)
        iperfTask = task
        task.execute(host, ports)
    }

    fun stopIperfExecution(interrupt: Boolean) {
        iperfTask?.getExecutorService()?.let { if (interrupt) it.shutdownNow() else it.shutdown() }
        iperfTask = null
    }

    private fun probeTcp(host: String, port: Int) {
        // A port counts as open once connect completes within the timeout; use closes the socket
        // right after.
        Socket().use { it.connect(InetSocketAddress(host, port), TIMEOUT_MS) }
    }

    private fun probeUdp(host: String, port: Int) {
        DatagramSocket().use { socket ->
            socket.soTimeout = TIMEOUT_MS
            val address = InetAddress.getByName(host)
            val payload = byteArrayOf(0)
            socket.send(DatagramPacket(payload, payload.size, address, port))
            val reply = DatagramPacket(ByteArray(64), 64)
            // A UDP port counts as open only if some datagram comes back within the timeout;
            // silence throws SocketTimeoutException, and the port is reported closed.
            socket.receive(reply)
        }
    }

    private companion object {
        const val TIMEOUT_MS = 1000
    }
}
