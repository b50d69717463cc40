/*
 * Defines the two sides of the hide-notifications screen: the presenter takes switch,
 * header-close, load, per-app save and select-all requests, and pushes back to the view the app
 * list with an all-selected flag, load errors, header state, the global switch state and
 * permission status.
 */
package code.ui.main_section_notifcations_manager.hide

import androidx.fragment.app.FragmentActivity

import code.data.adapters.apps.AppItem
import code.data.adapters.apps.AppListInfo
import code.ui.base.BaseContract

interface HideNotificationsContract  {

    interface Presenter : BaseContract.Presenter<View> {
        fun changeHideAppNotifications(isChecked: Boolean)
        fun setCloseHideNotificationsByAppInfo(isChecked: Boolean)
        fun loadApps()
        fun saveHideAppNotifications(model: AppItem, isHideAppNotifications: Boolean)
        fun selectAllApps(isSelectAll: Boolean)
    }

    interface View : BaseContract.View {
        fun showApps(list: List<AppListInfo>, stateAllSwitches: Boolean)
        fun showLoadError()
        override fun getContext(): FragmentActivity
        fun updateInfoHeader(isClose: Boolean)
        fun setHideNotificationsChecked(isChecked: Boolean)
        fun showPermissionInfo(isGranded: Boolean)
    }

}
