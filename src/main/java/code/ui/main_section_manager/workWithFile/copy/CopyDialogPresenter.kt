/*
 * Carries out copy and create-folder requests from the copy screen, first offering each one to
 * CloudHelper and falling back to local storage when the cloud side declines. Local copies and
 * deletes are passed to FileWorkActivity, and onFinished reports the result back through the
 * activity's actionCallback. Local folders are made in one of three ways: through SAF when the app
 * holds a URI permission for the path, through DocumentFile when StorageTools calls for it, and
 * otherwise through File.mkdirs. Every path reaches the activity through view?.context, so no work
 * is done while the view is detached.
 */
package code.ui.main_section_manager.workWithFile.copy

import androidx.documentfile.provider.DocumentFile
import code.data.FileActionType
import code.data.FileItem
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudHelper
import code.ui.base.BasePresenter
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.extensions.findDocumentFile
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getFileName
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getParentPath
import code.utils.WorkWithInternalStorageAndSdCard.extensions.hasUriPermission
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.belreren.R
import java.io.File

class CopyDialogPresenter(private val cloudHelper: CloudHelper)
    : BasePresenter<CopyDialogContract.View>(), CloudActionHelper, CopyDialogContract.Presenter {

    private val tag: String = CopyDialogPresenter::class.java.simpleName

    override val TAG: String
        get() = tag

    /**
     * Clears the progress shown by copyFiles and passes the result to the activity callback twice,
     * as both the success flag and the last argument; any exception from the callback is logged
     * and swallowed.
     */
    override fun onFinished(isSuccess: Boolean) {
        try {
            view?.showProgress(false)
            view?.context?.let{
                it.actionCallback?.invoke(isSuccess,FileActionType.COPY,isSuccess)
            }
        } catch (ex: Throwable) {
            Tools.logE(TAG, "error onResult", ex)
        }
    }

    override fun shareLinks(linksToShare: List<Pair<String, String>>) {
    }

    override fun createDirectory(path: String, name: String, cloudData: String) {
        // A false return means the cloud helper did not take the request, so the folder is made
        // locally at path/name.
        if (!cloudHelper.createDirectory(name, cloudData, this)) {
            // it's local
            createDirectoryOnDevice(path + "/" + name)
        }
    }

    /**
     * Result of a cloud folder creation; a success shows the name and refreshes the list, while a
     * failure shows a toast with the name.
     */
    override fun onResult(isSuccess: Boolean, name: String) {
        if (isSuccess) {
            view?.showDirectoryName(name)
        } else {
            Tools.showToast(Res.getFormattedString(R.string.text_could_not_create_folder, name))
        }
    }

    override fun deleteOnDevice(deleteList: ArrayList<FileItem>, cloudCallback: CloudCallBack?) {
        try {
            // Deletion goes through the activity, and its completion reaches onFinished, the same
            // path a copy result takes.
            withActivity { activity ->
                deleteOnActivity(deleteList, this@CopyDialogPresenter, activity)
            }
        } catch (ex: Throwable) {
            Tools.logE(TAG, "error deleteOnDevice", ex)
        }
    }


    private fun sendCopyToActivity(copyList: ArrayList<String>, destinationPath: String) {
        try {
            withActivity {
                it.startFileAction(copyList, destinationPath , FileActionType.COPY)
            }
        } catch (ex: Throwable) {
            Tools.logE(TAG, "error: copy", ex)
        }
    }

    override fun copyFiles(copyList: ArrayList<FileItem>, destinationPath: String, destinationCloudData: String) {
        try {
            view?.showProgress(true)
            // Progress is shown first, and is hidden again only when onFinished runs.
            if (!cloudHelper.copy(copyList, destinationPath, destinationCloudData, this)) {
                // it's local
                sendCopyToActivity(ArrayList(copyList.map(FileItem::path)), destinationPath )
            }
        } catch (ex: Throwable) {
            Tools.logE(TAG, "error: copy", ex)
        }
    }

    override fun createDirectoryOnDevice(path: String, showResult: Boolean) {
        // handle saf first
        if (view?.context?.hasUriPermission(path) == true) {
            view?.let {
                it.context?.let { activity ->
                    activity.handleSAFDialog(path) { isOnExtSdCard -> createDirectoryWithSaf(this, path, showResult, isOnExtSdCard)  }
                }
            }
            return
        }

        // Paths on neither internal storage nor the SD card are silently ignored, and nothing is
        // shown.
        if (StorageTools.isOnInternalStorage(path) || StorageTools.isOnSdCard(path)) {
            if (StorageTools.isNeedToUseDocumentFile(path)) {
                // For example, with /s/a existing, a request for /s/a/b/c gives parentPath /s/a,
                // so "b" and then "c" are created, each inside the one before.
                val parentPath = findParentPath(path)
                var documentFile = view?.context?.let {
                    it.findDocumentFile(parentPath)
                }

                // create each missing folder inside the previous one
                path.replace(parentPath, "").split("/")
                        .filter { it.isNotEmpty() }
                        .forEach {
                            // Once a createDirectory call returns null, every later step stays
                            // null and nothing more is created.
                            documentFile = documentFile?.createDirectory(it)
                        }

                // Success is judged from the real file system rather than from the DocumentFile
                // results.
                if (File(path).exists()) {
                    // success
                    if (showResult) {
                        // This branch passes the full path to the toast, while the mkdirs branch
                        // below passes only the folder name.
                        view?.showDirectoryName(path)
                    }
                } else {
                    // failure
                    if (showResult) {
                        Tools.showToast(Res.getFormattedString(R.string.text_could_not_create_folder, path))
                    }
                }
            } else {
                val file = File(path)
                // mkdirs also creates any missing parents, and returns false when the folder
                // already exists.
                if (file.mkdirs()) {
                    // success
                    if (showResult) {
                        view?.showDirectoryName(file.name)
                    }
                } else {
                    // failure
                    if (showResult) {
                        Tools.showToast(Res.getFormattedString(R.string.text_could_not_create_folder, path))
                    }
                }
            }
        }
    }

    private fun withActivity(callBack: (FileWorkActivity) -> Unit) {
        view?.context?.let(callBack)
    }

    private fun findParentPath(path: String): String {
        var parentPath = path
        var documentFile: DocumentFile?
        // go up until a parent exists or no document file is found for it
        do {
            // With no "/" left, substringBeforeLast returns the string unchanged.
            parentPath = parentPath.substringBeforeLast("/") // go one step up
            documentFile = view?.context?.let {
                it.findDocumentFile(parentPath)
            }
        } while (documentFile != null && !documentFile.exists())
        return parentPath
    }

    companion object {
        private fun notifyFinished(instance: CopyDialogPresenter, isSuccess: Boolean) {
            instance.onFinished(isSuccess)
        }

        private fun deleteOnActivity(deleteList: ArrayList<FileItem>, instance: CopyDialogPresenter, activity: FileWorkActivity) {
            activity.deleteFiles(ArrayList(deleteList.map(FileItem::path))) { isSuccess ->
                notifyFinished(instance, isSuccess)

            }
        }

        private fun createDirectoryWithSaf(instance: CopyDialogPresenter, path: String, showResult: Boolean, isOnExtSdCard: Boolean) {
            val documentFile = instance.view?.context?.let {
                // Only the last path segment is created, so every parent must already exist or
                // this ends in a failure toast.
                it.findDocumentFile(path.getParentPath())
            }

            if (documentFile == null) {
                // failure by no document file
                if (showResult) {
                    Tools.showToast(Res.getFormattedString(R.string.text_could_not_create_folder, path))
                }
                return
            }
            val newDocumentFile = documentFile.createDirectory(path.getFileName())
            if (showResult) {
                // If createDirectory fails, the name is null and showDirectoryName falls back to
                // the generic success message.
                instance.view?.showDirectoryName(newDocumentFile?.name)
            }
        }

    }


}
