/*
 * Sets the contract of the battery-optimizer detail screen. The presenter loads, filters and
 * selects items and runs or stops the optimization. The view renders one State at a time, plus the
 * item list, button count, status icon and three dialogs that answer through callbacks.
 */
package code.ui.main_section_battery_optimizer.detail

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import code.data.CleaningStatus
import code.data.ProcessInfo
import code.data.TrueAction
import code.data.adapters.base.ExpandableAdapterItem
import code.data.items.BaseTrashItemView
import code.data.items.ITrashItem
import code.data.items.InteriorItem
import code.data.items.TrashExpandableItemInfo
import code.ui.base.BaseContract
import code.utils.interfaces.ISupportApi
import code.utils.managers.SessionManager

interface BatteryOptimizerDetailContract {

    companion object {
        /**
         * Nested in the companion object, so inside this interface it is named just State.
         */
        enum class State {
            ANALYZING_DATA,
            STATE_SHOW_ITEMS,
            STATE_SHOW_EMPTY_ITEMS,
            STATE_OPTIMIZATION,
            STATE_FINISH_OPTIMIZATION
        }
    }

    interface View : BaseContract.View {
        /**
         * Returns an AppCompatActivity, beside the BaseActivity that getBaseActivity from
         * BaseContract.View returns; both come from the same view.
         */
        fun getHostActivity(): AppCompatActivity
        fun getOpeningAppType(): SessionManager.OpeningAppType?
        fun showState(state: State)
        fun showItems(list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>)
        fun showEmptyState()
        fun hideLoading()
        fun setProgressVisible(show: Boolean)

        /**
         * -1 means the count is read from the presenter.
         */
        fun showOptimizeButtonCount(count: Int = -1)
        fun setSelectAllState(check: Boolean)
        /**
         * The Bitmap may be null, so a status can arrive without an icon.
         */
        fun showStatusIcon(status: Pair<CleaningStatus, Bitmap?>)
        fun updateNextAction(nextAction: TrueAction?)
        /**
         * This is the only dialog whose callback takes a Boolean; the other two take none.
         */
        fun onShowAboutTurnOnSmartOptimizationDialog(callback: ((Boolean) -> Unit))
        fun onShowAttentionOptimizationForceStopDialog(callback: () -> Unit)
        fun onShowAboutOptimizationForceStopDialog(callback: () -> Unit)
    }

    interface Presenter : BaseContract.Presenter<View>, ISupportApi {
        fun setAllSelected(check: Boolean)
        fun toggleProcessSelection(pInfo: ProcessInfo, mCallback: (Boolean) -> Unit)
        fun loadItems()
        fun excludeInteriorItem(model: InteriorItem)
        fun removeTrashItem(model: TrashExpandableItemInfo)
        fun getItemCount(): Int
        fun forceStopPackage(pkgName: String)
        fun getTotalSize(): Long

        /**
         * Starts the optimization of the selected apps.
         */
        fun refreshSummary()
        fun onPremiumOfferClick()
        /**
         * isFinishedAndShowNow is nullable, so callers have null as a third case besides true and
         * false.
         */
        fun finishOptimization(isFinishedAndShowNow: Boolean?, callback: () -> Unit)
        fun refreshItems()
        fun rescan()
        fun onRatingDialogDismissed()
        fun clearSelection()
        fun stopOptimization()
    }
}
