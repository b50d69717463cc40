/*
 * Declares the contract for a memory-cleaning detail screen. View is the side the screen
 * implements to show lists, sizes, progress, dialogs and permission requests. Presenter receives
 * the screen's clicks, lifecycle events and permission results. Many methods take lambda
 * callbacks, so one side can pass follow-up work to the other instead of getting a return value.
 * The companion holds four integer mode values.
 */
package code.ui.main_section_cleaner.memory_detail

import androidx.appcompat.app.AppCompatActivity

import code.data.CleaningStatus
import code.data.ProcessInfo
import code.data.TrashType
import code.data.adapters.base.ExpandableAdapterItem
import code.data.items.BaseTrashItemView
import code.data.items.ExpandableItem
import code.data.items.ITrashItem
import code.data.items.InteriorItem
import code.data.items.TrashExpandableItemInfo
import code.ui.base.BaseContract
import code.utils.interfaces.ISupportCustomAnalytics
import code.utils.interfaces.ISupportPermissionManager
import code.utils.managers.PermissionManager
import code.utils.managers.SessionManager

class CleanerMemoryDetailContract{

    companion object {

        /**
         * These are private, so outside code can read them only through the getters below; the
         * four values 0 to 3 are distinct.
         */
        private val MODE_NONE = 0
        private val MODE_FIRST = 1
        private val MODE_SECOND = 2
        private val MODE_THIRD = 3

        val modeNone: Int get() = MODE_NONE

        val modeFirst: Int get() = MODE_FIRST

        val modeSecond: Int get() = MODE_SECOND

        val modeThird: Int get() = MODE_THIRD
    }

    interface View: BaseContract.View,
            ISupportPermissionManager{

        fun showEmptyState()

        fun showCleaningProgress()

        fun requestPermission()

        fun showResults()

        fun getActivity(): AppCompatActivity

        fun showTotalSize(size: Long)

        fun showCleaningStatus(status: CleaningStatus)

        /**
         * The callback defaults to null, so callers may leave it out, and implementations must
         * allow for no callback.
         */
        fun showInfoDialog(type: TrashType.Type, callback: (() -> Unit)? = null)
        fun showMessage(message: String)
        /**
         * Unlike showInfoDialog, this callback is required and not nullable.
         */
        fun showConfirmDialog(value: Boolean, callback: () -> Unit)
        fun setProgress(progress: Int)
        fun showMessageDialog(message: String, callback: () -> Unit)
        fun showActionDialog(callback: () -> Unit)
        fun getOpeningAppType(): SessionManager.OpeningAppType
        /**
         * Each item pairs ITrashItem data with a BaseTrashItemView of the same type, as the
         * adapter's generic parameters require.
         */
        fun showItems(items: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>)
        fun setLoading(loading: Boolean)
        fun close()
        fun refresh()
    }

    interface Presenter: BaseContract.Presenter<CleanerMemoryDetailContract.View>,
            ISupportCustomAnalytics{

        fun isRunning(): Boolean
        /**
         * The outcome comes back through the Boolean callback rather than as a return value.
         */
        fun killProcess(processInfo: ProcessInfo, callback: (Boolean) -> Unit)
        fun onExpandableItemClicked(item: ExpandableItem)
        fun onInteriorItemClicked(item: InteriorItem)
        fun onTrashItemInfoClicked(info: TrashExpandableItemInfo)
        /**
         * The type tells the presenter which permission request this result answers.
         */
        fun onPermissionResult(type: PermissionManager.PermissionRequestType)
        fun runAfterPermission(callback: () -> Unit)
        fun selectTab(tab: Int)
        fun startCleaning2()
        fun confirmClean(callback: () -> Unit)
        fun hasSelectedItems(): Boolean
        fun onResumeScreen()
        fun clickOnClear()
        fun onDestroyScreen()
        fun onPauseScreen()
        fun getTitleText(): String
        fun stopCleaning()
    }

}
