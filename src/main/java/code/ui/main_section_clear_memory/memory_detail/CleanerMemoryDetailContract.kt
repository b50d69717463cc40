/*
 * Defines the contract between the memory detail screen and its presenter. The presenter moves the
 * screen between the `State` phases through `showState` and updates the list, sizes, dialogs and
 * cleaning status through the `View` calls. The view forwards user actions such as selection,
 * expansion, cache clearing, analysis and trash search to the `Presenter`. The `Presenter` also
 * supports custom analytics through `ISupportCustomAnalytics`.
 */
package code.ui.main_section_clear_memory.memory_detail

import androidx.appcompat.app.AppCompatActivity

import code.data.CleaningStatus
import code.data.ProcessInfo
import code.data.TrashType
import code.data.TrueAction
import code.data.items.ExpandableItem
import code.data.items.InteriorItem
import code.data.items.TrashExpandableItemInfo
import code.ui.base.BaseContract
import code.utils.interfaces.ISupportCustomAnalytics
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SessionManager

import eu.davidea.flexibleadapter.items.IFlexible

interface CleanerMemoryDetailContract {

    /**
     * Each code is fixed in the constructor, running 0 to 5 in declaration order. Any stored or
     * compared code therefore has to keep these exact numbers.
     */
    enum class State(val code: Int){
        NOT_GRAND_PERMISSION(0),
        SHOW_LIST(1),
        CLEANING(2),
        FINISH_CLEAN(3),
        ANALYZING_DATA(4),
        EMPTY(5)
    }

    interface View : BaseContract.View {
        fun showConfirmDialog(callback: () -> Unit)
        fun showItems(list: List<IFlexible<*>>)
        fun showEmptyState()
        fun showSize(size: String)
        fun hideProgress()
        fun showLoading()
        fun showNoPermission()
        fun showMessage(text: String, successCallback: () -> Unit)
        fun hideLoading()
        fun showBottomBar(show: Boolean)
        /**
         * The callback is optional and defaults to null, so callers may show the dialog without
         * asking to be notified.
         */
        fun showInfoDialog( type: TrashType.Type, callback: (() -> Unit)? = null )
        fun moveItem(oldPosition: Int, newPosition: Int, item: IFlexible<*>)
        fun showState( state: State )
        fun getHostActivity(): AppCompatActivity
        /**
         * The result is nullable, so implementations can return null when there is no opening
         * information. Callers must handle that case.
         */
        fun getOpeningInfo() : Pair<SessionManager.OpeningAppType, LocalNotificationManager.NotificationObject>?
        fun notifyDataChanged()
        fun openNextAction( nextAction: TrueAction )
        fun showCleaningStatus( status: CleaningStatus )
        fun refreshList()
        fun showTotalSize( size: Long)
        /**
         * The callback reports the outcome as a single Boolean.
         */
        fun askPermission( callback: (Boolean) -> Unit )
    }
    interface Presenter : BaseContract.Presenter<CleanerMemoryDetailContract.View>, ISupportCustomAnalytics {
        fun selectTrashItem(model: TrashExpandableItemInfo)
        fun toggleExpandableItem(model: ExpandableItem)
        fun reloadDataCache()
        fun clearSelection()
        fun hasSelection(): Boolean
        fun getSummaryText(): String
        fun stopCleaning()
        fun confirmExit(callback: () -> Unit)
        fun getTotalSize(): Long
        /**
         * The flag is nullable, so callers can pass null as well as true or false.
         */
        fun finishIfDone(isFinishedAndShowNow: Boolean?, callback: () -> Unit)
        fun clearCache(pInfo: ProcessInfo, mCallback: (success: Boolean) -> Unit)
        fun selectInteriorItem(model: InteriorItem)
        fun isAnalyzing(): Boolean
        fun updateState( currentState: State )
        fun startAnalysis()
        fun reloadDataUnused()
        /**
         * `withAnalysis` defaults to false for callers that omit it. Kotlin does not let
         * overriding implementations declare a different default.
         */
        fun findTrash( withAnalysis: Boolean = false )
    }
}
