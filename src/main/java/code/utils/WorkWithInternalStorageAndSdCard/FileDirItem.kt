/*
 * Describes one file or folder for copy, move and delete work. The parent path comes from the path
 * text. The size comes through the document API when the path needs it, and through java.io.File
 * otherwise. The folder flag, child count and size are mutable, so they can be filled in after the
 * item is created.
 */
package code.utils.WorkWithInternalStorageAndSdCard

import android.content.Context
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getDocumentFile
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getDocumentSize
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getFileSize
import code.utils.WorkWithInternalStorageAndSdCard.extensions.needsDocumentFile
import java.io.File

/** A file or folder to copy, move or delete: its path, name, whether a folder, child count and size. */
data class FileDirItem(
    val path: String,
    val name: String = "",
    var isDirectory: Boolean = false,
    var children: Int = 0,
    var size: Long = 0L,
) {
    val parentPath: String
        @JvmName("parentPathValue") get() = getParentPath()

    /**
     * Takes the text before the last slash: "/a/b/c.txt" gives "/a/b", while "/c.txt" and a path
     * with no slash both give an empty string.
     */
    fun getParentPath(): String = path.substringBeforeLast('/', "")

    /** Size in bytes, of a folder the sum of its files (hidden ones only with includeHidden). */
    fun calculateSize(context: Context, includeHidden: Boolean): Long =
        if (context.needsDocumentFile(path)) {
            // A path that the document API cannot resolve counts as 0 bytes.
            context.getDocumentFile(path)?.getDocumentSize(includeHidden) ?: 0L
        } else {
            File(path).getFileSize(includeHidden)
        }
}
