/*
 * Deletes Dropbox paths one at a time with deleteV2 through the given client.
 */
package code.jobs.task.manager.dropbox

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools
import com.dropbox.core.v2.DbxClientV2
import java.util.concurrent.Executor

class DropBoxDeleteTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Pair<DbxClientV2, List<String>>, Boolean>(mainThread, executor) {

    /**
     * Errors are logged and turned into false instead of being thrown.
     */
    private fun deleteFile(client: DbxClientV2, path: String): Boolean {
        return try {
            client.files().deleteV2(path)
            true
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "error deleteFile", e)
            false
        }
    }

    /**
     * Every path is tried; the result is true only when all were deleted.
     */
    override fun process(params: Pair<DbxClientV2, List<String>>): Boolean {
        // Starts as true, so an empty list returns true.
        var result = true
        params.second.forEach {
            // deleteFile stays to the left of && so one failure does not skip the remaining paths.
            result = deleteFile(params.first, it) && result
        }
        return result
    }
}
