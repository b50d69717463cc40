/*
 * Reports whether hidden caches can be cleared, accumulates cleaning progress into a shared
 * CleaningStatus live data, and queries file and folder repositories for large, duplicate and new
 * files. The asynchronous loaders run their queries on the RxJava io scheduler and hand results to
 * a callback. loadDuplicateFilesSync does the same duplicate search on the calling thread and
 * returns groups of files. findUnusedApps combines the installed package list with usage
 * statistics and per-app storage sizes to list apps not opened within a given period.
 */
package code.utils.tools

import android.annotation.SuppressLint
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import code.data.CleaningStatus
import code.data.ProcessInfo
import code.data.TrashType
import code.data.database.file.BaseFile
import code.data.database.file.FileDB
import code.data.database.file.FileDBRepository
import code.data.database.folder.FolderDBRepository
import code.utils.Preferences
import code.utils.Res
import code.utils.Res.Static.formatFileSize2
import code.utils.consts.Label
import code.utils.permissions.PermissionType
import code.utils.isSystemApp
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getInternalStoragePath
import code.utils.tools.Tools.Static.isFeatureEnabled
import code.utils.tools.Tools.Static.isImmutableFlagSupported
import code.utils.tools.Tools.Static.isOwnPackage
import code.utils.tools.Tools.Static.logDebug
import code.utils.tools.Tools.Static.logError
import code.utils.tools.Tools.Static.logErrorWithThrowable
import code.utils.tools.Tools.Static.logInfo
import com.belreren.clear_cache_accessibility_service.ClearCacheAccessibilityManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.Triple
import kotlin.Unit

class ClearTools {
    @Keep
    companion object {
        private val tag = ClearTools::class.java.simpleName
        fun getTAG(): String {
            return tag
        }

        fun getCleaningStatusLiveData(): MutableLiveData<CleaningStatus> = cleaningStatusLiveData

        /** Hidden caches can be cleared: usage access is granted and the accessibility service is on. */
        fun isAvailableHiddenCache(): Boolean =
            !needTurnOnStatistics() && ClearCacheAccessibilityManager.isAccessibilityEnabled(Res.getContext())

        /**
         * Each read calls getStatusHiddenCacheForStatistics again, so the label always reflects
         * the current permission and service state.
         */
        @get:JvmName("statusHiddenCacheForStatisticsValue")
        val statusHiddenCacheForStatistics: String get() = getStatusHiddenCacheForStatistics()

        fun getStatusHiddenCacheForStatistics(): String {
            // The statistics permission is checked before the accessibility service, so when both
            // are missing the no-statistics label is returned.
            return if (needTurnOnStatistics()) Label.getHiddenCacheStatusNoStatistics()
            else if (!ClearCacheAccessibilityManager.isAccessibilityEnabled(Res.getContext())) {
                Label.getHiddenCacheStatusNoAccessibility()
            } else Label.getHiddenCacheStatusEnabled()
        }

        /**
         * This is true only when isImmutableFlagSupported() holds and the STATISTICS permission is
         * not granted; otherwise no usage access is asked for.
         */
        fun needTurnOnStatistics() =
            isImmutableFlagSupported() && !PermissionType.STATISTICS.isGranted(Res.getContext())

        fun sendStatusStarting(text: String) {
            // Nothing is posted while the live data holds no value. The current CleaningStatus
            // object is changed in place and posted again, and postValue lets this run from a
            // background thread.
            with(cleaningStatusLiveData.value) {
                this?.let {
                    this.text = text
                    cleaningStatusLiveData.postValue(this)
                }
            }
        }

        fun sendStatusCleaning(size: Long) {
            with(cleaningStatusLiveData.value) {
                this?.let {
                    // Sizes accumulate: calls with 100 and then 50 raise cleanedSize by 150 over
                    // its starting value.
                    this.cleanedSize += size
                    cleaningStatusLiveData.postValue(this)
                }
            }
        }

        fun sendStatusRealCleaning(size: Long) {
            with(cleaningStatusLiveData.value) {
                this?.let {
                    // Tracked separately from cleanedSize, with the same add-and-post behaviour.
                    this.realCleanedSize += size
                    cleaningStatusLiveData.postValue(this)
                }
            }
        }

        /**
         * Starts without a value, so the sendStatus methods do nothing until a CleaningStatus is
         * set here.
         */
        @get:JvmName("cleaningStatusLiveDataValue")
        var cleaningStatusLiveData = MutableLiveData<CleaningStatus>()

        @SuppressLint("CheckResult")
        fun loadLargeFiles(
            fileRepository: FileDBRepository,
            callback: (processCompleted: Boolean, data: List<FileDB>?) -> Unit
        ) {
            // Asks for the ten largest files. The callback runs on the main thread with true and
            // the list, or with false and null on any error.
            fileRepository.getTopLargestAsync(10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { t ->
                        callback(
                            true, t
                        )
                    }, { _ ->
                        callback(
                            false, null
                        )
                    })
        }

        @SuppressLint("CheckResult")
        fun loadDuplicateFiles(
            ctx: Context,
            fileRepository: FileDBRepository,
            callback: (processCompleted: Boolean) -> Unit
        ) {
            ctx.getInternalStoragePath()
            // The MD5 query and the chunked lookups below run on an io thread with no observeOn,
            // so the callback is invoked on that thread too.
            fileRepository.getDuplicateMD5Async()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { duplicateMD5List ->
                        val listMD5 = arrayListOf<String?>()
                        duplicateMD5List.forEach {
                            logDebug(getTAG(), "duplicateMd5: $it")
                            listMD5.add(it.md5)
                        }

                        // Queries by at most 999 MD5 values at a time
                        var count = 0
                        // Chunking traced for 2500 hashes: count 0 covers indices 0 until 999, and
                        // count 1 covers 999 until 1998. Count 2 finds 2500 not above 2997, clamps
                        // the end to 2500, covers 1998 until 2500 and stops. With exactly 999
                        // hashes a single pass covers them all, and with none, one query runs on
                        // an empty list.
                        do {
                            logDebug(getTAG(), " count = $count")

                            val calculateLastElement = 999 * (count + 1)

                            var needDoNextIteration = false
                            var countLastElement = calculateLastElement
                            logDebug(getTAG(), " listMD5.size = ${listMD5.size}")
                            logDebug(getTAG(), " calculateLastElement = $calculateLastElement")

                            if (listMD5.size > calculateLastElement) {
                                needDoNextIteration = true
                            } else {
                                needDoNextIteration = false
                                countLastElement = listMD5.size
                            }
                            val list =
                                fileRepository.getAllByMD5(listMD5.subList(999 * count, countLastElement).filterNotNull())
                            // Nothing is collected from these rows; they are only logged, with a
                            // separator whenever the MD5 changes between consecutive rows, and the
                            // method reports just a success flag.
                            var fileTempMD5: String? = list.firstOrNull()?.md5 ?: ""
                            list.forEach { file ->
                                if (fileTempMD5 != file.md5) {

                                    logDebug(getTAG(), "___")
                                }
                                fileTempMD5 = file.md5
                            }
                            count++
                        } while (needDoNextIteration)
                        // Reached only after every chunk has been queried. Any exception in the
                        // chain goes to the error handler, which logs it and reports false.
                        callback(true)
                    }, { t ->
                        logErrorWithThrowable(getTAG(), "error: ", t)
                        callback(false)
                    })
        }

        @SuppressLint("CheckResult")
        fun loadDuplicateFilesSync(
            ctx: Context,
            fileRepository: FileDBRepository,
        ): ArrayList<ArrayList<FileDB>> {
            var duplicateFileList = ArrayList<ArrayList<FileDB>>()
            try {
                val s = ctx.getInternalStoragePath()
                // Files whose path contains this prefix are kept out of every duplicate group.
                val exceptDir = "${s}/Android"
                    // The grouping below cuts a group whenever a row's MD5 differs from the
                    // previous row's, so it depends on getAllByMD5 returning rows with equal MD5
                    // next to each other.
                    val duplicateMD5List = fileRepository.getDuplicateMD5()
                            val listMD5 = arrayListOf<String?>()
                            duplicateMD5List.forEach {
                                listMD5.add(it.md5)
                            }

                            // Queries by at most 999 MD5 values at a time
                            var count = 0
                            // Uses the same 999-hash chunking as loadDuplicateFiles. Each chunk
                            // asks for a distinct set of hashes, so one group never spans two
                            // chunks.
                            do {
                                val calculateLastElement = 999 * (count + 1)
                                var needDoNextIteration = false
                                var countLastElement = calculateLastElement
                                if (listMD5.size > calculateLastElement) {
                                    needDoNextIteration = true
                                } else {
                                    needDoNextIteration = false
                                    countLastElement = listMD5.size
                                }

                                val list =
                                    fileRepository.getAllByMD5(listMD5.subList(999 * count, countLastElement).filterNotNull())
                                // Seeding with the first row's MD5 keeps that row from flushing
                                // the empty starting group.
                                var fileTempMD5: String? = list.getOrNull(0)?.md5 ?: ""

                                    var duplicateLists = arrayListOf<FileDB>()
                                    list.forEach { file ->
                                        if (fileTempMD5 != file.md5) {
                                            // A group is kept only if at least two of its files
                                            // remain after the Android directory filter; for
                                            // example, three copies with one under Android still
                                            // form a pair.
                                            if (duplicateLists.size > 1) {
                                                duplicateFileList.add(duplicateLists)
                                            }
                                            duplicateLists = arrayListOf()
                                        }
                                        fileTempMD5 = file.md5
                                        if (!file.path.contains(exceptDir)) {
                                            duplicateLists.add(file)
                                        }
                                    }
                                    // Flushes the last group of the chunk, which the loop never
                                    // closes itself.
                                    if (duplicateLists.size > 1) {
                                        duplicateFileList.add(duplicateLists)
                                    }
                                count++
                            } while (needDoNextIteration)
            } catch (e: Throwable) {
                // Any failure is logged, and the groups collected before it are still returned, so
                // the result can be partial or empty.
                logErrorWithThrowable(getTAG(), "loadDuplicateFilesSync error: ", e)
            }
            return duplicateFileList
        }

        @SuppressLint("CheckResult")
        fun loadNewFiles(
            startingTime: Long,
            fileRepository: FileDBRepository,
            folderRepository: FolderDBRepository,
            callback: (processCompleted: Boolean, listFiles: List<BaseFile>?) -> Unit
        ) {
            // Files and folders newer than startingTime are merged and sorted by full name (path and name) before
            // delivery on the main thread.
            Observable.fromCallable {
                val newFiles = mutableListOf<BaseFile>().apply {
                    addAll(
                        fileRepository
                            .getAllNewerThanTime(startingTime)
                    )
                    addAll(folderRepository.getAllNewerThanTime(startingTime))
                }.sortedBy {
                    it.path + "/" + it.name
                }

                newFiles

            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { newFiles ->
                        var size = 0L
                        newFiles.forEach {
                            logInfo(getTAG(), "new: $it")
                            if (it is FileDB) {
                                // Only FileDB entries add to the logged total; folders add
                                // nothing.
                                size += it.size
                            }
                        }
                        logError(getTAG(), "Size new files: ${formatFileSize2(size)}")

                        callback(true, newFiles)
                    }, { t ->
                        callback(
                            false, null
                        )
                    })

        }

        fun convertStrListToTrashTypeList(strList: ArrayList<String>?): List<TrashType.Type>? {
            // A null list gives null. A string that matches no TrashType.Type name makes valueOf
            // throw IllegalArgumentException.
            var trashTypeList: List<TrashType.Type>? = strList?.map {
                TrashType.Type.valueOf(it)
            }
            return trashTypeList
        }

        /**
         * Without usage access, queryUsageStats returns no entries and nothing is reported.
         * InterruptedException can come from the size lookup in getSize.
         */
        @Throws(InterruptedException::class)
        fun findUnusedApps(unusedPeriod: Long = 30L * 24 * 60 * 60 * 1000): List<ProcessInfo> {
            // Получаем список приложений, установленных на устройстве

            val pm = Res.getContext().packageManager
            val installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA)

            // Получаем статистику использования приложений
            val usageStatsManager =
                Res.getContext().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val endTime = System.currentTimeMillis()
            val startTime = 0L
            // Usage is queried in yearly buckets from time 0 to now, so one package can appear in
            // several entries.
            val usageStatsList = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_YEARLY, startTime, endTime
            )

            // Создаем словарь, который сопоставляет названия пакетов с событиями использования приложений
            val usageStatsMap = mutableMapOf<String?, UsageStats>()
            // Keeps, for each package, the entry with the latest lastTimeUsed; on a tie the first
            // one seen stays.
            usageStatsList.forEach {
                val usageStats = usageStatsMap[it.packageName]
                if (usageStats == null) {
                    usageStatsMap[it.packageName] = it
                } else if (usageStats.lastTimeUsed < it.lastTimeUsed) {
                    // We wont replace if timestamp is less
                    logDebug(getTAG(), "replace ${usageStats.lastTimeUsed} with ${it.lastTimeUsed}")
                    usageStatsMap[it.packageName] = it
                }
            }

            var unusedApps = arrayListOf<ProcessInfo>()
            // Ищем приложения, которые не использовались в течение unusedPeriod
            installedApps.forEach { info ->
                if (!isOwnPackage(info.packageName) && !isOurApp(info.packageName) && !isSystem(
                        info
                    )
                ) {
                    // Apps with no usage entry at all are not reported, and neither are
                    // own-package, our-app or system packages.
                    val usageStats = usageStatsMap[info.packageName]
                    if (usageStats != null) {
                        // With the default period of 30 days (2,592,000,000 ms), an app last used
                        // 31 days ago is listed and one used 29 days ago is not.
                        if (usageStats.lastTimeUsed < System.currentTimeMillis() - unusedPeriod) {
                            val appName = pm.getApplicationLabel(info).toString()
                            unusedApps.add(
                                ProcessInfo(
                                    processName = info.processName,
                                    uid = info.uid,
                                    appName = appName,
                                    name = appName,
                                    appPackage = info.packageName,
                                    lastTimeUsed = usageStats.lastTimeUsed,
                                    totalTimeInForeground = usageStats.totalTimeInForeground,
                                    sizeApp = getSize(info.packageName)
                                )
                            )
                        }
                    }
                }
            }

            // Sorted ascending, so the app unused the longest comes first.
            if (unusedApps.size > 1) {
                unusedApps.sortBy { it.lastTimeUsed }
            }

            return unusedApps
        }

        private fun isSYSTEM(flags: Int): Boolean {
            // Kotlin's infix and binds tighter than !=, so this tests whether (flags and
            // FLAG_SYSTEM) is non-zero.
            return flags and ApplicationInfo.FLAG_SYSTEM != 0
        }

        private fun isSYSTEM(pkgInfo: ApplicationInfo): Boolean {
            return pkgInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
        }

        private fun isSYSTEM2(flags: Int): Boolean {
            // Tests a single bit of flags given as a raw number.
            return flags and 0x80 != 0
        }

        @Throws(InterruptedException::class)
        private fun getSize(packageName: String): Long {
            var sizes: Triple<Long, Long, Long>? = null
            // isFeatureEnabled() chooses between the two FileTools size readers. The three parts
            // of the returned Triple are summed into one size.
            sizes = if (isFeatureEnabled())
                FileTools.getSizesAppAbove26Api(
                    Res.getContext(), packageName
                ) else FileTools.getSizesAppBelow26Api(Res.getContext(), packageName)
            return sizes.first + sizes.second + sizes.third
        }

        private fun isOurApp(pkgName: String): Boolean {
            // The package names stored in Preferences are read again on every call.
            return Preferences.getOurAppsPackageNames().any { it == pkgName }
        }

        private fun isSystem(appInfo: ApplicationInfo): Boolean {
            // An app counts as system if isSystemApp() or any of the flag checks says so; both
            // isSYSTEM overloads test the same FLAG_SYSTEM bit.
            return appInfo.isSystemApp() || isSYSTEM(appInfo) || isSYSTEM(
                appInfo.flags
            ) || isSYSTEM2(appInfo.flags)
        }
    }

}
