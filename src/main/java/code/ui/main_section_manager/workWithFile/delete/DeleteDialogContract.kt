/*
 * Declares the delete dialog's view, which supplies a FragmentActivity context and toggles
 * loading, and its presenter, which deletes a list of file items.
 */
package code.ui.main_section_manager.workWithFile.delete

import androidx.fragment.app.FragmentActivity
import code.data.FileItem
import code.ui.base.BaseContract

interface DeleteDialogContract {

    interface View : BaseContract.View {

        override fun getContext(): FragmentActivity?

        fun showLoading(isShowing: Boolean)
    }

    interface Presenter : BaseContract.Presenter<View> {

        fun deleteItems(deleteList: ArrayList<FileItem>)
    }
}
