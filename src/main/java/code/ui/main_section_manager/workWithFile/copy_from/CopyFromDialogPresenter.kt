/*
 * Copies chosen items to a target. The job is offered first to the cloud helper; if the helper
 * declines, the paths go to the host activity's file action instead. Cloud results come back
 * through onFinished, which hides the loading dialog and reports the outcome to the activity's
 * callback.
 */
package code.ui.main_section_manager.workWithFile.copy_from

import code.data.FileActionType
import code.data.FileItem
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudHelper
import code.ui.base.BasePresenter
import code.utils.tools.Tools

class CopyFromDialogPresenter(private val cloudHelper: CloudHelper) : BasePresenter<CopyFromDialogContract.View>(),
    CopyFromDialogContract.Presenter, CloudActionHelper {

    private val tag = CopyFromDialogPresenter::class.java.simpleName
    /**
     * Loading is shown before any work starts. When the helper's copy returns false, only the item
     * paths and the target path go to copyToDestination. Thrown errors are caught and logged.
     */
    override fun copyFiles(copyList: ArrayList<FileItem>, targetItem: FileItem) {
        try {
            view?.showLoading(true)
            if (!cloudHelper.copy(copyList, targetItem.path, targetItem.cloudData, this))
                copyToDestination(ArrayList(copyList.map { it.path }), targetItem.path)
        } catch (error: Throwable) {
            Tools.Static.logErrorWithThrowable(tag, "error: copy", error)
        }
    }

    /**
     * These CloudActionHelper callbacks do nothing here; onFinished is the only one that acts.
     */
    override fun onResult(success: Boolean, name: String) {}

    override fun deleteOnDevice(deleteList: ArrayList<FileItem>, cloudCallBack: CloudCallBack?) {}

    override fun shareLinks(linksToShare: List<Pair<String, String>>) {}

    override fun createDirectoryOnDevice(path: String, showResults: Boolean) {}

    /**
     * Passes success twice, together with the copy action type, to the activity's callback, if one
     * is set.
     */
    override fun onFinished(success: Boolean) {
        try {
            view?.showLoading(false)
            view?.getContext()?.actionCallback?.invoke(success, FileActionType.COPY, success)
        } catch (error: Throwable) {
            Tools.Static.logErrorWithThrowable(tag, "error onResult", error)
        }
    }

    /**
     * Reached only when the cloud helper declines the copy.
     */
    private fun copyToDestination(copyList: ArrayList<String>, destinationPath: String) {
        try {
            view?.getContext()?.startFileAction(copyList, destinationPath, FileActionType.COPY)
        } catch (error: Throwable) {
            Tools.Static.logErrorWithThrowable(tag, "error: copy", error)
        }
    }

}
