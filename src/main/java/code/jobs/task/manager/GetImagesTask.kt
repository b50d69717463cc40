/*
 * Loads the images in one MediaStore bucket. process queries external image storage for rows whose
 * bucket display name equals the given string ignoring case. Each row becomes a Picture. Any
 * thrown error, including from the query, is logged and gives an empty list.
 */
package code.jobs.task.manager

import android.provider.MediaStore

import code.data.Picture
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.tools.Tools

import java.util.concurrent.Executor

class GetImagesTask(mainThread: MainThread,
                    executor: Executor) : BaseTask<String, List<Picture>>(mainThread, executor) {

    override fun process(params: String): List<Picture> {
        try {
            val list = arrayListOf<Picture>()
            val projection = arrayOf(MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.ImageColumns.SIZE)
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // The name is bound to the "?" placeholder as a selection argument rather than spliced
            // into the SQL text. COLLATE NOCASE makes "camera" match "Camera". No sort order is
            // given, so rows come in the provider's default order.
            val getbucketName = arrayOf(params)
            val cursor = Res.getContext().contentResolver.query(
                    uri,
                    projection,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? COLLATE NOCASE",
                    getbucketName, null)

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val columnIndexBucketDisplayName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                    val columnIndexDataPath = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    val columnIndexDateAdded = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                    val columnIndexDateModified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)
                    val columnIndexSize = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)

                    val bucket = cursor.getString(columnIndexBucketDisplayName)
                    val data = cursor.getString(columnIndexDataPath)
                    val addedDate = cursor.getLong(columnIndexDateAdded)
                    val modifiedDate = cursor.getLong(columnIndexDateModified)
                    val size = cursor.getLong(columnIndexSize)

                    // A row with a null path or bucket name throws here. That ends the whole load
                    // through the outer catch, which returns an empty list.
                    list.add(Picture(data!!, bucket!!, addedDate, modifiedDate, size))
                } while (cursor.moveToNext())
            }
            cursor?.close()
            return list
        } catch (e: Throwable) {
            Tools.logE(TAG, "FindGetImagesTask", e)
            return emptyList()
        }

    }
}
