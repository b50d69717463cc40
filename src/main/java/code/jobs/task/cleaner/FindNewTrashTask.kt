/*
 * Finds cache folders that have not been reported yet and sends them in one log entry. File
 * records whose path contains "cache" are kept, except those under Android/data on internal
 * storage and those with size 0. Each path is cut to the part before its first "cache", and
 * repeated prefixes are dropped. New prefixes go out with the total byte size and are then saved,
 * so each is reported once. Returns false if anything throws, otherwise true.
 */
package code.jobs.task.cleaner

import code.data.database.file.FileDBRepository
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.network.api.Api
import code.network.api.LogBody
import code.utils.Preferences
import code.utils.consts.Type
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import java.util.concurrent.Executor

class FindNewTrashTask(
        mainThread: MainThread,
        executor: Executor,
        private val api: Api,
        private val fileRepository: FileDBRepository
) : BaseTask<String, Boolean>(mainThread, executor) {

    override fun process(param: String): Boolean {
        Tools.logDebug(TAG, "start()")
        try {
            val pathAndroid = StorageTools.getInternalStoragePathM() + "/Android/data/"
            val list = fileRepository
                    .getAllWherePathContains("cache")
                    .filterNot {
                        it.path.startsWith(pathAndroid)
                    }
                    .filter {
                        it.size > 0L
                    }
                    .sortedBy { it.path }
            // The total covers every filtered record, including those under prefixes that were
            // reported before.
            val size = list.sumOf {
                it.size
            }
            // Paths are sorted, so equal prefixes before "cache" are adjacent
            val mutableListOfTrash = mutableListOf<String>()
            // Starting from an empty string means a path that begins with "cache" yields an empty
            // prefix and is never added.
            var trash = ""
            list.forEach {
                // For example, "/storage/x/app/cache/a.tmp" gives "/storage/x/app/".
                val item = it.path.substringBefore("cache", "")
                if (item != trash) {
                    trash = item
                    mutableListOfTrash.add(item)
                }
            }
            val appIgnored = Preferences.getReportedNewTrashPaths().toMutableSet()
            val mutableListOfAllApp = mutableListOf<String>()
            mutableListOfTrash.forEach {
                if (!appIgnored.contains(it)) {
                    mutableListOfAllApp.add(it)
                }
            }

            if (mutableListOfAllApp.isNotEmpty()) {
                mutableListOfAllApp.joinToString().let {
                    if (it.isNotBlank()) {
                        Tools.sendLog(
                                api,
                                LogBody(
                                        type = Type.getNewTrashLogType(),
                                        value = size.toString(),
                                        log = it
                                ),
                                false
                        )
                    }
                }
                // Prefixes are saved only after sendLog returns; if it throws, the catch skips
                // saving, so they are tried again on the next run.
                appIgnored.addAll(mutableListOfAllApp)
                Preferences.setReportedNewTrashPaths(appIgnored)
            }
        } catch (throwable: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! process()", throwable)
            return false
        }
        return true
    }
}
