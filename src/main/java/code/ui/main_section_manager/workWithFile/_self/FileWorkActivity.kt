/*
 * Hosts one file-operation dialog (copy, move, delete, rename, details, copy-from, extract,
 * compress) and does the file-system work those dialogs ask for. The companion's launch functions
 * put the selected items and the work type into static fields and then start this activity for a
 * result. initScreen later reads those fields to choose the fragment, so they must be set before
 * the activity is created. Copy, move and rename requests go from startFileAction to
 * checkAndMoveFiles, which gets storage access through the presenter and then either hands the
 * work back to the presenter or does it in renameOrMoveFiles. Deletions go from deleteFiles to a
 * worker thread. The onFinish handlers and the action callback all end in finishWithResult, which
 * sets the result code, shows a toast and closes the screen.
 */
package code.ui.main_section_manager.workWithFile._self

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.DocumentsContract
import android.view.inputmethod.InputMethodManager
import androidx.documentfile.provider.DocumentFile
import code.data.FileActionType
import code.data.FileItem
import code.data.FileWorkType
import code.di.PresenterComponent
import code.ui.base.PresenterActivity
import code.ui.main_section_manager.workWithFile.compress.CompressDialogFragment
import code.ui.main_section_manager.workWithFile.copy.CopyDialogFragment
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogFragment
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogFragment
import code.ui.main_section_manager.workWithFile.details.DetailsFragment
import code.ui.main_section_manager.workWithFile.extract.ExtractDialogFragment
import code.ui.main_section_manager.workWithFile.move.MoveDialogFragment
import code.ui.main_section_manager.workWithFile.rename.RenameDialogFragment
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.FileDirItem
import code.utils.WorkWithInternalStorageAndSdCard.getResolution
import code.utils.WorkWithInternalStorageAndSdCard.extensions.countVisibleItems
import code.utils.WorkWithInternalStorageAndSdCard.extensions.deleteDocumentFileBg
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getDocumentFile
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getFileName
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getParentPath
import code.utils.WorkWithInternalStorageAndSdCard.extensions.internalRoot
import code.utils.WorkWithInternalStorageAndSdCard.extensions.isAndroid11
import code.utils.WorkWithInternalStorageAndSdCard.extensions.isInternal
import code.utils.WorkWithInternalStorageAndSdCard.extensions.isSdCardPath
import code.utils.WorkWithInternalStorageAndSdCard.extensions.notifyMedia
import code.utils.WorkWithInternalStorageAndSdCard.extensions.runAfterMediaScan
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ITagImpl
import code.utils.permissions.SdCardTools
import code.utils.tools.StorageTools.Companion.isNeedToUseDocumentFile
import code.utils.tools.Tools
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream
import com.belreren.R

/**
 * Activity для операций с файлами: удаление, перемещение, копирование, переименование,
 * просмотр деталей, архивирование и распаковка.
 */
class FileWorkActivity : PresenterActivity(), FileWorkContract.View {

    /**
     * Public function value that forwards a finished copy, move or rename to onFileActionResult.
     * renameOrMoveFiles calls it directly. Because it is a public val, other code can also pass it
     * along as a completion callback.
     */
    val actionCallback = { success: Boolean, action: FileActionType, allCompleted: Boolean ->
        onFileActionResult(success, action, allCompleted)
    }
    /**
     * Returns the activity itself, which is the context the View contract asks for.
     */
    override val context get() = this
    /**
     * Filled by injectDependencies through the presenter component. It must be set before
     * initViews reads it, or the lateinit access throws.
     */
    lateinit var presenter: FileWorkContract.Presenter

    /**
     * Holds the work type and items in process-wide static state so the activity can read them
     * after it starts. A second launch call made before initScreen runs replaces both values.
     */
    companion object Static : ITagImpl {
        /**
         * Defaults to MOVE, so a screen created without any launch call shows the move dialog with
         * whatever items currently holds.
         */
        private var workType: FileWorkType = FileWorkType.MOVE

        /**
         * Can be read from outside but is only replaced inside the companion. Every launcher
         * clears it before adding, so it holds only the latest selection.
         */
        var items: ArrayList<FileItem> = arrayListOf()
            private set

        /** Запустить экран копирования файлов */
        fun launchCopy(objContext: Any, replaceList: ArrayList<FileItem>?) {
            Tools.logDebug(TAG, "copyFiles()")
            // A null or empty list returns before any state changes, so no copy screen opens with
            // nothing to copy.
            if (replaceList.isNullOrEmpty()) {
                return
            }
            setWorkType(FileWorkType.COPY)
            // The elements are copied into the shared list, so later adding to or removing from
            // replaceList does not change items.
            items.clear()
            items.addAll(replaceList)
            // Every launcher uses the same COPY_ACTIVITY request code, so the result code alone
            // does not tell the caller which operation ran.
            val intent = Intent(Res.appContext, FileWorkActivity::class.java)
            Tools.startActivityForResultSafe(objContext, intent, ActivityRequestCode.COPY_ACTIVITY.code)
        }

        fun launchDetails(objContext: Any, fileItem: FileItem) {
            // Has no empty check because it always stores exactly one item, which initScreen reads
            // as items[0].
            Tools.logDebug(TAG, "detailsFile()")
            setWorkType(FileWorkType.DETAILS)
            items.clear()
            items.add(fileItem)
            val intent = Intent(Res.appContext, FileWorkActivity::class.java)
            Tools.startActivityForResultSafe(objContext, intent, ActivityRequestCode.COPY_ACTIVITY.code)
        }

        fun launchCopyFrom(objContext: Any, toPath: String?, cloudData: String?) {
            Tools.logDebug(TAG, "copyFrom($toPath)")
            // Both the target path and cloudData are required; if either is null, nothing is
            // stored or started.
            if (toPath == null || cloudData == null) {
                return
            }
            // The destination folder is wrapped as the single item, and initScreen passes it to
            // CopyFromDialogFragment.create.
            val dirItem = FileItem(path = toPath, type = 3, cloudData = cloudData)
            setWorkType(FileWorkType.COPY_FROM)
            items.clear()
            items.add(dirItem)
            val intent = Intent(Res.appContext, FileWorkActivity::class.java)
            Tools.startActivityForResultSafe(objContext, intent, ActivityRequestCode.COPY_ACTIVITY.code)
        }

        fun launchDelete(objContext: Any, deleteList: ArrayList<FileItem>?) {
            // Same pattern as launchCopy: a null or empty list is ignored, otherwise every
            // selected item is stored for DeleteDialogFragment.
            Tools.logDebug(TAG, "deleteFiles()")
            if (deleteList.isNullOrEmpty()) {
                return
            }
            setWorkType(FileWorkType.DELETE)
            items.clear()
            items.addAll(deleteList)
            val intent = Intent(Res.appContext, FileWorkActivity::class.java)
            Tools.startActivityForResultSafe(objContext, intent, ActivityRequestCode.COPY_ACTIVITY.code)
        }

        fun launchExtract(objContext: Any, fileItem: FileItem) {
            // Stores the single archive item that ExtractDialogFragment.createInstance receives in
            // initScreen.
            Tools.logDebug(TAG, "extractFile()")
            setWorkType(FileWorkType.EXTRACT)
            items.clear()
            items.add(fileItem)
            val intent = Intent(Res.appContext, FileWorkActivity::class.java)
            Tools.startActivityForResultSafe(objContext, intent, ActivityRequestCode.COPY_ACTIVITY.code)
        }

        fun launchCompress(objContext: Any, compressList: ArrayList<FileItem>?) {
            // A null or empty selection is ignored; otherwise all items go to
            // CompressDialogFragment.
            Tools.logDebug(TAG, "compressFiles()")
            if (compressList.isNullOrEmpty()) {
                return
            }
            setWorkType(FileWorkType.ARCHIVE)
            items.clear()
            items.addAll(compressList)
            val intent = Intent(Res.appContext, FileWorkActivity::class.java)
            Tools.startActivityForResultSafe(objContext, intent, ActivityRequestCode.COPY_ACTIVITY.code)
        }

        fun launchMove(objContext: Any, replaceList: ArrayList<FileItem>?) {
            // Stores the whole selection for MoveDialogFragment; a null or empty list starts
            // nothing.
            Tools.logDebug(TAG, "replaceFiles()")
            if (replaceList.isNullOrEmpty()) {
                return
            }
            setWorkType(FileWorkType.MOVE)
            items.clear()
            items.addAll(replaceList)
            val intent = Intent(Res.appContext, FileWorkActivity::class.java)
            Tools.startActivityForResultSafe(objContext, intent, ActivityRequestCode.COPY_ACTIVITY.code)
        }

        fun launchRename(objContext: Any, from: FileItem) {
            // Stores only the item being renamed; initScreen reads it as items[0].
            Tools.logDebug(TAG, "renameFiles()")
            setWorkType(FileWorkType.RENAME)
            items.clear()
            items.add(from)
            val intent = Intent(Res.appContext, FileWorkActivity::class.java)
            Tools.startActivityForResultSafe(objContext, intent, ActivityRequestCode.COPY_ACTIVITY.code)
        }

        /**
         * Public, so a caller can change the type directly, but it only takes effect if it runs
         * before initScreen reads workType.
         */
        fun setWorkType(type: FileWorkType) {
            workType = type
        }
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        // Lets the component fill the lateinit presenter; this must happen before initViews runs.
        presenterComponent.injectFileWorkActivity(this)
    }

    override fun initViews() {
        // Registers the injected presenter with the base activity and then attaches this view to
        // it.
        setPresenter(presenter)
        presenter.attachView(this)
    }

    override fun showLoadingDialog(show: Boolean, close: (() -> Unit)?) {
        // Shows the loading overlay with an empty message and the optional close action, or hides
        // it.
        if (show) showLoading("", close) else hideLoading()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks the screen to portrait on every Android version except 8.0 (API 26), where the
        // requested orientation is left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override val layoutId: Int get() = R.layout.activity_file_work

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)
        // Picks the fragment only from the static workType. Single-item types read items[0], so
        // items must hold at least one entry. All fragments use their class simple name as the
        // tag, which onBack and finishWithResult rely on to find the copy-from dialog.
        when (workType) {
            FileWorkType.COPY -> {
                replaceFragment(
                    fragment = CopyDialogFragment.createForItems(items),
                    frameId = R.id.fileDialogContainer,
                    fragTag = CopyDialogFragment::class.java.simpleName)
            }

            FileWorkType.DELETE -> {
                replaceFragment(
                    fragment = DeleteDialogFragment.newInstance(items),
                    frameId = R.id.fileDialogContainer,
                    fragTag = DeleteDialogFragment::class.java.simpleName)
            }

            FileWorkType.DETAILS -> {
                replaceFragment(
                    fragment = DetailsFragment.newInstance(items[0]),
                    frameId = R.id.fileDialogContainer,
                    fragTag = DetailsFragment::class.java.simpleName)
            }

            FileWorkType.MOVE -> {
                replaceFragment(
                    fragment = MoveDialogFragment.newInstance(items),
                    frameId = R.id.fileDialogContainer,
                    fragTag = MoveDialogFragment::class.java.simpleName)
            }

            FileWorkType.RENAME -> {
                replaceFragment(
                    fragment = RenameDialogFragment.newInstance(items[0]),
                    frameId = R.id.fileDialogContainer,
                    fragTag = RenameDialogFragment::class.java.simpleName)
            }

            FileWorkType.COPY_FROM -> {
                replaceFragment(
                    fragment = CopyFromDialogFragment.create(items[0]),
                    frameId = R.id.fileDialogContainer,
                    fragTag = CopyFromDialogFragment::class.java.simpleName)
            }

            FileWorkType.EXTRACT -> {
                replaceFragment(
                    fragment = ExtractDialogFragment.createInstance(items[0]),
                    frameId = R.id.fileDialogContainer,
                    fragTag = ExtractDialogFragment::class.java.simpleName)
            }

            FileWorkType.ARCHIVE -> {
                replaceFragment(
                    fragment = CompressDialogFragment.newInstance(items),
                    frameId = R.id.fileDialogContainer,
                    fragTag = CompressDialogFragment::class.java.simpleName)
            }
        }
    }

    override fun onBack() {
        // The checks below are independent, not else-branches. With fewer than two back-stack
        // entries, finish() is requested, but the later steps still run in the same call.
        Tools.logDebug(TAG, "onBack() ${supportFragmentManager.backStackEntryCount}")
        if (2 > supportFragmentManager.backStackEntryCount) {
            finish()
        }
        // For move and copy, each back press pops one fragment level. For example, with three
        // entries the move screen goes back one level and stays open.
        if (workType == FileWorkType.MOVE || workType == FileWorkType.COPY) {
            supportFragmentManager.popBackStack()
        }
        // For copy-from, back does not pop anything; it asks the dialog found by its tag to
        // refresh.
        if (workType == FileWorkType.COPY_FROM) {
            val fragment = supportFragmentManager.findFragmentByTag(
                CopyFromDialogFragment::class.java.simpleName)
            if (fragment is CopyFromDialogFragment) {
                fragment.onRefresh()
            }
        }
    }

    fun hideLoadingDialog() {
        // Hides the overlay directly. checkAndMoveFiles calls this when storage access is refused.
        hideLoading()
    }

    override fun sendAnalytics() {
        val action = Action.get()
        val bundle = Bundle()
        // The screen name has the work type appended, so analytics events are split by operation.
        bundle.putString("screen_name",
            "${ScreenName.getName()}actionType = $workType")
        bundle.putString("category", Category.getName())
        bundle.putString("label", ScreenName.getName())
        Tools.trackAction(action, bundle)
    }

    /** Вызывается после завершения операции Compress */
    fun onFinishCompress(success: Boolean) {
        Tools.logDebug(TAG, "onFinishCompress()")
        // Compress and extract share the same success and error strings; only the log tag differs.
        val message = if (success) {
            getString(R.string.text_btn_action_clean_finish)
        } else {
            getString(R.string.text_unknown_error_occurred)
        }
        finishWithResult(success, message)
    }

    /** Вызывается после завершения операции Extract */
    fun onFinishExtract(success: Boolean) {
        Tools.logDebug(TAG, "onFinishExtract()")
        // Same result handling as onFinishCompress; finishWithResult turns success into RESULT_OK
        // or RESULT_CANCELED.
        val message = if (success) {
            getString(R.string.text_btn_action_clean_finish)
        } else {
            getString(R.string.text_unknown_error_occurred)
        }
        finishWithResult(success, message)
    }

    /** Вызывается после завершения операции Delete */
    fun onFinishDelete(success: Boolean) {
        Tools.logDebug(TAG, "onFinishDelete()")
        // deleteFiles uses this as the default completion when its caller passes no callback.
        val message = if (success) {
            getString(R.string.text_success_delete)
        } else {
            getString(R.string.text_failure_delete)
        }
        finishWithResult(success, message)
    }

    /** Обработчик открытия файла / папки */
    fun onOpenItem(fileItem: FileItem) {
        Tools.logDebug(TAG, "onOpenItem(type = ${fileItem.type})")
        // Returns the opened item's fields as extras under the "FileItem." keys. It finishes
        // directly, not through finishWithResult, so no toast is shown and the keyboard is not
        // hidden.
        val intent = Intent().putExtra("FileItem.type", fileItem.type)
            .putExtra("FileItem.name", fileItem.name)
            .putExtra("FileItem.cloudData", fileItem.cloudData)
            .putExtra("FileItem.appPackage", fileItem.appPackage)
            .putExtra("FileItem.path", fileItem.path)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Получаем список путей [list] и путь назначения [destinationPath],
     * после проверки копируем, перемещаем, переименовываем
     */
    fun startFileAction(list: ArrayList<String>, destinationPath: String, actionType: FileActionType) {
        Tools.logDebug(TAG, "startFileAction()")
        // The first converted item's path is used as the source path for the same-path check, so
        // list must not be empty or fileDirItems[0] throws.
        val fileDirItems = list.toFileDirItems()
        checkAndMoveFiles(fileDirItems, fileDirItems[0].path, destinationPath, actionType)
    }

    /** Создаёт каталог синхронно. Возвращает успех операции. */
    fun createDirectorySync(directory: String): Boolean {
        Tools.logDebug(TAG, "createDirectorySync()")
        val file = File(directory)
        // An existing path counts as success, even if it is a file and not a folder.
        if (file.exists()) {
            return true
        }
        // The DocumentFile route creates only the last path segment under an existing parent. For
        // example, "/a/b/c" needs "/a/b" to resolve. The File route uses mkdirs, which also
        // creates missing parents.
        if (isSdCardPath(directory) || isNeedToUseDocumentFile(directory)) {
            val targetFile = getDocumentFile(directory.getParentPath()) ?: return false
            return targetFile.createDirectory(directory.getFileName()) != null
        } else {
            return File(directory).mkdirs()
        }
    }

    fun handleSAFDialog(path: String, callback: (Boolean) -> Unit): Boolean {
        Tools.logDebug(TAG, "handleSAFDialog()")
        // Passes the request to the presenter; the callback later receives whether access to the
        // path was granted.
        return presenter.checkSdCardPermission(path, callback)
    }

    /**
     * Открывает OutputStream для [path]; для SD-карты и путей через DocumentFile создаёт файл через [DocumentFile],
     * если родительскую папку получить не удалось, показывает ошибку и возвращает null
     */
    @Throws(FileNotFoundException::class)
    fun openFileOutputStream(
        path: String,
        mimeType: String,
        documentFile: DocumentFile?
    ): OutputStream? {
        // Two routes: SD-card or DocumentFile paths create a document through the storage
        // framework, while other paths use a plain FileOutputStream.
        Tools.logDebug(TAG, "getFileOutputStreamSync()")
        val file = File(path)
        if (isSdCardPath(path) || isNeedToUseDocumentFile(path)) {
            // A DocumentFile passed by the caller is used as the parent as is. Otherwise the
            // parent folder is resolved, and if it is missing it is created one level up, which
            // requires the grandparent folder to resolve.
            val parentDocumentFile = if (documentFile == null) {
                if (file.parentFile.exists()) {
                    getDocumentFile(file.parent)
                } else {
                    getDocumentFile(file.parentFile.parent)!!.createDirectory(file.parentFile.name)
                }
            } else {
                documentFile
            }

            // Without a parent document, the error toast is shown and null is returned, so callers
            // must handle a null stream.
            if (parentDocumentFile == null) {
                showFileCreateError(file.parent)
                return null
            } else {
                val newDocument = parentDocumentFile.createFile(mimeType, path.getFileName())
                // createFile can return a document whose name differs from the one asked for, so
                // it is renamed to the requested file name before the stream is opened.
                if (newDocument?.name != path.getFileName() && newDocument != null) {
                    newDocument.renameTo(path.getFileName())
                }
                return applicationContext.contentResolver.openOutputStream(newDocument!!.uri)

            }
        } else {
            // Missing parent folders are created first; a failure to open the stream gives null
            // instead of an exception.
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }

            return try {
                FileOutputStream(file)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Открывает InputStream
     */
    @Throws(FileNotFoundException::class)
    fun openFileInputStream(path: String): FileInputStream {
        // Plain java.io stream; a missing or unreadable path throws FileNotFoundException.
        return FileInputStream(File(path))
    }

    /**
     * Удаляем [fileDirItem] (фоновая операция)
     * [allowDeleteFolder] разрешает удаление директории
     * [callback] вызывается после завершения операции
     */
    fun deleteFileBgDefault(
        fileDirItem: FileDirItem,
        allowDeleteFolder: Boolean = false,
        callback: ((result: Boolean) -> Unit)? = null
    ) {
        // Decides in a fixed order, and every callback is posted to the UI thread. First, an
        // unwritable path under internalRoot fails. Next, a path that is already gone, or that
        // deleteRecursively removes, succeeds and triggers a media notify. After that, SD-card or
        // DocumentFile paths are handed to deleteDocumentFileBg once access is granted. Any other
        // path, or any Throwable, reports false.
        Tools.logDebug(TAG, "deleteFilesBg()")
        try {
            val path = fileDirItem.path
            val fileItem = File(path)
            // canWriteFile also returns true for DocumentFile paths, so those pass this check and
            // reach the later branches.
            if (fileItem.absolutePath.startsWith(internalRoot) && !canWriteFile(fileItem)) {
                runOnUiThread {
                    callback?.invoke(false)
                }
                return
            }

            // Reads as (missing and zero length) or deleteRecursively(). Deletion is attempted
            // only when the file exists or has a length, and an already missing file counts as
            // deleted.
            if (!fileItem.exists() && fileItem.length() == 0L || fileItem.deleteRecursively()) {
                notifyMedia(path)
                runOnUiThread {
                    callback?.invoke(true)
                }
                return
            }

            // Only reached when the java.io delete failed. Storage-framework paths get a second
            // try through the document API after access is granted.
            if (isSdCardPath(path) || isNeedToUseDocumentFile(path)) {
                handleSAFDialog(path) {
                    deleteDocumentFileBg(fileDirItem, allowDeleteFolder, callback)
                }
            } else {
                runOnUiThread {
                    callback?.invoke(false)
                }
            }
        } catch (e: Throwable) {
            Tools.logCrash2(TAG, "ERROR!!! deleteFileBg()", e)
            runOnUiThread {
                callback?.invoke(false)
            }
        }
    }

    /**
     * Удаляем файлы из списка [deleteList]
     * [callBack] вызывается после завершения операции
     */
    fun deleteFiles(deleteList: ArrayList<String>, callBack: ((result: Boolean) -> Unit)? = null) {
        Tools.logDebug(TAG, "deleteFiles()")
        // The loading overlay is shown before the list is checked.
        showLoadingDialog(true, null)
        val fileDirItems = deleteList.toFileDirItems()
        // If any entry is a folder, folder deletion is allowed for the whole batch.
        val hasFolder = fileDirItems.any { it.isDirectory }
        val firstPath = fileDirItems.firstOrNull()?.path
        // A list whose first path is null or empty returns here, before any deletion starts.
        if (firstPath.isNullOrEmpty()) {
            return
        }
        deleteFilesAsync(fileDirItems, hasFolder) { success ->
            if (callBack != null) {
                callBack(success)
            } else {
                onFinishDelete(success)
            }
        }
    }

    /**
     * Удаляем список [files]; результат true, если удалён хотя бы один файл
     */
    fun deleteFilesInBackground(
        files: ArrayList<FileDirItem>,
        allowDeleteFolder: Boolean,
        callback: ((result: Boolean) -> Unit)?
    ) {
        Tools.logDebug(TAG, "deleteFilesBg()")
        // An empty list reports success right away on the UI thread.
        if (files.isEmpty()) {
            runOnUiThread {
                callback?.invoke(true)
            }
            return
        }
        var wasSuccess = false
        // Access is requested once, using the first path, and then covers the whole batch.
        handleSAFDialog(files[0].path) {
            files.forEachIndexed { index, file ->
                deleteFileBgDefault(file, allowDeleteFolder) { success ->
                    if (success) {
                        // The result becomes true if any single deletion succeeds. For example,
                        // three files where only the second is removed still report true.
                        wasSuccess = true
                    }
                    // The result is reported when the callback for the last index runs, using
                    // whatever wasSuccess holds at that moment.
                    if (index == files.size - 1) {
                        runOnUiThread {
                            callback?.invoke(wasSuccess)
                        }
                    }
                }
            }
        }
    }

    /**
     * Запускаем удаление в отдельном потоке, если вызваны из главного потока
     */
    private fun deleteFilesAsync(
        files: ArrayList<FileDirItem>,
        allowDeleteFolder: Boolean,
        callback: (result: Boolean) -> Unit
    ) {
        Tools.logDebug(TAG, "deleteFiles()")
        // When called on the main thread, the work moves to a new Thread so file I/O does not
        // block the UI. From any other thread it runs inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread {
                deleteFilesInBackground(files, allowDeleteFolder, callback)
            }.start()
            return
        }
        deleteFilesInBackground(files, allowDeleteFolder, callback)
    }

    /** Вызывается при завершении FileAction (COPY/MOVE/RENAME). */
    private fun onFileActionResult(
        success: Boolean,
        fileActionType: FileActionType,
        allCompleted: Boolean
    ) {
        // The when has no else branch, so it covers every FileActionType. allCompleted only picks
        // between the full and partial strings for copy and move; rename always uses one string.
        val message = when (fileActionType) {
            FileActionType.COPY -> {
                getString(
                    if (allCompleted) {
                        R.string.text_copying_success
                    } else {
                        R.string.text_copying_success_partial
                    })
            }

            FileActionType.MOVE -> {
                getString(
                    if (allCompleted) {
                        R.string.text_moving_success
                    } else {
                        R.string.text_moving_success_partial
                    })
            }

            FileActionType.RENAME -> {
                getString(R.string.text_success_rename)
            }
        }
        // The message is shown even when success is false, and the result code is then
        // RESULT_CANCELED.
        finishWithResult(success, message)
    }

    /**
     * Завершаем Activity, возвращаем результат [success] (успех) и [message] (сообщение пользователю)
     */
    private fun finishWithResult(success: Boolean, message: String?) {
        // Hides the keyboard, sets RESULT_OK or RESULT_CANCELED, removes the overlay, shows the
        // message if there is one, and closes the screen.
        hideKeyboard()
        val resultStatus = if (success) {
            Activity.RESULT_OK
        } else {
            Activity.RESULT_CANCELED
        }
        setResult(resultStatus)
        showLoadingDialog(false, null)
        message?.let {
            Tools.showToast(it)
        }
        // For copy-from, the result set above is replaced with RESULT_OK plus the dialog's
        // selected files. This happens whether success was true or false.
        if (FileWorkType.COPY_FROM == workType) {
            val fragment = supportFragmentManager.findFragmentByTag(CopyFromDialogFragment::class.java.simpleName)
            if (fragment is CopyFromDialogFragment) {
                val moveList = fragment.getSelectedFiles()
                val intent = Intent()
                // Each selected file becomes an object with "name" and "type", and the array is
                // sent as a JSON string under "copingFilesKey".
                val jsonArray = JsonArray()
                moveList.forEach { file ->
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("name", file.name)
                    jsonObject.addProperty("type", file.type)
                    jsonArray.add(jsonObject)
                }
                intent.putExtra("copingFilesKey", jsonArray.toString())
                setResult(Activity.RESULT_OK, intent)
            }
        }
        finish()
    }

    /**
     * Перемещаем/переименовываем файлы с учётом выбранных разрешений конфликтов [resolutions]
     */
    private fun renameOrMoveFiles(
        source: ArrayList<FileDirItem>,
        destination: String,
        actionType: FileActionType,
        resolutions: LinkedHashMap<String, Int>
    ) {
        // fileCountToCopy starts at the number of sources. It is decreased for each skipped item
        // and each item moved through DocumentsContract or renamed through DocumentFile.
        val newFiles = java.util.ArrayList<String>(source.size)
        var fileCountToCopy = source.size
        // Items that need the storage framework but cannot be moved with DocumentsContract are
        // collected here and later passed to the presenter as one MOVE.
        val presenterMoves = ArrayList<FileDirItem>()

        // Each item takes the DocumentFile route if either the destination or the source needs it;
        // otherwise it is renamed with java.io.
        source.forEach { fileItem ->
            if (isNeedToUseDocumentFile(destination) || isNeedToUseDocumentFile(fileItem.path)) {
                // For rename, destination is already the full new path; otherwise the item's name
                // is appended. For example, moving "/x/a.txt" to "/y" targets "/y/a.txt".
                var newDestinationItem = when (actionType) {
                    FileActionType.RENAME -> {
                        destination
                    }
                    else -> {
                        "$destination/${fileItem.name}"
                    }
                }

                var newFileName: String? = null
                // The existing target is looked up through the storage framework when the
                // destination needs it; otherwise a File-backed DocumentFile is used for the
                // exists check.
                val destinationFile =
                    if (isNeedToUseDocumentFile(destination)) {
                        getDocumentFile(newDestinationItem)
                    } else {
                        DocumentFile.fromFile(File(newDestinationItem))
                    }

                if (destinationFile?.exists() == true) {
                    // A skip leaves this item out entirely, keep-both picks a free name for
                    // moveDocumentFile, and any other resolution deletes the existing target
                    // first.
                    when (resolutions.getResolution(newDestinationItem)) {
                        // пропустить файл
                        1 -> {
                            fileCountToCopy--
                            return@forEach
                        }

                        // сохранить оба файла
                        4 -> {
                            newFileName = findFreeFileName(fileItem, destinationFile)
                        }

                        else -> {
                            destinationFile.delete()
                        }
                    }
                }

                when (actionType) {
                    FileActionType.RENAME -> {
                        // The new name is the last segment of destination, e.g. "/sd/docs/new.txt"
                        // gives "new.txt". Only a successful rename lowers the counter.
                        if (getDocumentFile(fileItem.path)?.renameTo(
                            destination.substringAfterLast("/")) == true) {
                            fileCountToCopy--
                        }
                    }
                    else -> {
                        // moveDocument is used only when both the source folder and the
                        // destination go through DocumentFile. Otherwise this item is collected
                        // and handed to the presenter as a MOVE after the loop.
                        if (isNeedToUseDocumentFile(fileItem.path.substringBeforeLast("/")) &&
                            isNeedToUseDocumentFile(destination)) {
                            try {
                                // moveDocumentFile returns 1 or 0. An exception is logged, and the
                                // item then counts as not moved.
                                fileCountToCopy -= moveDocumentFile(fileItem, destination, newFileName)
                            } catch (e: Throwable) {
                                Tools.logCrash2(TAG, "renameAndMoveFileTo()", e)
                            }
                        } else {
                            presenterMoves.add(fileItem)
                        }
                    }
                }
            } else {
                var newFile = when (actionType) {
                    FileActionType.RENAME -> {
                        File(destination)
                    }

                    else -> {
                        File(File(destination), fileItem.name)
                    }
                }

                if (newFile.exists()) {
                    // Here a skip only lowers the counter. The target still exists, so the
                    // renameTo below is not attempted.
                    when (resolutions.getResolution(newFile.absolutePath)) {
                        // пропустить файл
                        1 -> {
                            fileCountToCopy--
                        }

                        // сохранить оба файла
                        4 -> {
                            // Keep-both asks the presenter for a different target file; the check
                            // below then renames into that free path.
                            newFile = presenter.getAlternativeFile(newFile)
                        }

                        else -> {
                            newFile.delete()
                        }
                    }
                }

                // java.io rename runs only when the target is free. Each success is recorded for
                // the media scan, and the media store is notified of the old path.
                if (!newFile.exists() && File(fileItem.path).renameTo(newFile)) {
                    // The modification time is refreshed only when isAndroid11() is false.
                    if (!isAndroid11()) {
                        newFile.setLastModified(System.currentTimeMillis())
                    }

                    newFiles.add(newFile.absolutePath)
                    notifyMedia(fileItem.path)
                }
            }
        }

        // If any items went to presenterMoves, files already renamed are scanned with an empty
        // completion, the rest go to the presenter, and this method reports no result itself.
        if (presenterMoves.isNotEmpty()) {
            if (newFiles.isNotEmpty()) {
                runAfterMediaScan(newFiles) {}
            }
            requestMove(presenterMoves, destination)
            return
        }

        // If nothing was renamed with java.io and the counter never changed, nothing happened, so
        // the screen closes with an error. Otherwise the result counts as complete only when the
        // counter reaches 0. For example, three items with one skipped and two moved through
        // DocumentsContract give 0.
        if (newFiles.isEmpty()) {
            if (fileCountToCopy == source.size) {
                finishWithResult(false, getString(R.string.text_unknown_error_occurred))
            } else {
                actionCallback(true, actionType, fileCountToCopy == 0)
            }
        } else {
            runAfterMediaScan(newFiles) {
                runOnUiThread {
                    // Complete when the count left is not larger than the number of java.io
                    // renames. For example, three items with one skipped and two renamed gives 2
                    // <= 2, so complete; with none skipped and two renamed, 3 <= 2 is false, so
                    // partial.
                    actionCallback(true, actionType, fileCountToCopy <= newFiles.size)
                }
            }
        }
    }

    /**
     * Показываем сообщение, если не удалось создать файл/папку
     */
    private fun showFileCreateError(path: String) {
        Tools.logDebug(TAG, "showFileCreateError()")
        // Calls SdCardTools.setTreeUri with an empty string, then shows a toast with the failing
        // path formatted into the message.
        SdCardTools.setTreeUri("")
        Tools.showToast(Res.getStringFormat(R.string.text_could_not_create_file, path))
    }

    private fun requestMove(path: ArrayList<FileDirItem>, destination: String) {
        // Hands the collected items to the presenter always as MOVE, even when the caller asked
        // for another action type.
        presenter.startFileAction(path, destination, FileActionType.MOVE)
    }

    /**
     * Перемещаем файл через [DocumentsContract]
     * возвращает 1, если файл перемещён, иначе 0
     */
    @Throws(FileNotFoundException::class)
    private fun moveDocumentFile(
        fileDirItem: FileDirItem,
        destination: String,
        newName: String?
    ): Int {
        // Works only when the destination needs the storage framework; in every other case it
        // returns 0 without touching the item.
        if (isNeedToUseDocumentFile(destination)) {
            val newPath = fileDirItem.path.substringBeforeLast("/")
            val newFileTo = getDocumentFile(destination)
            val newFileFrom = getDocumentFile(newPath)
            val original = getDocumentFile(fileDirItem.path)
            // In the keep-both case, the source is renamed in place first so it arrives under the
            // free name.
            newName?.let {
                original?.renameTo(it)
            }
            // The move is attempted only when the target folder, source folder and item all
            // resolve and the device is at API 30 (R) or above; otherwise the result is 0.
            if (newFileTo != null && newFileFrom != null && original != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // A null URI from moveDocument counts as not moved, so 0 is returned.
                DocumentsContract.moveDocument(Res.appContext.contentResolver, original.uri, newFileFrom.uri, newFileTo.uri) ?: return 0
                return 1
            }

            return 0
        }

        return 0
    }

    /**
     * Подбираем свободное имя вида "имя(N).расширение" в папке назначения и в папке [oldFile], возвращает имя
     */
    private fun findFreeFileName(oldFile: FileDirItem, newFile: DocumentFile): String {
        // The base name and extension come from the existing target's name, not from the source
        // item, and are split at the last dot.
        val name = newFile.name
        val extension = name?.substringAfterLast(".", "")
        val baseName = name?.substringBeforeLast(".", "")
        var index = 1
        var newName: String
        // The candidate is checked in the target's folder and in the source item's parent folder.
        // For example, "photo.jpg" gives "photo(1).jpg", then "photo(2).jpg", until a free name is
        // found.
        do {
            newName = "$baseName($index).$extension"
            index++
        } while (newFile.parentFile?.findFile(newName) != null ||
            File("${oldFile.parentPath}/$newName").exists())
        return newName
    }

    /**
     * Проверяем пути и доступ, затем копируем/перемещаем/переименовываем
     */
    private fun checkAndMoveFiles(
        source: ArrayList<FileDirItem>,
        firstPath: String,
        destination: String,
        actionType: FileActionType
    ) {
        // Only the first source path is compared with destination; when they match, a toast is
        // shown and nothing starts.
        if (firstPath == destination) {
            Tools.showToast(Res.getString(R.string.text_source_and_destination_same))
            return
        }
        // Access to the destination is checked first. If it is refused, only the loading overlay
        // is hidden and the screen stays open.
        handleSAFDialog(destination) { allowed ->
            try {
                if (allowed) {
                    // Copy always goes to the presenter without resolving conflicts here.
                    if (FileActionType.COPY == actionType) {
                        presenter.startFileAction(source, destination, actionType)
                    } else {
                        // If either path is internal, or the first item is a folder, access to the
                        // source is also checked and the presenter does the work. Rename keeps its
                        // type; every other action is sent as MOVE.
                        if (isInternal(firstPath)
                            || isInternal(destination)
                            || source.first().isDirectory) {
                            handleSAFDialog(firstPath) {
                                when (actionType) {
                                    FileActionType.RENAME -> {
                                        presenter.startFileAction(source, destination, actionType)
                                    }
                                    else -> {
                                        presenter.startFileAction(source, destination, FileActionType.MOVE)
                                    }
                                }
                            }
                        } else {
                            // Otherwise the presenter first collects conflict resolutions into an
                            // empty map, starting at 0, and this activity then does the rename or
                            // move itself.
                            presenter.resolveConflicts(source, destination, 0, LinkedHashMap()) {
                                renameOrMoveFiles(source, destination, actionType, it)
                            }
                        }
                    }
                } else {
                    hideLoadingDialog()
                }
            } catch (e: Throwable) {
                // Errors are only logged with the action code; no result is set and the screen is
                // not closed.
                Tools.logCrash2(TAG, "ERROR!!! copyMoveFilesTo(${actionType.code})", e)
            }
        }
    }

    /**
     * Есть ли разрешение на запись в [file]
     */
    private fun canWriteFile(file: File): Boolean {
        // Paths that need the storage framework count as writable here even if java.io cannot
        // write them.
        return file.canWrite() || isNeedToUseDocumentFile(file.path)
    }

    /**
     * Возвращаем список файлов, с которыми будем работать
     */
    private fun ArrayList<String>.toFileDirItems(): ArrayList<FileDirItem> {
        // Builds each FileDirItem from java.io.File. A missing path gives isDirectory false and
        // size 0, and children comes from countVisibleItems(true).
        Tools.logDebug(TAG, "getFileDirItemFromList()")
        val files = ArrayList<FileDirItem>(this.size)
        forEach { path ->
            val file = File(path)
            val fileDirItem = FileDirItem(
                path = path,
                name = file.name,
                isDirectory = file.isDirectory,
                children = file.countVisibleItems(true),
                size = file.length())
            files.add(fileDirItem)
        }

        // Returns a new list copy of the converted items.
        return ArrayList(files)
    }

    private fun hideKeyboard() {
        // Does nothing when no view has focus; otherwise the soft keyboard is closed using that
        // view's window token.
        val view = currentFocus ?: return
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
