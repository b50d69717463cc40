/*
 * Declares both sides of the archive-extraction screen. The view is hosted by a FileWorkActivity
 * and is told about folder creation and loading state. The presenter takes an archive path and a
 * destination path for its name check, replace and rename calls.
 */
package code.ui.main_section_manager.workWithFile.extract

import code.ui.base.BaseContract
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity

interface ExtractDialogContract {

    interface View : BaseContract.View {
        override fun getContext(): FileWorkActivity
        fun onFolderCreated(nameDir: String?)
        fun showLoading(isShowing: Boolean)
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun isNameAvailable(zipFile: String, destinationPath: String): Boolean
        fun replaceFile(zipFile: String, destinationPath: String)
        fun renameAndExtract(zipFile: String, destinationPath: String)
        fun createFolder(path: String, name: String, cloudData: String)
    }

}
