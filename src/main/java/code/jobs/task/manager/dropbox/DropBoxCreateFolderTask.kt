/*
 * Creates one Dropbox folder at the given path with the given client and returns true on success.
 */
package code.jobs.task.manager.dropbox

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools
import com.dropbox.core.v2.DbxClientV2
import java.util.concurrent.Executor

class DropBoxCreateFolderTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Pair<DbxClientV2, String>, Boolean>(mainThread, executor) {

    override fun process(params: Pair<DbxClientV2, String>): Boolean {
        return try {
            params.first.files().createFolderV2(params.second)
            true
        } catch (e: Throwable) {
            // Any error, including one answered by the server, is logged and gives false.
            Tools.logErrorWithThrowable(TAG, "error createFolder", e)
            false
        }
    }
}
