/*
 * Defines the two sides of the notifications history screen: the View is told the permission
 * state, the list, the info header's visibility, the history switch state and load errors, while
 * the Presenter turns user actions into loading, toggling, header closing and deletions.
 */
package code.ui.main_section_notifcations_manager.history

import androidx.fragment.app.FragmentActivity
import code.data.adapters.notification_history.NotificationInfo
import code.ui.base.BaseContract

interface NotificationsHistoryContract {

    interface View : BaseContract.View {
        override fun getContext(): FragmentActivity
        fun setPermissionGranted(isPermissionGranded: Boolean)
        fun setNotifications(notifications: List<NotificationInfo>)
        fun setInfoHeaderVisible(notificationsHistoryInfoClosed: Boolean)
        fun setHistoryChecked(checked: Boolean)
        fun showErrorWithRetry()
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun loadNotifications()
        fun setInfoHeaderClosed(closed: Boolean)
        fun setHistoryEnabled(checked: Boolean)
        fun deleteAppNotifications(packageName: String)
        fun deleteGroupNotifications(packageName: String)
        /**
         * Works on a single stored entry by its database id, where the two deletes above work on a
         * whole package.
         */
        fun deleteNotification(notificationIdInDB: Long)
    }
}
