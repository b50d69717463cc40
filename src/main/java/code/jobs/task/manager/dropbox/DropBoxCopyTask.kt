/*
 * Copies Dropbox entries on the server with copyV2 through the given client, one pair at a time,
 * and reports whether every copy worked.
 */
package code.jobs.task.manager.dropbox

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools
import com.dropbox.core.v2.DbxClientV2
import java.util.concurrent.Executor

class DropBoxCopyTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Pair<DbxClientV2, Pair<List<String>, List<String>>>, Boolean>(mainThread, executor) {

    /**
     * Any error is logged and becomes false, so the loop keeps going.
     */
    private fun copyFile(client: DbxClientV2, pathFrom: String, pathTo: String): Boolean {
        return try {
            client.files().copyV2(pathFrom, pathTo)
            true
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "error copyFile", e)
            false
        }
    }

    /**
     * Sources and targets are paired by index, as in DropBoxMoveTask.
     */
    override fun process(
            params: Pair<DbxClientV2, Pair<List<String>, List<String>>>
    ): Boolean {
        val listFrom = params.second.first
        val listTo = params.second.second
        // Lists of unequal length copy nothing; e.g. three sources and two targets return false at
        // once.
        var result = listFrom.size == listTo.size
        if (result) {
            // copyFile sits to the left of && so it runs for every pair, even after an earlier
            // failure.
            listFrom.forEachIndexed { index, from ->
                result = copyFile(params.first, from, listTo[index]) && result
            }
        }
        return result
    }
}
