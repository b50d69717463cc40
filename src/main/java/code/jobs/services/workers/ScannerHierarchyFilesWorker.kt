/*
 * Mirrors a directory tree from device storage into the folder and file tables as a WorkManager
 * job. startLoad and enqueueLoad pack a path, a TypeLoad and a force flag into input data and
 * enqueue the job under one unique name. performWork reads that input and calls
 * loadHierarchyFiles. That method inserts a folder row per path segment, rescans the target
 * through scanFolderObject and scanDirectory (recursively for ALL), and then rewrites the totals
 * of its ancestors. startTime and rootPath are set once per run and used throughout as the sync
 * stamp and the storage boundary. Paths under Android/data on API 30+ are read through
 * DocumentFile instead of java.io.File.
 */
package code.jobs.services.workers

import android.annotation.SuppressLint
import android.content.Context
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.LifecycleOwner
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import code.SuperCleanerApp
import code.data.GeneralFile
import code.data.database.file.BaseFile
import code.data.database.file.FileDB
import code.data.database.file.FileDBRepository
import code.data.database.folder.FolderDB
import code.data.database.folder.FolderDBRepository
import code.utils.Preferences
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getInternalStoragePath
import code.utils.permissions.PermissionType
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScannerHierarchyFilesWorker(
    private val context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * NONE is what performWork sees when the key is missing, and it makes the run fail; ALL
     * descends into subfolders and adds an MD5 pass, while ONLY_CURRENT_LEVEL lists a single
     * directory level.
     */
    enum class TypeLoad(val code: Int) {
        NONE(-1), ALL(0), ONLY_CURRENT_LEVEL(1);

        companion object {
            /**
             * Throws on an unknown code; inside performWork the catch block turns that into
             * Result.failure().
             */
            fun fromCode(code: Int): TypeLoad {
                values().forEach {
                    if (it.code == code) return it
                }
                throw RuntimeException("wrong int $code for TypeLoad.code")
            }
        }
    }

    companion object {
        private val TAG = ScannerHierarchyFilesWorker::class.java.simpleName
        fun getTag() = TAG
        /**
         * Both enqueue methods use this single name with REPLACE, so a new request cancels any
         * pending or running scan.
         */
        const val WORK_NAME = "SCANNER_HIERARCHY_FILES_WORKER"

        private const val KEY_PATH = "KEY_PATH"
        private const val KEY_TYPE_LOAD = "KEY_TYPE_LOAD"
        private const val KEY_FORCE_SCAN = "KEY_FORCE_SCAN"
        /**
         * enqueueLoad reads this from the output data, with false as the default when it is
         * absent.
         */
        const val KEY_HAS_UPDATE = "KEY_HAS_UPDATE"

        /**
         * Does not observe the result. A null path reaches performWork as an empty string, and the
         * run fails.
         */
        fun startLoad(path: String?, typeLoad: TypeLoad, forceScan: Boolean) {
            Tools.Static.logError(getTag(), "start($path)")
            val data = Data.Builder()
                .putString(KEY_PATH, path)
                .putInt(KEY_TYPE_LOAD, typeLoad.code)
                .putBoolean(KEY_FORCE_SCAN, forceScan)
                .build()
            val work = OneTimeWorkRequest.Builder(ScannerHierarchyFilesWorker::class.java)
                .addTag(getTag())
                .setInputData(data)
                .build()
            WorkManager.getInstance().enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, work)
        }

        /**
         * The callback gets (succeeded, hasUpdate) and fires only on SUCCEEDED or FAILED. A
         * request cancelled by a later REPLACE never calls it.
         */
        fun enqueueLoad(
            owner: LifecycleOwner,
            path: String,
            typeLoad: TypeLoad,
            forceScan: Boolean,
            callback: (Boolean, Boolean) -> Unit
        ) {
            val data = Data.Builder()
                .putString(KEY_PATH, path)
                .putInt(KEY_TYPE_LOAD, typeLoad.code)
                .putBoolean(KEY_FORCE_SCAN, forceScan)
                .build()
            val work = OneTimeWorkRequest.Builder(ScannerHierarchyFilesWorker::class.java)
                .addTag(getTag())
                .setInputData(data)
                .build()
            val manager = WorkManager.getInstance()
            // The observer is registered by the request id before enqueueing and is bound to the
            // owner's lifecycle.
            manager.getWorkInfoByIdLiveData(work.id).observe(owner) { workInfo ->
                when (workInfo?.state) {
                    WorkInfo.State.SUCCEEDED -> {
                        callback(true, workInfo.outputData.getBoolean(KEY_HAS_UPDATE, false))
                    }
                    WorkInfo.State.FAILED -> callback(false, false)
                    else -> Unit
                }
            }
            manager.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, work)
        }
    }

    /**
     * Filled by the injection call at the start of performWork; any use before that throws.
     */
    lateinit var folderRepository: FolderDBRepository
    lateinit var fileRepository: FileDBRepository
    /**
     * Stamped as dateSync on every row written in this run, and stored as the last full-scan time.
     */
    private var startTime = 0L
    /**
     * Internal storage path; it identifies a full scan and bounds the upward totals walk in
     * loadHierarchyFiles.
     */
    private var rootPath: String = ""

    /**
     * Runs the blocking scan on the Default dispatcher.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.Default) {
        performWork()
    }

    @SuppressLint("CheckResult")
    fun performWork(): Result {
        Tools.Static.logError(getTag(), "doWork()")
        try {
            SuperCleanerApp.appComponent.injectScannerHierarchyFilesWorker(this)

            if (!PermissionType.STORAGE.isGranted(context)) {
                Tools.Static.logError(getTag(), "No permission to access memory!\nWork stopped!")
                return Result.failure()
            }

            startTime = System.currentTimeMillis()
            rootPath = context.getInternalStoragePath()

            val path = inputData.getString(KEY_PATH).orEmpty()
            val typeLoad = TypeLoad.fromCode(inputData.getInt(KEY_TYPE_LOAD, TypeLoad.NONE.code))
            val forceScan = inputData.getBoolean(KEY_FORCE_SCAN, false)

            if (path.isNotBlank() && typeLoad != TypeLoad.NONE) {
                loadHierarchyFiles(path, typeLoad, forceScan)

                if (TypeLoad.ALL == typeLoad) {
                    calculateMissingMD5()
                }
                // Only an ALL scan started exactly at rootPath counts. With rootPath
                // "/storage/emulated/0", a scan of "/storage/emulated/0/DCIM" leaves the stored
                // time unchanged.
                if (TypeLoad.ALL == typeLoad && path == rootPath) {
                    Preferences.setTimeLastFullScan(startTime)
                }

                Tools.Static.logError(getTag(), "FINISH doWork()")
                return Result.success()
            } else {
                Tools.Static.logError(getTag(), "path: $path; typeLoad: ${typeLoad.code}\nWork stopped!")
                return Result.failure()
            }
        } catch (e: Throwable) {
            Tools.Static.logErrorWithThrowable(getTag(), "ERROR!!! doWork()", e)
            return Result.failure()
        }
    }

    /**
     * The result of map is discarded, and updateAll receives the list as loaded, so only changes
     * calculateMD5 makes to each object get saved. Errors are logged and do not fail the work.
     */
    private fun calculateMissingMD5() {
        Tools.Static.logDebug(getTag(), "calculateMD5()")
        try {
            fileRepository.getAllWithoutMD5()
                .apply {
                    map { file ->
                        file.calculateMD5()
                    }
                    fileRepository.updateAll(this)
                }
        } catch (e: Throwable) {
            Tools.Static.logError(getTag(), "ERROR!!! calculateMD5()")
        }
    }

    /**
     * For Android/data on API 30+, lists through the granted tree (Android 11 data root) or the
     * file's DocumentFile. Otherwise it uses File.listFiles, whose null for an unreadable or
     * non-directory path becomes an empty list.
     */
    private fun listChildFiles(file: GeneralFile): List<GeneralFile> {
        if (file.isInAndroidDataDir()) {
            if (StorageTools.isAndroidDataDirectoryOnAndroid11(file.path)) {
                return StorageTools.getAndroidDataFolderAPIMode30()?.listFiles()
                    ?.map { GeneralFile.makeGeneralFileFromDocumentFile(it, file.path) }.orEmpty()
            }
            return file.documentFile?.listFiles()
                ?.map { GeneralFile.makeGeneralFileFromDocumentFile(it, file.path) }.orEmpty()
        } else {
            return File(file.path).listFiles()
                ?.map { GeneralFile.makeGeneralFileFromFile(it) }.orEmpty()
        }
    }

    /**
     * Linear search that returns the first child whose name matches, or null.
     */
    private fun findChildByName(parent: DocumentFile, name: String): DocumentFile? {
        Tools.Static.logDebug(getTag(), "getChildWithName($parent, $name)")
        parent.listFiles()
            .forEach {
                if (it.name == name) return it
            }
        return null
    }

    /**
     * Returns null outside Android/data. Otherwise it starts at the granted Android/data tree and
     * descends one segment at a time, so "<dataDir>/com.app/files" walks "com.app" then "files".
     * After a segment is not found, result stays null.
     */
    private fun findDocumentFileByPath(path: String): DocumentFile? {
        Tools.Static.logDebug(getTag(), "getDocumentFileByPath($path)")
        var result: DocumentFile? = null
        if (path.isInAndroidDataDir()) {
            if (StorageTools.isAndroidDataDirectoryOnAndroid11(path)) {
                result = StorageTools.getAndroidDataFolderAPIMode30()
            } else {
                result = StorageTools.getAndroidDataFolderAPIMode30()
                path.replace("${StorageTools.getAndroidDataDirPath()}/", "")
                    .split("/")
                    .forEach {
                        result?.let { parent -> result = findChildByName(parent, it) }
                    }
            }
        }
        return result
    }

    /**
     * True only on API 30+ with both STORAGE and ANDROID_DATA_STORAGE granted, and only when the
     * path has the Android/data prefix.
     */
    private fun String.isInAndroidDataDir(): Boolean {
        return if (Tools.Static.isApi30OrNewer()
            && PermissionType.STORAGE.isGranted(context)
            && PermissionType.ANDROID_DATA_STORAGE.isGranted(context)) {
            startsWith(StorageTools.getAndroidDataDirPath())
        } else false
    }

    private fun GeneralFile.isInAndroidDataDir(): Boolean {
        return path.isInAndroidDataDir()
    }

    /**
     * Rethrows any error, so performWork reports failure.
     */
    private fun loadHierarchyFiles(path: String, typeLoad: TypeLoad, forceScan: Boolean) {
        Tools.Static.logDebug(getTag(), "loadHierarchyFiles($path)")

        try {
            // "/storage/emulated/0" becomes ["storage","emulated","0"], giving index 2 and name
            // "0". These locate the folder row that matches rootPath among the inserted segments.
            val rootPathToListInner = rootPath.substring(1).split("/")
            val lastDepthLevelInd = rootPathToListInner.lastIndex
            val lastDepthLevelName = rootPathToListInner.last()

            val pathFile: GeneralFile
            if (path.isInAndroidDataDir()) {
                val docFile = findDocumentFileByPath(path)
                val fileName = path.substringAfterLast("/", path)
                pathFile = if (docFile == null) GeneralFile.makeGeneralFileFromFile(File(fileName), fileName)
                else GeneralFile.makeGeneralFileFromDocumentFile(docFile, path.substringBeforeLast("/"))
            } else {
                pathFile = GeneralFile.makeGeneralFileFromFile(File(path))
            }

            // For a file target, its parent directory is used, so the segment loop below creates
            // folder rows only; a null parent throws here.
            val pathFileDirOnly = if (pathFile.isDirectory) path else pathFile.parent!!
            val generalFile = File(pathFileDirOnly)
            // Starts at -1 so the first segment gets level 0, matching the indexes of
            // rootPathToListInner.
            var currLevel = -1
            var lastFolderId: Long = 0
            var currentFolderId: Long = 0
            // each path segment becomes a folder whose parent is the previously inserted one
            generalFile.path.substring(1)
                .split("/")
                .forEach { pathBlockLevel ->
                    currLevel++

                    val parentPath =
                        if (generalFile.path.substring(1).split("/").size - 1 == currLevel)
                            // Only the deepest segment stores its parent directory as path;
                            // intermediate folders get "". For "/storage/emulated/0/DCIM", level 3
                            // stores "/storage/emulated/0".
                            generalFile.parent!! else ""

                    folderRepository.insert(
                        FolderDB(
                            parentId = currentFolderId,
                            name = pathBlockLevel,
                            path = parentPath,
                            dateSync = startTime
                        )
                    ).apply {
                        // The id returned by insert becomes the parentId of the next segment's
                        // row, and after the loop it identifies the target folder.
                        currentFolderId = this
                    }

                    // Both level and name must match. For "/storage/emulated/0/DCIM", level 2 "0"
                    // sets lastFolderId; for a path outside storage it stays 0.
                    if (currLevel == lastDepthLevelInd && pathBlockLevel == lastDepthLevelName) {
                        lastFolderId = currentFolderId
                    }
                }

            // A file target is simply saved under its folder. A directory goes through
            // scanFolderObject, which may skip an unchanged folder.
            if (!pathFile.isDirectory) {
                saveFile(pathFile, currentFolderId)
            } else {
                val folder = folderRepository.getFolderById(currentFolderId)!!
                scanFolderObject(folder, pathFile, currentFolderId, typeLoad, forceScan)
            }

            // recalculate totals of every folder from the scanned one up to the root
            var currentPathFolder = folderRepository.getFolderById(currentFolderId)!!
            // Walks up through parentId from the scanned folder and rewrites each ancestor's
            // totals. It stops at the folder recorded for the last segment of rootPath, so folders
            // above internal storage are never recalculated. Outside internal storage it stops at the top folder.
            while (currentFolderId != lastFolderId && currentPathFolder.parentId != 0L) {
                currentFolderId = currentPathFolder.parentId

                val folderFiles = fileRepository.getAllFromOneFolderById(currentFolderId)
                val folderFolders = folderRepository.getAllFromOneFolderById(currentFolderId)

                // Direct files plus the stored totals of direct subfolders. For example, files of
                // 10, 20 and 30 bytes plus one subfolder with count 5 and size 100 give count 8
                // and size 160.
                val countObjects = folderFiles.size.toLong() +
                    folderFolders.map { it.countObjects.toDouble() }.sum().toLong()
                val sizeObjects = folderFiles.map { it.size.toDouble() }.sum().toLong() +
                    folderFolders.map { it.size.toDouble() }.sum().toLong()

                // The re-read ancestor is updated and becomes the current folder, so its parentId
                // drives the next iteration.
                currentPathFolder = folderRepository.getFolderById(currentFolderId)!!.also {
                    it.size = sizeObjects
                    it.countObjects = countObjects
                    folderRepository.update(it)
                }
            }
        } catch (e: Throwable) {
            Tools.Static.logErrorWithThrowable(getTag(), "ERROR!!! loadHierarchyFiles($path, ${typeLoad.code})", e)
            throw e
        }
    }

    /**
     * Returns (count, size). Count starts as the number of direct children, folders included; size
     * starts as the sum of file lengths. Under ALL, each subfolder's totals are added. Two files
     * of 5 and 7 bytes plus a subfolder holding 3 objects of 40 bytes give (6, 52) under ALL and
     * (3, 12) otherwise.
     */
    private fun scanDirectory(
        parentId: Long,
        scanningFile: GeneralFile,
        typeLoad: TypeLoad,
        forceScan: Boolean
    ): Pair<Long, Long> {
        Tools.Static.logInfo(getTag(), "scanDirectory: ${scanningFile.path}")
        var countObjects = 0L
        var sizeObjects = 0L

        try {
            // Snapshot of the rows currently stored under parentId. Each child found on disk is
            // removed from it.
            val databaseObjects = folderRepository.getAllFromOneFolderById(parentId)
                .toMutableList<BaseFile>().apply {
                    addAll(fileRepository.getAllFromOneFolderById(parentId))
                }

            listChildFiles(scanningFile)
                .apply { countObjects = size.toLong() }
                .forEach { file ->
                    try {
                        if (!file.isDirectory) {
                            sizeObjects += file.length

                            saveFile(file, parentId)
                            // remove uses equals; a null lookup result removes nothing.
                            fileRepository.getByParentAndName(parentId, file.name)
                                .apply { databaseObjects.remove(this) }
                        } else {
                            // Upserts the subfolder row, then reads the stored row back by parent
                            // and name, so its dateChanged and totals drive scanFolderObject.
                            val folderId = folderRepository.insert(FolderDB(
                                parentId = parentId, name = file.name,
                                path = file.parent, dateSync = startTime
                            ))
                            val folder = folderRepository.getFolderByNameAndParentId(parentId, file.name)!!
                                .apply { databaseObjects.remove(this) }

                            // Under ONLY_CURRENT_LEVEL, subfolders are registered but not entered.
                            // Under ALL, a subfolder that scanFolderObject skips contributes its
                            // stored totals instead.
                            if (TypeLoad.ALL == typeLoad) {
                                (scanFolderObject(
                                    folder,
                                    file, folderId, typeLoad, forceScan
                                ) ?: Pair(folder.countObjects, folder.size)).apply {
                                    countObjects += first
                                    sizeObjects += second
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        // Per-child failures are logged, and the loop continues with the next
                        // child.
                        Tools.Static.logErrorWithThrowable(getTag(), "ERROR!!! scanDirectory object ${file.path}", e)
                    }
                }

            // whatever is left in the database no longer exists on disk
            if (databaseObjects.isNotEmpty()) {
                // Files are deleted by id. A folder also takes every folder and file row whose
                // path starts with its full name.
                databaseObjects.forEach {
                    if (it.isFile()) {
                        fileRepository.deleteById(it.id)
                    } else {
                        folderRepository.deleteById(it.id)
                        folderRepository.deleteAllWithPathStartingFrom(it.getFullName())
                        fileRepository.deleteAllWithPathStartingFrom(it.getFullName())
                    }
                }
            }
        } catch (e: Throwable) {
            // Swallowed, so the caller gets whatever counts were reached before the failure.
            Tools.Static.logErrorWithThrowable(getTag(), "ERROR!!! scanDirectory(${scanningFile.path}, ${typeLoad.code})", e)
        }

        return Pair(countObjects, sizeObjects)
    }

    /**
     * An insert result of 0 or less is treated as an existing row: that row is fetched, and
     * getFileToUpdate decides what, if anything, to write.
     */
    private fun saveFile(file: GeneralFile, parentId: Long) {
        FileDB.fromDocumentFile(file, parentId, startTime)
            .apply {
                if (fileRepository.insert(this) <= 0) {
                    fileRepository.getByParentAndName(parentId, file.name)
                        .getFileToUpdate(this)?.apply { fileRepository.update(this) }
                }
            }
    }

    /**
     * Rescans only when needUpdate() is true, the modification time differs, or forceScan is set.
     * Otherwise it returns null and writes nothing.
     */
    private fun scanFolderObject(
        folderDB: FolderDB,
        child: GeneralFile,
        parentId: Long,
        typeLoad: TypeLoad,
        forceScan: Boolean
    ): Pair<Long, Long>? {
        var pair: Pair<Long, Long>? = null
        if (folderDB.needUpdate() || folderDB.dateChanged != child.lastModified || forceScan) {
            folderDB.copy(
                dateChanged = child.lastModified,
                dateSync = startTime
            ).apply {
                // The folder's own id is passed as parent, so its children attach to it; the
                // totals go onto the copy only under ALL.
                pair = scanDirectory(parentId, child, typeLoad, forceScan)
                if (TypeLoad.ALL == typeLoad) {
                    this.countObjects = pair!!.first
                    this.size = pair!!.second
                    this.path = child.parent
                } else {
                    this.path = child.parent
                }
                // The original is compared with the modified copy, and only a non-null result from
                // getFolderToUpdate is written.
                this.permissions = FileTools.getTypePermissionFile(child)

                folderDB.getFolderToUpdate(this)?.apply { folderRepository.update(this) }
            }
        }
        return pair
    }
}
