/*
 * Defines both sides of the notification history details screen. The view shows rows and errors
 * and can close itself. The presenter holds the package, loads its history and applies ignore and
 * delete actions.
 */
package code.ui.main_section_notifcations_manager.history.details

import code.data.adapters.notification_history.NotificationInfo
import code.ui.base.BaseContract

interface NotificationHistoryDetailsContract {

    interface View : BaseContract.View {

        fun showList(it: List<NotificationInfo>)

        fun showErrorMessage()

        fun loadFromPreviousScreenExtraData()

        fun updateListEmpty()
    }

    interface Presenter : BaseContract.Presenter<View> {

        fun addAppToIgnoredList(it: String)

        fun setPackageName(packageName: String)

        fun loadNotificationHistory()

        fun deleteOneNotificationFromDB(notificationIdInDB: Long)
    }
}
