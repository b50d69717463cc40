/*
 * Helpers the storage code uses to count directory entries, add up sizes, read cursor columns and
 * check the back stack. getFileSize and getDocumentSize return length() for a plain file. For a
 * directory they hand off to private recursive walkers that add up file lengths and skip hidden
 * files unless the flag asks to count them.
 */
package code.utils.WorkWithInternalStorageAndSdCard.extensions

import android.app.Activity
import android.content.Context
import android.database.Cursor

import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentManager

import code.utils.WorkWithInternalStorageAndSdCard.FileDirItem

import java.io.File

/**
 * Counts direct children only; when listFiles returns null, as it does for a non-directory, the
 * result is 0.
 */
fun File.countVisibleItems(countHiddenItems: Boolean): Int {
    return listFiles()?.filter { countHiddenItems || !it.isHidden }?.size ?: 0
}

/**
 * The key must name an existing column, since getColumnIndex gives -1 otherwise; getLongValue
 * below has the same rule.
 */
fun Cursor.getIntValue(key: String) = getInt(getColumnIndex(key))

/** True when the last back stack entry was added under name; the file dialogs keep their root browser so. */
fun FragmentManager.isTopEntry(name: String) = backStackEntryCount > 0 && getBackStackEntryAt(backStackEntryCount - 1).name == name

fun Cursor.getLongValue(key: String) = getLong(getColumnIndex(key))

private fun getDocumentFolderSize(dir: DocumentFile, countHiddenItems: Boolean): Long {
    var size = 0L
    if (dir.exists()) {
        dir.listFiles().forEach {
            size += if (it.isDirectory) {
                getDocumentFolderSize(it, countHiddenItems)
            } else {
                // Here hidden means a name with a leading dot; directories are walked whatever
                // their name.
                if (it.name?.startsWith(".") == true && !countHiddenItems) {
                    0L
                } else {
                    it.length()
                }
            }
        }
    }
    return size
}

fun DocumentFile.getDocumentSize(withHiddenItems: Boolean): Long {
    return if (this.isDirectory) getDocumentFolderSize(this, withHiddenItems) else length()
}

fun File.getFileSize(countHiddenItems: Boolean): Long {
    return if (this.isDirectory) {
        getFolderSize(this, countHiddenItems)
    } else {
        this.length()
    }
}

private fun getFolderSize(dir: File, countHiddenItems: Boolean): Long {
    var size = 0L
    if (dir.exists()) {
        dir.listFiles()?.apply {
            for (i in indices) {
                size += if (this[i].isDirectory) {
                    getFolderSize(this[i], countHiddenItems)
                } else {
                    // A file is skipped when it or its immediate folder is hidden. For .a/b/c.txt,
                    // c.txt is still counted, because the check sees folder b, which is not
                    // hidden.
                    if (!countHiddenItems && (this[i].isHidden || dir.isHidden)) {
                        0L
                    } else {
                        this[i].length()
                    }
                }
            }
        }
    }
    return size
}

fun Activity.applyToAppContext(path: String, callback: (() -> Unit)? = null) {
    runInAppContext(this.applicationContext, path, callback)
}

fun File.toFileDirItem(context: Context): FileDirItem {
    return FileDirItem(absolutePath, name, isDirectory, 0, length())
}
