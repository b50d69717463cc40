/*
 * Scans device storage for several kinds of removable trash and returns one TrashType per kind it
 * finds. FindTrashTask runs on the BaseTask executor and passes its input pair (preview flag,
 * requested kinds) to the companion's scanTrash, which can also be called directly without a task.
 * scanTrash checks each kind in a fixed order. For each kind it posts a progress ItemState to an
 * optional LiveData, saves that kind's size in Preferences and adds any non-null result, then
 * posts null when done. The companion also keeps one shared delay value, chosen at random and
 * controlled by restartTimer and getDelay.
 */
package code.jobs.task.cleaner

import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData

import code.data.ProcessInfo
import code.data.TrashType
import code.data.adapters.itemState.ItemState
import code.data.database.app.AppDB
import code.data.database.app.ClearedCacheAppDBRepository
import code.data.database.app.ClearedTrashAppDBRepository
import code.data.database.file.FileDBRepository
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Preferences
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.tools.ClearTools
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import code.utils.tools.bitmapFromResource
import code.utils.tools.loadBitmap

import com.belreren.R

import java.io.File
import java.util.concurrent.Executor

import kotlin.Pair
import kotlin.random.Random

/**
 * Task wrapper whose input pair is (withPreview, types to find) and whose output is the list of
 * found trash categories; the three repositories are passed through unchanged to scanTrash.
 */
class FindTrashTask(
        mainThread: MainThread,
        executor: Executor,
        private val fileRepository: FileDBRepository,
        private val clearedCacheRepository: ClearedCacheAppDBRepository,
        private val clearedTrashRepository: ClearedTrashAppDBRepository
) : BaseTask<Pair<Boolean, List<TrashType.Type>>, ArrayList<TrashType>>(mainThread, executor) {

    /**
     * Owned by this task instance and handed to scanTrash, so observers see each category label as
     * scanning reaches it and null once the scan ends.
     */
    private val statusLiveData = MutableLiveData<ItemState>()

    /**
     * Runs on the executor supplied to BaseTask; an empty p.second means the user's preferences
     * decide which categories are scanned.
     */
    override fun process(p: Pair<Boolean, List<TrashType.Type>>): ArrayList<TrashType> {
        Tools.log(TAG, "start()")
        return scanTrash(p.first, p.second, fileRepository, clearedCacheRepository, clearedTrashRepository, statusLiveData)
    }

    fun getStatusLiveData(): MutableLiveData<ItemState> {
        return statusLiveData
    }

    /**
     * The state here is stored on the companion, so it is shared by every FindTrashTask instance
     * and every direct scanTrash caller.
     */
    companion object : ITagImpl {

        /**
         * Timestamp set by restartTimer; getDelay reads it only while cachedDelay is 0.
         */
        private var lastTimeMillis: Long = 0

        /**
         * cachedDelay == -1 first load on start app
         * cachedDelay == 0 if restart timer
         */
        private var cachedDelay: Long = -1

        /**
         * After this call, getDelay returns 0 until Tools.getElapsedTime(lastTimeMillis) exceeds
         * 300000; after that it picks a new random value.
         */
        fun restartTimer() {
            lastTimeMillis = System.currentTimeMillis()
            cachedDelay = 0
        }

        /**
         * The first call picks a random value and caches it; later calls return that same value
         * until restartTimer sets it to 0.
         */
        fun getDelay(): Long {
            // A non-zero value picked earlier is never replaced here. Only the -1 start state, or
            // 0 after enough elapsed time, triggers a new pick.
            if (cachedDelay == -1L || (cachedDelay == 0L && Tools.getElapsedTime(lastTimeMillis) > 300000L)) {
                cachedDelay = pickRandomDelay()
            }
            return cachedDelay
        }

        /**
         * Random.nextLong(31457280) is in 0..31457279, so the result always lies between 41943040
         * and 73400319 inclusive.
         */
        private fun pickRandomDelay(): Long {
            return 41943040L + Random.nextLong(31457280L)
        }

        /**
         * Blocking scan, so call it off the main thread. Each category is either skipped or stored
         * in Preferences, with a missing result stored as 0. The returned list keeps the order in
         * which the checks run below.
         */
        fun scanTrash(withPreview: Boolean,
                      needFindTypes: List<TrashType.Type>,
                      fileRepository: FileDBRepository,
                      clearedCacheRepository: ClearedCacheAppDBRepository,
                      clearedTrashRepository: ClearedTrashAppDBRepository,
                      statusLiveData: MutableLiveData<ItemState>?
        ): ArrayList<TrashType> {
            val result = ArrayList<TrashType>()
            val startTime = System.currentTimeMillis()
            // A single try wraps every category, so an exception stops all later categories but
            // keeps the ones already added to result.
            try {
                // The preference argument is hard-coded to true, so visible cache is scanned
                // whenever the requested list is empty.
                if (shouldFind(needFindTypes, TrashType.Type.CACHE, true)) {
                    // Apps recorded by the cleared-trash repository are passed as ignoredPkgs so
                    // they are skipped in the cache scan.
                    val hiddenClearedApps = clearedTrashRepository.getAllActualClearedTrashApps().map { it.packageName }
                    statusLiveData?.postValue(ItemState(text = Res.getString(R.string.text_scanning_memory_visible_cache), type = TrashType.Type.CACHE))

                    val trashInfo = StorageTools.findCacheAndLogs(withPreview, ignoredPkgs = hiddenClearedApps)
                    // Storing 0 when nothing was found replaces a size saved by an earlier scan.
                    Preferences.setCacheSize(trashInfo?.size ?: 0L)
                    trashInfo?.let { result.add(trashInfo) }
                    Tools.logI(TAG, "Finish 1:" + (System.currentTimeMillis() - startTime))
                }

                if (shouldFind(needFindTypes, TrashType.Type.HIDDEN_CACHE, Preferences.getAdvancedCache() == 1)) {
                    // Packages from the cleared-cache repository go to findHiddenCache, which
                    // leaves them out of the per-app size scan.
                    val clearedCacheApps = clearedCacheRepository.getAllActualClearedCacheApps().map { it.packageName }
                    statusLiveData?.postValue(ItemState(text = Res.getString(R.string.text_scanning_memory_hidden_cache), type = TrashType.Type.HIDDEN_CACHE))

                    val trashInfo = findHiddenCache(withPreview, clearedCacheApps)
                    Preferences.setHiddenCacheSize(trashInfo?.size ?: 0L)
                    trashInfo?.let { result.add(trashInfo) }
                    Tools.logI(TAG, "Finish 2:" + (System.currentTimeMillis() - startTime))
                }

                if (shouldFind(needFindTypes, TrashType.Type.DUPLICATE_FILES, Preferences.getDuplicates() == 1)) {
                    statusLiveData?.postValue(ItemState(text = Res.getString(R.string.text_scanning_memory_duplicate_files), type = TrashType.Type.DUPLICATE_FILES))

                    val trashInfo = findDuplicateFiles(withPreview, fileRepository)
                    Preferences.setDuplicateFilesSize(trashInfo?.size ?: 0L)
                    trashInfo?.let { result.add(trashInfo) }
                    Tools.logI(TAG, "Finish 4:" + (System.currentTimeMillis() - startTime))
                }

                if (shouldFind(needFindTypes, TrashType.Type.APP_DATA, Preferences.getPopularAppsCache() == 1)) {
                    statusLiveData?.postValue(ItemState(text = Res.getString(R.string.text_scanning_memory_apps_data), type = TrashType.Type.APP_DATA))

                    val trashInfo = StorageTools.findPopularAppsTrash(withPreview)
                    Preferences.setAppDataSize(trashInfo?.size ?: 0L)
                    trashInfo?.let { result.add(trashInfo) }
                    Tools.logI(TAG, "Finish 5:" + (System.currentTimeMillis() - startTime))
                }

                if (shouldFind(needFindTypes, TrashType.Type.LARGEST_FILES, Preferences.getLargestFiles() == 1)) {
                    statusLiveData?.postValue(ItemState(text = Res.getString(R.string.text_scanning_memory_largest_files), type = TrashType.Type.LARGEST_FILES))

                    // Neither this call nor the screenshot, download and APK calls below receive
                    // withPreview.
                    val trashInfo = findBiggestFiles(fileRepository)
                    Preferences.setLargestFilesSize(trashInfo?.size ?: 0L)
                    trashInfo?.let { result.add(trashInfo) }
                    Tools.logI(TAG, "Finish 6:" + (System.currentTimeMillis() - startTime))
                }

                if (shouldFind(needFindTypes, TrashType.Type.SCREENSHOTS, Preferences.getScreenshots() == 1)) {
                    statusLiveData?.postValue(ItemState(text = Res.getString(R.string.text_scanning_memory_screenshots), type = TrashType.Type.SCREENSHOTS))

                    val trashInfo = StorageTools.findScreenshots()
                    Preferences.setScreenshotsSize(trashInfo?.size ?: 0L)
                    trashInfo?.let { result.add(trashInfo) }
                    Tools.logI(TAG, "Finish 7:" + (System.currentTimeMillis() - startTime))
                }

                if (shouldFind(needFindTypes, TrashType.Type.DOWNLOADS, Preferences.getDownloads() == 1)) {
                    statusLiveData?.postValue(ItemState(text = Res.getString(R.string.text_scanning_memory_downloads), type = TrashType.Type.DOWNLOADS))

                    val trashInfo = StorageTools.findDownloadsTrash()
                    Preferences.setDownloadsSize(trashInfo?.size ?: 0L)
                    trashInfo?.let { result.add(trashInfo) }
                }

                if (shouldFind(needFindTypes, TrashType.Type.CLEAR_APK_FILES, Preferences.getApkFiles() == 1)) {
                    statusLiveData?.postValue(ItemState(text = Res.getString(R.string.clear_apks_title), type = TrashType.Type.CLEAR_APK_FILES))

                    val trashInfo = findApkFiles(fileRepository)
                    Preferences.setApkFilesSize(trashInfo?.size ?: 0L)
                    trashInfo?.let { result.add(trashInfo) }
                }

                // Enabled only when the preference value equals 1, as with the other optional
                // categories.
                if (shouldFind(needFindTypes, TrashType.Type.UNUSED_APPS, Preferences.getUnugesApps() == 1)) {
                    statusLiveData?.postValue(ItemState(text = Res.getString(R.string.text_unused_apps_title), type = TrashType.Type.UNUSED_APPS))

                    val trashInfo = findUnusedApps(withPreview)
                    Preferences.setUnusedAppsSize(trashInfo?.size ?: 0L)
                    trashInfo?.let { result.add(trashInfo) }
                }
            } catch (e: Throwable) {
                // Errors are logged and swallowed, so callers always get a list, which may be
                // partial or empty.
                Tools.logE(TAG, "ERROR!!! process()", e)
            }
            Tools.logI(TAG, "Finish time:" + (System.currentTimeMillis() - startTime))
            // Posting null tells observers that scanning has finished, whether it succeeded or
            // failed.
            statusLiveData?.postValue(null)
            return result
        }

        /**
         * A non-empty list of requested types overrides the preferences. For example,
         * [SCREENSHOTS] scans only screenshots even if that preference is off, while an empty list
         * makes each category follow its preference.
         */
        private fun shouldFind(needFindTypes: List<TrashType.Type>, currentType: TrashType.Type, prefValue: Boolean): Boolean {
            return if (needFindTypes.isEmpty()) {
                prefValue
            } else {
                needFindTypes.contains(currentType)
            }
        }

        /**
         * Sums the per-app sizes of installed apps not in alreadyClearedApps. Returns null when
         * none qualify or when an error occurs.
         */
        private fun findHiddenCache(withPreview: Boolean, alreadyClearedApps: List<String?>): TrashType? {
            try {
                if (ClearTools.needTurnOnStatistics()) {
                    // While statistics access is needed, a zero-size entry is still returned, so
                    // scanTrash lists the category and saves size 0.
                    return TrashType(TrashType.Type.HIDDEN_CACHE,
                            name = Res.getString(R.string.text_trash_top_hidden_cache),
                            size = 0L,
                            chooseCount = 0,
                            processList = emptyList())
                }
                val appDBList = StorageTools.getAllApps(Res.getPackageManager(), false)
                val files = ArrayList<ProcessInfo>()
                var summarySize: Long = 0
                appDBList.forEach { appDB: AppDB ->
                    if (!alreadyClearedApps.contains(appDB.packageName)) {
                        // calculateSizes must run before toProcessInfo so the ProcessInfo carries
                        // the computed size.
                        appDB.calculateSizes(Res.getAppContext())
                        val processInfo = appDB.toProcessInfo()
                        // only apps with more than 1 MiB of cache
                        if (processInfo.size > 1048576L) {
                            files.add(processInfo)
                            summarySize += processInfo.size
                        }
                    }
                }

                // Null means no app passed the size threshold.
                if (summarySize == 0L) {
                    return null
                }

                // Keeps at most the 20 largest apps; icons are loaded only for those, and only
                // when previews are requested.
                val result = files.sortedByDescending { it.size }.take(20)
                if (withPreview) {
                    result.forEach { it.preview = Tools.getAppIcon(it.appPackage) }
                }
                // The total is recomputed over the kept entries only, while chooseCount counts
                // every qualifying app. With 25 qualifying apps, size covers the top 20 and
                // chooseCount is 25.
                summarySize = 0
                result.forEach { summarySize += it.size }
                return TrashType(TrashType.Type.HIDDEN_CACHE, name = Res.getString(R.string.text_trash_top_hidden_cache), size = summarySize, chooseCount = files.size, processList = result)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! findHiddenCache()", e)
            }
            return null
        }

        /**
         * Takes the 10 largest entries from the file repository and sums their sizes. Returns null
         * when the sum is 0.
         */
        private fun findBiggestFiles(fileRepository: FileDBRepository): TrashType? {
            try {
                val files = fileRepository.getTopLargest(10L)
                val result = ArrayList<ProcessInfo>()
                var summarySize: Long = 0
                files.forEach {
                    val processInfo = it.toProcessInfo()
                    summarySize += processInfo.size
                    result.add(processInfo)
                }
                if (summarySize == 0L) {
                    return null
                }
                // Re-sorts in descending size order without relying on the order the repository
                // returns.
                val resultSorted = result.sortedByDescending { it.size }
                return TrashType(
                        trashType = TrashType.Type.LARGEST_FILES,
                        name = Res.getString(R.string.text_trash_top_biggest_files),
                        size = summarySize,
                        chooseCount = result.size,
                        processList = resultSorted)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! findBiggestFiles()", e)
            }
            return null
        }

        /**
         * Unlike the other finders, this one returns a non-null category even when no unused apps
         * are found, with size 0 and an empty list.
         */
        private fun findUnusedApps(withPreview: Boolean): TrashType? {
            try {
                if (ClearTools.needTurnOnStatistics()) {
                    return TrashType(TrashType.Type.UNUSED_APPS, name = Res.getString(R.string.text_unused_apps_title), size = 0L, chooseCount = 0, processList = emptyList())
                }
                // apps not used for 30 days
                val result = ClearTools.findUnusedApps(2592000000L)
                var summarySize: Long = 0
                // Sums sizes and, if requested, loads app icons in the same single pass.
                result.forEach {
                    summarySize += it.size
                    if (withPreview) {
                        it.preview = Tools.getAppIcon(it.appPackage)
                    }
                }
                return TrashType(
                        trashType = TrashType.Type.UNUSED_APPS,
                        name = Res.getString(R.string.text_unused_apps_title),
                        size = summarySize,
                        chooseCount = result.size,
                        processList = result)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! findUnusedApps()", e)
            }
            return null
        }

        /**
         * Each group from loadDuplicateFilesSync becomes a nested TrashType, and the outer entry
         * lists the groups by reclaimable size. chooseCount on the outer entry is the number of
         * groups, not the number of files.
         */
        private fun findDuplicateFiles(withPreview: Boolean, fileRepository: FileDBRepository): TrashType? {
            try {
                val result = ArrayList<TrashType>()
                var mainSize: Long = 0
                ClearTools.loadDuplicateFilesSync(Res.getAppContext(), fileRepository).forEach {
                    val files = ArrayList<ProcessInfo>()
                    it.forEach { processInfo ->
                        files.add(processInfo.toProcessInfo())
                    }

                    // Size is read from the first file of each group; a group whose first file has
                    // size 0 adds nothing, so it is skipped.
                    if (files[0].size == 0L) {
                        // Acts like continue: it leaves only the current lambda call and moves on
                        // to the next group.
                        return@forEach
                    }

                    // One copy is assumed to be kept. For example, 3 copies of 5000 bytes give
                    // 5000 * 2 = 10000 reclaimable bytes.
                    val size = files[0].size * (files.size - 1)
                    val preview = if (withPreview) {
                        // The preview comes from the first path of the group's first file.
                        loadPreview(files[0].pathList[0])
                    } else {
                        null
                    }
                    mainSize += size
                    result.add(TrashType(
                            trashType = TrashType.Type.DUPLICATE_FILES,
                            name = files[0].name,
                            size = size,
                            chooseCount = files.size,
                            preview = preview,
                            processList = files))
                }
                if (mainSize == 0L) {
                    return null
                }
                return TrashType(
                        trashType = TrashType.Type.DUPLICATE_FILES,
                        name = Res.getString(R.string.text_trash_list_duplicates),
                        size = mainSize,
                        chooseCount = result.size,
                        expandableItemsList = result.sortedByDescending { it.size }.toMutableList())
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! findDuplicateFiles()", e)
            }
            return null
        }

        private fun findApkFiles(fileRepository: FileDBRepository): TrashType? {
            try {
                // The repository query matches ".apk" anywhere in the name, so the filter below
                // keeps only non-empty files whose names end in ".apk". For example, "a.apk.bak"
                // is dropped.
                val trashList = fileRepository.getAllWhereNameContains(".apk").map { it.toProcessInfo() }
                val trashList2 = ArrayList<ProcessInfo>()
                trashList.forEach {
                    if (it.size > 0 && it.name.endsWith(".apk")) {
                        trashList2.add(it)
                    }
                }

                val result = ArrayList<ProcessInfo>()
                var mainSize: Long = 0
                trashList2.forEach { processInfo ->
                    mainSize += processInfo.size
                    result.add(processInfo)
                }
                // Because every kept file has a size above 0, a total of 0 means no APK files were
                // found.
                if (mainSize == 0L) {
                    return null
                }
                // Logged under StorageTools.TAG rather than this class's tag.
                Tools.log(StorageTools.TAG, "findApkTrash end")
                val resultSorted = result.sortedByDescending { it.size }
                return TrashType(
                        trashType = TrashType.Type.CLEAR_APK_FILES,
                        name = Res.getString(R.string.clear_apks_name),
                        size = mainSize,
                        chooseCount = result.size,
                        processList = resultSorted)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! findApkFiles()", e)
            }
            return null
        }

        /**
         * Only used for duplicate-group previews. Type 5 maps to the ic_music_file drawable, and
         * any other type that is not decoded from the file maps to ic_file_def.
         */
        private fun loadPreview(path: String): Bitmap? {
            val file = File(path)
            val context = Res.getAppContext()
            // file types 0 and 1 are decoded from the file itself, the rest get an icon
            return when (FileTools.getFileType(file)) {
                0, 1 -> loadBitmap(context, file.path)
                5 -> bitmapFromResource(context, R.drawable.ic_music_file)
                else -> bitmapFromResource(context, R.drawable.ic_file_def)
            }
        }

    }

}
