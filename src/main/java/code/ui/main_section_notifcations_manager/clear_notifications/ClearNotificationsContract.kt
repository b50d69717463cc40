/*
 * Pairs the screen's view callbacks with presenter requests: load, delete one or delete all stored
 * notifications, then report lists, errors, an item to open or a cleared group.
 */
package code.ui.main_section_notifcations_manager.clear_notifications

import code.data.NotificationItemInfo
import code.data.adapters.notification_history.NotificationInfo
import code.ui.base.BaseContract

interface ClearNotificationsContract {

    interface View : BaseContract.View {

        fun onLoadFromExtras()

        fun onNotificationsLoaded(list: List<NotificationInfo>)

        fun onCloseGroup()

        fun onOpenNotification(model: NotificationItemInfo)

        fun onError()
    }

    interface Presenter : BaseContract.Presenter<View> {

        fun loadNotifications()

        fun clearAllNotifications()

        fun deleteNotification(model: NotificationItemInfo)
    }
}
