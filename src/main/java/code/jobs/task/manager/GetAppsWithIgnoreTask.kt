/*
 * Builds the list for choosing ignored apps from every stored app that is not currently running.
 * Each entry is marked with whether its package appears in the ignored-list repository and is
 * given its icon. The result puts ignored apps first, then sorts by name.
 */
package code.jobs.task.manager

import code.data.adapters.ignoredAppsList.IgnoredAppsListInfo
import code.data.adapters.ignoredAppsList.IgnoredAppsListItem
import code.data.database.app.AppDB
import code.data.database.app.AppDBRepository
import code.data.database.app.IgnoredListAppDB
import code.data.database.app.IgnoredListAppDBRepository
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.tools.FileTools
import code.utils.tools.Tools

import java.util.concurrent.Executor

class GetAppsWithIgnoreTask(mainThread: MainThread,
                            executor: Executor,
                            private val ignoredListAppDBRepository: IgnoredListAppDBRepository,
                            private val appRepository: AppDBRepository) : BaseTask<Any, Any>(mainThread, executor) {

    /**
     * Scans the whole ignored list without stopping early. Returns true if any entry's package
     * name matches.
     */
    private fun isIgnored(appPgk: String, ignoredAppsList: List<IgnoredListAppDB>): Boolean {
        var isIgnores = false
        ignoredAppsList.forEach {
            if (it.packageName == appPgk) {
                isIgnores = true
            }
        }
        return isIgnores
    }

    /**
     * Requires a Number, which is converted to Int and passed on.
     */
    override fun process(params: Any): Any = loadAppsWithIgnore((params as Number).toInt())

    fun loadAppsWithIgnore(params: Int): List<IgnoredAppsListInfo> {
        val appsAll = appRepository.getAll()
        val appsNotRunningAll = arrayListOf<AppDB>()
        appsAll.forEach {
            if (!Tools.isAppRunning(it.packageName)) {
                appsNotRunningAll.add(it)
            }
        }
        val ignoredAppsList = ignoredListAppDBRepository.getAll()
        val list: List<IgnoredAppsListInfo> = appsNotRunningAll.map {
            val ignored = isIgnored(it.packageName, ignoredAppsList)
            IgnoredAppsListInfo(IgnoredAppsListItem(it.packageName, it.name, ignored, FileTools.getAppIcon(Res.getPackageManager2(), it.packageName)), 0)
        }
        //Ignored apps should be at the top
        return list.sortedWith(compareBy<IgnoredAppsListInfo> {

            // Selected maps to 0 and unselected to 1. An ignored app named "b" therefore comes
            // before a non-ignored "a". Ties are broken by name in case-sensitive String order.
            when ((it.model as IgnoredAppsListItem).selected) {
                true -> 0
                false -> 1
            }
        }.thenBy { (it.model as IgnoredAppsListItem).name })
    }
}
