/*
 * Reads the media store's external video table on BaseTask's executor, choosing filter and order
 * from the SortedListType, and turns each row into a Video from its path, date added, date
 * modified and size. Any failure is caught, so callers always get a list.
 */
package code.jobs.task.manager

import android.os.Environment
import android.provider.MediaStore

import code.data.SortedListType
import code.data.Video
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.tools.Tools

import java.util.concurrent.Executor

class GetVideoTask(mainThread: MainThread,
                   executor: Executor) : BaseTask<SortedListType, List<Video>>(mainThread, executor) {

    /**
     * Loads the videos of the media store: LAST_CREATED newest first, DOWNLOAD only those in the
     * Download folder; any failure gives an empty list.
     */
    override fun process(params: SortedListType): List<Video> {
        try {
            val list = arrayListOf<Video>()
            val projection = arrayOf(MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.SIZE)
            // For DOWNLOAD the path column is matched with LIKE; e.g. the argument "%/Download/%"
            // matches "/sdcard/Download/a.mp4" and also files in folders below it.
            val selection = if (params == SortedListType.DOWNLOAD) MediaStore.Video.Media.DATA + " LIKE ?" else null
            val selectionArgs = if (params == SortedListType.DOWNLOAD) arrayOf("%/" + Environment.DIRECTORY_DOWNLOADS + "/%") else null
            // Only LAST_CREATED sets an order; every other type, DOWNLOAD included, keeps the
            // provider's default order.
            val sortOrder = if (params == SortedListType.LAST_CREATED) MediaStore.Video.Media.DATE_ADDED + " DESC" else null
            Res.getContext().contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, sortOrder)?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows without a path are skipped.
                    val data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)) ?: continue
                    list.add(Video(data,
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)),
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)),
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))))
                }
            }
            return list
        } catch (e: Throwable) {
            // Rows read before a failure are dropped and an empty list is returned.
            Tools.logE(TAG, "GetVideoTask", e)
            return emptyList()
        }
    }
}
