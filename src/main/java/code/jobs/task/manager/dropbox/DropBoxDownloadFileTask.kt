/*
 * Streams Dropbox files into a local folder through the given client, one FileItem at a time, and
 * reports whether every download worked.
 */
package code.jobs.task.manager.dropbox

import code.data.FileItem
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.dropBox.DropBoxHelper
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools
import com.dropbox.core.v2.DbxClientV2
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor

/**
 * Downloads each item into the loadTo folder under a name not used there yet.
 */
class DropBoxDownloadFileTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Pair<Pair<DbxClientV2, CloudActionHelper?>, Pair<List<FileItem>, String>>, Boolean>(mainThread, executor) {

    private fun downloadFile(client: DbxClientV2, fileItem: FileItem, loadTo: String): Boolean {
        return try {
            // The local name comes from Tools.getUniqueFileName; the remote path comes from the
            // item's cloudData after DropBoxHelper.clearCloudData.
            val file = File(loadTo, Tools.getUniqueFileName(fileItem.name, loadTo))
            // use closes the local stream whether the download finishes or throws.
            FileOutputStream(file).use { outputStream ->
                client.files().download(DropBoxHelper.clearCloudData(fileItem.cloudData)).download(outputStream)
            }
            true
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "error downloadFile", e)
            false
        }
    }

    override fun process(
            params: Pair<Pair<DbxClientV2, CloudActionHelper?>, Pair<List<FileItem>, String>>
    ): Boolean {
        // The client sits in params.first.first and the target folder in params.second.second.
        val client = params.first.first
        val loadTo = params.second.second
        var result = true
        params.second.first.forEach {
            // downloadFile stays to the left of && so each item is tried even after a failure.
            result = downloadFile(client, it, loadTo) && result
        }
        return result
    }
}
