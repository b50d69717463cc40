/*
 * Deletes file items for the delete dialog, trying the cloud helper first and falling back to the
 * device. deleteItems shows loading and offers the list to cloudHelper, with this presenter as its
 * action helper. If the helper declines, the paths go to the hosting FileWorkActivity. onFinished
 * hides loading and reports the outcome to that activity. Calls to the activity happen only while
 * the attached view's context is a FileWorkActivity.
 */
package code.ui.main_section_manager.workWithFile.delete

import code.data.FileItem
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudHelper
import code.ui.base.BasePresenter
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.tools.Tools

class DeleteDialogPresenter(private val cloudHelper: CloudHelper) : BasePresenter<DeleteDialogContract.View>(), CloudActionHelper, DeleteDialogContract.Presenter {

    override val TAG: String = DeleteDialogPresenter::class.java.simpleName


    override fun shareLinks(linksToShare: List<Pair<String, String>>) = Unit


    override fun createDirectoryOnDevice(path: String, showResults: Boolean) = Unit

    override fun deleteOnDevice(deleteList: ArrayList<FileItem>, cloudCallBack: CloudCallBack?) {
        try {
            // Failures from the activity call are logged, not rethrown.
            withFileActivity { sendPathsToActivity(deleteList, it) }
        } catch (e: Throwable) {
            Tools.logE(TAG, "error deleteOnDevice", e)
        }
    }

    override fun onResult(success: Boolean, name: String) = Unit

    override fun onFinished(success: Boolean) {
        try {
            view?.showLoading(false)
            withFileActivity { setActivityLoading(success, it) }
        } catch (e: Throwable) {
            Tools.logE(TAG, "error onResult", e)
        }
    }

    override fun deleteItems(deleteList: ArrayList<FileItem>) {
        // An empty list does nothing, not even showing loading.
        if (deleteList.isNotEmpty()) {
            view?.showLoading(true)
            // A false return means the cloud helper did not take the request, so deletion goes to
            // the device with no callback.
            if (!cloudHelper.delete(deleteList, this)) {
                deleteOnDevice(deleteList)
            }
        }
    }

    private fun sendPathsToActivity(deleteList: ArrayList<FileItem>, activity: FileWorkActivity) {
        val paths = deleteList.map { it.path }
        activity.deleteFiles(ArrayList(paths))
    }

    private fun setActivityLoading(isSuccess: Boolean,
                                   activity: FileWorkActivity
    ) {
        activity.onFinishDelete(isSuccess)
    }

    private fun withFileActivity(callBack: (fileWorkActivity: FileWorkActivity) -> Unit) {
        (view?.getContext() as? FileWorkActivity)?.let { callBack(it) }
    }

}
