/*
 * Turns stored notification rows, from the history and last-notifications tables, into list items;
 * both functions copy the same seven fields by name.
 */
package code.data.database.wrappers

import code.data.NotificationItemInfo
import code.data.database.notification.LastNotificationsDB
import code.data.database.notification.NotificationsHistoryDB

/** Maps stored notification rows to the NotificationItemInfo the lists show */
object NotificationHistoryWrapper {

    /**
     * JvmStatic lets Java call this as a static method. isShowActionBtn is not passed, so it takes
     * NotificationItemInfo's default.
     */
    @JvmStatic
    fun convertNotificationHistoryDBToNotificationInfo(item: NotificationsHistoryDB): NotificationItemInfo =
            NotificationItemInfo(
                    notificationIdInDB = item.id,
                    title = item.title,
                    packageName = item.packageName,
                    text = item.text,
                    postTime = item.postTime,
                    notificationId = item.notificationId,
                    notificationKey = item.notificationKey)

    /**
     * Same mapping as the history one, plus the caller's choice of whether the row shows its
     * action button.
     */
    @JvmStatic
    fun convertNotificationClearDBToNotificationInfo(item: LastNotificationsDB, isShowActionBtn: Boolean): NotificationItemInfo =
            NotificationItemInfo(
                    notificationIdInDB = item.id,
                    title = item.title,
                    packageName = item.packageName,
                    text = item.text,
                    postTime = item.postTime,
                    isShowActionBtn = isShowActionBtn,
                    notificationId = item.notificationId,
                    notificationKey = item.notificationKey)
}
