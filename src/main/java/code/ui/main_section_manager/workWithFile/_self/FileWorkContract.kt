/*
 * Declares the view and presenter pair for the file copy or move activity. The presenter checks SD
 * card permission, asks about name conflicts at the destination and starts the action, while the
 * view shows the loading dialog.
 */
package code.ui.main_section_manager.workWithFile._self

import code.data.FileActionType
import code.ui.base.BaseContract
import code.utils.WorkWithInternalStorageAndSdCard.FileDirItem
import java.io.File

interface FileWorkContract {

    interface View : BaseContract.View {
        fun showLoadingDialog(show: Boolean, callback: (() -> Unit)? = null)
        /**
         * Gives the concrete activity, which the presenter uses for the UI thread, the fragment
         * manager and the result callback.
         */
        val context: FileWorkActivity
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun resolveConflicts(
            files: ArrayList<FileDirItem>,
            destinationPath: String,
            index: Int,
            conflictResolutions: LinkedHashMap<String, Int>,
            callback: (resolutions: LinkedHashMap<String, Int>) -> Unit
        )

        fun checkSdCardPermission(path: String, callback: (granted: Boolean) -> Unit): Boolean
        fun getAlternativeFile(file: File): File
        fun startFileAction(files: ArrayList<FileDirItem>, destinationPath: String, actionType: FileActionType)
    }

}
