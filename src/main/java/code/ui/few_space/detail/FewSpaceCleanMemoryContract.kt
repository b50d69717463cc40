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

/**
 * Groups the view and presenter contracts of the few-space memory-cleaning detail screen with the
 * constants both sides share.
 */
class FewSpaceCleanMemoryContract {
    companion object {
        /**
         * Returned from a function, so the same key string is produced wherever it is read.
         */
        fun listOfNameKey() = "LIST_OF_NAME"

        /**
         * Fixed integer codes 0 through 4; each function always returns its own constant.
         */
        fun codeZero() = 0
        fun codeOne() = 1
        fun codeTwo() = 2
        fun codeThree() = 3
        fun codeFour() = 4
    }

    interface View : BaseContract.View {
        fun clearList()
        fun showItems(list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>)
        fun showProgress()
        fun hideProgress()
        fun showCleanDone()
        fun close()
        fun getActivity(): AppCompatActivity
        fun getTypes(): List<TrashType.Type>
        fun showConfirm(text: String, successCallback: () -> Unit)
        fun setStatus(status: CleaningStatus)
        fun selectType(type: TrashType.Type)
        fun getActivityOrFragment(): IActivityOrFragment
        fun setInfoVisible(show: Boolean)
        fun setState(state: Int)
        fun hideList()
        fun showSize(size: String)
    }

    interface Presenter : BaseContract.Presenter<View>, ISupportCustomAnalytics {
        fun cancel()
        fun getAnalyticsName(): String
        fun getTitle(): String
        fun refresh()
        fun startCleaning()
        fun loadTypes(typeList: List<TrashType.Type>)
        fun onItemClick(model: ExpandableItem)
        fun onExpandableInfoClick(model: TrashExpandableItemInfo)
        fun onChildItemClick(model: InteriorItem)
        fun hasSelected(): Boolean
        fun isAllSelected(): Boolean
        fun deleteSelected()
        fun selectAll()
        /**
         * The outcome arrives later through mCallback as a success flag, not as a return value.
         */
        fun killProcess(pInfo: ProcessInfo, mCallback: (success: Boolean) -> Unit)
    }
}
