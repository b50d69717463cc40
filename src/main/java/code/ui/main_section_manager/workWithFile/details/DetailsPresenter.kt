/*
 * Supplies the values a file details view shows for one FileItem: size, type label, resolution,
 * child count and last-modified time, each handed to a callback instead of returned. Most getters
 * first use the value already stored on the item and read the file on disk only when that value is
 * zero. The item's type code picks the label and decides whether resolution comes from image
 * measurement or video metadata. canOpen gates openFile, which hands the item to the attached
 * view's context.
 */
package code.ui.main_section_manager.workWithFile.details

import android.content.Context
import android.media.MediaMetadataRetriever
import android.text.format.DateFormat
import code.data.FileItem
import code.ui.base.BasePresenter
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.extensions.countVisibleItems
import code.utils.tools.FileTools
import code.utils.tools.Tools
import com.belreren.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DetailsPresenter : BasePresenter<DetailsContract.View>(), DetailsContract.Presenter {

    /**
     * Возвратить размер файла
     * @param callBack - возврат результата
     */
    override fun getSize(fileItem: FileItem?, callBack: (Long) -> Unit) {
        // A null item reports 0. A stored non-zero fileSize is returned as-is, so an item with
        // fileSize 2048 answers 2048 without touching disk. A value of 0 counts as unknown and
        // triggers a disk computation.
        callBack(fileItem?.let {
            if (it.fileSize != 0L) it.fileSize else {
                computeFileSize(it)
            }
        } ?: 0L)
    }

    /**
     * Get file size data if needed
     */
    private fun computeFileSize(fileItem: FileItem): Long {
        // A path that no longer exists yields 0 and FileTools.calculateFileSize is not called.
        val fileItemPath = File(fileItem.path)
        return if (fileItemPath.exists()) FileTools.calculateFileSize(
            fileItemPath
        ) else 0
    }

    override fun getType(fileItem: FileItem?, callBack: (String) -> Unit) {
        // Only codes 3, 1, 0 and 5 get their own labels; a null item or any other code gets the
        // generic file label.
        when (fileItem?.type) {
            3 -> callBack(Res.getString(R.string.text_detail_type_folder))
            1 -> callBack(Res.getString(R.string.text_detail_type_image))
            0 -> callBack(Res.getString(R.string.text_detail_type_video))
            5 -> callBack(Res.getString(R.string.text_detail_type_audio))
            else -> callBack(Res.getString(R.string.text_detail_type_file))
        }

    }

    override fun canOpen(item: FileItem): Boolean {
        // Type 4 is openable only when Tools.isAppInstalled2 accepts the item's appPackage. Types
        // 6 and 21 are never openable, and every other type is.
        return when (item.type) {
            4 -> {
                Tools.isAppInstalled2(item.appPackage)
            }
            6,
            21 -> false
            else -> true
        }
    }

    /**
     * Open file item
     */
    override fun openFile(item: FileItem?): Boolean {
        // Returns true once canOpen passes and the item goes to onOpenItem of the view's context;
        // a null item or a refused type returns false.
        if (item != null && canOpen(item)) {
            view?.context?.onOpenItem(item)
            return true
        }
        return false
    }

    override fun getResolution(fileItem: FileItem?, callBack: (String?) -> Unit) {
        try {
            // let is inline, so each return callBack(...) inside it leaves getResolution after one
            // callback; the elvis branch covers a null item.
            fileItem?.let { fileItemLet ->
                when (fileItemLet.type) {
                    1 -> {
                        val resolution: Pair<Int, Int> =
                            if (fileItem.width != 0 && fileItem.height != 0)
                                Pair(
                                    fileItem.width,
                                    fileItem.height
                                ) else FileTools.getImageResolution(fileItem.path)
                        // A zero in either dimension yields null, while width 1920 and height 1080
                        // yield "1920x1080".
                        if (resolution.first != 0 && resolution.second != 0)
                            return callBack("${resolution.first}x${resolution.second}")
                        return callBack(null)
                    }
                    0 -> {
                        val resolution: Pair<Int, Int> =
                            if (fileItem.width != 0 && fileItem.height != 0)
                                Pair(
                                    fileItem.width,
                                    fileItem.height
                                ) else getVideoResolution(fileItem)
                        if (resolution.first != 0 && resolution.second != 0)
                            return callBack("${resolution.first}x${resolution.second}")
                        return callBack(null)
                    }
                    else -> return callBack(null)
                }
            } ?: callBack(null)
        } catch (e: Throwable) {
            // Any failure, including one from the file reads, is logged and ends in a null
            // resolution.
            Tools.logErrorWithThrowable(TAG, "error getResolutionStr", e)
            callBack(null)
        }
    }

    override fun getObjectCount(fileItem: FileItem?, callBack: (String?) -> Unit) {
        // A stored positive countChildren wins; otherwise, when the path is a directory, its
        // visible entries are counted on disk.
        fileItem?.let {
            if (fileItem.countChildren > 0)
                return callBack("${fileItem.countChildren}")
            val file = File(fileItem.path)
            if (file.isDirectory){
                return callBack("${file.countVisibleItems(true)}")
            }
        }
    }

    override fun getLastModified(fileItem: FileItem?, context: Context?, callBack: (String) -> Unit) {
        fileItem?.let {
            val file = File(it.path)
                // A non-zero dateLastChange stays a Long, which SimpleDateFormat.format treats as
                // epoch milliseconds. Otherwise the on-disk modification time is wrapped in a
                // Date, and 0L marks that neither is available.
                val dateModified: Any = when {
                    0L != it.dateLastChange -> it.dateLastChange
                    file.exists() -> Date(file.lastModified())
                    else -> 0L
                }
                // Leaving the let here falls through to the empty-string callback below, which a
                // null item also reaches.
                if (dateModified is Long && dateModified == 0L) return@let
                val newFormat: String? =
                    DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyy.MM.dd 'at' HH:mm:ss zzz")
                val formatter = SimpleDateFormat(newFormat, Locale.getDefault())
                return callBack(formatter.format(dateModified))
            }
        return callBack("")
    }

    /**
     * A missing file, or any failure while reading or parsing metadata, gives (0, 0), which
     * getResolution turns into null.
     */
    private fun getVideoResolution(fileItem: FileItem): Pair<Int, Int> {
        return try {
            val file = File(fileItem.path)
            if (file.exists()) {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(fileItem.path)
                // A missing metadata key becomes 0; a non-numeric value throws and is caught
                // below.
                val viewHeight = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                )?.toInt()?:0
                val viewWidth = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                )?.toInt()?:0
                Pair(viewWidth, viewHeight)
            } else Pair(0, 0)
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "error getVideoResolution", e)
            Pair(0, 0)
        }
    }
}
