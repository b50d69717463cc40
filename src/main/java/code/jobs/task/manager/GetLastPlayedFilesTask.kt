/*
 * Turns the stored action history for one FileType into adapter items. The MainThread wrapper and
 * Executor are only passed on to BaseTask.
 */
package code.jobs.task.manager

import code.data.FileItem
import code.data.FileType
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Preferences
import code.utils.tools.FileTools

import eu.davidea.flexibleadapter.items.IFlexible

import java.io.File
import java.util.concurrent.Executor

class GetLastPlayedFilesTask(mainThread: MainThread,
                             executor: Executor) : BaseTask<FileType, List<IFlexible<*>>>(mainThread, executor) {

    /**
     * The files of this type the user opened, last opened first; files gone since are left out.
     */
    override fun process(params: FileType): List<IFlexible<*>> {
        // Sorting precedes the existence filter, so the surviving entries stay newest first. For
        // example, dates 5, 9, 7 give 9, 7, 5, or 9, 5 if the file dated 7 is gone.
        return Preferences.getActionHistory(params)
                .sortedByDescending { it.date }
                .map { File(it.path) }
                .filter { it.exists() }
                .map {
                    // Music items get an empty preview; every other type uses the file's own path.
                    val preview = if (params == FileType.MUSIC) "" else it.absolutePath
                    FileItemInfo(FileItemWrapper(FileItem(it.absolutePath, FileTools.getFileType(it), preview, it.name)))
                }
    }
}
