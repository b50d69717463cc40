/*
 * Declares the view and presenter contract for the acceleration detail screen as interfaces only.
 * The presenter handles list updates, selection, process stopping, permission results and
 * acceleration, and reports back through the view's progress, list, empty-state, cleaning-status
 * and clean-button methods. Implementations on both sides supply all of the behaviour.
 */
package code.ui.main_section_cleaner.acceleration_detail

import androidx.appcompat.app.AppCompatActivity
import code.data.CleaningStatus
import code.data.ProcessInfo
import code.data.adapters.base.ExpandableAdapterItem
import code.data.items.BaseTrashItemView
import code.data.items.InteriorItem
import code.data.items.ITrashItem
import code.data.items.TrashExpandableItemInfo
import code.ui.base.BaseContract
import code.utils.consts.ActivityRequestCode
import code.utils.interfaces.ISupportCustomAnalytics
import code.utils.interfaces.ISupportPermissionManager
import code.utils.managers.PermissionManager
import code.utils.managers.SessionManager

interface AccelerationDetailContract {
    interface View : BaseContract.View, ISupportPermissionManager {
        fun getOpeningAppType(): SessionManager.OpeningAppType?
        fun getActivity(): AppCompatActivity?
        fun showEmpty()
        fun showProgress()
        fun hideProgress()
        fun runWhenReady(function: () -> Unit)
        fun showItems(items: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>)
        fun setProgress(progress: Int)
        /**
         * The callback receives an untyped result object together with the request code, so a
         * receiver has to check the code before casting the object.
         */
        fun registerActivityCallback(function: (Any, ActivityRequestCode) -> Unit)
        fun runAfterPermission(function: () -> Unit)
        fun showCleaningStatus(status: CleaningStatus?)
        fun setButtonEnabled(enabled: Boolean)
        /**
         * Callers may omit the count, in which case -1 is passed, and the implementation decides
         * how that default is treated.
         */
        fun updateCleanBtn(selectedCount: Int = -1)
    }

    interface Presenter : BaseContract.Presenter<View>, ISupportCustomAnalytics {
        fun updateList()
        fun getSelectedCount(): Int
        fun onItemClick(item: InteriorItem)
        /**
         * Both the process and the callback are nullable, so implementations have to cope with
         * either one being absent.
         */
        fun stopProcess(processInfo: ProcessInfo?, function: ((Boolean) -> Unit)?)
        fun onTrashItemClick(item: TrashExpandableItemInfo)
        fun onPermissionResult(type: PermissionManager.PermissionRequestType)
        fun showResults()
        fun clearSelection()
        fun onPositionSelected(selectedPosition: Int)
        fun runAfterAd(function: () -> Unit)
        fun onResumeScan()
        fun startAcceleration()
        fun refresh()
    }
}
