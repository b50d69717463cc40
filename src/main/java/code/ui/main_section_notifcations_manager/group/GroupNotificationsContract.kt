/*
 * Defines the two sides of the screen for grouping notifications by app. The presenter loads apps
 * and toggles and saves grouping flags. The view receives the app list with its all-selected flag,
 * load errors, and the global switch, permission and info-header states.
 */
package code.ui.main_section_notifcations_manager.group

import androidx.fragment.app.FragmentActivity
import code.data.adapters.apps.AppItem
import code.data.adapters.apps.AppListInfo
import code.ui.base.BaseContract

interface GroupNotificationsContract {

    interface View : BaseContract.View {
        fun showApps(list: List<AppListInfo>, isAllAppsSelected: Boolean)
        fun showLoadError()
        fun showGroupNotificationsState(groupNotificationsByAppsEnabled: Boolean)
        fun showPermissionState(isPermissionGranded: Boolean)
        fun showInfoHeader(groupNotificationsByAppsInfoClosed: Boolean)
        override fun getContext(): FragmentActivity
    }

    interface Presenter : BaseContract.Presenter<GroupNotificationsContract.View> {
        fun selectAllApps(selectAll: Boolean)
        fun loadApps()
        fun setGroupNotificationsByApps(checked: Boolean)
        fun saveGroupNotificationsByApp(model: AppItem, isGroupNotificationsByApp: Boolean)
        fun setInfoClosed(b: Boolean)
    }

}
