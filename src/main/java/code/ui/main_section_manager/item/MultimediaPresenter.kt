/*
 * Drives a file-manager list screen. loadFilesList reads the view's getSelectionCount code and
 * runs one loader. Each loader builds FileItemInfo rows and passes them to view.showFiles, or
 * reports a generic error through showMessage. Clicks go through onFileClick to openFileItem. For
 * media types, openFileItem records the opening and then opens the file. For other types, it opens
 * another screen whose code matches a case in loadFilesList. Cloud folders go to cloudHelper with
 * this presenter as the CloudView, so results come back through showFiles, showError and
 * showEmptyState. Shared state: currentFolderId and loadingInProgress for local folder scans, and
 * subscription for the app list.
 */
package code.ui.main_section_manager.item

import android.annotation.SuppressLint

import androidx.fragment.app.FragmentActivity

import code.data.ActionSaveData
import code.data.FileItem
import code.data.FileType
import code.data.Music
import code.data.Picture
import code.data.PicturesBucket
import code.data.ProcessInfo
import code.data.SortedListType
import code.data.Video
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.data.database.app.AppDB
import code.data.database.app.AppDBRepository
import code.data.database.file.BaseFile
import code.data.database.file.FileDBRepository
import code.data.database.folder.FolderDBRepository
import code.jobs.other.cloud.Cloud
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudHelper
import code.jobs.other.cloud.CloudView
import code.jobs.services.workers.ScannerAllAppsWorker
import code.jobs.services.workers.ScannerHierarchyFilesWorker
import code.jobs.task.cleaner.ClearCacheAppsTask
import code.jobs.task.manager.GetAlbumsTask
import code.jobs.task.manager.GetAppsIconTask
import code.jobs.task.manager.GetFilesTask
import code.jobs.task.manager.GetImagesTask
import code.jobs.task.manager.GetLastPlayedFilesTask
import code.jobs.task.manager.GetMusicTask
import code.jobs.task.manager.GetVideoTask
import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getFileName
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getParentPath
import code.utils.managers.PushNotificationManager
import code.utils.permissions.PermissionTools
import code.utils.permissions.PermissionType
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.belreren.R

import eu.davidea.flexibleadapter.items.IFlexible

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * Implements CloudView so that dropBox and cloudHelper can report results directly into the same
 * view that the local loaders use.
 */
class MultimediaPresenter(
    private val getAlbumsTask: GetAlbumsTask,
    private val getVideoTask: GetVideoTask,
    private val getMusicTask: GetMusicTask,
    private val getFilesTask: GetFilesTask,
    private val getImagesTask: GetImagesTask,
    private val getLastPlayedFilesTask: GetLastPlayedFilesTask,
    private val appsIconTask: GetAppsIconTask<IFlexible<*>>,
    private val dropBox: Cloud,
    private val cloudHelper: CloudHelper,
    private var clearCacheTask: ClearCacheAppsTask,
    private val folderRepository: FolderDBRepository,
    private val fileRepository: FileDBRepository,
    private val appRepository: AppDBRepository
) : BasePresenter<MultimediaContract.View>(), MultimediaContract.Presenter, CloudView {

    /**
     * Holds the app-list subscription made by loadApps. While it is non-null, loadApps starts a
     * rescan instead of subscribing again. onStop disposes it and sets it back to null, so the
     * next loadApps subscribes anew.
     */
    private var subscription: Disposable? = null
    /**
     * True only while ScannerHierarchyFilesWorker scans a folder for loadDirectoryFiles.
     * hasSelectedItems reports this flag.
     */
    private var loadingInProgress = false

    override val TAG: String = MultimediaPresenter::class.java.simpleName

    /**
     * -1 means the database id of the shown folder is not resolved yet. loadFolderId sets it.
     * Once set, later scans reload by this id instead of resolving the path again.
     */
    private var currentFolderId = -1L

    /**
     * Only FileItemInfo rows are handled and other flexible items are ignored. A row without a
     * model passes null on, and onFileClick copes with that.
     */
    override fun onItemClick(item: IFlexible<*>?) {
        if (item is FileItemInfo) {
            onFileClick(item.model?.file)
        }
    }

    /**
     * Loads the list once at creation. The second argument takes the default declared by the
     * contract's method.
     */
    override fun onCreate2() {
        super.onCreate2()
        loadFilesList(true)
    }

    override fun onUpdateList(item: FileItemInfo?) {
        view?.showFileInfo(item)
    }

    /**
     * for cloud
     */
    override fun clearSelection() {
        // As a CloudView callback, this reloads the dropBox root and passes this presenter to
        // receive the results.
        dropBox.loadRoot(this)
    }

    override fun showError(errorText: String?) {
        // errorText is not read; every cloud error shows the same generic retry message.
        view?.showMessage(R.string.message_error_and_retry)
    }

    override fun showEmptyState() {
        // Only asks the view to refresh. No empty row list is sent.
        view?.refreshList()
    }

    /**
     * Gives the cloud code an activity, which is null while no view is attached.
     */
    override fun getActivity(): FragmentActivity? = view?.getContext()

    override fun showFiles(fileItems: MutableList<IFlexible<*>>) {
        view?.showFiles(fileItems)
    }

    /**
     * The branches are tried in order, and the first three depend on the screen code. A null item
     * becomes an empty path and empty cloud data. openFileItem returns at once for null, and the
     * download branch needs a non-null item.
     */
    override fun onFileClick(fileItem: FileItem?) {
        val path = fileItem?.path ?: ""
        val type = fileItem?.type
        val cloudData = fileItem?.cloudData ?: ""

        // In screen 17 only folders react. Clicking a plain file does nothing, while a folder
        // reopens code 17 with its path, which loadFilesList maps to
        // loadDirectoryFiles(getCurrentFolder()).
        if (view?.getSelectionCount() == 17) {
            val fileFolder = File(path)
            val isFolder = fileFolder.isDirectory
            if (isFolder) {
                view?.openPath(17, path)
            }
        } else if (view?.getSelectionCount() == 23
            || view?.getSelectionCount() == 26) {
            // In screens 23 and 26 only type 19 items react. openFileItem sends them to code 26;
            // every other click is ignored here.
            if (type == 19) {
                openFileItem(fileItem)
            }
        } else if (type == 17
            || type == 14
            || type == 3
            || type == 19
            || !StorageTools.isOnCloud(cloudData)) {
            // Types 17, 14, 3 and 19 open without a download, as does any item whose cloudData
            // isOnCloud rejects.
            openFileItem(fileItem)
        } else if (fileItem != null) {
            // the file lies on a cloud: download it first, then open it
            view?.showLoading(true)
            cloudHelper.download(fileItem, object : CloudCallBack {

                override fun onSuccess(successList: List<FileItem>) {
                    // The loader is hidden first, on success and on error. An empty success list
                    // stops there without a toast or opening anything.
                    view?.showLoading(false)

                    if (successList.isNotEmpty()) {
                        // Only the first downloaded item is used. It is opened from its new path,
                        // which does not lead back into the download branch.
                        val item: FileItem = successList[0]
                        Tools.showToast(Res.getStringById(R.string.text_success_downloaded))

                        val c = getActivity()
                        // The notification needs both an attached activity and the notification
                        // permission. The toast and the open happen even without them.
                        if (c != null && PermissionTools.isNotificationPermissionGranted(c)) {
                            PushNotificationManager.showDownloadedNotification(c, item.path)
                        }

                        openFileItem(item)
                    }
                }

                override fun onError(eMessage: String?) {
                    view?.showLoading(false)
                    view?.showMessage(R.string.message_error_and_retry)
                }
            })
        }
    }

    override fun loadFilesList(isShowLoadDialog: Boolean, loadAppsWithPreview : Boolean) {
        // Called before every dispatch. A null view skips it, and when(null) matches no case, so
        // nothing loads.
        view?.showEmptyMessage()
        // Codes not listed here do nothing more. Codes 19, 21 and 20 keep only downloaded files of
        // type 1, 0 and 5, and 15 shows them all. Codes 16 and 26 both list a folder with its name
        // and cloud parameter, but 26 makes the folder item type 19 instead of 3.
        when (view?.getSelectionCount()) {
            0 -> loadFileTypeCategories()
            1 -> loadMusicSorted()
            2 -> loadVideoByOrderSorted()
            3 -> loadAlbums(SortedListType.NON)
            4 -> loadApps(loadAppsWithPreview)
            13 -> loadDirectoryFiles(StorageTools.getInternalStoragePathM())
            16 -> loadDirectoryFiles(
                view?.getCurrentFolder(),
                view?.getFolderName() ?: "",
                view?.cloudParam() ?: ""
            )
            27 -> loadSingleFile(view?.getCurrentFolder())
            22 -> loadAlbumPictures(view?.getFolderName())
            17 -> loadDirectoryFiles(view?.getCurrentFolder())
            14 -> loadDirectoryFiles(StorageTools.getSDCardPathM())
            10 -> loadVideoByOrderSorted(SortedListType.LAST_CREATED)
            9 -> loadVideoByOrderSorted(SortedListType.LAST_PLAYING)
            8 -> loadMusicSorted(SortedListType.LAST_CREATED)
            7 -> loadMusicSorted(SortedListType.LAST_PLAYING)
            11 -> loadPicturesSorted(SortedListType.LAST_PLAYING)
            12 -> loadAlbums(SortedListType.LAST_CREATED)
            15 -> loadDownloadsByType()
            19 -> loadDownloadsByType(1)
            21 -> loadDownloadsByType(0)
            20 -> loadDownloadsByType(5)
            18 -> showLocalRoots()
            6 -> showEmptyList()
            5 -> showCloudStorageRoots()
            23 -> loadCloudFolder(view?.getCurrentFolder(), 19)
            25 -> loadCloudFolder(view?.cloudParam(), 3)
            24 -> showCloudRootDirectories()
            26 -> loadDirectoryFiles(
                view?.getCurrentFolder(),
                view?.getFolderName() ?: "",
                view?.cloudParam() ?: "",
                26
            )
            28 -> loadWallpapers(view?.getCurrentFolder())
        }
    }

    override fun hasSelectedItems(): Boolean {
        // Despite the name, this reports whether a folder scan from loadDirectoryFiles is still
        // running. It is true from enqueueing until the worker's callback.
        return loadingInProgress
    }

    override fun onDestroy() {
        // Stops the icon task and removes the observer that showApps registered on its live data
        // before the base class tears down.
        appsIconTask.cancel()
        view?.getLifecycleOwner()?.let { appsIconTask.getItemsLiveData().removeObservers(it) }
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Disposing stops further app emissions. Resetting to null makes the next loadApps
        // subscribe instead of rescanning.
        if (subscription != null && !subscription!!.isDisposed) {
            subscription!!.dispose() //cancel request
            subscription = null
        }
    }

    private fun loadCloudFolder(param: String?, typeFolder: Int) {
        // A null parameter silently does nothing; unlike loadDirectoryFiles, no error message is
        // shown.
        if (param != null) {
            // The folder is described only by its cloud data and type; path and name stay empty.
            // cloudHelper.filesList sends the listing back through this CloudView.
            val item = FileItem(
                "",
                typeFolder,
                name = "",
                cloudData = param
            )

            cloudHelper.filesList(item, this)
        }
    }

    /**
     * Types 0, 1 and 5 save an ActionSaveData with name, path and the current time under VIDEO,
     * PICTURES or MUSIC before opening. Most other types open a screen whose code matches a
     * loadFilesList case. For example, type 8 opens code 2, which runs loadVideoByOrderSorted().
     * Unknown types are opened as files.
     */
    private fun openFileItem(fileItem: FileItem?) {
        val itemType = fileItem?.type
        if (fileItem == null) {
            return
        }
        when (itemType) {
            0 -> {
                Preferences.saveActionData(
                    ActionSaveData(
                        fileItem.name,
                        fileItem.path,
                        System.currentTimeMillis()
                    ), FileType.VIDEO
                )
                FileTools.printPrefs(FileType.VIDEO)

                view?.getContext()?.let { context -> FileTools.tryOpenFile(context, fileItem.path) }
            }
            1 -> {
                Preferences.saveActionData(
                    ActionSaveData(
                        fileItem.name,
                        fileItem.path,
                        System.currentTimeMillis()
                    ), FileType.PICTURES
                )
                FileTools.printPrefs(FileType.PICTURES)

                view?.getContext()?.let { context -> FileTools.openPhoto(context, fileItem.path) }
            }
            2 -> {
                // Code 22 makes loadFilesList call loadAlbumPictures with the folder name, so the
                // album's name is passed along with its path.
                view?.openPath(22, fileItem.path,
                    fileItem.name)
            }
            4 -> {
                // APK items get clearCache as the callback that FileTools.clickApk can run.
                // Without a fragment transaction nothing happens.
                view?.getFragmentTransaction()?.let { transaction ->
                    FileTools.clickApk(fileItem, transaction, this::clearCache)
                }
            }
            5 -> {
                Preferences.saveActionData(
                    ActionSaveData(
                        fileItem.name,
                        fileItem.path,
                        System.currentTimeMillis()
                    ), FileType.MUSIC
                )
                FileTools.printPrefs(FileType.MUSIC)

                view?.getContext()?.let { context -> FileTools.tryOpenFile(context, fileItem.path) }
            }
            3 -> {
                // Type 3 and type 18 both open code 16, which lists the folder from its path, name
                // and cloud data.
                view?.openNextFragment(16, fileItem.path,
                    fileItem.name, fileItem.cloudData)
            }
            7 -> {
                view?.openPath(1)
            }
            8 -> {
                view?.openPath(2, fileItem.path)
            }
            9 -> {
                view?.openPath(3, fileItem.path)
            }
            10 -> {
                view?.openPath(4, fileItem.path)
            }
            11 -> {
                // Type 11 and type 12 both open code 17, one for internal storage and one for the
                // SD card path. loadFilesList then scans the folder given by getCurrentFolder.
                view?.openPath(17, StorageTools.getInternalStoragePathM())
            }
            12 ->
                view?.openPath(17, StorageTools.getSDCardPathM())
            16 -> {
                view?.openPath(24)
            }
            13 -> {
                view?.openPath(5, "")
            }
            15 -> {
                view?.openPath(6, "")
            }
            14 -> {
                // Type 14 opens code 25, which loads the cloud folder from cloudParam with item
                // type 3. Type 17 opens code 23, which uses getCurrentFolder with item type 19.
                view?.openNextFragment(25, fileItem.path,
                    fileItem.name, fileItem.cloudData)
            }
            17 -> {
                view?.openNextFragment(23, fileItem.path,
                    fileItem.name, fileItem.cloudData)
            }
            18 -> {
                view?.openNextFragment(16, fileItem.path,
                    fileItem.name, fileItem.cloudData)
            }
            19 -> {
                view?.openNextFragment(26, fileItem.path,
                    fileItem.name, fileItem.cloudData)
            }
            20 ->
                view?.openPath(28, StorageTools.getDownloadedWallpaperDiePath())
            else -> {
                view?.getContext()?.let { context -> FileTools.tryOpenFile(context, fileItem.path) }
            }
        }
    }

    /**
     * Folders are added before files, so the view shows subfolders first in repository order. The
     * subscription is not stored, so onStop does not cancel it. With currentFolderId at -1 the
     * query runs with id -1.
     */
    @SuppressLint("CheckResult")
    private fun loadFilesFromDatabase() {
        val presenter = this
        Observable.fromCallable {
            val allFromFolder = mutableListOf<BaseFile>().apply {
                // currentFolderId is read on the io thread when the callable runs, not when the
                // call is made.
                addAll(presenter.folderRepository.getAllFromOneFolderById(presenter.currentFolderId))
                addAll(presenter.fileRepository.getAllFromOneFolderById(presenter.currentFolderId))
            }
            allFromFolder.map { it.toFileItemInfo() }.toMutableList()
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            presenter.view?.showFiles(it)
        }) {
            presenter.view?.showMessage(R.string.message_error_and_retry)
        }
    }

    private fun showCloudRootDirectories() {
        val diskList = mutableListOf<FileItemInfo>().apply {
            // Both rows are inserted at index 0, so the oneDrive row, added second, ends up first.
            // Type 17 rows open code 23 without a download.
            add(0, FileItemInfo(FileItemWrapper(FileItem("dropBoxRootDirectory", 17, "", Res.getStringById(
                R.string.drop_box_name), "", 0, "dropBoxRootDirectory/"))))

            add(0, FileItemInfo(FileItemWrapper(FileItem("oneDriveRootDirectory", 17, "", Res.getStringById(
                R.string.one_drive_name), "", 0, "oneDriveRootDirectory/"))))
        }
        view?.showFiles(diskList.toMutableList())
    }

    private fun showLocalRoots() {
        val diskList = mutableListOf<FileItemInfo>().apply {
            // The internal storage row (type 11) and the type 16 row always appear. The SD card
            // row (type 12) sits between them only when an external card exists.
            add(FileItemInfo(
                FileItemWrapper(FileItem(type = 11))))

            if (StorageTools.hasExternalSDCard()) {
                add(FileItemInfo(
                    FileItemWrapper(FileItem(type = 12))))
            }

            add(FileItemInfo(
                FileItemWrapper(FileItem(type = 16))))
        }
        view?.showFiles(diskList.toMutableList())
    }

    private fun showCloudStorageRoots() {
        val diskList = mutableListOf<FileItemInfo>().apply {
            // Same two rows as showCloudRootDirectories, in the same reversed order, but typed 14,
            // so a click opens code 25 instead of 23.
            add(0, FileItemInfo(FileItemWrapper(FileItem("dropBoxRootDirectory", 14, "", Res.getStringById(
                R.string.drop_box_name), "", 0, "dropBoxRootDirectory/"))))

            add(0, FileItemInfo(FileItemWrapper(FileItem("oneDriveRootDirectory", 14, "", Res.getStringById(
                R.string.one_drive_name), "", 0, "oneDriveRootDirectory/"))))
        }
        view?.showFiles(diskList.toMutableList())
    }

    @SuppressLint("CheckResult")
    private fun loadDirectoryFiles(param: String?, name: String = "", cloudData: String = "", type: Int = 16) {
        Tools.logDebug(TAG, "loadDirectoryFiles($param; $name; $cloudData; $type)")
        if (param == null || param.isEmpty()) {
            view?.showMessage(R.string.message_error_and_retry)
            return
        }

        // Example: code 26 passes type 26, giving item type 19. Code 16 and the wallpaper call
        // (type 28) both fall to 3.
        val fileSelectionType = if (type == 26) 19 else 3

        val item = FileItem(
            param,
            fileSelectionType,
            name = name,
            cloudData = cloudData
        )

        // the cloud helper takes over folders that lie on a cloud
        val isCloudDownloader = cloudHelper.filesList(item, this)

        // When cloudHelper handles the folder, its results arrive through the CloudView callbacks.
        // Going on would also scan the path as a local folder.
        if (isCloudDownloader) {
            return
        }

        if (!StorageTools.isOnInternalStorage(param)) {
            val presenter = this
            getFilesTask.executeWithCallbacks(
                param,
                { files ->
                    presenter.view?.showFiles(files.toMutableList())
                },
                {
                    presenter.view?.showMessage(R.string.message_error_and_retry)
                }
            )
            return
        } else {
            if (StorageTools.isHiddenDir(param)) {
                // On API 30 or newer, a hidden folder without both storage permissions makes the
                // view show the path. Loading still goes on afterwards.
                view?.getContext()?.let {
                    if (Tools.isApi30OrNewer() &&
                        (!PermissionType.STORAGE.isGranted(it) ||
                                !PermissionType.ANDROID_DATA_STORAGE.isGranted(Res.getApp()))) {
                        view?.showPath(param)
                    }
                }
            }
        }

        // Resolving the id before the scan lets rows already in the database appear at once. After
        // the scan the id is resolved again if it is still -1.
        if (currentFolderId == -1L)
            loadFolderId(param)

        // scan the current level into the database, then show it from there
        view?.getContext()?.let { context ->
            loadingInProgress = true
            val presenter = this@MultimediaPresenter
            ScannerHierarchyFilesWorker.enqueueLoad(
                context,
                param,
                ScannerHierarchyFilesWorker.TypeLoad.ONLY_CURRENT_LEVEL,
                true
            ) { result: Boolean, added: Boolean ->
                Tools.logInfo(
                    presenter.TAG,
                    "result from ScannerHierarchyFilesWorker.scanDirectory($result, $added)"
                )
                // Cleared and the dialog dismissed before the result is checked, so a failed scan
                // also ends the loading state.
                presenter.loadingInProgress = false
                presenter.view?.dismissDialog()

                if (result) {
                    if (presenter.currentFolderId == -1L)
                        presenter.loadFolderId(param)
                    else
                        presenter.loadFilesFromDatabase()
                } else {
                    presenter.view?.showMessage(R.string.message_error_and_retry)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun loadSingleFile(param: String?) {
        // Null and empty paths both give the error message and load nothing.
        if (param == null || param.isEmpty()) {
            view?.showMessage(R.string.message_error_and_retry)
            return
        }

        val presenter = this
        // Lists the folder given by getParentPath and then asks the view to filter that list by
        // getFileName of the same path, so the file appears among its siblings.
        getFilesTask.executeWithCallbacks(
            param.getParentPath(),
            {
                presenter.view?.showFiles(it.toMutableList())
                presenter.view?.filterList(param.getFileName())
            }, {
                presenter.view?.showMessage(R.string.message_error_and_retry)
            }
        )
    }

    private fun loadWallpapers(param: String?) {
        // A null or empty parameter falls back to the downloaded wallpaper folder. Type 28 leads
        // to item type 3, like a plain folder.
        val folderPath = if (param == null || param.isEmpty()) StorageTools.getDownloadedWallpaperDiePath() else param
        loadDirectoryFiles(folderPath, type = 28)
    }

    private fun loadDownloadsByType(type: Int? = null) {
        val path = StorageTools.getDownloadsDirPath()
        if (path == null || path.isEmpty()) {
            view?.showMessage(R.string.message_error_and_retry)
            return
        }

        // A null type keeps every row. Otherwise only FileItemInfo rows whose file type equals it
        // remain. Example: code 19 passes 1, so only type 1 rows, which openFileItem opens as
        // photos, survive.
        fun showDownloadedFiles(list: List<IFlexible<*>>) {
            val resultList = if (type == null) {
                list.toMutableList()
            }
            else {
                list.filter { item ->
                    (item as? FileItemInfo)?.model?.file?.type == type
                }.toMutableList()
            }

            view?.showFiles(resultList)
        }

        val presenter = this
        getFilesTask.executeWithCallbacks(
            path,
            { list ->
                showDownloadedFiles(list)
            }, {
                presenter.view?.showMessage(R.string.message_error_and_retry)
            }
        )
    }

    private fun showEmptyList() {
        val mList = mutableListOf<FileItemInfo>()
        // Sends an empty list, so the view shows no rows.
        view?.showFiles(mList.toMutableList())
    }

    @SuppressLint("CheckResult")
    private fun loadFolderId(param: String) {
        val presenter = this
        // A null Single from the repository leaves the chain unrun, and then no list is loaded.
        // When no folder matches, the id stays -1 and the database load still runs. Errors are
        // only logged.
        folderRepository.getByFullNameAsync(param)
        ?.subscribeOn(Schedulers.io())
        ?.observeOn(AndroidSchedulers.mainThread())
        ?.subscribe({
            presenter.currentFolderId = it?.id ?: -1L
            presenter.loadFilesFromDatabase()
        }) {
            Tools.logErrorWithThrowable(presenter.TAG, "ERROR!!! loadFolderId($param)", it)
        }
    }

    /**
     * Each bucket becomes a type 2 row with the folder path, the folder name and the picture
     * count. Its cover is the first picture, or the folder itself when the bucket is empty.
     */
    private fun loadAlbums(sortedType: SortedListType) {

        fun showAlbums(type: SortedListType, list: List<PicturesBucket>) {
            val mList: MutableList<FileItemInfo> = mutableListOf()

            for (picturesBucket in list) {
                val path: String = picturesBucket.path
                val file = File(path)

                val itemTypeName = file.name
                var countChildren = 0
                var cover = file.absolutePath
                if (picturesBucket.list.size > 0) {
                    val picture = picturesBucket.list[0]
                    cover = picture.path
                    countChildren = picturesBucket.list.size
                }
                val fileItem = FileItem(
                    file.absolutePath,
                    2,
                    cover,
                    itemTypeName,
                    countChildren = countChildren
                )
                mList.add(FileItemInfo(FileItemWrapper(fileItem)))
            }

            // Only SortedListType.NON reorders by picture count, largest first. For example,
            // counts 3, 10 and 0 become 10, 3 and 0. Other sort types keep the task's order.
            if (type == SortedListType.NON && mList.size > 1) {
                mList.sortByDescending { it.model?.file?.countChildren }
            }

            view?.showFiles(mList.toMutableList())
        }

        val presenter = this
        getAlbumsTask.executeWithCallbacks(
            sortedType,
            { list ->
                showAlbums(sortedType, list)
            }, {
                presenter.view?.showMessage(R.string.message_error_and_retry)
            }
        )
    }

    private fun loadVideosSorted(sortedType: SortedListType) {

        fun showVideo(list: List<Video>) {
            val mList: MutableList<FileItemInfo> = mutableListOf()
            for (video in list) {
                val path = video.path

                val file = File(path)
                // The type comes from FileTools.getFileType, and the video's own path doubles as
                // its cover.
                val fileItem = FileItem(
                    file.absolutePath,
                    FileTools.getFileType(file),
                    file.absolutePath,
                    file.name
                )
                mList.add(FileItemInfo(FileItemWrapper(fileItem)))
            }
            view?.showFiles(mList.toMutableList())
        }

        val presenter = this
        getVideoTask.executeWithCallbacks(
            sortedType,
            { list ->
                showVideo(list)
            }, {
                presenter.view?.showMessage(R.string.message_error_and_retry)
            }
        )
    }

    private fun loadFileTypeCategories() {
        // Seven category rows in a fixed order. In openFileItem they open codes 1, 2, 4, 3, 5, 6
        // and 28, which loadFilesList maps to music, videos, apps, albums, cloud storage roots, an
        // empty list and wallpapers.
        val mList = mutableListOf<FileItemInfo>().apply {
            add(FileItemInfo(FileItemWrapper(FileItem(type = 7))))
            add(FileItemInfo(FileItemWrapper(FileItem(type = 8))))
            add(FileItemInfo(FileItemWrapper(FileItem(type = 10))))
            add(FileItemInfo(FileItemWrapper(FileItem(type = 9))))
            add(FileItemInfo(FileItemWrapper(FileItem(type = 13))))
            add(FileItemInfo(FileItemWrapper(FileItem(type = 15))))
            add(FileItemInfo(FileItemWrapper(FileItem(type = 20))))
        }

        view?.showFiles(mList.toMutableList())
    }

    private fun loadLastPlayingPictures() {
        loadFilesOfType(FileType.PICTURES)
    }

    private fun loadPicturesSorted(sortedType: SortedListType) {
        // Only LAST_PLAYING loads anything. Any other value sends no rows.
        if (sortedType == SortedListType.LAST_PLAYING) {
            loadLastPlayingPictures()
        }
    }

    private fun loadAlbumPictures(albumName: String?) {

        fun showPictures(list: List<Picture>) {
            val mList = mutableListOf<FileItemInfo>().apply {
                for (picture in list) {
                    val path = picture.path
                    val file = File(path)
                    // Every row is typed 1 regardless of extension, so a click opens it with
                    // openPhoto and saves it under PICTURES. albumName is passed through even when
                    // null.
                    val fileItem = FileItem(
                        file.absolutePath,
                        1,
                        file.absolutePath,
                        file.name
                    )
                    add(FileItemInfo(FileItemWrapper(fileItem)))
                }
            }

            view?.showFiles(mList.toMutableList())
        }

        val presenter = this
        getImagesTask.executeWithCallbacks(
            albumName,
            { list ->
                showPictures(list)
            }, {
                presenter.view?.showMessage(R.string.message_error_and_retry)
            }
        )
    }

    private fun loadMusic() {

        fun showMusic(list: List<Music>) {
            val mList = mutableListOf<FileItemInfo>().apply {
                for (music in list) {
                    val path = music.path
                    val file = File(path)
                    val type = FileTools.getFileType(file)
                    // Rows get their type from the file and an empty cover.
                    val fileItem = FileItem(
                        file.absolutePath,
                        type,
                        "",
                        file.name
                    )
                    add(FileItemInfo(FileItemWrapper(fileItem)))
                }
            }

            view?.showFiles(mList.toMutableList())
        }

        val presenter = this
        getMusicTask.executeWithCallbacks(
            "",
            { list ->
                showMusic(list)
            }, {
                presenter.view?.showMessage(R.string.message_error_and_retry)
            }
        )
    }

    private fun loadMusicSorted(sortedType: SortedListType = SortedListType.NON) {
        // Every value other than LAST_PLAYING, LAST_CREATED included, runs loadMusic, which takes
        // no sort type.
        when(sortedType) {
            SortedListType.LAST_PLAYING -> loadFilesOfType(FileType.MUSIC)
            else -> loadMusic()
        }
    }

    @SuppressLint("CheckResult")
    private fun loadApps(withPreview : Boolean) {
        // The first call subscribes to the app table, and every emission rebuilds the list through
        // showApps. Later calls start ScannerAllAppsWorker, ignore its added and updated counts,
        // and only dismiss the dialog when it ends.
        if (subscription == null) {
            val presenter = this
            subscription = appRepository.subscribeOnAllApps()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    presenter.showApps(withPreview, it)
                }) {
                    presenter.view?.showMessage(R.string.message_error_and_retry)
                }
        } else {
            view?.getContext()?.let {
                ScannerAllAppsWorker.startWithCallback(it) { added, updated ->
                    view?.dismissDialog()
                }
            }
        }
    }

    private fun showApps(withPreview : Boolean, it: List<AppDB>) {
        // Each AppDB row becomes a FileItemInfo through toFileItem, and the list is shown before
        // any icons are loaded.
        val list = it.map { fileDB -> FileItemInfo(FileItemWrapper(fileDB.toFileItem())) }.toMutableList()

        view?.showFiles(list)
        view?.dismissDialog()

        // Without preview, icons arrive through the task's live data while the observer's owner is
        // alive, and each update goes to updateFiles. A null update fails the !! and shows the
        // error message. With preview, the task runs with false, and the same list is shown again
        // when it finishes.
        if (!withPreview) {
            // icons arrive later through the task's live data
            view?.getLifecycleOwner()?.let { owner ->
                appsIconTask.getItemsLiveData().observe(owner) { icons ->
                    Tools.logDebug(TAG, "change stageLiveData")
                    try {
                        view?.updateFiles(icons!!)
                    } catch (e: Throwable) {
                        view?.showMessage(R.string.message_error_and_retry)
                    }
                }
            }
            appsIconTask.execute(Pair(list, true))
        } else {
            appsIconTask.executeWithCallback(Pair(list, false)) { _ ->
                view?.showFiles(list)
            }
        }
    }

    private fun loadFilesOfType(fileType: FileType) {
        val presenter = this

        val lastPlayedFiles: (List<IFlexible<*>>) -> Unit = { files ->
            presenter.view?.showFiles(files.toMutableList())
        }
        val showError: (Throwable) -> Unit = { _ ->
            presenter.view?.showMessage(R.string.message_error_and_retry)
        }

        // Shows the last played files that the task returns for the given FileType. Any error
        // gives the generic message.
        getLastPlayedFilesTask.executeWithCallbacks(
            fileType,
            lastPlayedFiles,
            showError
        )
    }

    private fun loadVideoByOrderSorted(sortedType: SortedListType = SortedListType.NON) {
        // Unlike music, every other value, LAST_CREATED included, is passed on to
        // loadVideosSorted, which hands it to getVideoTask.
        when(sortedType) {
            SortedListType.LAST_PLAYING -> loadFilesOfType(FileType.VIDEO)
            else -> loadVideosSorted(sortedType)
        }
    }

    /**
     * Public because openFileItem passes it to FileTools.clickApk. The task runs for this single
     * process, and the callback receives true on success or false on failure. If
     * executeWithCallbacks throws, the error is only logged, and the callback is never invoked.
     */
    fun clearCache(pInfo: ProcessInfo, mCallback: Function1<Boolean, Unit>) {
        try {
            clearCacheTask.executeWithCallbacks(
                listOf(pInfo),
                { onClearCacheSuccess(mCallback, it) },
                { onClearCacheFailure(mCallback, it) }
            )
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "clearCache", e)
        }
    }

    /**
     * The task's Boolean is not read; reaching this callback alone counts as success.
     */
    private fun onClearCacheSuccess(mCallback: Function1<Boolean, Unit>, it: Boolean?) {
        Tools.showToast(Res.getStringById(R.string.text_success_clear_cache))
        mCallback.invoke(true)
    }

    private fun onClearCacheFailure(mCallback: Function1<Boolean, Unit>, it: Throwable?) {
        Tools.showToast(Res.getStringById(R.string.text_fail_clear_cache))
        mCallback.invoke(false)
    }

    override fun checkCloudData(cloudData: String?): Boolean {
        // Returns true only when cloudHelper.getCloud resolves a cloud for the given data. Null
        // data is false at once.
        if (cloudData == null) {
            return false
        }

        val type = cloudHelper.getCloud(cloudData)
        return type != null
    }
}
