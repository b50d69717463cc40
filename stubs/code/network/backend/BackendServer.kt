// Stand-in for the app's own REST backend (code.network.api.Api), which can't be had: a small HTTP
// server on this machine that serves the Api's endpoints from the data files beside it (data/:
// wallpapers.json with its categories, tags and images/ folder, app_params.json, offers.json,
// locations.json) and computes each answer from the request (paging, sorting, search by tag or
// name, category filters, content hashes, download counts, purchase checks, stored logs). Runs and
// tests start it on 127.0.0.1 and point the app's base URL setting (RestClient.BASE_URL_PROPERTY) at baseUrl.
package code.network.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackendServer(private val dataDir: File = defaultDataDir()) {

    private val gson = Gson()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    private val wallpapers = readJson("wallpapers.json").asJsonObject
    private val categories = wallpapers.getAsJsonArray("categories").map { it.asJsonObject }
    private val tags = wallpapers.getAsJsonArray("tags").associate { it.asJsonObject["tag_id"].asLong to it.asJsonObject["name"].asString }
    private val images = wallpapers.getAsJsonArray("images").map { it.asJsonObject }
    private val downloadCounts = HashMap<Long, Long>().apply {
        images.forEach { put(it["image_id"].asLong, it["download_count"].asLong) }
    }
    private val checkedPurchaseTokens = HashSet<String>()

    /** Posted logs by kind ("logs", "crash-logs", "statistics"), oldest first. */
    private val storedLogs = LinkedHashMap<String, MutableList<JsonObject>>()

    var port: Int = 0
        private set

    val baseUrl: String
        get() = "http://127.0.0.1:$port/"

    /**
     * Starts listening on 127.0.0.1:[port] (0 picks a free port) and returns the port.
     */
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
        server = null
        executor?.shutdownNow()
        executor = null
    }

    /** The logs posted so far under [kind] ("logs", "crash-logs" or "statistics"). */
    @Synchronized
    fun postedLogs(kind: String): List<JsonObject> = storedLogs[kind]?.toList() ?: emptyList()

    private class Answer(val status: Int, val body: ByteArray, val contentType: String = "application/json; charset=utf-8",
                         val headers: Map<String, String> = emptyMap())

    private fun handle(exchange: HttpExchange) {
        val answer = try {
            route(exchange)
        } catch (e: Throwable) {
            error(500, 500, e.toString())
        }
        answer.headers.forEach { (key, value) -> exchange.responseHeaders.add(key, value) }
        exchange.responseHeaders.add("Content-Type", answer.contentType)
        exchange.sendResponseHeaders(answer.status, answer.body.size.toLong())
        exchange.responseBody.use { it.write(answer.body) }
    }

    private fun route(exchange: HttpExchange): Answer {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath.trim('/').split('/').filter { it.isNotEmpty() }
        val query = parseQuery(exchange.requestURI.rawQuery)
        val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
        val filesUrl = "http://$host/files/"
        return when {
            method == "GET" && path == listOf("get-my-ip") -> json(location(exchange.remoteAddress.address.hostAddress))
            method == "GET" && path == listOf("unique-id") -> json(JsonObject().apply { addProperty("uid", UUID.randomUUID().toString()) })
            method == "GET" && path == listOf("app-params") -> json(appParams(query["source"] ?: "null"))
            method == "GET" && path == listOf("app-params", "retention") ->
                json(readJson("app_params.json").asJsonObject.getAsJsonObject("params")["retention_notification"])
            method == "GET" && path == listOf("images") -> images(query, filesUrl)
            method == "GET" && path == listOf("images", "categories") -> json(categories(query["page"]?.toIntOrNull() ?: 1, filesUrl))
            method == "POST" && path.size == 3 && path[0] == "images" && path[2] == "download" -> download(path[1].toLongOrNull())
            method == "GET" && path.size == 2 && path[0] == "files" -> file(path[1])
            method == "GET" && path == listOf("vpn", "offers") -> json(readJson("offers.json"))
            method == "POST" && path == listOf("vpn", "check-purchase") -> checkPurchase(readBody(exchange))
            method == "POST" && path.size == 3 && path[0] == "statistics" ->
                store("statistics", readBody(exchange).apply { addProperty("type_app", path[1]); addProperty("event", path[2]) })
            method == "POST" && path == listOf("logs") -> store("logs", readBody(exchange))
            method == "POST" && path == listOf("crash-logs") -> store("crash-logs", readBody(exchange))
            method == "GET" && path.size == 1 && path[0] in listOf("logs", "crash-logs", "statistics") ->
                json(JsonArray().apply { postedLogs(path[0]).filter { log -> query["type"]?.let { log["type"]?.asString == it } ?: true }.forEach { add(it) } })
            else -> error(404, 404, "No endpoint $method /${path.joinToString("/")}")
        }
    }

    //region ========================== Device and app params =========================

    private fun location(ip: String): JsonObject {
        val entry = readJson("locations.json").asJsonArray.map { it.asJsonObject }
            .first { ip.startsWith(it["prefix"].asString) }
        return JsonObject().apply {
            addProperty("ip", ip)
            listOf("location", "region", "city", "country_image").forEach { add(it, entry[it]) }
        }
    }

    /** The params with the app type that the install source stands for. */
    private fun appParams(source: String): JsonObject {
        val file = readJson("app_params.json").asJsonObject
        val typeApp = file.getAsJsonObject("type_app_by_source")[source]?.asString ?: file["default_type_app"].asString
        return file.getAsJsonObject("params").deepCopy().apply { addProperty("type_app", typeApp) }
    }
    //endregion

    //region ========================== Wallpapers =========================

    private fun images(query: Map<String, String>, filesUrl: String): Answer {
        var list = images.asSequence()
        query["search[category_id]"]?.toLongOrNull()?.let { id -> list = list.filter { it["category_id"].asLong == id } }
        query["search[tag_id]"]?.toLongOrNull()?.let { id -> list = list.filter { id in tagIds(it) } }
        query["search[tagIds]"]?.let { ids -> idList(ids).takeIf { it.isNotEmpty() }?.let { wanted -> list = list.filter { image -> tagIds(image).any { it in wanted } } } }
        query["search[imageIds]"]?.let { ids -> idList(ids).let { wanted -> list = list.filter { it["image_id"].asLong in wanted } } }
        query["search[query]"]?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }?.let { text ->
            list = list.filter { image ->
                image["name"].asString.lowercase().contains(text) || tagIds(image).any { tags[it]?.lowercase()?.contains(text) == true }
            }
        }
        val sort = query["sort"] ?: ""
        val descending = sort.startsWith("-")
        var sorted = when (sort.removePrefix("-")) {
            "create_date" -> list.sortedBy { date(it["create_date"].asString) }.toList()
            "download_count" -> list.sortedBy { downloadCount(it["image_id"].asLong) }.toList()
            "random" -> list.toMutableList().apply { shuffle(Random((query["random"]?.toLongOrNull() ?: 0L))) }
            else -> list.sortedBy { it["image_id"].asLong }.toList()
        }
        if (descending) sorted = sorted.reversed()

        val perPage = (query["per-page"]?.toIntOrNull() ?: 20).coerceIn(1, 100)
        val page = (query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val pageCount = maxOf(1, (sorted.size + perPage - 1) / perPage)
        val pageItems = sorted.drop((page - 1) * perPage).take(perPage)
        val body = JsonArray().apply { pageItems.forEach { add(imageJson(it, filesUrl)) } }
        return json(body, mapOf(
            "X-Pagination-Total-Count" to sorted.size.toString(),
            "X-Pagination-Page-Count" to pageCount.toString(),
            "X-Pagination-Current-Page" to page.toString(),
            "X-Pagination-Per-Page" to perPage.toString()
        ))
    }

    private fun imageJson(image: JsonObject, filesUrl: String): JsonObject {
        val file = image["file"].asString
        val ext = file.substringAfterLast('.')
        return JsonObject().apply {
            addProperty("image_id", image["image_id"].asLong)
            addProperty("name", image["name"].asString)
            addProperty("extension", ext)
            addProperty("ext", ext)
            addProperty("type", "image/$ext")
            addProperty("size", File(dataDir, "images/$file").length())
            addProperty("hash", contentHash(File(dataDir, "images/$file")))
            addProperty("img", filesUrl + file)
            addProperty("img_thumb", filesUrl + file)
            addProperty("author", image["author"].asString)
            addProperty("license_url", image["license_url"].asString)
            addProperty("download_count", downloadCount(image["image_id"].asLong))
            add("tags", JsonArray().apply {
                tagIds(image).forEach { id -> add(JsonObject().apply { addProperty("tag_id", id); addProperty("name", tags[id]) }) }
            })
        }
    }

    /** 20 categories a page, by position, each with its image count and its most downloaded image as preview. */
    private fun categories(page: Int, filesUrl: String): JsonArray {
        return JsonArray().apply {
            categories.sortedBy { it["position"].asInt }.drop((page.coerceAtLeast(1) - 1) * 20).take(20).forEach { category ->
                val id = category["category_id"].asLong
                val ofCategory = images.filter { it["category_id"].asLong == id }
                add(JsonObject().apply {
                    addProperty("category_id", id)
                    addProperty("name", category["name"].asString)
                    addProperty("url_preview", ofCategory.maxByOrNull { downloadCount(it["image_id"].asLong) }?.let { filesUrl + it["file"].asString } ?: "")
                    addProperty("image_count", ofCategory.size)
                    addProperty("position", category["position"].asInt)
                })
            }
        }
    }

    @Synchronized
    private fun download(id: Long?): Answer {
        val count = downloadCounts[id ?: -1] ?: return error(404, 104, "No image $id")
        downloadCounts[id!!] = count + 1
        return json(JsonObject().apply { addProperty("image_id", id); addProperty("download_count", count + 1) })
    }

    @Synchronized
    private fun downloadCount(id: Long) = downloadCounts[id] ?: 0L

    private fun file(name: String): Answer {
        val file = File(dataDir, "images/" + URLDecoder.decode(name, "UTF-8"))
        if (name.contains("..") || !file.isFile) return error(404, 404, "No file $name")
        return Answer(200, file.readBytes(), "image/" + file.extension)
    }

    /** MD5 of the file's bytes in hex, the name the app gives a downloaded copy. */
    private fun contentHash(file: File) =
        MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    private fun tagIds(image: JsonObject) = image.getAsJsonArray("tag_ids").map { it.asLong }

    /** "[3,7]" gives [3, 7]. */
    private fun idList(ids: String) = ids.trim('[', ']').split(',').mapNotNull { it.trim().toLongOrNull() }.toSet()

    private fun date(text: String) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text)!!.time
    //endregion

    //region ========================== VPN plans =========================

    /**
     * A purchase token counts once: the account gets the plan of the offer with that store id,
     * valid vip_days months (30 days each) from now; a token seen before answers code 103.
     */
    @Synchronized
    private fun checkPurchase(body: JsonObject): Answer {
        val productId = body["product_id"]?.asString ?: return error(400, 101, "product_id is missing")
        val token = body["purchase_token"]?.asString ?: return error(400, 101, "purchase_token is missing")
        val offer = readJson("offers.json").asJsonArray.map { it.asJsonObject }.find { it["store_id"].asString == productId }
            ?: return error(404, 102, "No offer $productId")
        if (!checkedPurchaseTokens.add(token)) return error(400, 103, "The purchase was checked already")
        return json(JsonObject().apply {
            addProperty("vpn_plan_offer_id", offer["id"].asInt)
            addProperty("vpn_plan_exp_date", System.currentTimeMillis() + offer["vip_days"].asLong * 30L * 24 * 3600 * 1000)
        })
    }
    //endregion

    //region ========================== Logs =========================

    @Synchronized
    private fun store(kind: String, log: JsonObject): Answer {
        val list = storedLogs.getOrPut(kind) { mutableListOf() }
        log.addProperty("id", list.size + 1)
        log.addProperty("received_at", System.currentTimeMillis())
        list.add(log)
        return json(JsonObject().apply { addProperty("id", list.size) })
    }
    //endregion

    private fun readBody(exchange: HttpExchange): JsonObject {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        return if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
    }

    private fun readJson(name: String): JsonElement = JsonParser.parseString(File(dataDir, name).readText())

    private fun parseQuery(rawQuery: String?): Map<String, String> {
        if (rawQuery.isNullOrEmpty()) return emptyMap()
        return rawQuery.split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = if (pair.contains('=')) pair.substringAfter('=') else ""
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }

    private fun json(body: JsonElement, headers: Map<String, String> = emptyMap()) =
        Answer(200, gson.toJson(body).toByteArray(Charsets.UTF_8), headers = headers)

    /** An error answer as the app reads it: {"status":..., "code":..., "message":...}. */
    private fun error(status: Int, code: Int, message: String) = Answer(status, gson.toJson(JsonObject().apply {
        addProperty("status", status)
        addProperty("code", code)
        addProperty("message", message)
    }).toByteArray(Charsets.UTF_8))

    companion object {
        /** The data files: the system property "app.backend.data", else stubs/code/network/backend/data. */
        fun defaultDataDir() = File(System.getProperty("app.backend.data") ?: "stubs/code/network/backend/data")

        /** Runs the server alone: `BackendServer [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer()
            server.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
            println("Backend stand-in at ${server.baseUrl}")
        }
    }
}
