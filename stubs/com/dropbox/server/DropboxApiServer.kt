// Stand-in for the Dropbox API v2 servers (api.dropboxapi.com and content.dropboxapi.com) that the
// served Dropbox SDK (dropbox-core-sdk) talks to: a small HTTP server on 127.0.0.1 that keeps the
// account's files in a folder of its own and answers list, metadata, upload, download, move, copy,
// delete, create folder, share link and thumbnail from that folder. Runs and tests start it and set
// the app's "app.dropbox.api_url" setting to its baseUrl.
package com.dropbox.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class DropboxApiServer(val filesDir: File) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    var port: Int = 0
        private set

    val baseUrl: String
        get() = "http://127.0.0.1:$port/"

    /** Starts listening on 127.0.0.1:[port] (0 picks a free port) and returns the port. */
    fun start(port: Int = 0): Int {
        filesDir.mkdirs()
        val httpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        httpServer.createContext("/2/") { exchange -> exchange.use { handle(it) } }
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

    /** An API error as the SDK reads it: 409 with the route's error union. */
    private class ApiError(val error: JsonObject, val summary: String) : Exception(summary)

    private fun tag(name: String, inner: JsonObject? = null) = JsonObject().apply {
        addProperty(".tag", name)
        if (inner != null) add(name, inner)
    }

    private fun notFound() = ApiError(tag("path", tag("not_found")), "path/not_found/")

    /** The file under [filesDir] for a Dropbox path ("" or "/" is the root); nothing climbs out. */
    private fun local(path: String): File {
        val parts = path.split('/').filter { it.isNotEmpty() }
        if (parts.any { it == "." || it == ".." }) throw ApiError(tag("path", tag("malformed_path")), "path/malformed_path/")
        return parts.fold(filesDir) { dir, name -> File(dir, name) }
    }

    private fun existing(path: String) = local(path).takeIf { it.exists() } ?: throw notFound()

    private fun metadata(file: File): JsonObject = JsonObject().apply {
        val display = "/" + file.relativeTo(filesDir).invariantSeparatorsPath
        addProperty(".tag", if (file.isDirectory) "folder" else "file")
        addProperty("name", file.name)
        // The id comes from the lower-cased path, so a move or rename gives a new id, whereas
        // Dropbox keeps an item's id across moves and renames.
        addProperty("id", "id:" + Integer.toHexString(display.lowercase().hashCode()))
        addProperty("path_lower", display.lowercase())
        addProperty("path_display", display)
        if (file.isFile) {
            val time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(Date(file.lastModified()))
            addProperty("client_modified", time)
            addProperty("server_modified", time)
            addProperty("rev", String.format(Locale.US, "%09x", file.lastModified()))
            addProperty("size", file.length())
        }
    }

    private fun result(metadata: JsonObject) = JsonObject().apply { add("metadata", metadata) }

    private fun handle(exchange: HttpExchange) {
        // Any Bearer token is accepted here, whereas the Dropbox API answers 401 for a token it
        // did not issue or one that has expired.
        if (exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) {
            respond(exchange, 401, JsonObject().apply { add("error", tag("invalid_access_token")); addProperty("error_summary", "invalid_access_token/") })
            return
        }
        val route = exchange.requestURI.path.removePrefix("/2/")
        val body = exchange.requestBody.readBytes()
        // Content routes carry their arguments in a header and the file in the body.
        val argHeader = exchange.requestHeaders.getFirst("Dropbox-API-Arg")
        val args = JsonParser.parseString(argHeader ?: body.toString(Charsets.UTF_8).ifEmpty { "null" })
            .let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
        fun arg(name: String) = args.get(name)?.asString ?: ""
        try {
            when (route) {
                "files/list_folder" -> respond(exchange, 200, JsonObject().apply {
                    val dir = existing(arg("path"))
                    if (!dir.isDirectory) throw ApiError(tag("path", tag("not_folder")), "path/not_folder/")
                    add("entries", JsonArray().apply {
                        dir.listFiles().orEmpty().sortedBy { it.name.lowercase() }.forEach { add(metadata(it)) }
                    })
                    // Every entry comes in one page with has_more false, whereas the Dropbox API
                    // pages large folders, so list_folder/continue below always answers with no
                    // entries.
                    addProperty("cursor", "end")
                    addProperty("has_more", false)
                })
                "files/list_folder/continue" -> respond(exchange, 200, JsonObject().apply {
                    add("entries", JsonArray())
                    addProperty("cursor", "end")
                    addProperty("has_more", false)
                })
                "files/get_metadata" -> respond(exchange, 200, metadata(existing(arg("path"))))
                "files/create_folder_v2" -> {
                    val dir = local(arg("path"))
                    if (dir.exists()) throw ApiError(tag("path", tag("conflict", tag("folder"))), "path/conflict/folder/")
                    dir.mkdirs()
                    respond(exchange, 200, result(metadata(dir)))
                }
                "files/delete_v2" -> {
                    val file = existing(arg("path"))
                    val metadata = metadata(file)
                    file.deleteRecursively()
                    respond(exchange, 200, result(metadata))
                }
                "files/copy_v2", "files/move_v2" -> {
                    val from = existing(arg("from_path"))
                    val to = local(arg("to_path"))
                    if (to.exists()) throw ApiError(tag("to", tag("conflict", tag("file"))), "to/conflict/file/")
                    to.parentFile?.mkdirs()
                    from.copyRecursively(to)
                    if (route == "files/move_v2") from.deleteRecursively()
                    respond(exchange, 200, result(metadata(to)))
                }
                "files/upload" -> {
                    val file = local(arg("path"))
                    // Without "overwrite" an existing file is kept and the upload reports a conflict.
                    val overwrite = args.get("mode")?.let { if (it.isJsonObject) it.asJsonObject.get(".tag").asString else it.asString } == "overwrite"
                    if (file.exists() && !overwrite) throw ApiError(tag("path", JsonObject().apply { add("reason", tag("conflict", tag("file"))); addProperty("upload_session_id", "") }), "path/conflict/file/")
                    file.parentFile?.mkdirs()
                    file.writeBytes(body)
                    respond(exchange, 200, metadata(file))
                }
                "files/download" -> {
                    val file = existing(arg("path"))
                    if (!file.isFile) throw ApiError(tag("path", tag("not_file")), "path/not_file/")
                    respondContent(exchange, metadata(file), file.readBytes())
                }
                "files/get_thumbnail", "files/get_thumbnail_v2" -> {
                    val file = existing(arg("path"))
                    val image = runCatching { ImageIO.read(file) }.getOrNull()
                        ?: throw ApiError(tag("unsupported_image"), "unsupported_image/")
                    // The picture scaled to fit 64x64, as a JPEG.
                    val scale = minOf(1.0, 64.0 / maxOf(image.width, image.height))
                    val thumb = BufferedImage(maxOf(1, (image.width * scale).toInt()), maxOf(1, (image.height * scale).toInt()), BufferedImage.TYPE_INT_RGB)
                    thumb.createGraphics().apply { drawImage(image, 0, 0, thumb.width, thumb.height, null); dispose() }
                    val out = ByteArrayOutputStream().also { ImageIO.write(thumb, "jpeg", it) }
                    respondContent(exchange, metadata(file), out.toByteArray())
                }
                "sharing/create_shared_link_with_settings" -> {
                    // Each call makes a fresh link, whereas Dropbox answers
                    // shared_link_already_exists for a path that already has one.
                    val file = existing(arg("path"))
                    respond(exchange, 200, metadata(file).apply {
                        addProperty("url", baseUrl + "s" + get("path_lower").asString)
                        // LinkPermissions' required fields, as the SDK's deserializer reads them.
                        add("link_permissions", JsonObject().apply {
                            addProperty("can_revoke", false)
                            add("visibility_policies", JsonArray().apply {
                                add(JsonObject().apply {
                                    add("policy", tag("public"))
                                    add("resolved_policy", tag("public"))
                                    addProperty("allowed", true)
                                })
                            })
                            listOf("can_set_expiry", "can_remove_expiry", "can_allow_download", "can_disallow_download",
                                "allow_comments", "team_restricts_comments").forEach { addProperty(it, false) }
                            addProperty("allow_download", true)
                        })
                    })
                }
                else -> exchange.sendResponseHeaders(404, -1)
            }
        } catch (e: ApiError) {
            respond(exchange, 409, JsonObject().apply { add("error", e.error); addProperty("error_summary", e.summary) })
        }
    }

    private fun respond(exchange: HttpExchange, code: Int, json: JsonObject) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun respondContent(exchange: HttpExchange, result: JsonObject, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", "application/octet-stream")
        exchange.responseHeaders.add("Dropbox-API-Result", result.toString())
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /** Runs the server alone: `DropboxApiServer <folder> [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = DropboxApiServer(File(args.firstOrNull() ?: "dropbox-files"))
            server.start(args.getOrNull(1)?.toIntOrNull() ?: 8082)
            println("Dropbox API stand-in at ${server.baseUrl}")
        }
    }
}
