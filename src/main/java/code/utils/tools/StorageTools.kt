/*
 * Gathers storage helpers in one companion. Paths are built from the primary external storage root
 * and the public directories. The trash finders turn folders into ProcessInfo entries, which
 * trashOf wraps into TrashType groups. makeTrashList turns those groups into expandable adapter
 * trees, whose selection getSelectedItems and hasThisTypeInSelectedItems later read back. The file
 * helpers create folders, open output streams, download, zip and unzip; the async variants run the
 * blocking versions through Tools.runInBackground and report by callback.
 */
package code.utils.tools

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.StatFs
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import code.data.ProcessInfo
import code.data.TrashType
import code.data.adapters.base.ExpandableAdapterItem
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.data.database.app.AppDB
import code.data.items.BaseTrashItemView
import code.data.items.BottomExpandableItem
import code.data.items.ExpandableItem
import code.data.items.ITrashItem
import code.data.items.InteriorItem
import code.data.items.ItemType
import code.data.items.TrashExpandableFullItemInfo
import code.data.items.TrashExpandableHeadItemInfo
import code.data.items.TrashExpandableItemInfo
import code.data.items.TrashInteriorItemInfo
import code.jobs.other.findMemoryForClean.CacheAndLogsFind
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.TypeSelectedItemForClean
import code.utils.consts.cacheFolders
import code.utils.consts.mediaFolders
import code.utils.WorkWithInternalStorageAndSdCard.extensions.isSdCardPath
import code.utils.permissions.SdCardTools
import com.belreren.R
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Storage: volume paths and sizes, the trash the cleaner looks for and the lists it shows,
 * folders, zip archives and downloads.
 */
class StorageTools {
    companion object {
        /**
         * Class simple name, used as the log tag by every logDebug and logError call here.
         */
        val TAG: String = StorageTools::class.java.simpleName

        /** Folder under Pictures where downloaded wallpapers go. */
        private const val WALLPAPER_DIR_NAME = "Cleaner & File manager"

        // ------------------------------------------------------------ paths and volumes

        @JvmStatic
        fun getInternalStoragePathM(): String = Environment.getExternalStorageDirectory().absolutePath

        /**
         * JvmName renames the Java getter, because the default getInternalStoragePathM would clash
         * with the function of the same JVM signature above.
         */
        @get:JvmName("internalStoragePathMValue") @JvmStatic
        val internalStoragePathM: String get() = getInternalStoragePathM()

        @JvmStatic fun getDownloadsDirPath(): String = publicDir(Environment.DIRECTORY_DOWNLOADS)
        @JvmStatic fun getPicturesDirPath(): String = publicDir(Environment.DIRECTORY_PICTURES)
        /**
         * Pictures path plus separator plus WALLPAPER_DIR_NAME; this only builds the path and does
         * not create the folder.
         */
        @JvmStatic fun getDownloadedWallpaperDiePath(): String = getPicturesDirPath() + File.separator + WALLPAPER_DIR_NAME

        /**
         * Absolute path of the shared public directory for the given Environment type, such as
         * Downloads or DCIM.
         */
        private fun publicDir(type: String): String = Environment.getExternalStoragePublicDirectory(type).absolutePath

        @JvmStatic fun getCacheDCIMDirPath(): String = publicDir(Environment.DIRECTORY_DCIM)
        @JvmStatic fun getCacheDownloadsDirPath(): String = publicDir(Environment.DIRECTORY_DOWNLOADS)
        @JvmStatic fun getCacheMoviesDirPath(): String = publicDir(Environment.DIRECTORY_MOVIES)
        @JvmStatic fun getCachePicturesDirPath(): String = publicDir(Environment.DIRECTORY_PICTURES)
        /**
         * Built by appending to the storage root rather than through publicDir.
         */
        @JvmStatic fun getCacheAndroidDirPath(): String = getInternalStoragePathM() + "/Android"
        @JvmStatic fun getCacheDocumentsDirPath(): String = publicDir(Environment.DIRECTORY_DOCUMENTS)
        @JvmStatic fun getCacheMusicDirPath(): String = publicDir(Environment.DIRECTORY_MUSIC)
        @JvmStatic fun getCacheRingtonesDirPath(): String = publicDir(Environment.DIRECTORY_RINGTONES)
        @JvmStatic fun getCacheAlarmsDirPath(): String = publicDir(Environment.DIRECTORY_ALARMS)
        @JvmStatic fun getCacheNotificationsDirPath(): String = publicDir(Environment.DIRECTORY_NOTIFICATIONS)
        @JvmStatic fun getCachePodcastsDirPath(): String = publicDir(Environment.DIRECTORY_PODCASTS)

        /**
         * Android/data under the primary root; isAndroidDataDirectoryOnAndroid11 tests paths
         * against this prefix.
         */
        @JvmStatic fun getAndroidDataDirPath(): String = getInternalStoragePathM() + "/Android/data"

        /** From Android 11 Android/data is reached only through a granted document tree. */
        @JvmStatic
        fun isAndroidDataDirectoryOnAndroid11(path: String): Boolean =
            Tools.isApi30OrNewer() && path.startsWith(getAndroidDataDirPath())

        /** The granted document tree of Android/data, or null without the grant. */
        @JvmStatic
        fun getAndroidDataFolderAPIMode30(): DocumentFile? {
            val ctx = Res.getAppContext()
            // The tree URI names the Android/data folder on the external storage provider's
            // primary volume. It must equal exactly the URI the user granted earlier, or the check
            // below finds no grant.
            val treeUri = DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents", "primary:Android/data"
            )
            // Only persisted grants count, and the grant must include read; without such a grant
            // the result is null.
            val granted = ctx.contentResolver.persistedUriPermissions.any { it.uri == treeUri && it.isReadPermission }
            return if (granted) DocumentFile.fromTreeUri(ctx, treeUri) else null
        }

        @JvmStatic fun getSDCardPathM(): String = SdCardTools.getSdCardPath()

        /**
         * An empty path from SdCardTools means no card, and a path whose folder is missing also
         * counts as none.
         */
        @JvmStatic
        fun hasExternalSDCard(): Boolean = getSDCardPathM().let { it.isNotEmpty() && File(it).exists() }

        /**
         * Total bytes of the card volume; 0 when there is no card or when StatFs cannot read the
         * path.
         */
        @JvmStatic
        val SDCardTotalSpace: Long
            get() = if (hasExternalSDCard()) statFs(getSDCardPathM())?.totalBytes ?: 0L else 0L

        /**
         * Used bytes, taken as total minus available: 64 GB total with 40 GB available gives 24
         * GB. It is 0 without a card or on a StatFs failure.
         */
        @JvmStatic
        val SDCardBusySpace: Long
            get() = if (hasExternalSDCard()) statFs(getSDCardPathM())?.let { it.totalBytes - it.availableBytes } ?: 0L else 0L

        /**
         * Any failure to construct StatFs, such as an unmounted path, turns into null, so the
         * space getters fall back to 0.
         */
        private fun statFs(path: String): StatFs? = try {
            StatFs(path)
        } catch (t: Throwable) {
            null
        }

        /**
         * Plain prefix test against the primary storage root.
         */
        @JvmStatic fun isOnInternalStorage(path: String): Boolean = path.startsWith(getInternalStoragePathM())
        @JvmStatic fun isOnSdCard(path: String): Boolean = SdCardTools.isPathOnSdCard(path)
        /**
         * Any non-empty cloud data string counts as being on the cloud.
         */
        @JvmStatic fun isOnCloud(cloudData: String?): Boolean = !cloudData.isNullOrEmpty()

        /** Files on a removable card are written through the document tree, unless all-files access lets File write them. */
        @JvmStatic
        fun isNeedToUseDocumentFile(path: String): Boolean = !isOnInternalStorage(path) && isSdCardPath(path)

        /**
         * A path is hidden when any of its segments starts with a dot and is longer than one
         * character. /x/.thumbs/a.jpg is hidden, while /x/./a.jpg is not, because a lone dot is
         * skipped.
         */
        @JvmStatic
        fun isHiddenDir(path: String): Boolean = path.split(File.separator).any { it.startsWith(".") && it.length > 1 }

        /** A tree picked for the card must be a volume root other than the primary one. */
        @JvmStatic
        fun isCorrectSdCardPath(uri: Uri?): Boolean {
            // A null URI is never a valid card tree.
            uri ?: return false
            return try {
                // getTreeDocumentId throws for a URI that is not a tree URI, and the catch below
                // turns that into false.
                val docId = DocumentsContract.getTreeDocumentId(uri)
                // The document id must be a volume root, ending in a colon, and must not be the
                // primary volume. ABCD-1234: passes, while primary: and ABCD-1234:Music fail.
                uri.authority == "com.android.externalstorage.documents" &&
                    docId.endsWith(":") && !docId.startsWith("primary")
            } catch (t: Throwable) {
                false
            }
        }

        // ------------------------------------------------------------ RAM

        /** Total, used and free RAM in bytes. */
        @JvmStatic
        fun getRamInfo(ctx: Context): Triple<Long, Long, Long> {
            // Fills MemoryInfo from ActivityManager; used is derived as total minus available, so
            // used plus free always equals total.
            val mi = ActivityManager.MemoryInfo()
            (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(mi)
            return Triple(mi.totalMem, mi.totalMem - mi.availMem, mi.availMem)
        }

        @JvmStatic
        fun getFreeRamPercentage(ctx: Context): Int {
            val (total, _, free) = getRamInfo(ctx)
            // Integer percent of free RAM, rounded down: 1000 MB free of 4000 MB gives 25. A
            // non-positive total returns 0 instead of dividing by zero.
            return if (total <= 0L) 0 else (free * 100 / total).toInt()
        }

        // ------------------------------------------------------------ apps

        @JvmStatic
        fun getAppName(pm: PackageManager, packageName: String): String? = try {
            // Any lookup failure, including a package that is not installed, yields null, and
            // callers fall back to their own name.
            pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
        } catch (t: Throwable) {
            null
        }

        /** Installed apps as database rows; system apps only with withSystem. */
        @JvmStatic @JvmOverloads
        fun getAllApps(pm: PackageManager, withSystem: Boolean = true): List<AppDB> =
            pm.getInstalledPackages(0).mapNotNull { pkg ->
                val info = pkg.applicationInfo ?: return@mapNotNull null
                val isSystem = info.flags and ApplicationInfo.FLAG_SYSTEM != 0
                // Packages without ApplicationInfo are already dropped above; when withSystem is
                // false, system ones are dropped here as well.
                if (!withSystem && isSystem) return@mapNotNull null
                // A null versionName becomes an empty string, and the system flag is stored as 1
                // or 0.
                AppDB(
                    packageName = pkg.packageName,
                    name = pm.getApplicationLabel(info).toString(),
                    versionName = pkg.versionName ?: "",
                    versionCode = pkg.longVersionCode,
                    system = if (isSystem) 1 else 0,
                    dateAdded = pkg.firstInstallTime,
                )
            }

        // ------------------------------------------------------------ trash

        private fun trashOf(type: TrashType.Type, processes: List<ProcessInfo>): TrashType? {
            // An empty list yields null rather than an empty group, so every finder below returns
            // null when it found nothing.
            if (processes.isEmpty()) return null
            // Size is the sum of the entries' sizes and chooseCount is their number; entries of 10
            // and 30 bytes give 40 and 2.
            return TrashType(
                trashType = type,
                name = TrashType.Type.getTitle(type),
                size = processes.sumOf { it.size },
                chooseCount = processes.size,
                processList = processes,
            )
        }

        /**
         * Sums FileTools.calculateDirectorySize over each path.
         */
        private fun foldersSize(paths: List<String>): Long = paths.sumOf { FileTools.calculateDirectorySize(File(it)) }

        /**
         * Cache and log folders of the apps: those under Android/data and the known cache folders
         * of apps on the shared storage; largest first.
         */
        @JvmStatic
        fun findFullCache(): List<ProcessInfo> {
            val root = getInternalStoragePathM()
            val pm = Res.getPackageManager()
            // Each cacheFolders entry gives a fallback name, a package and folders relative to the
            // storage root. Missing folders are dropped, and an app whose remaining folders total
            // 0 bytes is left out.
            val shared = cacheFolders.mapNotNull { (name, pkg, folders) ->
                val paths = folders.map { "$root/$it" }.filter { File(it).exists() }
                val size = foldersSize(paths)
                if (size <= 0L) null
                else ProcessInfo(appName = getAppName(pm, pkg) ?: name, appPackage = pkg, size = size, pathList = ArrayList(paths))
            }
            // Entries from CacheAndLogsFind and the shared-storage entries are joined into one
            // list sorted by size, largest first. Nothing here merges two entries for the same
            // package.
            return (CacheAndLogsFind().startFind(null) + shared).sortedByDescending { it.size }
        }

        @JvmStatic @JvmOverloads
        fun findCacheAndLogs(withPreview: Boolean, ignoredPkgs: Collection<String> = emptyList()): TrashType? {
            // Ignored packages are removed before icons load, so no icon is fetched for them; the
            // result is null when nothing is left.
            val list = findFullCache().filter { it.appPackage !in ignoredPkgs }
            if (withPreview) list.forEach { it.preview = Tools.getAppIcon(it.appPackage) }
            return trashOf(TrashType.Type.CACHE, list)
        }

        /** Files other apps keep on the shared storage (messenger media, downloads); not this app's own. */
        @JvmStatic
        fun findPopularAppsTrash(withPreview: Boolean): TrashType? {
            val root = getInternalStoragePathM()
            val pm = Res.getPackageManager()
            val own = Res.getAppContext().packageName
            // Each mediaFolders entry lists its folders as pairs whose second value is the path
            // relative to the root. Entries whose package is this app are skipped.
            val list = mediaFolders.filter { it.second != own }.mapNotNull { (name, pkg, folders) ->
                val paths = folders.map { "$root/${it.second}" }.filter { File(it).exists() }
                val size = foldersSize(paths)
                // Apps whose existing folders hold nothing are skipped, as in findFullCache.
                if (size <= 0L) return@mapNotNull null
                ProcessInfo(
                    appName = getAppName(pm, pkg) ?: name,
                    appPackage = pkg,
                    size = size,
                    pathList = ArrayList(paths),
                ).also { if (withPreview) it.preview = Tools.getAppIcon(pkg) }
            }
            return trashOf(TrashType.Type.APP_DATA, list)
        }

        /**
         * Every file under the directories, at any depth, becomes its own entry, named after the
         * file and sized by its length. Paths that are not directories are ignored, and the result
         * is sorted largest first.
         */
        private fun filesAsProcesses(dirs: List<File>, filter: (File) -> Boolean = { true }): List<ProcessInfo> =
            dirs.filter { it.isDirectory }
                .flatMap { dir -> dir.walkTopDown().filter { it.isFile && filter(it) }.toList() }
                .map { ProcessInfo(appName = it.name, size = it.length(), pathList = arrayListOf(it.absolutePath)) }
                .sortedByDescending { it.size }

        @JvmStatic
        fun findScreenshots(): TrashType? {
            // Both the Pictures and the DCIM Screenshots folders are searched; a missing one is
            // skipped by filesAsProcesses.
            val dirs = listOf(
                File(getPicturesDirPath(), "Screenshots"),
                File(getCacheDCIMDirPath(), "Screenshots"),
            )
            return trashOf(TrashType.Type.SCREENSHOTS, filesAsProcesses(dirs))
        }

        /**
         * Every file under Downloads, at any depth, counts as trash here.
         */
        @JvmStatic
        fun findDownloadsTrash(): TrashType? =
            trashOf(TrashType.Type.DOWNLOADS, filesAsProcesses(listOf(File(getDownloadsDirPath()))))

        @JvmStatic
        fun deleteFile(path: String): Boolean {
            val file = File(path)
            // A path that is already gone counts as deleted.
            if (!file.exists()) return true
            // Deletes folders along with their contents. It returns false when any part failed,
            // which can leave part of the tree already removed.
            return file.deleteRecursively()
        }

        // ------------------------------------------------------------ trash lists for the screens

        /**
         * One group row per trash type with a row per app or file under it; a type with nested
         * types (duplicates) gets a group of groups. type picks the layout (0 trash, 1 process).
         */
        @JvmStatic @JvmOverloads
        fun makeTrashList(
            list: List<TrashType>,
            type: Int = 0,
            isAdvancedList: Boolean = false,
            startSelected: Boolean = true,
            analyticsScreen: Int = 0,
        ): List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>> {
            Tools.logDebug(TAG, "makeTrashList(${list.size}, $type, $isAdvancedList, $startSelected, $analyticsScreen)")
            // A type with a non-empty expandableItemsList becomes a level-0 full item, whose
            // children are level-1 groups with level-2 rows. Any other type becomes a level-0
            // group with level-1 rows. Every node starts in the startSelected state.
            return list.map { trash ->
                val item: ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>> =
                    if (trash.expandableItemsList.isNotEmpty()) {
                        TrashExpandableFullItemInfo(
                            ExpandableItem(ItemType.EXPANDABLE, trash, selected = startSelected, level = 0, isAdvancedList = isAdvancedList),
                            type
                        ).apply {
                            trash.expandableItemsList.forEach { addSubItem(makeGroup(it, type, 1, isAdvancedList, startSelected)) }
                        }
                    } else {
                        makeGroup(trash, type, 0, isAdvancedList, startSelected)
                    }
                // makeUpdate runs on each top item only after all of its sub-items are attached.
                ExpandableItemsProcessor.makeUpdate(item)
                item
            }
        }

        /**
         * Builds one group per trash type, with one interior row per ProcessInfo placed one level
         * deeper than the group. The same type value picks the layout for both.
         */
        private fun makeGroup(trash: TrashType, type: Int, level: Int, isAdvancedList: Boolean, selected: Boolean) =
            TrashExpandableItemInfo(
                ExpandableItem(ItemType.EXPANDABLE, trash, selected = selected, level = level, isAdvancedList = isAdvancedList),
                type
            ).apply {
                trash.processList.forEach {
                    addSubItem(
                        TrashInteriorItemInfo(
                            InteriorItem(ItemType.INTERIOR, trash.trashType, it, selected = selected, level = level + 1, isAdvancedList = isAdvancedList),
                            type
                        )
                    )
                }
            }

        /**
         * Reads the trash type from an ExpandableItem model; any other model gives null.
         */
        private fun trashTypeOf(item: ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>): TrashType.Type? =
            (item.model as? ExpandableItem)?.trashItem?.trashType

        /**
         * Covers every selection filter. A null trash type passes ALL and both WITHOUT filters,
         * and fails both ONLY filters.
         */
        private fun matches(type: TrashType.Type?, select: TypeSelectedItemForClean): Boolean = when (select) {
            TypeSelectedItemForClean.ALL -> true
            TypeSelectedItemForClean.WITHOUT_HIDDEN_CACHE -> type != TrashType.Type.HIDDEN_CACHE
            TypeSelectedItemForClean.ONLY_HIDDEN_CACHE -> type == TrashType.Type.HIDDEN_CACHE
            TypeSelectedItemForClean.WITHOUT_UNUSED_APPS -> type != TrashType.Type.UNUSED_APPS
            TypeSelectedItemForClean.ONLY_UNUSED_APPS -> type == TrashType.Type.UNUSED_APPS
        }

        /**
         * The apps and files selected in the groups that pass every filter, one per package for
         * apps; clearPreview drops their bitmaps.
         */
        @JvmStatic @JvmOverloads
        fun getSelectedItems(
            list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>,
            types: List<TypeSelectedItemForClean>,
            clearPreview: Boolean = false,
        ): ArrayList<ProcessInfo> {
            val result = ArrayList<ProcessInfo>()
            // Bottom rows are skipped, and an item must pass every filter in types; an empty types
            // list lets every item through.
            list.filter { it.model !is BottomExpandableItem }
                .filter { item -> types.all { matches(trashTypeOf(item), it) } }
                .forEach { result.addAll(selectedIn(it, clearPreview)) }
            // Entries without a package are all kept. Others are kept once per package plus joined
            // paths, so a second com.x entry with the same folders is dropped while one with
            // different folders stays.
            val seen = HashSet<String>()
            return ArrayList(result.filter { it.appPackage.isEmpty() || seen.add(it.appPackage + it.pathList.joinToString()) })
        }

        @JvmStatic @JvmOverloads
        fun getSelectedItems(
            list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>,
            type: TypeSelectedItemForClean,
            clearPreview: Boolean = false,
        ): ArrayList<ProcessInfo> = getSelectedItems(list, listOf(type), clearPreview)

        /**
         * Head and full items descend only into sub-items whose model is selected. A group returns
         * the ProcessInfo of its selected rows; with clearPreview, their preview is nulled on
         * those same objects. Any other item gives nothing.
         */
        private fun selectedIn(item: Any, clearPreview: Boolean): List<ProcessInfo> = when (item) {
            is TrashExpandableHeadItemInfo -> item.subItems.filter { it.model?.selected == true }.flatMap { selectedIn(it, clearPreview) }
            is TrashExpandableFullItemInfo -> item.subItems.filter { it.model?.selected == true }.flatMap { selectedIn(it, clearPreview) }
            is TrashExpandableItemInfo -> item.subItems.mapNotNull { sub ->
                sub.model?.takeIf { it.selected }?.process?.also { if (clearPreview) it.preview = null }
            }
            else -> emptyList()
        }

        /** Whether a group of this trash type has anything selected. */
        @JvmStatic
        fun hasThisTypeInSelectedItems(
            list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>,
            type: TrashType.Type,
        ): Boolean = list.any { trashTypeOf(it) == type && selectedIn(it, false).isNotEmpty() }

        // ------------------------------------------------------------ folders and files

        /** Creates the folder (and parents); returns success and the error text. */
        @JvmStatic
        fun createNewFolder(path: String): Pair<Boolean, String?> {
            val dir = File(path)
            // An existing folder counts as success without calling mkdirs.
            if (dir.isDirectory) return true to null
            return try {
                // When mkdirs returns false, the error is the localized could-not-create text; an
                // exception gives its message instead, which may be null.
                if (dir.mkdirs()) true to null else false to Res.getString(R.string.text_could_not_create_folder, path)
            } catch (t: Throwable) {
                Tools.logError(TAG, "ERROR!!! createNewFolder($path)", t)
                false to t.message
            }
        }

        /** path, or its name as "name (n).ext" ("pack (1)" for a folder) with the first n that does not exist yet. */
        @JvmStatic
        fun getFinalDestinationName(path: String): String {
            // Keeps everything up to and including the last slash. For /sdcard/Download/a.txt that
            // is /sdcard/Download/, and the name a.txt goes to Tools.getUniqueFileName. A path
            // without a slash gives an empty folder part.
            val dir = path.dropLast(path.substringAfterLast('/').length)
            return dir + Tools.getUniqueFileName(path.substringAfterLast('/'), dir)
        }

        /** The folder's files as file-manager rows. */
        @JvmStatic
        fun getPathDirContent(path: String): List<FileItemInfo> =
            FileTools.getAllFilesFromDirPath(path).map { FileItemInfo(FileItemWrapper(it)) }

        /** An output stream for a new file: through the parent's document on a card, else directly. */
        @JvmStatic
        fun getFileOutputStreamSync(path: String, mimeType: String, parentDocument: DocumentFile?): OutputStream? = try {
            // The document route needs both a parent document and a path that
            // isNeedToUseDocumentFile sends through it; otherwise a plain FileOutputStream is
            // used.
            if (parentDocument != null && isNeedToUseDocumentFile(path)) {
                val name = path.substringAfterLast(File.separator)
                // An existing document with the same name is reused, otherwise one is created; if
                // creation fails, the result is null.
                val doc = parentDocument.findFile(name) ?: parentDocument.createFile(mimeType, name)
                doc?.let { Res.getAppContext().contentResolver.openOutputStream(it.uri) }
            } else {
                // Parent folders are created first, and the stream replaces any existing content
                // of the file.
                File(path).parentFile?.mkdirs()
                FileOutputStream(File(path))
            }
        } catch (t: Throwable) {
            // Any failure yields null after logging; the caller must close a returned stream.
            Tools.logError(TAG, "ERROR!!! getFileOutputStreamSync($path)", t)
            null
        }

        /** Downloads the url to filePath on a background thread; reports on the handler's thread. */
        @JvmStatic @JvmOverloads
        fun downloadFileAsync(
            fileUrl: String,
            filePath: String,
            fileHash: String? = null,
            mHandler: Handler,
            onDownloadCompleted: (String) -> Unit,
            onDownloadFailure: () -> Unit = {},
        ) {
            // The whole download runs inside Tools.runInBackground; only the callbacks go through
            // mHandler.
            Tools.runInBackground {
                try {
                    val target = File(filePath)
                    // Missing parent folders are created before writing.
                    target.parentFile?.mkdirs()
                    // use closes both streams, even when the copy fails.
                    URL(fileUrl).openStream().use { input -> FileOutputStream(target).use { input.copyTo(it) } }
                    Tools.logDebug(TAG, "downloadFileAsync($fileHash) -> $filePath")
                    mHandler.post { onDownloadCompleted(filePath) }
                } catch (t: Throwable) {
                    Tools.logError(TAG, "ERROR!!! downloadFileAsync($fileUrl)", t)
                    // A failed download removes the partly written file before onDownloadFailure
                    // is posted.
                    File(filePath).delete()
                    mHandler.post { onDownloadFailure() }
                }
            }
        }

        /** Packs the files and folders into a zip at zipPath. */
        @JvmStatic
        fun zip(dirPath: List<String>, zipPath: String) {
            // Each entry name is the root's own name followed by the path below it. Root /s/Pics
            // with file /s/Pics/a/b.jpg gives Pics/a/b.jpg, the root folder itself gives Pics/,
            // and a plain file root gives just its name. Failures propagate to the caller.
            ZipOutputStream(FileOutputStream(zipPath)).use { zip ->
                dirPath.map { File(it) }.forEach { root ->
                    root.walkTopDown().forEach { file ->
                        val name = root.name + file.absolutePath.removePrefix(root.absolutePath)
                        if (file.isDirectory) {
                            // A trailing slash marks a directory entry, so empty folders are kept
                            // in the archive.
                            zip.putNextEntry(ZipEntry("$name/"))
                        } else {
                            zip.putNextEntry(ZipEntry(name))
                            file.inputStream().use { it.copyTo(zip) }
                        }
                        zip.closeEntry()
                    }
                }
            }
        }

        /** Unpacks the zip into the folder; entries may not leave it. */
        @JvmStatic
        fun unZip(zipPath: String, destinationPath: String) {
            // The destination is created first, and every entry is resolved against it.
            val dest = File(destinationPath).apply { mkdirs() }
            ZipInputStream(File(zipPath).inputStream()).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    val out = File(dest, entry.name)
                    // Each entry's canonical path must start with the destination's canonical
                    // path. An entry such as ../x throws SecurityException, which stops extraction
                    // and leaves the earlier entries already written.
                    if (!out.canonicalPath.startsWith(dest.canonicalPath)) throw SecurityException(entry.name)
                    if (entry.isDirectory) out.mkdirs() else {
                        out.parentFile?.mkdirs()
                        // copyTo on ZipInputStream reads only the current entry's data, up to its
                        // end.
                        FileOutputStream(out).use { zip.copyTo(it) }
                    }
                    entry = zip.nextEntry
                }
            }
        }

        /** Packs the files and folders into a zip at zipPath, off the main thread. */
        @JvmStatic
        fun zipAsync(dirPath: List<String>, zipPath: String, callback: (Boolean) -> Unit) {
            Tools.runInBackground {
                // Any exception from zip, such as a missing source, becomes false after logging.
                val ok = try {
                    zip(dirPath, zipPath)
                    true
                } catch (t: Throwable) {
                    Tools.logError(TAG, "ERROR!!! zipAsync($zipPath)", t)
                    false
                }
                // The result goes to Tools.runDelayed with no delay instead of being passed to
                // callback directly from the background block.
                Tools.runDelayed(0L) { callback(ok) }
            }
        }

        /** Unpacks the zip into the folder, off the main thread; entries may not leave it. */
        @JvmStatic
        fun unZipAsync(zipPath: String, destinationPath: String, callback: (Boolean) -> Unit) {
            Tools.runInBackground {
                val ok = try {
                    unZip(zipPath, destinationPath)
                    true
                } catch (t: Throwable) {
                    Tools.logError(TAG, "ERROR!!! unZipAsync($zipPath)", t)
                    false
                }
                // Reported the same way as zipAsync; a SecurityException from an entry outside the
                // folder also yields false.
                Tools.runDelayed(0L) { callback(ok) }
            }
        }

        /** Deletes the zips made for sharing to a computer and forgets them. */
        @JvmStatic
        fun deleteAllTempZips() {
            // Each listed zip is deleted and failures are ignored; the list is cleared afterwards
            // in every case.
            Preferences.getListTempSavedZipFiles().forEach { File(it).delete() }
            Preferences.setListTempSavedZipFiles(emptySet())
        }
    }
}
