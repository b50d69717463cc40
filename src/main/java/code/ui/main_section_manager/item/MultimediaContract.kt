package code.ui.main_section_manager.item

import androidx.fragment.app.FragmentActivity
import code.data.FileItem
import code.data.adapters.file.FileItemInfo
import code.ui.base.BaseContract
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * Contract between the multimedia list view and its presenter, each side holding the other only
 * through these interfaces.
 */
interface MultimediaContract {

    interface View : BaseContract.View {
        fun showFileInfo(item: FileItemInfo)
        fun refreshList()
        fun showFiles(fileItems: MutableList<IFlexible<*>>)
        fun showEmptyMessage()
        fun showMessage(text: Int)
        /**
         * Only type is required; path, name and cloudData default to empty strings when left out.
         */
        fun openNextFragment(type: Int, path: String = "", name: String = "", cloudData: String = "")

        val selectionCount: Int

        fun dismissDialog()

        fun showPath(path: String)
        fun filterList(query: String)
        fun updateList(list: List<IFlexible<*>>)
        val context: FragmentActivity
        val currentPath: String
        val searchQuery: String
        val currentFolder: String
        /**
         * callback is optional and null by default.
         */
        fun showLoadingDialog(show: Boolean, callback: (() -> Unit)? = null)

    }

    interface Presenter : BaseContract.Presenter<View> {
        fun onItemClick(item: IFlexible<*>)
        fun clearSelection()
        fun onFileClick(fileItem: FileItem)
        /**
         * loadAppsWithPreview is false unless the caller asks for it.
         */
        fun loadFilesList(
            isShowLoadDialog: Boolean,
            loadAppsWithPreview: Boolean = false
        )
        fun hasSelectedItems(): Boolean

        fun checkCloudData(cloudData: String): Boolean
    }

}
