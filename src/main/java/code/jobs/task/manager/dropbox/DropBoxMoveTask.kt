/*
 * Moves Dropbox items pairwise, the item at index i of the first list going to index i of the
 * second, as a BaseTask. It returns true only if every move succeeded.
 */
package code.jobs.task.manager.dropbox

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools
import com.dropbox.core.v2.DbxClientV2
import java.util.concurrent.Executor

class DropBoxMoveTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Pair<DbxClientV2, Pair<List<String>, List<String>>>, Boolean>(mainThread, executor) {

    /**
     * Errors are caught here and turned into false, so a failed move only clears the overall
     * result.
     */
    private fun moveFile(client: DbxClientV2, pathFrom: String, pathTo: String): Boolean {
        return try {
            client.files().moveV2(pathFrom, pathTo)
            true
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "", e)
            false
        }
    }

    override fun process(
            params: Pair<DbxClientV2, Pair<List<String>, List<String>>>
    ): Boolean {
        return try {
            val dbxClientV2 = params.first
            val listFrom = params.second.first
            val listTo = params.second.second
            var result = true

            // If the lists differ in size, nothing is moved and true is returned.
            if (listFrom.size == listTo.size) {
                listFrom.forEachIndexed { index, from ->
                    val to = listTo[index]
                    // result stands left of &&, so after the first failure later moveFile calls
                    // are short-circuited and the remaining items stay where they are.
                    result = (result && moveFile(dbxClientV2, from, to))
                }
            }

            result
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(TAG, "error DropBoxRenameTask", t)
            false
        }
    }
}
