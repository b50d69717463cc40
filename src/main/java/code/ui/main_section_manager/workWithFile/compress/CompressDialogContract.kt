package code.ui.main_section_manager.workWithFile.compress

import androidx.fragment.app.FragmentActivity
import code.data.FileItem
import code.ui.base.BaseContract

interface CompressDialogContract {

    interface View : BaseContract.View {
        override fun getContext(): FragmentActivity?
        fun showProgress(isShowing: Boolean)
    }

    interface Presenter : BaseContract.Presenter<View> {
        /**
         * Compress files and returns true if there is not archive with same name
         */
        fun compressIfNotExists(compressFileItems: ArrayList<FileItem>?, zipFileName: String): Boolean
        fun getDefaultZipName(fileItem: FileItem): String
        /**
         * Compresses; an existing archive of the same name stays, the new one takes a free name.
         */
        fun compressFiles(compressFileItems: ArrayList<FileItem>?, zipFileName: String)
    }
}
