/*
 * Reads the media store's external audio table on BaseTask's executor and turns each row into a
 * Music from its path, date added, date modified and size. Everything runs in one try, so callers
 * get a list and never an exception.
 */
package code.jobs.task.manager

import android.provider.MediaStore

import code.data.Music
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.tools.Tools

import java.util.concurrent.Executor

class GetMusicTask(mainThread: MainThread,
                   executor: Executor) : BaseTask<String, List<Music>>(mainThread, executor) {

    /**
     * Loads every audio file the media store knows, newest first; any failure gives an empty list.
     */
    override fun process(params: String): List<Music> {
        try {
            val list = arrayListOf<Music>()
            val projection = arrayOf(MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.DATE_MODIFIED,
                    MediaStore.Audio.Media.SIZE)
            // No selection is passed, so every audio row comes back; use closes the cursor even if
            // a getter throws, and a null cursor leaves the list empty.
            Res.getContext().contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC")?.use { cursor ->
                while (cursor.moveToNext()) {
                    // A row with no path is skipped rather than ending the loop.
                    val data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)) ?: continue
                    list.add(Music(data,
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)),
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)),
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))))
                }
            }
            return list
        } catch (e: Throwable) {
            // Also reached when getColumnIndexOrThrow finds a column missing; rows read before the
            // failure are dropped.
            Tools.logE(TAG, "GetMusicTask", e)
            return emptyList()
        }
    }
}
