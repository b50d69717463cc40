// Stand-in for the server that hosts the server-driven paywall layouts (the helper's PH_PAYWALL
// setting names its base URL): a small HTTP server on 127.0.0.1 that serves each paywall's
// layout per language from the data files beside it (data/<paywall>/<language>.json). A language
// it has no file for answers 404, so the app falls back to English, as with the real host.
// Runs and tests start it and set the app's "paywall" setting to baseUrl + "<paywall>".
package com.telriro.premiumhelper.serverdriven.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PaywallServer(private val dataDir: File = defaultDataDir()) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The paths asked for, in order (tests read which language was requested). */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    var port: Int = 0
        private set

    val baseUrl: String
        get() = "http://127.0.0.1:$port/"

    /** Starts listening on 127.0.0.1:[port] (0 picks a free port) and returns the port. */
    fun start(port: Int = 0): Int {
        val httpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        httpServer.createContext("/") { exchange -> handle(exchange) }
        executor = Executors.newCachedThreadPool().also { httpServer.executor = it }
        httpServer.start()
        server = httpServer
        this.port = httpServer.address.port
        return this.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val path = exchange.requestURI.path.trim('/')
            requests += path
            // Only "<paywall>/<language>.json" names a layout; nothing may climb out of dataDir.
            val parts = path.split('/')
            val file = if (exchange.requestMethod == "GET" && parts.size == 2 && parts.none { it.isEmpty() || it.startsWith(".") } &&
                parts[1].endsWith(".json")
            ) File(File(dataDir, parts[0]), parts[1]) else null
            if (file == null || !file.isFile) {
                exchange.sendResponseHeaders(404, -1)
                return
            }
            val body = file.readBytes()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.responseHeaders.add("Cache-Control", "max-age=3600")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.write(body)
        }
    }

    companion object {
        fun defaultDataDir() = File(System.getProperty("app.paywall.data") ?: "stubs/com/telriro/premiumhelper/serverdriven/server/data")

        /** Runs the server alone: `PaywallServer [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = PaywallServer()
            server.start(args.firstOrNull()?.toIntOrNull() ?: 8081)
            println("Paywall stand-in at ${server.baseUrl}")
        }
    }
}
