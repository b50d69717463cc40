/*
 * Groups every image that MediaStore lists on external storage into albums keyed by bucket display
 * name. process reads the rows and passes each picture to addToBuckets. It either appends the
 * picture to a bucket whose name matches ignoring case or opens a new bucket from it.
 * updateLastCreatedDate keeps each bucket's newest added date. With LAST_CREATED, buckets are then
 * ordered newest first; otherwise they stay in the order their first picture appeared.
 */
package code.jobs.task.manager

import android.provider.MediaStore

import code.data.Picture
import code.data.PicturesBucket
import code.data.SortedListType
import code.data.StorageType
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getInternalPath
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getSdCardPath
import code.utils.tools.Tools

import java.io.File
import java.util.concurrent.Executor

class GetAlbumsTask(mainThread: MainThread,
                    executor: Executor) : BaseTask<SortedListType, List<PicturesBucket>>(mainThread, executor) {

    private fun addToBuckets(bucketsList: ArrayList<PicturesBucket>, picture: Picture) {
        if (!addToExistingBucket(bucketsList, picture)) {
            try {
                // A new bucket takes its folder path, storage type and first date from its first
                // picture. A picture in folder Camera gives a path ending in "Camera/". Later
                // same-named pictures from other folders join without changing the path.
                bucketsList.add(PicturesBucket(File(picture.path).parent + "/",
                        picture.bucketName,
                        getStorageType(picture),
                        arrayListOf(picture),
                        picture.addedDate))
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "!!ERROR addToBucketsList(${picture.path})", e)
            }
        }
    }

    /**
     * The SD card is tested before internal storage. The isNotEmpty checks matter because every
     * path starts with an empty string, so an empty root would otherwise claim every picture.
     */
    private fun getStorageType(picture: Picture): StorageType =
            if (picture.path.startsWith(Res.getContext().getSdCardPath()) && Res.getContext().getSdCardPath().isNotEmpty()) {
                StorageType.SD_CARD
            } else if (picture.path.startsWith(Res.getContext().getInternalPath()) && Res.getContext().getInternalPath().isNotEmpty()) {
                StorageType.INTERNAL
            } else {
                StorageType.UNKNOWN
            }

    /**
     * Linear search, so grouping n pictures into b buckets costs up to n×b name comparisons. Names
     * "Camera" and "camera" land in the same bucket.
     */
    private fun addToExistingBucket(bucketsList: List<PicturesBucket>, picture: Picture): Boolean {
        bucketsList.forEach {
            if (it.name.equals(picture.bucketName, true)) {
                it.list.add(picture)
                updateLastCreatedDate(it, picture)
                return true
            }
        }
        return false
    }

    private fun updateLastCreatedDate(it: PicturesBucket,
                                      picture: Picture) {
        // Keeps the maximum; for example, dates 200 then 150 leave 200.
        if (it.lastCreatedDate < picture.addedDate) {
            it.lastCreatedDate = picture.addedDate
        }
    }

    override fun process(params: SortedListType): List<PicturesBucket> {
        val list = arrayListOf<PicturesBucket>()
        val projection = arrayOf(MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.SIZE
        )
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cursor = Res.getContext().contentResolver.query(uri, projection, null, null, null)
        // A null cursor or an empty result gives an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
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

                    // Rows missing a bucket name or path are skipped. An exception on one row is
                    // logged, and the loop continues with the next.
                    if (!bucket.isNullOrEmpty() && !data.isNullOrEmpty()) {
                        addToBuckets(list, Picture(data, bucket, addedDate, modifiedDate, size))
                    }
                } catch (e: Throwable) {
                    Tools.logE(TAG, "!!ERROR cursor", e)
                }
            } while (cursor.moveToNext())
        }
        cursor?.close()
        if (params == SortedListType.LAST_CREATED && list.size > 1) {
            list.sortByDescending { it.lastCreatedDate } // sort with descending compare
        }
        return list
    }

}
