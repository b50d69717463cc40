/*
 * Handles Firebase Cloud Messaging callbacks. For a message with a non-empty data map, it logs the
 * payload, records an event and passes the map to ManagerNotifications. A refreshed registration
 * token goes to PushNotificationManager to be saved.
 */
package code.jobs.services

import code.utils.consts.Category
import code.utils.interfaces.ITagImpl
import code.utils.managers.ManagerNotifications
import code.utils.managers.PushNotificationManager
import code.utils.tools.Tools

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService(), ITagImpl {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Tools.log(PushNotificationManager.TAG, "onMessageReceived()")
        // Any exception while handling a payload is caught and logged, so it does not propagate
        // out of the callback. Messages without data are ignored.
        runCatching {
            if (!remoteMessage.data.isNullOrEmpty()) {
                Tools.logI(PushNotificationManager.TAG, "data: ${remoteMessage.data}")
                PushNotificationManager.logEvent(Category.getPushNotification(), remoteMessage.data.toString())
                ManagerNotifications.processNotificationData(this, remoteMessage.data)
            }
        }.onFailure {
            Tools.logE(TAG, "ERROR!!! onMessageReceived()", it)
        }
        Tools.log(PushNotificationManager.TAG, "END onMessageReceived()")
    }

    override fun onNewToken(token: String) {
        Tools.logI(TAG, "Refreshed token: $token")

        PushNotificationManager.saveToken(token)
    }

}
