/*
 * Gson-mapped limits for notification timing and daily count, used as plain values with no logic
 * of their own. Most defaults are a count times 60, for example 48 * 60 = 2880 and 1 * 60 = 60,
 * while the daily maximum is 4 and the online-notification interval is 90. Each parameter has a
 * default, so absent JSON keys keep these values.
 */
package code.network.api

import com.google.gson.annotations.SerializedName

/**
 * Only the daily maximum and the online-notification interval are var, so only they can be
 * reassigned after parsing.
 */
data class NotificationsConfig(
    @SerializedName("max_number_notifications_per_day") var maxNumberNotificationsPerDay: Int = 4,
    @SerializedName("min_time_to_new_show_online_notification") var minTimeToNewShowOnlineNotification: Int = 90,
    @SerializedName("min_time_to_new_show_after_disable_notification") val minTimeToNewShowAfterDisableNotification: Int = 48 * 60,
    @SerializedName("min_time_to_show_online_notification_after_last_action") val minTimeToShowOnlineNotificationAfterLastAction: Int = 36 * 60,
    @SerializedName("min_time_to_new_show_reminder_notification") val minTimeToNewShowReminderNotification: Int = 12 * 60,
    @SerializedName("min_time_to_show_online_notification_again") val minTimeToShowOnlineNotificationAgain: Int = 6 * 60,
    @SerializedName("min_time_to_show_battery_charge_notification_again") val minTimeToShowBatteryChargeNotificationAgain: Int = 1 * 60,
    @SerializedName("min_time_to_new_show_trigger_after_disable_notification") val minTimeToNewShowTriggerAfterDisableNotification: Int = 72 * 60) {

}
