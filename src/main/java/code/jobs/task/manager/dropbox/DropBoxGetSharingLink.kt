/*
 * Creates a shared link for each Dropbox path with the given client and collects the URLs.
 */
package code.jobs.task.manager.dropbox

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools
import com.dropbox.core.v2.DbxClientV2
import java.util.concurrent.Executor

/**
 * One link per path, in the order of the paths; a path that fails gets an empty link.
 */
class DropBoxGetSharingLink(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Pair<DbxClientV2, List<String>>, List<String>>(mainThread, executor) {

    /**
     * Any error is logged and replaced by an empty string, so the result keeps the input's length.
     */
    private fun getLink(client: DbxClientV2, path: String): String {
        return try {
            client.sharing().createSharedLinkWithSettings(path).url
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "error getLink", e)
            ""
        }
    }

    override fun process(params: Pair<DbxClientV2, List<String>>): List<String> {
        // map keeps the input order, so callers can match links to paths by index.
        return params.second.map { getLink(params.first, it) }
    }
}
