/*
 * Runs an embedded NanoHTTPD server on port 7777 that backs a browser file manager for the
 * device's storage. serve routes each request. A POST carries either a JSON action (list, copy,
 * move, zip and so on), which becomes a StorageTools operation, or a multipart upload. A GET
 * returns index.html, another bundled asset, a file download or a PNG preview. getRealPath maps
 * each client path from the display names that list() shows back to a device path, and refuses
 * anything outside the internal or SD-card roots. Operations produce a success flag and error text
 * that become a {"result":...} JSON body, and unexpected exceptions become a 500 response.
 */
package code.jobs.other.filesTransferOnPC

import android.graphics.Bitmap
import android.content.Context
import android.net.Uri
import code.SuperCleanerApp
import code.data.FileForTransfer
import code.data.Request
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getFileName
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getParentPath
import code.utils.WorkWithInternalStorageAndSdCard.extensions.humanizePath
import code.utils.Preferences
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import code.utils.tools.loadBitmap
import com.google.gson.Gson
import com.belreren.R
import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.URLDecoder

/**
 * Only the Context constructor sets context and gson and starts listening; an instance made with
 * the no-arg constructor is not started, and reading either lateinit field on it throws.
 */
class WebServer : NanoHTTPD {

    private val tag: String = WebServer::class.java.simpleName

    lateinit var context: Context

    lateinit var gson: Gson

    constructor() : super(7777)

    @Throws(IOException::class)
    constructor(context: Context) : this() {
        this.context = context
        gson = Gson()
        // The socket is bound here, so a port already in use surfaces as an IOException from this
        // constructor; daemon = false makes the listener a non-daemon thread.
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
        Tools.logInfo(tag, "\nRunning! Point your browsers to http://${Tools.getIpAddress(context)}:7777 \n")
    }

    /**
     * Route order matters. Every POST goes to handlePost whatever its path. A path with an
     * extension found in mimeTypes is served from assets before the handler.php checks run, so
     * those checks only see paths with other extensions or none.
     */
    override fun serve(session: IHTTPSession?): Response {
        if (session == null) {
            return internalErrorResponse()
        }
        val uri = session.getUri()
        val method = session.getMethod()

        val parse = Uri.parse(uri)

        Tools.logInfo(tag, "$method $uri")

        return when {
            NanoHTTPD.Method.POST == method -> handlePost(session)
            uri.equals("/", true) -> index2()
            mimeTypes.containsKey(parse.getFileExtension()) -> resource2(parse)
            isDownloadRequest(session) -> download(session)
            isPreviewRequest(session) -> preview(session)
            else -> notFoundResponse()
        }
    }

    private fun index2(): Response = try {
        NanoHTTPD.newFixedLengthResponse(
                Response.Status.OK,
                "text/html",
                context.assets.open("index.html"),
                -1
        )
    } catch (e: Throwable) {
        // Failing to open index.html gives 500, whereas a missing asset in resource2 gives 404.
        Tools.logCrash2(tag, "ERROR!!! index()", e)
        internalErrorResponse()
    }

    /**
     * The leading slash is dropped to form the asset name, so "/css/app.css" opens "css/app.css".
     */
    private fun resource2(uri: Uri): Response = try {
        val mimeType = mimeTypes[uri.getFileExtension()]
        NanoHTTPD.newFixedLengthResponse(
                Response.Status.OK,
                mimeType,
                context.assets.open(uri.path!!.substring(1)),
                -1
        )
    } catch (e: Throwable) {
        Tools.logCrash2(tag, "ERROR!!! resource(${Tools.objectToString(uri)})", e)
        notFoundResponse()
    }

    /**
     * Download and preview share one handler path and differ only in the action query parameter.
     */
    private fun isDownloadRequest(session: IHTTPSession?): Boolean = "/bridges/php/handler.php" == session?.getUri() && "download" == session.getParms()["action"]

    private fun isPreviewRequest(session: IHTTPSession?): Boolean = "/bridges/php/handler.php" == session?.getUri() && "preview" == session.getParms()["action"]

    private fun handlePost(session: IHTTPSession): Response {
        return try {
            // Runs before parseBody so that the body is parsed with UTF-8 appended to the
            // content-type header, which this edits in place in the session's header map.
            fixContentType(session)
            val files = mutableMapOf<String, String>()
            // For a non-multipart body, parseBody puts the raw text under "postData". For a
            // multipart upload, it maps each file field to a temp file path, while getParms holds
            // the original filename under the same key.
            session.parseBody(files)
            val postData = files["postData"]
            if (postData != null) {
                val request: Request = gson.fromJson(postData, Request::class.java)
                // An unknown action still gets status 200, with success false in the body.
                when (request.action) {
                    "list" -> list(request)
                    "rename" -> rename(request)
                    "copy" -> copy(request)
                    "move" -> move(request)
                    "remove" -> remove(request)
                    "createFolder" -> createFolder(request)
                    "compress" -> compress(request)
                    "extract" -> extract(request)
                    "downloadMultiple" -> downloadMultiple(request)
                    else -> NanoHTTPD.newFixedLengthResponse(
                            Response.Status.OK,
                            "text/plain",
                            "{\"result\":{\"success\":false,\"error\":\"${Res.getString(R.string.server_error_unknown_post_request)}\"}}"
                    )
                }
            } else if (session.getParms()["destination"].let { it == null || it.isEmpty() }) {
                notFoundResponse()
            } else if (session.getParms()["file-0"].let { it == null || it.isEmpty() }) {
                notFoundResponse()
            } else {
                uploadFiles(files, session.getParms())
            }
        } catch (e: Throwable) {
            Tools.logCrash2(tag, "ERROR!!! post($session)", e)
            internalErrorResponse()
        }
    }

    private fun fixContentType(session: IHTTPSession): Unit {
        val headers = session.getHeaders()
        var contentType = headers["content-type"]
        contentType += "; charset=utf-8"
        headers["content-type"] = contentType
    }

    private fun preview(session: IHTTPSession): Response = try {
        val storage = StorageTools
        // A missing path parameter throws here and is answered with 500.
        val realPath = storage.getRealPath(session.getParms()["path"]!!)
        val baos = ByteArrayOutputStream()
        // The image is re-encoded as lossless PNG, so the quality value has no effect; if
        // loadBitmap gives null, the body is empty but the status is still 200.
        loadBitmap(context, realPath)?.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val inp = ByteArrayInputStream(baos.toByteArray())
        // The size is known because the whole PNG is already in memory; the download keeps the
        // original file name rather than a .png one.
        NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/octet-stream", inp, inp.available().toLong()).apply {
            addHeader("Accept-Ranges", "bytes")
            addHeader("Content-Disposition", "attachment; filename=\"${realPath.getFileName()}\"")
        }
    } catch (e: Throwable) {
        Tools.logCrash2(tag, "ERROR!!! showPreview($session)", e)
        internalErrorResponse()
    }

    private fun download(session: IHTTPSession): Response = try {
        val storage = StorageTools
        val realPath = storage.getRealPath(session.getParms()["path"]!!)
        File(realPath).let { f ->
            val inp = FileInputStream(f)
            // A missing file throws FileNotFoundException and yields 500; otherwise NanoHTTPD
            // sends f.length() bytes from the stream.
            NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/octet-stream", inp, f.length()).apply {
                addHeader("Accept-Ranges", "bytes")
                addHeader("Content-Disposition", "attachment; filename=\"${realPath.getFileName()}\"")
            }
        }
    } catch (e: Throwable) {
        Tools.logCrash2(tag, "ERROR!!! download($session)", e)
        internalErrorResponse()
    }

    private fun uploadFiles(body: Map<String, String>, params: Map<String, String>): Response = try {
        val des = params["destination"]
        // The destination arrives URL-encoded; "%2FInternal%20memory" decodes to "/Internal
        // memory", which getRealPath then maps to the device root.
        val destination = URLDecoder.decode(des)
        val storage = StorageTools
        val realPath = storage.getRealPath(destination ?: "")
        val list = ArrayList<String>()
        params.entries.forEach {
            val key = it.key
            // Each parameter named file-N is an uploaded part, and body maps the same key to its
            // temp file.
            if (key.startsWith("file-")) {
                val from = File(body[key])
                // Uploaded temp file is renamed to its original name next to it
                val newFile = File(File(body[key]).path.getParentPath() + "/${File(it.value).name}")
                from.renameTo(newFile)
                list.add(newFile.path)
            }
        }
        // Uploaded files are copied into the destination, and the renamed temp files are then
        // deleted whether or not the copy succeeded.
        val response = storage.copyFiles(list, realPath)
        list.forEach {
            File(it).delete()
        }
        response.toResultResponse()
    } catch (e: Throwable) {
        Tools.logCrash2(tag, "ERROR!!! uploadFiles($body; $params)", e)
        internalErrorResponse()
    }

    /**
     * These action handlers map client paths through getRealPath outside fileOperation. A path
     * outside the storage roots therefore throws out of them, and handlePost's catch answers it
     * with 500.
     */
    private fun rename(request: Request): Response {
        val storage = StorageTools
        val oldName = storage.getRealPath(request.item)
        val newName = storage.getRealPath(request.newItemPath)
        return storage.renameFile(oldName, newName).toResultResponse()
    }

    private fun copy(request: Request): Response {
        val storage = StorageTools
        val destination = storage.getRealPath(request.newPath)
        // singleFilename only takes effect when exactly one item is copied; see copyFiles.
        val filename = request.singleFilename
        val list = ArrayList(request.items.map { storage.getRealPath(it) })
        return storage.copyFiles(list, destination, filename).toResultResponse()
    }

    private fun move(request: Request): Response {
        val storage = StorageTools
        val destination = storage.getRealPath(request.newPath)
        val list = ArrayList(request.items.map { storage.getRealPath(it) })
        return storage.moveFiles(list, destination).toResultResponse()
    }

    private fun remove(request: Request): Response {
        val storage = StorageTools
        val list = ArrayList(request.items.map { storage.getRealPath(it) })
        return storage.deleteFiles(list).toResultResponse()
    }

    private fun createFolder(request: Request): Response {
        val storage = StorageTools
        val realPath = storage.getRealPath(request.newPath)
        return storage.createNewFolder(realPath).toResultResponse()
    }

    private fun compress(request: Request): Response {
        val storage = StorageTools
        val filename = request.compressedFilename
        val dest = storage.getRealPath(request.destination)
        val source = ArrayList(request.items.map { storage.getRealPath(it) })
        return storage.zipFiles(source, filename, dest).toResultResponse()
    }

    private fun extract(request: Request): Response {
        val storage = StorageTools
        val folderName = request.folderName
        val dest = storage.getRealPath(request.destination)
        val source = storage.getRealPath(request.item)
        return storage.unzipFile(source, folderName, dest).toResultResponse()
    }

    private fun list(request: Request): Response {
        val rootPath = request.path
        val storage = StorageTools
        val internalMemory = SuperCleanerApp.appContext.humanizePath(storage.getInternalStoragePathM())
        val sdCardPath = storage.getSDCardPathM()
        val isEmptySdCard = sdCardPath.isNullOrEmpty()
        val sdCard = SuperCleanerApp.appContext.humanizePath(sdCardPath)

        val storageDeviceList = mutableListOf<FileForTransfer>()
        // At "/", the client sees only the storage roots under their humanized names, and the SD
        // card entry is left out when no card path is known.
        if (rootPath == "/") {
            storageDeviceList.add(FileForTransfer(internalMemory, "", "", "", "dir"))
            if (!isEmptySdCard) {
                storageDeviceList.add(FileForTransfer(sdCard, "", "", "", "dir"))
            }
        } else {
            // Below the root, each directory entry is converted for the web page.
            storageDeviceList.addAll(FileTools.getAllFilesFromDirPath(storage.getRealPath(rootPath)).map { it.toFileForTransfer() })
        }
        val json = gson.toJson(storageDeviceList)
        return json.toResponse()
    }

    private fun downloadMultiple(request: Request): Response = try {
        val storage = StorageTools
        val filename = "${Tools.formatDate(System.currentTimeMillis(), "yyyy-MM-dd_HHmmss")}.zip"
        // Unlike the other actions, these items arrive URL-encoded and are decoded before mapping.
        val source = request.items.map { (URLDecoder.decode(it) ?: "").run { storage.getRealPath(this) } }
        // The zip goes in the parent folder of the first item; an empty item list makes source[0]
        // throw, which yields 500.
        val compressedItem = "${source[0].getParentPath()}/$filename"
        val parentPath = compressedItem.getParentPath()
        // The zip's name comes from the current time in the pattern yyyy-MM-dd_HHmmss.
        val result = storage.zipFiles(ArrayList(source), filename, parentPath)
        if (result.first) {
            // Only a zip that was made is recorded for cleanup.
            storage.addTempZipToList(compressedItem)
        }
        // On success the result is the zip's device path as a JSON string; on failure it is the
        // usual success and error object.
        val response = if (result.first) "\"$compressedItem\"" else gson.toJson(code.data.Response(result.first, result.second))
        response.toResponse()
    } catch (e: Throwable) {
        Tools.logCrash2(tag, "ERROR!!! downloadMultiple($request)", e)
        internalErrorResponse()
    }

    /**
     * Wraps any JSON value as {"result":value}, sent as text/html with status 200.
     */
    private fun String.toResponse(): Response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", "{\"result\":$this}")

    /**
     * Turns a fileOperation pair into a serialized code.data.Response inside that wrapper.
     */
    private fun Pair<Boolean, String?>.toResultResponse(): Response = gson.toJson(code.data.Response(first, second)).toResponse()

    private fun internalErrorResponse(): NanoHTTPD.Response = NanoHTTPD.newFixedLengthResponse(
            NanoHTTPD.Response.Status.INTERNAL_ERROR,
            "text/plain",
            Res.getString(R.string.server_error_internal_error)
    )

    private fun notFoundResponse(): NanoHTTPD.Response = NanoHTTPD.newFixedLengthResponse(
            NanoHTTPD.Response.Status.NOT_FOUND,
            "text/plain",
            Res.getString(R.string.server_error_not_found)
    )

    /**
     * Gives the text after the last dot of the last segment, or "" when there is none;
     * "/js/app.min.js" gives "js". The match is case-sensitive, so "APP.JS" finds no type.
     */
    private fun Uri.getFileExtension(): String = lastPathSegment?.substringAfterLast(".", "") ?: ""

    companion object {

        fun getServerUrl(): String {
            // Built from the device's current IP, so the URL changes with the network; the port
            // must match the one passed to super.
            return "http://${Tools.getIpAddress(SuperCleanerApp.appContext)}:7777"
        }

    }

}

// The web page's file operations on the storage it shows; each gives success and the error text.

/** "/Internal memory/Download" (the names list() shows for the roots) back to the path on the device. */
private fun StorageTools.Companion.getRealPath(path: String): String {
    // Leading slashes are trimmed, so "/Internal memory/Download" and "Internal memory/Download"
    // map the same way.
    val relative = path.trimStart('/')
    // An empty SD card path is dropped, so it can neither match a name nor count as a root.
    val roots = listOf(getInternalStoragePathM(), getSDCardPathM()).filter { it.isNotEmpty() }
    for (root in roots) {
        val name = SuperCleanerApp.appContext.humanizePath(root)
        // A match needs the whole name, or the name followed by "/", so a folder called "Internal
        // memory2" is not taken for the root. For a root at /storage/emulated/0 shown as "Internal
        // memory", "Internal memory/Download" becomes "/storage/emulated/0/Download".
        if (relative == name || relative.startsWith("$name/")) return insideRoots(roots, root + relative.removePrefix(name))
    }
    // Paths matching no display name, such as absolute device paths, are kept as given but are
    // still checked.
    return insideRoots(roots, path)
}

/** Gives the path back only when it lies in one of the storage roots. */
private fun insideRoots(roots: List<String>, path: String): String {
    // canonicalPath resolves ".." and symbolic links, so a path is judged by where it really
    // points.
    val canonical = File(path).canonicalPath
    // Comparing against r + "/" keeps a sibling such as /storage/emulated/01 from passing as
    // inside /storage/emulated/0.
    val inside = roots.any { val r = File(it).canonicalPath; canonical == r || canonical.startsWith("$r/") }
    if (!inside) throw IOException(Res.getString(R.string.server_error_not_found))
    // The path is returned as given; only the check uses the canonical form.
    return path
}

/**
 * true gives (true, null) and false gives the generic error text; an exception gives its message,
 * or the generic text when the message is null.
 */
private fun fileOperation(name: String, operation: () -> Boolean): Pair<Boolean, String?> = try {
    if (operation()) true to null else false to Res.getString(R.string.text_unknown_error_occurred)
} catch (t: Throwable) {
    Tools.logError(StorageTools.TAG, "ERROR!!! $name", t)
    false to (t.message ?: Res.getString(R.string.text_unknown_error_occurred))
}

private fun StorageTools.Companion.renameFile(oldPath: String, newPath: String) =
    fileOperation("renameFile($oldPath, $newPath)") {
        // An existing target is never overwritten, and this message becomes the error text.
        if (File(newPath).exists()) throw IOException(Res.getString(R.string.error_file_already_exist))
        File(oldPath).renameTo(File(newPath))
    }

private fun StorageTools.Companion.copyFiles(list: List<String>, destination: String, filename: String? = null) =
    fileOperation("copyFiles($list, $destination)") {
        // all stops at the first failing item, so later items are not copied and earlier copies
        // stay.
        list.all { path ->
            val name = if (list.size == 1 && !filename.isNullOrEmpty()) filename else path.getFileName()
            // copyRecursively copies folders with their contents and, because overwrite is left
            // false, throws when the target exists; fileOperation reports that as the error.
            File(path).copyRecursively(File(getFinalDestinationName("$destination/$name")))
        }
    }

private fun StorageTools.Companion.moveFiles(list: List<String>, destination: String) =
    fileOperation("moveFiles($list, $destination)") {
        list.all { path ->
            val target = File(getFinalDestinationName("$destination/${path.getFileName()}"))
            // A plain rename is tried first; if it fails, the item is copied and the original is
            // deleted only after the copy succeeded.
            File(path).renameTo(target) || (File(path).copyRecursively(target) && File(path).deleteRecursively())
        }
    }

private fun StorageTools.Companion.deleteFiles(list: List<String>) =
    fileOperation("deleteFiles($list)") { list.all { deleteFile(it) } }

private fun StorageTools.Companion.zipFiles(source: List<String>, filename: String, destination: String) =
    fileOperation("zipFiles($source, $destination/$filename)") { zip(source, "$destination/$filename"); true }

private fun StorageTools.Companion.unzipFile(source: String, folderName: String, destination: String) =
    fileOperation("unzipFile($source, $destination/$folderName)") { unZip(source, "$destination/$folderName"); true }

/** The zip made for a download is remembered, so StorageTools.deleteAllTempZips() removes it later. */
private fun StorageTools.Companion.addTempZipToList(path: String) {
    // Each call reads the whole stored list, appends the path and writes the list back.
    Preferences.setListTempSavedZipFiles(Preferences.getListTempSavedZipFiles() + path)
}
