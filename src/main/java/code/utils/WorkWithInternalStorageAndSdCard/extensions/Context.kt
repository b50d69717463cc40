/*
 * Decides how a storage path is reached and then acts on it. A path counts as internal or card,
 * and card paths (plus Android/data paths from Android 11) go through a granted document tree
 * instead of java.io.File. treeFor pairs such a path with the stored tree uri and the folder that
 * tree stands for. hasUriPermission, canWriteToPath and getDocumentFile all start from that pair,
 * and getDocumentFile walks the rest of the path one folder at a time. The rest queries the media
 * store and scanner, deletes through documents and turns paths into names for people.
 */
package code.utils.WorkWithInternalStorageAndSdCard.extensions

import android.content.Context
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.MediaStore
import androidx.documentfile.provider.DocumentFile
import code.utils.Preferences
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.FileDirItem
import code.utils.WorkWithInternalStorageAndSdCard.getTreeUri
import code.utils.WorkWithInternalStorageAndSdCard.getTreeUriAlt
import code.utils.permissions.SdCardTools
import code.utils.tools.Tools
import com.belreren.R
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/** Root of the internal (primary) storage. */
val internalRoot: String
    get() = Environment.getExternalStorageDirectory().absolutePath

fun isAndroid11(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

/**
 * All three return internalRoot unchanged.
 */
fun Context.getInternalStoragePath(): String = internalRoot
fun Context.getInternalPath(): String = internalRoot
fun Context.getStorageRoot(): String = internalRoot

/** The internal storage root: a card is any other volume. */
fun Context.getAppFolderName(): String = internalRoot

fun Context.getSdCardPath(): String = SdCardTools.getSdCardPath()

fun Context.saveSdCardPath(path: String) = Preferences.setSdCardPath(path)

/** Root paths of all mounted storage volumes. */
fun Context.getStorageVolumePaths(): MutableList<String> {
    // A LinkedHashSet drops a root seen by both sources below but keeps the order of first sight,
    // so the StorageManager volumes (Android 11+) come first.
    val paths = LinkedHashSet<String>()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        (getSystemService(Context.STORAGE_SERVICE) as? StorageManager)?.storageVolumes?.forEach { volume ->
            volume.directory?.absolutePath?.let { paths.add(it) }
        }
    }
    // getExternalFilesDirs lists one app folder per volume and may hold nulls for volumes not
    // available. Cutting at /Android/data turns e.g. /storage/emulated/0/Android/data/<pkg>/files
    // into the volume root /storage/emulated/0.
    getExternalFilesDirs(null).filterNotNull().forEach { dir ->
        paths.add(dir.absolutePath.substringBefore("/Android/data"))
    }
    return paths.toMutableList()
}

/**
 * A plain prefix test against internalRoot.
 */
fun isInternal(path: String): Boolean = path.startsWith(internalRoot)
/** A card path written through the card's tree; under all-files access (Android 11+) its File path serves. */
fun isSdCardPath(path: String): Boolean =
    SdCardTools.isPathOnSdCard(path) && !(isAndroid11() && Environment.isExternalStorageManager())

fun Context.isPathOnInternalStorage(path: String): Boolean = isInternal(path)
fun Context.isPathOnSdCard(path: String): Boolean = isSdCardPath(path)

/**
 * Only the primary storage's Android/data matches here; a card's Android/data falls under the card
 * case of treeFor.
 */
private fun isInAndroidData(path: String): Boolean = path.startsWith("$internalRoot/Android/data")

/** Files on the card, and under Android/data from Android 11, are reached through a document tree. */
fun needsDocumentAccess(context: Context, path: String): Boolean =
    context.isPathOnSdCard(path) || (isAndroid11() && isInAndroidData(path))

fun Context.needsDocumentFile(path: String): Boolean = needsDocumentAccess(this, path)

/**
 * Pairs a path with the stored tree uri that covers it and the folder that tree's root stands for.
 * The card is tested first, so a card path never uses the Android/data tree. Null means the path
 * is reached as a plain File.
 */
private fun treeFor(path: String): Pair<String, String>? = when {
    isSdCardPath(path) -> getTreeUri() to SdCardTools.getSdCardPath()
    isInAndroidData(path) -> getTreeUriAlt() to "$internalRoot/Android/data"
    else -> null
}

/** Whether a document tree covering the path has been granted. */
fun Context.hasUriPermission(path: String): Boolean {
    // No covering tree, or no tree uri stored yet, means no permission.
    val tree = treeFor(path)?.first?.takeIf { it.isNotEmpty() } ?: return false
    // The grant must be persisted and writable, and its uri string must equal the stored one
    // exactly; a grant on a sub-folder does not count.
    return contentResolver.persistedUriPermissions.any { it.uri.toString() == tree && it.isWritePermission }
}

/**
 * Outside the document route a path counts as writable when the file is, or when its parent folder
 * is, so a file not made yet can pass through its folder.
 */
fun Context.canWriteToPath(path: String): Boolean =
    if (needsDocumentFile(path)) hasUriPermission(path) else File(path).let { it.canWrite() || it.parentFile?.canWrite() == true }

/** The document of the path inside its granted tree, or a plain file document. */
fun Context.getDocumentFile(path: String): DocumentFile? {
    // A path outside any tree gets a document over the plain File, returned even when nothing
    // exists there.
    val (treeUri, root) = treeFor(path) ?: return DocumentFile.fromFile(File(path))
    // A tree path with no stored grant gives null, the same as a missing file.
    if (treeUri.isEmpty()) return null
    var document = DocumentFile.fromTreeUri(applicationContext, Uri.parse(treeUri))
    // The part below the tree root is walked one name at a time; e.g. root R and path R/DCIM/a.jpg
    // give the steps DCIM then a.jpg. A missing step makes every later step null, and empty parts
    // from doubled or trailing slashes are skipped.
    path.removePrefix(root).split('/').filter { it.isNotEmpty() }.forEach { part ->
        document = document?.findFile(part)
    }
    return document
}

/**
 * The extension getDocumentFile compiles to a static method with the same parameters, so this one
 * needs its own JVM name; findDocumentFile below is renamed for the same reason.
 */
@JvmName("getDocumentFileOf")
fun getDocumentFile(context: Context, path: String): DocumentFile? = context.getDocumentFile(path)

fun Context.findDocumentFile(path: String): DocumentFile? = getDocumentFile(path)

@JvmName("findDocumentFileOf")
fun findDocumentFile(context: Context, path: String): DocumentFile? = context.getDocumentFile(path)

/** The media store uri of the file, or null when the store does not hold it. */
fun getMediaUri(context: Context, path: String): Uri? {
    // The query matches the DATA column exactly, so the path must be written as the store holds
    // it. The first row's id, appended to the external files collection, gives the item's uri, and
    // use closes the cursor.
    val collection = MediaStore.Files.getContentUri("external")
    return try {
        context.contentResolver.query(
            collection, arrayOf(MediaStore.MediaColumns._ID), "${MediaStore.MediaColumns.DATA} = ?", arrayOf(path), null
        )?.use { cursor ->
            if (cursor.moveToFirst()) Uri.withAppendedPath(collection, cursor.getLong(0).toString()) else null
        }
    } catch (t: Throwable) {
        // Any failure of the query is logged and reported as null, the same answer as an unknown
        // file.
        Tools.logError("Context", "ERROR!!! getMediaUri($path)", t)
        null
    }
}

/**
 * Both throw IllegalArgumentException when the cursor has no such column.
 */
fun Cursor.getIntByKey(key: String): Int = getInt(getColumnIndexOrThrow(key))
fun Cursor.getLongByKey(key: String): Long = getLong(getColumnIndexOrThrow(key))

/** Copies keep the modification date of their sources. */
val Context.shouldCopyMediaDates: Boolean?
    get() = Preferences.getKeepLastModified(true)

/** Asks the media scanner to read the file again. */
fun Context.notifyFileChanged(path: String) {
    // Fire and forget: no connection is kept and no result is reported.
    MediaScannerConnection.scanFile(applicationContext, arrayOf(path), null, null)
}

fun Context.notifyMedia(path: String) = notifyFileChanged(path)

/** Scans the files, then runs the callback once all are scanned. */
fun Context.runAfterMediaScan(paths: List<String>, callback: () -> Unit) {
    // An empty list runs the callback at once on the calling thread, since no scan would ever
    // report back.
    if (paths.isEmpty()) return callback()
    // The scanner reports each file on its own, possibly from another thread, so an atomic count
    // down to zero runs the callback once, after the last report; e.g. three paths call it on the
    // third report.
    val left = AtomicInteger(paths.size)
    MediaScannerConnection.scanFile(applicationContext, paths.toTypedArray(), null) { _, _ ->
        if (left.decrementAndGet() == 0) callback()
    }
}

/**
 * Scans one path and then runs the optional callback; a null callback only scans.
 */
fun runInAppContext(context: Context, path: String, callback: (() -> Unit)?) {
    context.runAfterMediaScan(listOf(path)) { callback?.invoke() }
}

/** Deletes the item through its document, off the main thread; a folder only with allowDeleteFolder. */
fun Context.deleteDocumentFileBg(item: FileDirItem, allowDeleteFolder: Boolean, callback: ((Boolean) -> Unit)?) {
    Tools.runInBackground {
        val document = getDocumentFile(item.path)
        // Short-circuit order matters: a missing document, or a folder without allowDeleteFolder,
        // fails without calling delete, and only a real deletion is announced to the media
        // scanner.
        val ok = document != null && (allowDeleteFolder || !document.isDirectory) && document.delete()
        if (ok) notifyFileChanged(item.path)
        // The callback goes through Tools.runDelayed with no delay instead of being called inside
        // the background block.
        Tools.runDelayed(0L) { callback?.invoke(ok) }
    }
}

/**
 * Returns everything after the last slash: a name with no slash comes back whole, and a path
 * ending in a slash gives an empty name.
 */
fun String.getFilenameFromPath(): String = substringAfterLast('/')
fun Context.getFilenameFromPath(path: String): String = path.getFilenameFromPath()

/** The path with its storage root named for people: "Internal memory/Download". */
fun Context.humanizePath(path: String): String {
    // The card path may be empty when no card is known; the isNotEmpty test stops an empty prefix
    // from matching every path.
    val sd = getSdCardPath()
    return when {
        // The internal root is tested first; e.g. internalRoot + "/Download/" becomes the
        // internal-memory label + "/Download" once the trailing slash is trimmed.
        path.startsWith(internalRoot) -> getString(R.string.text_internal_memory) + path.removePrefix(internalRoot)
        sd.isNotEmpty() && path.startsWith(sd) -> getString(R.string.sd_card) + path.removePrefix(sd)
        else -> path
    }.trimEnd('/')
}

fun Context.displayPath(path: String): String = humanizePath(path)
