/*
 * Carries out a rename. The cloud helper is tried first; when it declines, the new name is
 * validated and a RENAME file action is started on the hosting FileWorkActivity. Loading is turned
 * off on an invalid name, on an exception, or in onFinished, which also forwards the result.
 * Activity steps run only when the view's context is a FileWorkActivity.
 */
package code.ui.main_section_manager.workWithFile.rename

import code.data.FileActionType
import code.data.FileItem
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudHelper
import code.ui.base.BasePresenter
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.tools.FileTools
import code.utils.tools.Tools
import java.io.File

class RenameDialogPresenter(private val cloudHelper: CloudHelper) : BasePresenter<RenameDialogContract.View>(), RenameDialogContract.Presenter, CloudActionHelper {

    override val TAG: String = RenameDialogPresenter::class.java.simpleName

    /**
     * Of the CloudActionHelper methods, only onFinished has a body here; the rest do nothing.
     */
    override fun shareLinks(linksToShare: List<Pair<String, String>>) {
    }

    override fun createDirectoryOnDevice(path: String, showResults: Boolean) {
    }

    override fun onFinished(success: Boolean) {
        try {
            view?.showLoading(false)
            withWorkActivity {
                notifyRenameResult(success, it)
            }
        } catch (e: Throwable) {
            Tools.Static.logErrorWithThrowable(TAG, "error onResult", e)
        }
    }

    override fun deleteOnDevice(deleteList: ArrayList<FileItem>, cloudCallBack: CloudCallBack?) {
    }

    override fun renameFile(fileItem: FileItem, newFileName: String) {
        view?.showLoading(true)
        // A false return means the cloud helper did not take the item, so the rename is done on
        // the device.
        if (!cloudHelper.rename(fileItem, newFileName, this)) {
            renameFile(fileItem.path, newFileName)
        }
    }

    private fun renameFile(oldPath: String, newFileName: String) {
        try {
            val oldFile = File(oldPath)
            // Checks the new name against the old file's parent directory; a false result only
            // hides the loading.
            val isValid = FileTools.validateFileName(newFileName, oldFile.parent)
            if (isValid) {
                // For example, "/d/a.txt" renamed to "b.txt" gives "/d/b.txt".
                val newPath: String = oldFile.parent + "/" + newFileName
                val list: ArrayList<String> = ArrayList()
                // The file action takes a list, so the single old path is wrapped in one.
                list.add(oldPath)
                withWorkActivity {
                    executeRename(list, newPath, it)
                }
            } else {
                view?.showLoading(false)
            }
        } catch (e: Throwable) {
            Tools.Static.logError(TAG, "ERROR: rename($oldPath, $newFileName)")
            view?.showLoading(false)
        }
    }

    override fun onResult(success: Boolean, name: String) {

    }

    private fun withWorkActivity(callBack: (FileWorkActivity) -> Unit) {
        val context = view?.getContext()
        if (context is FileWorkActivity) {
            callBack(context)
        }
    }

    private fun notifyRenameResult(success: Boolean, context: FileWorkActivity) {
        context.actionCallback?.invoke(success, FileActionType.RENAME, success)
    }

    private fun executeRename(list: ArrayList<String>, newPath: String, context: FileWorkActivity) {
        context.startFileAction(list, newPath, FileActionType.RENAME)
    }
}
