/*
 * Collects candidate apps for an acceleration screen and turns the user's selections back into a
 * flat list of processes to stop. Candidates come either from usage statistics or installed apps,
 * or from the AndroidProcesses library, depending on Tools.Static.isRuntimeSupported(). They are
 * filtered against excluded, ignored, own, system and stopped packages, then wrapped into
 * TrashType groups capped at 20 or 30 entries. The getSelectedItems overloads walk the adapter
 * tree from head rows through full and plain expandable rows down to interior rows, gathering
 * selected ProcessInfo values. The companion also holds shared state: a replaceable status
 * LiveData and a cached random RAM percentage.
 */
package code.utils.tools

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.usage.UsageStats
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import code.data.CleaningStatus
import code.data.ProcessInfo
import code.data.TrashType
import code.data.adapters.base.ExpandableAdapterItem
import code.data.database.app.IgnoredListAppDB
import code.data.database.app.StoppedAppDB
import code.data.database.app.StoppedAppDBRepository
import code.data.items.BaseTrashItemView
import code.data.items.BottomExpandableItem
import code.data.items.ExpandableItem
import code.data.items.ITrashItem
import code.data.items.InteriorItem
import code.data.items.TrashExpandableFullItemInfo
import code.data.items.TrashExpandableHeadItemInfo
import code.data.items.TrashExpandableItemInfo
import code.data.items.TrashInteriorItemInfo
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.TypeSelectedItemForAcceleration
import code.utils.getUsageStatsManager
import code.utils.isStoppedApp
import code.utils.isSystemApp
import code.utils.permissions.PermissionType
import com.jaredrummler.android.processes.AndroidProcesses
import com.belreren.R
import kotlin.random.Random

/**
 * Every member lives in the companion object, so callers use AccelerateTools.x without creating an
 * instance.
 */
class AccelerateTools {

    @Keep
    companion object {
        /**
         * Used as the log tag by every logging call in this class.
         */
        val TAG: String = AccelerateTools::class.java.simpleName

        /**
         * A var, not a val, so setAccelerationStatusData can swap the instance; observers attached
         * to the old instance do not see values posted to a replacement.
         */
        private var accelerationStatusData = MutableLiveData<CleaningStatus?>()

        /**
         * 0 means "not generated yet"; getFakePercent fills it lazily, and generated values are
         * never 0.
         */
        private var fakePercent = 0

        /**
         * Works in three passes. It first filters top-level rows, skipping BottomExpandableItem
         * models, by typeSelect. It then dispatches each kept row by its adapter class to the
         * private overloads, which check selection. Finally it removes later duplicates of a
         * package. Top-level rows are not checked for selection here; only their children are.
         */
        fun getSelectedItems(list: MutableList<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>, typeSelect: TypeSelectedItemForAcceleration = TypeSelectedItemForAcceleration.ALL, clearPreview: Boolean = false): ArrayList<ProcessInfo> {
            val result: ArrayList<ProcessInfo> = arrayListOf()
            val subItems: ArrayList<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>> = arrayListOf()

            list.forEach {
                // Bottom rows carry no processes, so they are dropped before any type filtering.
                if (it.model !is BottomExpandableItem) {
                    if (typeSelect == TypeSelectedItemForAcceleration.ALL) {
                        subItems.add(it)
                    } else {
                        // A row whose model is not an ExpandableItem, or has no trashItem, counts
                        // as not force-stop. Such a row is kept for WITHOUT_FORCE_STOP and dropped
                        // for ONLY_FORCE_STOP.
                        val isForceStop = (it.model as? ExpandableItem)?.trashItem?.isForceStopApp() ?: false
                        // ALL is handled above, so only the two filtered modes reach this when.
                        when (typeSelect) {
                            TypeSelectedItemForAcceleration.WITHOUT_FORCE_STOP -> {
                                if (!isForceStop) {
                                    subItems.add(it)
                                }
                            }
                            TypeSelectedItemForAcceleration.ONLY_FORCE_STOP -> {
                                if (isForceStop) {
                                    subItems.add(it)
                                }
                            }
                            else -> {
                                // it never happens
                            }
                        }
                    }
                }
            }
            subItems.forEach {
                // Dispatch is by the row's adapter class, not its model; rows of any other class
                // contribute nothing.
                when (it) {
                    is TrashExpandableItemInfo -> {
                        result.addAll(getSelectedItems(it, clearPreview))
                    }
                    is TrashExpandableFullItemInfo -> {
                        result.addAll(getSelectedItems(it, clearPreview))
                    }
                    is TrashExpandableHeadItemInfo -> {
                        result.addAll(getSelectedItems(it, clearPreview))
                    }
                    else -> {

                    }
                }
            }

            // keep only the first process of every package
            val lst: MutableSet<String> = hashSetOf()
            // Example: selected processes for packages a, b, a give res = [a, b], with the first a
            // kept in its original position.
            val res: MutableList<ProcessInfo> = mutableListOf()
            result.forEach {
                // A HashSet's add returns false for a package already seen, which is what drops
                // the later entries.
                if (lst.add(it.appPackage)) {
                    res.add(it)
                }
            }
            // Copied into a new ArrayList to match the declared return type.
            return ArrayList(res)
        }

        /**
         * Keeps only children whose model is selected and recurses into plain and full expandable
         * children. Children of other classes, including nested head rows, add nothing.
         */
        private fun getSelectedItems(item: TrashExpandableHeadItemInfo, clearPreview: Boolean): MutableList<ProcessInfo> {
            val result: MutableList<ProcessInfo> = mutableListOf()
            val subItems = item.subItems
            val childList: MutableList<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>> = arrayListOf()
            subItems.forEach {
                if (it.model?.selected == true) {
                    childList.add(it)
                }
            }
            childList.forEach {
                when (it) {
                    is TrashExpandableItemInfo -> {
                        result.addAll(getSelectedItems(it, clearPreview))
                    }
                    is TrashExpandableFullItemInfo -> {
                        result.addAll(getSelectedItems(it, clearPreview))
                    }
                    else -> {

                    }
                }
            }
            return result
        }

        /**
         * Children of a full row are typed as plain expandable rows, so each selected child goes
         * straight to the leaf overload.
         */
        private fun getSelectedItems(item: TrashExpandableFullItemInfo, clearPreview: Boolean): MutableList<ProcessInfo> {
            val result: MutableList<ProcessInfo> = mutableListOf()
            val subItems = item.subItems
            val childList: MutableList<TrashExpandableItemInfo> = arrayListOf()
            subItems.forEach {
                if (it.model?.selected == true) {
                    childList.add(it)
                }
            }
            childList.forEach {
                result.addAll(getSelectedItems(it, clearPreview))
            }
            return result
        }

        /**
         * Leaf level: collects the ProcessInfo of each selected interior row. The !! below relies
         * on this filter, which admits only rows whose model was non-null.
         */
        private fun getSelectedItems(item: TrashExpandableItemInfo, clearPreview: Boolean): MutableList<ProcessInfo> {
            val subItems = item.subItems
            val childList: MutableList<TrashInteriorItemInfo> = arrayListOf()
            subItems.forEach {
                if (it.model?.selected == true) {
                    childList.add(it)
                }
            }
            val result: MutableList<ProcessInfo> = mutableListOf()
            childList.forEach {
                if (clearPreview) {
                    // This clears the bitmap on the ProcessInfo object the tree itself holds, so
                    // the adapter's item also loses its preview.
                    it.model!!.process.preview = null
                }
                result.add(it.model!!.process)
            }
            return result
        }

        /**
         * Returns the current shared instance; callers that cached an earlier instance keep
         * observing that one.
         */
        fun getAccelerationStatusData(): MutableLiveData<CleaningStatus?> {
            return accelerationStatusData
        }

        /**
         * Replaces the shared instance used by every later getAccelerationStatusData call.
         */
        fun setAccelerationStatusData(data: MutableLiveData<CleaningStatus?>) {
            accelerationStatusData = data
        }

        /** Apps can be force-stopped: the accessibility service that taps "Force stop" is on. */
        fun isAvailableForceStop(): Boolean = AccessibilityTools.isAccessibilityServiceEnabled()

        /**
         * The default argument is read from Preferences on every call. When acceleration is
         * allowed, the result is the free RAM share: used 63 gives 100 - 63 = 37. Otherwise the
         * cached random value is returned.
         */
        fun getRAMPercent(canDoAcceleration: Boolean = Preferences.canDoAcceleration()): Int {
            return if (canDoAcceleration) {
                100 - Tools.Static.getUsedRamPercent()
            } else {
                getFakePercent()
            }
        }

        fun generateFakeRAMPercent() {
            // The upper bound of nextInt is exclusive, so the value is 95 to 99.
            setFakePercent(Random.nextInt(95, 100))
        }

        fun getFakePercent(): Int {
            // Because generated values are at least 95, a new one is drawn only on first use or
            // after setFakePercent(0).
            if (fakePercent == 0) {
                generateFakeRAMPercent()
            }
            return fakePercent
        }

        /**
         * Lets callers pin the value; passing 0 makes the next getFakePercent draw a fresh one.
         */
        fun setFakePercent(i: Int) {
            fakePercent = i
        }

        /**
         * Pipeline: collect candidate processes, drop excluded packages, drop ignored packages,
         * keep the first 20, then optionally attach icons. Returns null when nothing is left or
         * when anything throws, after logging it.
         */
        fun getListActiveProcesses(alreadyUsedApps: List<String>, ignoredList: MutableList<IgnoredListAppDB>, needPreview: Boolean): TrashType? {
            try {
                val pm = Res.Static.getContext().packageManager

                // The collectors are called with needPreview false. Icons are loaded below, only
                // for the entries that survive take(20).
                val list: MutableList<ProcessInfo> = if (Tools.Static.isRuntimeSupported()) {
                    getRunningProcessesAbove24Api(pm, alreadyUsedApps, false)
                } else {
                    getRunningProcessesBelow24Api(pm, alreadyUsedApps, false)
                }

                // Exclusion matches whole package names against the list stored in Preferences.
                val excludeProcessList = Preferences.getExcludedProcessList()

                val listRes: MutableList<ProcessInfo> = list.filter { !excludeProcessList.contains(it.appPackage) }.toMutableList()

                val listRes2: MutableList<ProcessInfo> = listRes.filter { AppTools.Static.isIgnoredPackage(it.appPackage, ignoredList).not() }.toMutableList()

                // The icon is set on the same ProcessInfo objects the collectors created, not on
                // copies.
                val lstRes: MutableList<ProcessInfo> = listRes2.take(20).map { appInfo ->
                    if (needPreview) {
                        appInfo.preview = Tools.Static.getAppIconBitmap(appInfo.appPackage)
                    }
                    appInfo
                }.toMutableList()

                if (lstRes.isEmpty()) {
                    return null
                }

                // The group carries the capped list together with its size.
                return TrashType(TrashType.Type.ACTIVE_PROCESSES, Res.Static.getStringById(R.string.title_active_processes), 0, lstRes.size, 0, null, lstRes)
            } catch (throwable: Throwable) {
                Tools.Static.logErrorWithThrowable(TAG, "ERROR!!! getListRunningProcesses()", throwable)
            }

            return null
        }

        //region Find running processes
        private fun getPackageNameByRunningAppProcessInfo(processInfo: ActivityManager.RunningAppProcessInfo): String {
            // A process name like "com.example.app:remote" becomes "com.example.app". The
            // process's first package-list entry takes priority when one is present.
            val packageNameVanilla = processInfo.processName.substringBefore(":")
            val packageNameModified = processInfo.pkgList?.firstOrNull() ?: packageNameVanilla
            return packageNameModified
        }

        /**
         * Asks UsageStatsManager for stats aggregated per package over the last hour (1000 * 60 *
         * 60 = 3,600,000 ms), then maps each package to its ApplicationInfo.
         */
        private fun getRunningAppsByStatistics(pm: PackageManager): MutableList<ApplicationInfo> {
            val usageStatsManager = getUsageStatsManager(Res.Static.getContext())
            // Each key is a package name and each value is the stats aggregated for that package
            // over the queried range.
            val appsList: Map<String, UsageStats> = usageStatsManager.queryAndAggregateUsageStats(Tools.Static.getElapsedSince(1000L * 60 * 60), System.currentTimeMillis())
            // apps used within the last hour
            val filteredList = appsList.filter { it.value.lastTimeUsed > Tools.Static.getElapsedSince(1000L * 60 * 60) }.toMutableMap()

            val res: MutableList<ApplicationInfo> = arrayListOf()
            // Packages for which Tools.Static.getApplicationInfo returns null are skipped
            // silently.
            filteredList.forEach { mapEntry ->
                val packageName = mapEntry.value.packageName
                Tools.Static.getApplicationInfo(pm, packageName)?.let { appInfo ->
                    res.add(appInfo)
                }
            }
            return res
        }

        /**
         * Without the statistics permission, every installed application becomes a candidate. Own,
         * listed, stopped and system packages are dropped. The pid is recorded as 0 because no
         * process id is known, so tryKillApp later skips its pid-based kills for these entries.
         */
        private fun getRunningProcessesAbove24Api(pm: PackageManager, packageList: List<String>, needPreview: Boolean): MutableList<ProcessInfo> {
            val list: MutableList<ProcessInfo> = mutableListOf()
            val runningAppProcesses: MutableList<ApplicationInfo> = if (PermissionType.STATISTICS.isGranted(Res.Static.getContext())) {
                getRunningAppsByStatistics(pm)
            } else {
                pm.getInstalledApplications(PackageManager.GET_META_DATA)
            }

            runningAppProcesses.forEach { appProcess ->
                try {
                    // packageList holds packages already shown elsewhere, so they are not offered
                    // twice.
                    if (packageList.contains(appProcess.packageName).not()) {

                        val appPackage = appProcess.packageName
                        val isOwnApp = Tools.Static.isOwnPackage(appPackage)

                        if (!isOwnApp) {
                            val isForceStop = appProcess.isStoppedApp()
                            val isSystem = appProcess.isSystemApp()

                            if (!isForceStop && !isSystem) {
                                // Falls back to an empty name when the label is null.
                                val appName = pm.getApplicationLabel(appProcess)?.toString() ?: ""

                                var preview: Bitmap? = null
                                if (needPreview) {
                                    preview = Tools.Static.getAppIconBitmap(appProcess.packageName)
                                }

                                list.add(ProcessInfo(0, appProcess.uid, appProcess.processName, appName, appProcess.packageName, 0, 0, preview, null, isForceStop, isSystem))
                            }
                        }
                    }
                } catch (throwable: Throwable) {
                    // A failure for one app is logged and the loop moves on to the next app.
                    Tools.Static.logErrorWithThrowable(TAG, "ERROR!!! getRunningProcessesBelow24Api(${appProcess.processName})", throwable)
                }
            }
            return list
        }

        @Suppress("DEPRECATION")
        private fun getRunningProcessesBelow24Api(pm: PackageManager, packageList: List<String>, needPreview: Boolean): MutableList<ProcessInfo> {
            val list: MutableList<ProcessInfo> = mutableListOf()
            // A null result makes the ?.forEach below a no-op, and an empty list is returned.
            val runningAppProcesses = AndroidProcesses.getRunningAppProcessInfo(Res.Static.getContext())

            runningAppProcesses?.forEach { appProcess ->
                try {
                    val appPackage = getPackageNameByRunningAppProcessInfo(appProcess)

                    if (packageList.contains(appPackage).not()) {

                        val isOwnApp = Tools.Static.isOwnPackage(appPackage)

                        if (!isOwnApp) {
                            // When no ApplicationInfo is found, both flags default to false and
                            // the let below skips the entry, so unresolvable processes never reach
                            // the list.
                            val applicationInfo = Tools.Static.getApplicationInfo(pm, appPackage)
                            val isForceStop = applicationInfo?.isStoppedApp() ?: false
                            val isSystem = applicationInfo?.isSystemApp() ?: false

                            if (!isForceStop && !isSystem) {
                                applicationInfo?.let { appInfo ->
                                    var appName = pm.getApplicationLabel(appInfo).toString()

                                    var preview: Bitmap? = null
                                    if (needPreview) {
                                        preview = Tools.Static.getAppIconBitmap(appPackage)
                                    }

                                    // The first two arguments are the real pid and uid of the
                                    // running process.
                                    list.add(ProcessInfo(appProcess.pid, appProcess.uid, appProcess.processName, appName, appPackage, 0, 0, preview, null, isForceStop, isSystem))
                                }
                            }
                        }
                    }
                } catch (throwable: Throwable) {
                    // Per-process failures are logged and skipped, so one bad entry does not empty
                    // the whole list.
                    Tools.Static.logErrorWithThrowable(TAG, "ERROR!!! getRunningProcessesAbove24Api(${appProcess.processName})", throwable)
                }
            }
            return list
        }
        //endregion

        fun getSelectedBatteryAndCoolingItems(list: MutableList<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>, typeSelect: TypeSelectedItemForAcceleration = TypeSelectedItemForAcceleration.ALL, clearPreview: Boolean = false): ArrayList<ProcessInfo> {
            val result: ArrayList<ProcessInfo> = arrayListOf()
            try {
                val subItems: MutableList<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>> = mutableListOf()
                list.forEach {
                    if (it.model is ExpandableItem) {
                        subItems.add(it)
                    }
                }

                if (subItems.firstOrNull() is TrashExpandableItemInfo) {
                    val subItems2 = (subItems.firstOrNull() as? TrashExpandableItemInfo)?.subItems

                    // A first row with no children, or null children, yields an empty result.
                    if (subItems2.isNullOrEmpty().not()) {
                        val childList: MutableList<TrashInteriorItemInfo> = mutableListOf()

                        subItems2?.forEach {
                            val firstOrNull = it.model as? InteriorItem
                            val process = firstOrNull?.process
                            // A child whose model is not an InteriorItem, or has no process, gets
                            // false for both flags. It then passes WITHOUT_FORCE_STOP and fails
                            // ONLY_FORCE_STOP.
                            val isNotForceStop: Boolean = firstOrNull != null
                                    && process != null
                                    && !process.isForceStop

                            val firstOrNull2 = it.model as? InteriorItem
                            val process2 = firstOrNull2?.process
                            val isNotSystem = firstOrNull2 != null
                                    && process2 != null
                                    && !process2.system

                            if (it.model?.selected == true) {
                                // The when has no else branch, so it must cover every enum value;
                                // adding a value to TypeSelectedItemForAcceleration will not
                                // compile until it is handled here.
                                val check: Boolean = when (typeSelect) {
                                    TypeSelectedItemForAcceleration.ALL -> {
                                        true
                                    }
                                    TypeSelectedItemForAcceleration.WITHOUT_FORCE_STOP -> {
                                        // Keeps exactly the children the ONLY_FORCE_STOP branch
                                        // rejects, so the two modes split the selection between
                                        // them.
                                        !(isNotForceStop && isNotSystem)
                                    }
                                    TypeSelectedItemForAcceleration.ONLY_FORCE_STOP -> {
                                        isNotForceStop && isNotSystem
                                    }
                                }
                                if (check) {
                                    childList.add(it)
                                }
                            }
                        }

                        // filterNotNull drops children whose model has no process; clearing
                        // happens on the shared ProcessInfo, as in the leaf overload.
                        childList.map {
                            if (clearPreview) {
                                val firstOrNull = it.model as? InteriorItem
                                firstOrNull?.process?.preview = null
                            }
                            val firstOrNull = it.model as? InteriorItem
                            val process = firstOrNull?.process
                            process
                        }.filterNotNull().let { it2 ->
                            result.addAll(it2)
                        }
                    }
                }
            } catch (ex: Throwable) {
                Tools.Static.logCrash2(TAG, "ERROR!!! getSelectedBatteryAndCoolingItems()", ex)
            }
            return result
        }

        /**
         * Builds candidates from every installed app, not only running ones, and attaches usage
         * stats aggregated from time 0 to now. A maxCount of -1 means no limit. Any other value
         * stops the loop once list.size equals it; maxCount 0 never matches after the first add
         * (size 1), so it also behaves as no limit.
         */
        fun getListAppsForForceStop(alreadyUsedApps: List<String>, ignoredList: MutableList<IgnoredListAppDB>, maxCount: Int = -1): MutableList<ProcessInfo> {
            val list: MutableList<ProcessInfo> = mutableListOf()
            try {
                val pm = Res.Static.getContext().packageManager
                val installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA)
                val usageStatsManager = getUsageStatsManager(Res.Static.getContext())
                // A begin time of 0 asks for stats over the whole recorded history.
                val appsList: Map<String, UsageStats> = usageStatsManager.queryAndAggregateUsageStats(0, System.currentTimeMillis())

                val excludeProcessList = Preferences.getExcludedProcessList()

                val lstInstalledApps = installedApps.filter { excludeProcessList.contains(it.packageName).not() }

                val listRes2 = lstInstalledApps.filter { AppTools.Static.isIgnoredPackage(it.packageName, ignoredList).not() }

                for (appProcess in listRes2) {
                    // Errors for a single app are logged and the loop continues. Errors before the
                    // loop, such as in the stats query, end with whatever list was gathered.
                    try {
                        val isForceStop = appProcess.isStoppedApp()
                        val isSystem = appProcess.isSystemApp()

                        if (!alreadyUsedApps.contains(appProcess.packageName) && !Tools.Static.isOwnPackage(appProcess.packageName) && isSystem.not() && isForceStop.not()) {
                            val appName = AppTools.Static.getAppName(appProcess.packageName, appProcess)
                            val usageStats = appsList.get(appProcess.packageName)
                            // Missing stats are stored as -1 for both fields. The last-used and
                            // never-used groups filter on values greater than 0, so these apps are
                            // left out of them.
                            val processInfo = ProcessInfo(0, appProcess.uid, appProcess.processName, appName, appProcess.packageName, 0, 0, null, null, isForceStop, isSystem, usageStats?.lastTimeUsed
                                    ?: -1L, usageStats?.totalTimeInForeground ?: -1L)

                            list.add(processInfo)
                            if (maxCount != -1) {
                                if (list.size == maxCount) {
                                    break
                                }
                            }
                        }
                    } catch (throwable: Throwable) {
                        Tools.Static.logErrorWithThrowable(TAG, "ERROR!!! getListAppsForForceStop 2(${appProcess.packageName})", throwable)
                    }
                }
            } catch (throwable: Throwable) {
                Tools.Static.logErrorWithThrowable(TAG, "ERROR!!! getListAppsForForceStop()", throwable)
            }
            Tools.Static.logDebug(TAG, "getListAppsForForceStop(${list.size})")
            return list
        }

        /**
         * When statistics must be turned on first, this returns an empty group rather than null.
         * Otherwise it returns up to 30 apps sorted by lastTimeUsed ascending, so apps without
         * stats (-1) come first, then the longest unused. Example: times [5000, -1, 1000] give the
         * order -1, 1000, 5000.
         */
        fun getListUnusedAppsForForceStop(apps: MutableList<ProcessInfo>, needPreview: Boolean): TrashType? {
            Tools.Static.logDebug(TAG, "getListUnusedAppsForForceStop()")

            if (ClearTools.needTurnOnStatistics()) {
                return TrashType(TrashType.Type.UNUSED_APPS_FORCE_STOP, Res.Static.getStringById(R.string.title_unused_apps_force_stop), 0, 0, 0, null, emptyList())
            }
            try {
                val lst = apps.sortedBy {
                    it.lastTimeUsed
                }.take(30).map { appInfo ->
                    if (needPreview) {
                        appInfo.preview = Tools.Static.getAppIconBitmap(appInfo.appPackage)
                    }
                    appInfo
                }.toMutableList()

                // Null means no group to show; it is also returned after a logged exception.
                if (lst.isEmpty()) {
                    return null
                }
                return TrashType(TrashType.Type.UNUSED_APPS_FORCE_STOP, Res.Static.getStringById(R.string.title_unused_apps_force_stop), 0, lst.size, 0, null, lst)
            } catch (throwable: Throwable) {
                Tools.Static.logErrorWithThrowable(TAG, "ERROR!!! getListUnusedAppsForForceStop()", throwable)
            }

            return null
        }

        /**
         * Keeps only apps with a positive lastTimeUsed, newest first, capped at 20. It returns the
         * same empty group as the other lists when statistics are needed.
         */
        fun getListLastAppsForForceStop(apps: MutableList<ProcessInfo>, needPreview: Boolean): TrashType? {
            Tools.Static.logDebug(TAG, "getListLastAppsForForceStop()")

            if (ClearTools.needTurnOnStatistics()) {
                return TrashType(TrashType.Type.LAST_APPS_FORCE_STOP, Res.Static.getStringById(R.string.title_last_apps_force_stop), 0, 0, 0, null, emptyList())
            }
            try {
                // The filter removes the -1 entries for apps without stats before sorting.
                val list = apps.filter { it.lastTimeUsed > 0 }.sortedByDescending {
                    it.lastTimeUsed
                }.take(20).map { appInfo ->
                    if (needPreview) {
                        appInfo.preview = Tools.Static.getAppIconBitmap(appInfo.appPackage)
                    }
                    appInfo
                }.toMutableList()

                if (list.isEmpty()) {
                    return null
                }
                return TrashType(TrashType.Type.LAST_APPS_FORCE_STOP, Res.Static.getStringById(R.string.title_last_apps_force_stop), 0, list.size, 0, null, list)
            } catch (throwable: Throwable) {
                Tools.Static.logErrorWithThrowable(TAG, "ERROR!!! getListLastAppsForForceStop()", throwable)
            }

            return null
        }

        /**
         * Keeps apps with positive foreground time, sorted ascending so the least-used come first,
         * capped at 20. Apps with no stats (-1) or zero foreground time are excluded.
         */
        fun getListNeverUsedAppsForForceStop(apps: MutableList<ProcessInfo>, needPreview: Boolean): TrashType? {
            Tools.Static.logDebug(TAG, "getListNeverUsedAppsForForceStop()")

            if (ClearTools.needTurnOnStatistics()) {
                return TrashType(TrashType.Type.NEVER_USED_APPS_FORCE_STOP, Res.Static.getStringById(R.string.title_never_used_apps_force_stop), 0, 0, 0, null, emptyList())
            }
            try {
                // Example: foreground times [0, 300, 40, -1] keep 300 and 40, ordered 40 then 300.
                val list = apps.filter { it.totalTimeInForeground > 0 }.sortedBy {
                    it.totalTimeInForeground
                }.take(20).map { appInfo ->
                    if (needPreview) {
                        appInfo.preview = Tools.Static.getAppIconBitmap(appInfo.appPackage)
                    }
                    appInfo
                }.toMutableList()

                if (list.isEmpty()) {
                    return null
                }
                return TrashType(TrashType.Type.NEVER_USED_APPS_FORCE_STOP, Res.Static.getStringById(R.string.title_never_used_apps_force_stop), 0, list.size, 0, null, list)
            } catch (throwable: Throwable) {
                Tools.Static.logErrorWithThrowable(TAG, "ERROR!!! getListNeverUsedAppsForForceStop()", throwable)
            }

            return null
        }

        @SuppressLint("WrongConstant")
        fun testMethod() {
            val pm = Res.Static.getContext().packageManager
            val am = Res.Static.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            val installedPackages = pm.getInstalledApplications(PackageManager.GET_META_DATA)
            Tools.Static.logError(TAG, "---------------------- All installed applications(${installedPackages.size}) ----------------------")
            installedPackages.forEachIndexed { index, appProcess ->
                Tools.Static.logDebug(TAG, "${index + 1}) ${appProcess.packageName} = \"${pm.getApplicationLabel(appProcess)
                        ?: ""}\"")
            }
            Tools.Static.logError(TAG, "----------------------------------------------------------------------")

            // The non-system and system lists partition installedPackages by isSystemApp, so their
            // counts add up to the total.
            val notSystemProcesses = installedPackages.filter { !it.isSystemApp() }
            Tools.Static.logError(TAG, "---------------------- Not system applications(${notSystemProcesses.size}) ----------------------")
            notSystemProcesses.forEachIndexed { index, appProcess ->
                Tools.Static.logDebug(TAG, "${index + 1}) ${appProcess.packageName} = \"${pm.getApplicationLabel(appProcess)
                        ?: ""}\"")
            }
            Tools.Static.logError(TAG, "----------------------------------------------------------------------")

            val systemProcesses = installedPackages.filter { it.isSystemApp() }
            Tools.Static.logError(TAG, "---------------------- System applications(${systemProcesses.size}) ----------------------")
            systemProcesses.forEachIndexed { index, appProcess ->
                Tools.Static.logDebug(TAG, "${index + 1}) ${appProcess.packageName} = \"${pm.getApplicationLabel(appProcess)
                        ?: ""}\"")
            }
            Tools.Static.logError(TAG, "----------------------------------------------------------------------")

            // Running apps come from the same two sources as the collectors. Here the choice
            // depends only on isRuntimeSupported, with no permission check before the statistics
            // query.
            val runningProcesses: List<ApplicationInfo> = if (Tools.Static.isRuntimeSupported()) {
                getRunningAppsByStatistics(pm)
            } else {
                // mapNotNull drops running packages whose ApplicationInfo cannot be found; a null
                // process list becomes an empty one.
                AndroidProcesses.getRunningAppProcessInfo(Res.Static.getContext())?.mapNotNull {
                    val runningPackage = getPackageNameByRunningAppProcessInfo(it)
                    Tools.Static.getApplicationInfo(pm, runningPackage)
                } ?: emptyList()
            }
            Tools.Static.logError(TAG, "---------------------- Running applications(${runningProcesses.size}) ----------------------")
            runningProcesses.forEachIndexed { index, appProcess ->
                Tools.Static.logDebug(TAG, "${index + 1}) ${appProcess.packageName} = \"${pm.getApplicationLabel(appProcess)
                        ?: ""}\"")
            }
            Tools.Static.logError(TAG, "----------------------------------------------------------------------")

            // Uses the same isStoppedApp check that the collectors use to exclude apps.
            val forceStopProcesses = installedPackages.filter { it.isStoppedApp() }
            Tools.Static.logError(TAG, "---------------------- Force Stopped applications(${forceStopProcesses.size}) ----------------------")
            forceStopProcesses.forEachIndexed { index, appProcess ->
                Tools.Static.logDebug(TAG, "${index + 1}) ${appProcess.packageName} = \"${pm.getApplicationLabel(appProcess)
                        ?: ""}\"")
            }
            Tools.Static.logError(TAG, "----------------------------------------------------------------------")
        }

        /**
         * Records the package in the stopped-app repository first, so the record exists whether or
         * not any stop attempt works. It then tries each stop mechanism in turn. Every attempt is
         * wrapped in runCatching, so a failure such as a missing method or a SecurityException is
         * swallowed and the next attempt still runs.
         */
        fun tryKillApp(stoppedAppDBRepository: StoppedAppDBRepository, am: ActivityManager, it: ProcessInfo) {
            Tools.Static.logDebug(TAG, "tryKillApp(${it.appName})")

            val stoppedAppDB = StoppedAppDB(0, it.appPackage, 0)
            stoppedAppDBRepository.insert(stoppedAppDB)

            kotlin.runCatching {
                // forceStopPackage is looked up by reflection on ActivityManager and invoked with
                // the package name.
                val activityManagerClass = Class.forName("android.app.ActivityManager")

                activityManagerClass.getMethod("forceStopPackage", String::class.java).invoke(am, it.appPackage)
            }

            kotlin.runCatching {
                // A shell "am force-stop" command is tried as a second route to the same stop.
                val process = Runtime.getRuntime().exec("am force-stop ${it.appPackage}")
            }

            // The pid-based kills run only for a pid above 1000; entries from the statistics-based
            // collectors have pid 0 and skip them.
            if (it.pid > 1000) {
                kotlin.runCatching {
                    android.os.Process.killProcess(it.pid)
                }
                kotlin.runCatching {
                    // The kill -9 shell command is tried only when isRuntimeSupported is false.
                    if (!Tools.Static.isRuntimeSupported()) {
                        val processRoot = Runtime.getRuntime().exec("kill -9 ${it.pid}")
                    }
                }
                kotlin.runCatching {
                    // Signal 9 is SIGKILL, the same signal as the kill -9 command above.
                    android.os.Process.sendSignal(it.pid, 9)
                }
            }
        }
    }

}
