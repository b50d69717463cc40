/*
 * Defines the contract between an app-usage detail screen and its presenter. The View side renders
 * loading, the screen State, a confirm dialog, cleaning status, the next suggested action and the
 * expandable trash item list. The Presenter side receives item and group clicks, acceleration
 * start and finish, and cleaning and stop requests.
 */
package code.ui.main_section_apps_usage.apps_usage_detail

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
import code.utils.interfaces.ISupportCustomAnalytics
import code.utils.managers.SessionManager

interface AppsUsageDetailContract {

    companion object {
        /**
         * Each state carries a distinct integer code from 0 to 4, in declaration order.
         */
        enum class State(val code: Int) {
            SHOW_ITEMS(0),
            ACCELERATION(1),
            FINISH_ACCELERATION(2),
            SHOW_EMPTY_ITEMS(3),
            ANALYZING_DATA(4);
        }
    }

    interface View : BaseContract.View {
        fun showLoading()

        fun hideLoading()

        fun setState(state: State)

        fun showConfirmDialog(callback: (Boolean) -> Unit)

        fun showNextAction(nextAction: TrueAction)

        fun showCleaningStatus(status: CleaningStatus)

        fun showItems(list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>)

        fun getOpeningAppType(): SessionManager.OpeningAppType?

        fun updateCleanBtn(count: Int = -1)

        fun getActivity(): AppCompatActivity?
    }

    interface Presenter : BaseContract.Presenter<View>, ISupportCustomAnalytics {
        fun onItemClick(model: InteriorItem)

        fun onGroupClick(model: TrashExpandableItemInfo)

        fun onStartAcceleration()

        fun onAccelerationDone()

        fun loadItems()

        /**
         * The outcome of stopping the given process comes back through the Boolean callback rather
         * than as a return value.
         */
        fun stopProcess(
            pInfo: ProcessInfo,
            mCallback: (Boolean) -> Unit
        )

        fun onCleanClick()

        fun onStopClick()

        fun getAnalyzedSize(): Long

        /**
         * The flag is nullable, so callers may pass null as well as true or false; the callback
         * takes no arguments.
         */
        fun finishAcceleration(isFinishedAndShowNow: Boolean?, callback: () -> Unit)
    }
}
