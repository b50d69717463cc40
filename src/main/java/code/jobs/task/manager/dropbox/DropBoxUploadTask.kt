/*
 * Uploads local FileItems into a Dropbox folder as a BaseTask, recursing into directories. process
 * hands the client, target path and items to uploadItems. uploadItems sends plain files to
 * uploadFile and, for directories, descends into their local content. The combined result is true
 * only if every item and every nested item uploaded.
 */
package code.jobs.task.manager.dropbox

import code.data.FileItem
import code.jobs.other.cloud.dropBox.DropBoxHelper
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.FileTools
import code.utils.tools.Tools
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.WriteMode
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.Executor

class DropBoxUploadTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Pair<DbxClientV2, Pair<String, List<FileItem>>>, Boolean>(mainThread, executor) {

    private fun uploadItems(
            clientV2: DbxClientV2,
            pathTo: String,
            fileItemsList: List<FileItem>
    ): Boolean {
        return try {
            var result = true

            fileItemsList.forEach {
                // type 3 is a directory: its content is uploaded recursively
                val itemResult = if (it.type == 3) {
                    val path = pathTo + "/" + it.name
                    // The remote path is checked before recursing; if DropBoxHelper reports it is
                    // not a directory, the whole local directory counts as failed and its children
                    // are not uploaded.
                    if (DropBoxHelper.isDirectory(clientV2, path)) {
                        // Children are read from the local path it.path, while the remote path is
                        // built from it.name.
                        val childFilesList = FileTools.getAllFilesFromDirPath(it.path)
                        uploadItems(clientV2, path, childFilesList)
                    } else {
                        false
                    }
                } else {
                    uploadFile(clientV2, pathTo, it)
                }
                // itemResult is computed before the && is reached, so every item is attempted even
                // after an earlier one failed.
                result = itemResult && result
            }

            result
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(TAG, "error upload", t)
            false
        }
    }

    private fun uploadFile(
            clientV2: DbxClientV2,
            pathTo: String,
            fileItem: FileItem
    ): Boolean {
        return try {
            val file = File(fileItem.path)
            // The remote name comes from the local file's name, not from fileItem.name.
            val path = pathTo + "/" + file.name
            // use closes the stream whether or not the upload throws, and OVERWRITE replaces any
            // remote file already at that path.
            FileInputStream(file).use { inputStream ->
                clientV2.files().uploadBuilder(path).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream)
            }

            true
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(TAG, "error uploadFile", t)
            false
        }
    }

    override fun process(
            params: Pair<DbxClientV2, Pair<String, List<FileItem>>>
    ): Boolean {
        return try {
            val dbxClientV2 = params.first
            val pathTo = params.second.first
            val fileItems = params.second.second

            uploadItems(dbxClientV2, pathTo, fileItems)
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(TAG, "error DropBoxUploadTask", t)
            false
        }
    }
}
