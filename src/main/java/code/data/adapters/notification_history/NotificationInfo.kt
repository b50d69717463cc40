/*
 * Wraps a history model with a type code and maps that code to the row layout the adapter
 * inflates.
 */
package code.data.adapters.notification_history

import code.data.adapters.base.AdapterItem
import com.belreren.R
import java.io.Serializable

class NotificationInfo(model: Any, val type: Int) : AdapterItem<Any, BaseNotificationItemView<Any>>(model), Serializable {
    override fun getLayoutRes(): Int {
        when (type) {
            BaseNotificationItemView.NOTIFICATION_HEADER -> {
                return R.layout.view_info_block
            }
            BaseNotificationItemView.NOTIFICATION_ITEM -> {
                return R.layout.view_notification_history_item
            }
            BaseNotificationItemView.NOTIFICATION_GROUP_ITEM -> {
                return R.layout.view_notification_history_group
            }
            else -> {
                return R.layout.view_notification_history_item
            }
        }
    }
}
