/*
 * Shared tables and settings for file work across storage. They include the extension lists that
 * sort files into audio, image and video, a mime-type table, and the paths that mean internal
 * storage. They also include the granted document-tree URIs for the card, Android/data and USB
 * drives, and the answer chosen for a copy conflict. The extension lists carry the leading dot but
 * the mime keys do not, so a caller strips the dot before looking up a mime type.
 */
package code.utils.WorkWithInternalStorageAndSdCard

import code.utils.Preferences
import code.utils.permissions.PermissionTools
import code.utils.permissions.SdCardTools

fun getAudioExtensions(): Array<String> = arrayOf(".mp3", ".wav", ".wma", ".ogg", ".m4a", ".opus", ".flac", ".aac", ".amr", ".mid")

fun getImageExtensions(): Array<String> = arrayOf(".jpg", ".jpeg", ".png", ".bmp", ".webp", ".heic", ".heif", ".gif", ".svg")

fun getVideoExtensions(): Array<String> = arrayOf(".mp4", ".mkv", ".webm", ".avi", ".3gp", ".mov", ".m4v", ".3gpp", ".ts")

/** Mime types by file extension (lower case, without the dot). */
fun getMimeTypes(): Map<String, String> = mimeTypes

/**
 * Built once when the file loads and exposed as a read-only Map. Keys are lower case, so a caller
 * lower-cases the extension first; for example, "JPG" must become "jpg".
 */
private val mimeTypes: Map<String, String> = hashMapOf(
    "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "bmp" to "image/bmp", "gif" to "image/gif",
    "webp" to "image/webp", "heic" to "image/heic", "heif" to "image/heif", "svg" to "image/svg+xml",
    "mp4" to "video/mp4", "mkv" to "video/x-matroska", "webm" to "video/webm", "avi" to "video/x-msvideo",
    "3gp" to "video/3gpp", "3gpp" to "video/3gpp", "mov" to "video/quicktime", "m4v" to "video/x-m4v", "ts" to "video/mp2t",
    "mp3" to "audio/mpeg", "wav" to "audio/x-wav", "wma" to "audio/x-ms-wma", "ogg" to "audio/ogg", "m4a" to "audio/mp4",
    "opus" to "audio/opus", "flac" to "audio/flac", "aac" to "audio/aac", "amr" to "audio/amr", "mid" to "audio/midi",
    "txt" to "text/plain", "html" to "text/html", "htm" to "text/html", "xml" to "text/xml", "json" to "application/json",
    "pdf" to "application/pdf", "zip" to "application/zip", "rar" to "application/x-rar-compressed",
    "7z" to "application/x-7z-compressed", "apk" to "application/vnd.android.package-archive",
    "doc" to "application/msword", "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
    "xls" to "application/vnd.ms-excel", "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
    "ppt" to "application/vnd.ms-powerpoint", "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
)

/** Paths (lower case, no trailing slash) that are the internal storage, never a removable card. */
fun getNonSdCardRoots(): List<String> =
    listOf("/storage/emulated/0", "/storage/emulated", "/storage/self/primary", "/sdcard", "/mnt/sdcard", "/storage/sdcard0")

/** The document tree granted for the removable card. */
fun getTreeUri(): String = SdCardTools.getTreeUri()

/**
 * Each tree is stored in its own place: the card tree by SdCardTools, the Android/data tree by
 * PermissionTools under its own key, and the USB tree by Preferences.
 */
fun setTreeUri(uri: String) = SdCardTools.setTreeUri(uri)

/** The document tree granted for Android/data on the internal storage. */
fun getTreeUriAlt(): String = PermissionTools.getStringPref("PREFS_TREE_URI_ALT", "") ?: ""

/**
 * Overwrites any earlier Android/data grant.
 */
fun setTreeUriAlt(uri: String) {
    PermissionTools.putStringPref("PREFS_TREE_URI_ALT", uri)
}

/** The document tree granted for a USB (OTG) drive. */
fun getOtgTreeUri(): String = Preferences.getOtgTreeUri("")

fun setOtgTreeUri(uri: String) = Preferences.setOtgTreeUri(uri)

/** The tree of the USB drive: a card tree may not be this one. */
fun sdCardUsbPath(): String = getOtgTreeUri()

/** Conflict answers: 1 skip, 2 overwrite, 3 merge, 4 keep both. */
const val CONFLICT_SKIP = 1

/** The answer for the path, or the one given for all files (key ""), else skip. */
fun Map<String, Int>.getResolution(path: String): Int =
    this[path] ?: this[""] ?: CONFLICT_SKIP

/**
 * Uses the same lookup as getResolution: the per-file answer first, then the answer for all files,
 * then skip. For example, with {"/a": 2, "": 4}, "/a" gives 2 (overwrite) and "/b" gives 4 (keep
 * both); an empty map gives 1 (skip).
 */
fun resolveConflict(resolutions: Map<String, Int>, path: String): Int = resolutions.getResolution(path)
