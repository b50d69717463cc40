/*
 * Pairs a copy dialog view, which shows a directory name and progress and whose context must be a
 * FileWorkActivity, with a presenter that creates directories and copies file items, each call
 * taking a cloud data string.
 */
package code.ui.main_section_manager.workWithFile.copy

import code.data.FileItem
import code.ui.base.BaseContract
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity

interface CopyDialogContract {

    interface View : BaseContract.View {
        fun showDirectoryName(nameDir: String?)
        fun showProgress(isShowing: Boolean)

        override fun getContext(): FileWorkActivity
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun createDirectory(path: String, name: String, cloudData: String)
        fun copyFiles(copyList: ArrayList<FileItem>, destinationPath: String, destinationCloudData: String)
    }
}
