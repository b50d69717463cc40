/*
 * Shows a push notification carried by a broadcast. The NOTIFICATION_TYPE extra picks one of three
 * response classes. Gson parses the JSON in the NOTIFICATION_RESPONSE extra into that class, and
 * the result goes to the matching PushNotificationManager show method. Nothing is shown when
 * notifications are disabled for the app, when the context, intent or extras are null, or when the
 * type matches none of the GENERAL, UPDATE or ADS params.
 */
package code.jobs.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import code.network.api.AdsNotificationResponse
import code.network.api.NotificationResponse
import code.network.api.UpdateNotificationResponse
import code.utils.interfaces.ITagImpl
import code.utils.managers.PushNotificationManager
import code.utils.permissions.PermissionTools
import code.utils.tools.Tools
import com.google.gson.GsonBuilder

class NotificationDistributionLoadReceiver : BroadcastReceiver(), ITagImpl {

    override fun onReceive(context: Context?, intent: Intent?) {
        Tools.logDebug(TAG, "onReceive()")

        if (context != null && intent != null) {
            try {
                intent.extras?.let { extras ->
                    val responseStr = extras.getString("NOTIFICATION_RESPONSE")
                    val typeStr = extras.getString("NOTIFICATION_TYPE", "")

                    // The permission check comes before parsing, so with notifications off the
                    // JSON is never read.
                    if (PermissionTools.isNotificationEnabled(context)) {

                        when (typeStr) {
                            PushNotificationManager.Static.TypePushNotification.GENERAL.param -> {
                                // A new Gson instance is built for each message. Malformed JSON
                                // makes fromJson throw, and the catch below handles it.
                                val result = GsonBuilder().create()
                                    .fromJson<NotificationResponse>(responseStr, NotificationResponse::class.java)
                                PushNotificationManager.showGeneralNotification(context, result)
                            }

                            PushNotificationManager.Static.TypePushNotification.UPDATE.param -> {
                                val result = GsonBuilder().create()
                                    .fromJson<UpdateNotificationResponse>(responseStr, UpdateNotificationResponse::class.java)
                                PushNotificationManager.showUpdateNotification(context, result)
                            }

                            PushNotificationManager.Static.TypePushNotification.ADS.param -> {
                                val result = GsonBuilder().create()
                                    .fromJson<AdsNotificationResponse>(responseStr, AdsNotificationResponse::class.java)
                                PushNotificationManager.showAdsNotification(context, result)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // Errors from parsing or display are logged with logCrash2 and swallowed.
                Tools.logCrash2(TAG, "ERROR!!! onReceive()", e)
            }
        }
    }
}
