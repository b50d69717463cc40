/*
 * Declares the contract for the acceleration detail screen. The presenter builds expandable trash
 * items, moves the view through the State values, and shows dialogs and cleaning status. Dialog
 * answers come back to the presenter through callbacks. The view also exposes its hosting activity
 * and how the app was opened.
 */
package code.ui.main_section_acceleration.acceleration_detail

import androidx.appcompat.app.AppCompatActivity
import code.data.CleaningStatus
import code.data.ProcessInfo
import code.data.TrueAction
import code.data.adapters.base.ExpandableAdapterItem
import code.data.items.BaseTrashItemView
import code.data.items.InteriorItem
import code.data.items.ITrashItem
import code.data.items.TrashExpandableItemInfo
import code.ui.base.BaseContract
import code.utils.interfaces.ISupportCustomAnalytics
import code.utils.managers.SessionManager

interface AccelerationDetailContract {

    companion object {
        /**
         * Each state carries an explicit integer code from 0 to 4 that matches its declaration
         * order. The code stays the same if entries are reordered, while the ordinal would change.
         */
        enum class State(val code: Int) {
            SHOW_ITEMS(0),
            ACCELERATION(1),
            FINISH_ACCELERATION(2),
            SHOW_EMPTY_ITEMS(3),
            ANALYZING_DATA(4),
        }
    }

    interface View : BaseContract.View {

        fun showItems(list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>)
        /**
         * A call without an argument passes -1 as the count.
         */
        fun updateCleanButton(count: Int = -1)
        fun getOpeningAppType(): SessionManager.OpeningAppType?
        fun showConfirmDialog(callback: () -> Unit)
        fun runAction(nextAction: TrueAction)
        fun showState(state: State)
        fun showEmptyState()
        fun showLoading()
        fun hideContent()
        fun showProcessDialog(callback: (Boolean) -> Unit)
        fun showFinishDialog(callback: () -> Unit)
        fun showCleaningStatus(status: CleaningStatus)
        fun getActivity(): AppCompatActivity
    }

    interface Presenter : BaseContract.Presenter<View>,
            ISupportCustomAnalytics {

        fun totalSize(): Long
        fun finishAcceleration(isFinishedAndShowNow: Boolean?, callback: () -> Unit)

        fun onCleanClick()
        fun onStopClick()
        fun onCancelClick()
        fun onBackPressed()
        fun onPackageClick(pkgName: String)
        fun onInteriorItemClick(model: InteriorItem)
        fun onItemClick(model: TrashExpandableItemInfo)
        /**
         * Reports the outcome of stopping the given process through the Boolean callback.
         */
        fun stopProcess(pInfo: ProcessInfo, mCallback: (Boolean) -> Unit)

        override fun onResume()
        fun getItemCount(): Int
        fun onAnalyzeData()
    }
}
