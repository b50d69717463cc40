/*
 * Path-string helpers for finding the storage root, splitting names and extensions, and checking
 * media types against the extension lists and the MIME map. The type checks match suffixes without
 * regard to case. isVideoFile and isImageFile also fall back to the MIME type found from the
 * extension, while isMediaFile uses suffixes only.
 */
package code.utils.WorkWithInternalStorageAndSdCard.extensions

import android.content.Context

import code.utils.WorkWithInternalStorageAndSdCard.getAudioExtensions
import code.utils.WorkWithInternalStorageAndSdCard.getImageExtensions
import code.utils.WorkWithInternalStorageAndSdCard.getMimeTypes
import code.utils.WorkWithInternalStorageAndSdCard.getVideoExtensions

/**
 * Internal storage is tested first. An empty SD path is skipped because every string starts with
 * it, and paths that match nothing fall back to "/".
 */
fun String.resolveStorageRoot(context: Context): String {
    return when {
        this.startsWith(context.getInternalStoragePath()) -> context.getInternalStoragePath()
        context.getSdCardPath().isNotEmpty() && this.startsWith(context.getSdCardPath()) -> context.getSdCardPath()
        this.startsWith("otg:/") -> "otg:/"
        else -> "/"
    }
}

fun String.isVideoExtension(): Boolean = getVideoExtensions().any { this.endsWith(it, ignoreCase = true) }

fun String.isVideoFile() = isVideoExtension() || this.getMimeType().startsWith("video")

fun String.isImageExtension(): Boolean = getImageExtensions().any { this.endsWith(it, ignoreCase = true) }

fun String.isImageFile() = isImageExtension() || this.getMimeType().startsWith("image")

fun String.isAudioFile() = getAudioExtensions().any { this.endsWith(it, ignoreCase = true) }

fun String.isSvgFile() = this.endsWith(".svg", ignoreCase = true)

fun String.isGifFile() = this.endsWith(".gif", ignoreCase = true)

fun String.isMediaFile() = this.isImageExtension() || this.isVideoExtension() || this.isGifFile() || this.isAudioFile() || this.isSvgFile()

/**
 * With no dot the whole string comes back: "a.tar.gz" gives "gz", and "README" gives "README".
 */
fun String.getExtension(): String {
    return substring(lastIndexOf(".") + 1)
}

fun String.getFileName(): String {
    return substring(lastIndexOf("/") + 1)
}

fun String.getMimeType(): String {
    val mimeTypes = getMimeTypes()
    return mimeTypes[getExtension().lowercase()] ?: ""
}

/**
 * cnt must not be negative; a cnt past the end returns the whole string.
 */
fun String.truncate(cnt: Int) : String{
    if(isEmpty()) return ""
    return this.substring(0, kotlin.math.min(this.length, cnt))
}

/**
 * For "otg:/x" the cut leaves "otg:", which is mapped back to the OTG root "otg:/".
 */
fun String.getParentPath(): String {
    val parent = this.substringBeforeLast("/${this.getFileName()}")
    return if (parent == "otg:") "otg:/" else parent
}

/** True for root itself and for any path below it: "/a" covers "/a" and "/a/b", but not "/ab". */
fun String.isInSubtree(root: String): Boolean = this == root || startsWith(root.removeSuffix("/") + "/")
