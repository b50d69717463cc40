/*
 * Holds a FileItem with its selection mode, selection side and more-files count for the file list.
 * Equality and hash use only the file and the selection mode. Two wrappers that differ only in
 * side or count are therefore equal.
 */
package code.data.adapters.file

import code.data.FileItem
import code.utils.tools.Tools

data class FileItemWrapper(
    var file: FileItem,
    var selectedMode: Int = SelectionMode.NORMAL, // NORMAL(0) or SELECTION(1),
    var selectedSide: Int = SelectionSide.LEFT, // LEFT(0) or RIGHT(1),
    var moreFiles: Int = -1 // for folder with moreFiles & display count or not
){
    override fun equals(other: Any?): Boolean {
        return other != null && this::class.java == other::class.java &&
                file == (other as FileItemWrapper).file &&
                selectedMode == other.selectedMode
    }

    /**
     * Combines the file's hash with the string hash of the mode. An exception is logged and yields
     * 0.
     */
    override fun hashCode(): Int {
        return try {
            file.hashCode() * 31 +
                    selectedMode.toString().hashCode()
        } catch (e: Throwable){
            Tools.logCrash("FileItemWrapper_hashCode()",
                "!!ERROR hashCode $file $selectedMode $selectedSide", e
            )
            0
        }
    }

    interface SelectionMode {
        companion object {
            const val NORMAL = 0
            const val SELECTION = 1
        }
    }

    interface SelectionSide {
        companion object {
            const val LEFT = 0
            const val RIGHT = 1
        }
    }
}
