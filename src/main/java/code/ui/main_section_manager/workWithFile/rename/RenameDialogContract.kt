/*
 * Declares what the rename dialog's view and presenter offer each other: a loading toggle and the
 * host activity, and a rename of one item.
 */
package code.ui.main_section_manager.workWithFile.rename

import androidx.fragment.app.FragmentActivity
import code.data.FileItem
import code.ui.base.BaseContract

interface RenameDialogContract {

    interface View : BaseContract.View {

        fun showLoading(isShowing: Boolean)

        override fun getContext(): FragmentActivity?

    }

    interface Presenter : BaseContract.Presenter<View> {
        fun renameFile(fileItem: FileItem, newFileName: String)
    }
}
