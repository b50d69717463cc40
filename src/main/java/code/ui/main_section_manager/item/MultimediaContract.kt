/*
 * Declares the view and presenter pair for a screen that lists multimedia files as FlexibleAdapter
 * items. The presenter loads lists and reacts to item clicks, file clicks and selection. The view
 * gets results back through list, empty-message, message and loading calls, and it also handles
 * navigation, filtering and the current folder.
 */
package code.ui.main_section_manager.item

import androidx.fragment.app.FragmentActivity
import code.data.FileItem
import code.data.adapters.file.FileItemInfo
import code.ui.base.BaseContract
import eu.davidea.flexibleadapter.items.IFlexible

interface MultimediaContract {

    interface View : BaseContract.View {
        override fun getContext(): FragmentActivity?
        fun showFileInfo(item: FileItemInfo?)
        fun refreshList(withReload: Boolean = false)
        /**
         * Takes IFlexible items, so rows of different item types can share one adapter list.
         */
        fun showFiles(fileItems: List<IFlexible<*>>)

        /**
         * The same items again, now with their icons.
         */
        fun updateFiles(fileItems: List<IFlexible<*>>)
        fun showEmptyMessage()
        fun showMessage(text: Int)
        fun showLoading(show: Boolean)
        /**
         * Every text argument has a default, so a caller passes only the values that its target
         * screen needs.
         */
        fun openNextFragment(type: Int, path: String = "", name: String = "", cloudData: String = "")
        fun openPath(type: Int, path: String = "", name: String = "")

        /**
         * The list type this screen shows (0 root categories, 1 music, 2 video, ... as in
         * MultimediaPresenter.loadFilesList).
         */
        fun getSelectionCount(): Int

        fun dismissDialog()

        fun showPath(path: String)
        fun filterList(query: String)
        fun getCurrentFolder(): String
        fun getFolderName(): String
        fun cloudParam(): String
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun onItemClick(item: IFlexible<*>?)
        fun clearSelection()
        fun onFileClick(fileItem: FileItem?)
        fun loadFilesList(
            isShowLoadDialog: Boolean,
            loadAppsWithPreview: Boolean = false
        )
        fun hasSelectedItems(): Boolean

        fun checkCloudData(cloudData: String?): Boolean
    }

}
