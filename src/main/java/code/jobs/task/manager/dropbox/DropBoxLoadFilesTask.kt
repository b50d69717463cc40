/*
 * Lists every entry of one Dropbox folder as a BaseTask run with the given MainThread and
 * Executor. process takes a client and a path and strips the dropBoxRootDirectory marker from the
 * path. It then keeps requesting pages until the server reports no more, and returns all entries
 * in the order received.
 */
package code.jobs.task.manager.dropbox

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.ListFolderResult
import com.dropbox.core.v2.files.Metadata
import java.util.concurrent.Executor

class DropBoxLoadFilesTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Pair<DbxClientV2, String>, List<Metadata>>(mainThread, executor) {

    override fun process(params: Pair<DbxClientV2, String>): List<Metadata> {
        val dbxClientV2 = params.first
        val path = params.second

        val files: ArrayList<Metadata> = ArrayList()
        try {
            // Every occurrence of the marker is removed, so a path equal to it becomes the empty
            // string.
            val correctPath = path.replace("dropBoxRootDirectory", "")
            var result: ListFolderResult? = dbxClientV2.files().listFolderBuilder(correctPath).withIncludeMediaInfo(true).start()
            while (true) {
                result?.entries?.forEach {
                    Tools.logDebug(TAG, it.pathDisplay)
                }
                files.addAll(result?.entries.orEmpty())
                // The loop stops only when hasMore is false. Each further request is built from
                // the cursor of the previous result.
                if (result?.hasMore == false) {
                    break
                }
                result = dbxClientV2.files().listFolderContinue(result?.cursor)
            }
        } catch (e: Throwable) {
            Tools.logCrash2(TAG, "!ERROR DropBoxLoadFilesTask process($path)", e)
            // The error is rethrown after logging, so the caller gets the failure rather than a
            // partial list.
            throw e
        }

        return files
    }
}
