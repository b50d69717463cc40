package code.ui.main_section_manager._self

import androidx.fragment.app.FragmentActivity
import code.data.FileItem
import code.ui.base.BaseContract

/**
 * Interface for "Section manager" screen.
 *
 */
interface SectionManagerContract {
    /**
     * Interface represents View layer (MVP pattern).
     */
    interface View : BaseContract.View {
        /**
         * Show directory name of settings.
         *
         * @param nameDir       Name of directory name.
         */
        fun showDirectoryName(nameDir: String)

        /**
         * Return a count of currently selected files.
         *
         * @return  The count of selected files.
         */
        fun getSelectedCount(): Int?

        /**
         * Show path of all locations in state of paths array.
         */
        fun stateReady(path: String? = null)

        /**
         * Show empty label state if files list is empty.
         *
         */
        fun showEmptyState()

        /**
         * Show error label if error was occurred.
         */
        fun showError()

        /**
         * Show file opening after some select and handling.
         *
         * @param path      Path of file which was selected.
         */
        fun showFileOpened(path: String)

        /**
         * Get is current view state for files location is [isSelectionMode]**/
        fun isSelectionMode(): Boolean

        /**
         * Get context of parent activity.
         *
         * @return  The [FragmentActivity].
         */
        override fun getContext(): FragmentActivity?
    }

    /**
     * Interface represents Presenter layer (MVP pattern).
     */
    interface Presenter : BaseContract.Presenter<View> {

        /**
         * Open concrete path using callback.
         */
        fun openPath(path: String)

        /**
         * Start sending files.
         */
        fun sendFiles(filesToSend: ArrayList<FileItem>)

        fun checkAndRequestPermissions()

        fun createDirectory(path: String, name: String, cloudData: String?)
    }
}
