/*
 * Runs the move dialog's actions: moving a list of items and creating a destination folder. Each
 * action is first offered to the injected cloud helper and is done on the device when the helper
 * returns false. A device move is handed to the view's context as a MOVE file action. Results come
 * back through the CloudActionHelper callbacks: onFinished hides the progress and forwards the
 * move outcome, and onResult reports a folder the cloud helper created.
 */
package code.ui.main_section_manager.workWithFile.move

import code.data.FileActionType
import code.data.FileItem
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudHelper
import code.ui.base.BasePresenter
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getDocumentFile
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getFileName
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getParentPath
import code.utils.WorkWithInternalStorageAndSdCard.extensions.canWriteToPath
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.belreren.R
import java.io.File

/**
 * Passes itself as the CloudActionHelper, so the cloud helper calls back into onFinished, onResult
 * and deleteOnDevice of this instance.
 */
class MoveDialogPresenter(private val cloudHelper: CloudHelper) : BasePresenter<MoveDialogContract.View>(), MoveDialogContract.Presenter, CloudActionHelper {

    override val TAG: String = MoveDialogPresenter::class.java.simpleName

    /**
     * Has no body, so link-sharing requests are ignored here.
     */
    override fun shareLinks(linksToShare: List<Pair<String, String>>) {

    }

    override fun createDirectoryOnDevice(path: String, showResults: Boolean) {
        // When canWriteToPath reports true, the folder is made through handleSAFDialog and the
        // parent's document file, and the return skips the File path below.
        if (view?.getContext()?.canWriteToPath(path) == true) {
            view?.getContext()?.handleSAFDialog(path) { _ ->
                createFolderAndReport(path, showResults)
            }
            return
        }

        // Any other path that is not on internal storage ends here, with no toast or view call
        // even when showResults is true.
        if (!StorageTools.isOnInternalStorage(path)) return

        val dir = File(path)
        // mkdirs also creates missing parents, and it returns false when the directory already
        // exists or cannot be made, which leads to the failure toast.
        val result = dir.mkdirs()
        if (result) {
            if (showResults) {
                view?.onFolderCreated(dir.name)
            }
        } else {
            if (showResults) {
                Tools.Static.showToastNow(Res.getString(R.string.text_could_not_create_folder, path))
            }
        }
    }

    // Creates the folder through the document tree of its parent
    private fun createFolderAndReport(path: String, showResults: Boolean) {
        // Splits the path, so "/x/y/New" gives parent "/x/y" and name "New"; a null parent
        // document means nothing is created.
        val parentDir = view?.getContext()?.getDocumentFile(path.getParentPath())
        if (parentDir == null) {
            if (showResults) {
                Tools.Static.showToastNow(Res.getString(R.string.text_could_not_create_folder, path))
            }
            return
        }
        val createdDir = parentDir.createDirectory(path.getFileName())
        if (showResults) {
            // createDirectory may return null, so the view can receive a null name.
            view?.onFolderCreated(createdDir?.name)
        }
    }

    override fun onFinished(success: Boolean) {
        try {
            view?.showProgress(false)
            // success is passed both as the outcome and as the third argument of the action
            // callback.
            view?.getContext()?.actionCallback?.invoke(success, FileActionType.MOVE, success)
        } catch (e: Throwable) {
            Tools.Static.logErrorWithThrowable(TAG, "error deleteOnDevice", e)
        }
    }

    override fun moveFiles(moveList: ArrayList<FileItem>, destinationPath: String, destinationCloudData: String) {
        try {
            view?.showProgress(true)

            // A false return means the cloud helper did not take the move, so the items are moved
            // on the device by their paths. A true return leaves reporting to onFinished.
            if (!cloudHelper.move(moveList, destinationPath, destinationCloudData, this)) {
                moveFiles(ArrayList(moveList.map { it.path }), destinationPath)
            }

        } catch (e: Throwable) {
            Tools.Static.logErrorWithThrowable(TAG, "error: move", e)
        }
    }

    override fun deleteOnDevice(deleteList: ArrayList<FileItem>, cloudCallBack: CloudCallBack?) {
        try {
            view?.getContext()?.deleteFiles(ArrayList(deleteList.map { it.path })) { success ->
                notifyCloudCallBack(cloudCallBack, deleteList, success)
            }

        } catch (e: Throwable) {
            Tools.Static.logErrorWithThrowable(TAG, "error deleteOnDevice", e)
        }
    }

    private fun notifyCloudCallBack(cloudCallBack: CloudCallBack?, deleteList: ArrayList<FileItem>, success: Boolean) {
        if (success) {
            cloudCallBack?.onSuccess(deleteList)
        } else {
            cloudCallBack?.onError(null)
        }
    }

    override fun createFolder(path: String, name: String, cloudData: String) {
        if (!cloudHelper.createDirectory(name, cloudData, this)) {
            // Joins with a slash, so path "/a" and name "b" give "/a/b".
            createDirectoryOnDevice("$path/$name")
        }
    }

    /**
     * Reports a folder created by the cloud helper. On failure only a toast is shown, naming the
     * folder.
     */
    override fun onResult(success: Boolean, name: String) {
        if (success) {
            view?.onFolderCreated(name)
            return
        }
        Tools.Static.showToastNow(Res.getString(R.string.text_could_not_create_folder, name))
    }

    //Move
    private fun moveFiles(moveList: ArrayList<String>, destinationPath: String) {
        try {
            view?.getContext()?.startFileAction(moveList, destinationPath, FileActionType.MOVE)

        } catch (e: Throwable) {
            Tools.Static.logErrorWithThrowable(TAG, "error: move", e)
        }
    }

}
