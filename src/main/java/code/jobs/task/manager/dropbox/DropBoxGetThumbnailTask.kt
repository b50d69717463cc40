/*
 * Fetches a thumbnail for each Dropbox path with the given client and returns the open download
 * streams.
 */
package code.jobs.task.manager.dropbox

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools
import com.dropbox.core.v2.DbxClientV2
import java.io.InputStream
import java.util.concurrent.Executor

/**
 * One thumbnail stream per path, in the order of the paths; null where the file has none.
 */
class DropBoxGetThumbnailTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Pair<DbxClientV2, List<String>>, List<InputStream?>>(mainThread, executor) {

    /**
     * Errors are logged and give null, so one bad path does not end the batch.
     */
    private fun getThumbnail(client: DbxClientV2, path: String): InputStream? {
        return try {
            client.files().getThumbnail(path).inputStream
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "error getThumbnail", e)
            null
        }
    }

    override fun process(params: Pair<DbxClientV2, List<String>>): List<InputStream?> {
        // The streams are not closed here; whoever reads them must close them.
        return params.second.map { getThumbnail(params.first, it) }
    }
}
