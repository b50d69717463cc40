/*
 * Declares the contract between the memory-cleaning screen and its presenter, plus a companion
 * that holds a list key and integer screen-state codes. The presenter receives user actions such
 * as scanning for trash types, changing selections, clearing and stopping. In return it drives the
 * View through state changes, the trash list, the clean-button label, dialogs and finishing with a
 * result. Both interfaces extend the base contract, so attaching the view follows the base
 * presenter rules.
 */
package code.ui.few_space.detail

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
import code.utils.interfaces.IActivityOrFragment
import code.utils.interfaces.ISupportCustomAnalytics

class FewSpaceCleanMemoryContract {
    companion object {
        fun listOfNameKey() = "LIST_OF_NAME"

        /**
         * Fixed integer codes 0 through 4 of the screen states; each function always returns its
         * own constant.
         */
        fun getMemoryClearingScanningState() = 0
        fun getMemoryClearingResultState() = 1
        fun getMemoryClearingNormalState() = 2
        fun getMemoryClearingDoneState() = 3
        fun getMemoryClearingErrorState() = 4
    }

    interface View : BaseContract.View {
        val trashTypeList: List<TrashType.Type>
        fun getActivity(): AppCompatActivity
        fun getActivityOrFragment(): IActivityOrFragment
        /**
         * The state is a plain Int; the companion codes 0 to 4 are the values named for it, and
         * nothing in the type rejects other numbers.
         */
        fun setViewState(state: Int)
        fun refreshOptionsMenu()
        fun setRefreshing(show: Boolean)
        fun updateCleanButton(size: String)
        fun setCleaningStatus(status: CleaningStatus)
        fun reloadData()
        fun showScanningState()
        fun showResultState()
        fun showTrashItems(list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>)
        fun finishWithResult()
        fun showLoadError()
        fun showCleanDoneDialog(type: TrashType.Type)
        fun showAttentionDialog(text: String, successCallback: () -> Unit)
    }

    interface Presenter : BaseContract.Presenter<View>, ISupportCustomAnalytics {
        fun clearMemory()
        fun stopCleaning()
        fun onPhAction()
        fun getCleaningMemory(): String
        fun getSelectedTrashTypes(): String
        fun findTrash(typeList: List<TrashType.Type>)
        fun refreshSelection()
        fun onSelectExpandableItem(model: ExpandableItem)
        fun onSelectExpandableHiddenCacheItem(model: TrashExpandableItemInfo)
        fun onSelectInteriorItem(model: InteriorItem)
        fun requestAccessibilityPermission()
        fun hasSelectedItems(): Boolean
        fun isCleaningInProgress(): Boolean
        /**
         * The outcome comes back through mCallback rather than a return value, so a caller cannot
         * assume cleaning has finished when clearCache returns.
         */
        fun clearCache(pInfo: ProcessInfo, mCallback: (success: Boolean) -> Unit)
    }
}
