/*
 * Contract between the move dialog view and its presenter. The view exposes its FileWorkActivity
 * host, a progress toggle and a folder-created callback, while the presenter moves an item list to
 * a destination and creates folders.
 */
package code.ui.main_section_manager.workWithFile.move

import code.data.FileItem
import code.ui.base.BaseContract
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity

interface MoveDialogContract {

    interface View : BaseContract.View {

        override fun getContext(): FileWorkActivity

        fun showProgress(isShowing: Boolean)

        fun onFolderCreated(nameDir: String?)
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun moveFiles(
                moveList: ArrayList<FileItem>,
                destinationPath: String,
                destinationCloudData: String
        )

        fun createFolder(path: String, name: String, cloudData: String)
    }
}
