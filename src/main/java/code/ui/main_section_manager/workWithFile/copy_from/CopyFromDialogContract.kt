/*
 * Declares the two sides of the copy-from screen: a view that exposes its host activity and a
 * loading toggle, and a presenter that copies chosen items to a target item.
 */
package code.ui.main_section_manager.workWithFile.copy_from

import code.data.FileItem
import code.ui.base.BaseContract
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity

interface CopyFromDialogContract {

    interface View : BaseContract.View {

        override fun getContext() : FileWorkActivity?

        fun showLoading(isShowing: Boolean)

    }

    interface Presenter : BaseContract.Presenter<View> {

        fun copyFiles(copyList: ArrayList<FileItem>, targetItem: FileItem)

    }
}
