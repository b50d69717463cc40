/*
 * Handles Firebase Cloud Messaging on the device side: it fetches and stores the registration
 * token, forwards topic subscriptions, logs push analytics and turns parsed push payloads into
 * system notifications. Each show method builds a PendingIntent for the tap target, gets a channel
 * id from LocalNotificationManager, builds through buildNotification and shows the notification.
 * The ads, general and update paths also log a try-show event before and a show event after, then
 * call onNotificationShown. A missing channel id is thrown and caught inside the same method, so
 * the show methods report failures only to the log and never to their caller.
 */
package code.utils.managers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import code.network.api.AdsNotificationResponse
import code.network.api.NotificationResponse
import code.network.api.UpdateNotificationResponse
import code.ui.main.MainActivity
import code.utils.Preferences
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getFilenameFromPath
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.belreren.R
import java.util.Random

/**
 * Для работы с PUSH уведомлениями (из Firebase Cloud Messaging)
 */
class PushNotificationManager {
    companion object Static : ITagImpl {
        /**
         * param is the prefix of the analytics label, e.g. "ads " followed by the response text.
         * CONFIG has no show method in this class.
         */
        enum class TypePushNotification(val param: String) {
            GENERAL("general"),
            UPDATE("update"),
            ADS("ads"),

            CONFIG("config"),
        }

        //on Token was fetched
        private fun onTokenFetched(task: Task<String>) {
            // A failed fetch logs the exception and leaves any previously stored token as it was.
            if (!task.isSuccessful) {
                Tools.logWarningWithThrowable(TAG, "Fetching FCM registration token failed", task.exception)
                return
            }
            val token = task.result
            saveToken(token)
        }

        //init FCM
        fun initFirebase() =
            try {
                // The listener runs later, on completion. The try only covers getting the instance
                // and registering the listener, not the fetch result, which onTokenFetched
                // handles.
                FirebaseMessaging.getInstance().token.addOnCompleteListener(::onTokenFetched)
            } catch (err: Throwable) {
                Tools.logErrorWithThrowable(TAG, "ERROR!!! initFirebase()", err)
            }

        //Сохранение токена
        /** Subscribes to the push topic of the device language (dropping the previous one). */
        fun addAnotherTopic() = ManagerNotifications.subscribeToLanguageTopic()

        fun switchTopic(topic: String) = ManagerNotifications.subscribeToTopic(topic)

        fun saveToken(token: String?) {
            // Null, empty and whitespace-only tokens are rejected, so saveToken never stores a
            // blank token.
            if (token.isNullOrBlank()) {
                Tools.logWarning(TAG, "FCM token in null or empty")
                return
            }
            Tools.logError(TAG, "Firebase Token received")
            Preferences.setFirebaseToken(token)
        }

        //для логики Firebase
        fun logEvent(category: String, label: String) {
            //bundle
            val bundle = Bundle()
            // Both values travel as extras with the push-notification analytics action.
            bundle.putString("category", category)
            bundle.putString("label", label)

            //track
            Tools.trackAction(Action.getPushNotificationAction(), bundle)
        }

        fun showAdsNotification(ctx: Context, response: AdsNotificationResponse) {
            try {
                //analytics
                logEvent(Category.getPushTryShowAction(), TypePushNotification.ADS.param + " " + response)
                val urlNot = response.url

                //intent
                var untentFromNot = Intent(Intent.ACTION_VIEW, Uri.parse(urlNot))
                if (response.isAppEnabled()) {
                    untentFromNot = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + urlNot))
                    if (!Tools.hasActivityFor(ctx.packageManager, untentFromNot)) {
                        untentFromNot = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + urlNot))
                    }
                }
                // The current time in milliseconds, truncated to Int, is the request code, so
                // notifications created at different moments get separate PendingIntents.
                val pi = PendingIntent.getActivity(ctx, System.currentTimeMillis().toInt(), untentFromNot, Tools.getPendingIntentFlags())

                //params
                val params = LocalNotificationManager.NotificationObject.ADS

                //channel
                LocalNotificationManager.getChannelId(channel = params.channel)?.also { channelId ->

                    //builder
                    val builder = buildNotification(ctx, channelId, title = response.title, text = response.message, pendingIntent = pi, settingPendingIntent = null).setDeleteIntent(LocalNotificationManager.getDeletePendingIntent(ctx, params))

                    val actionButton = response.button
                    // An empty button text adds no action. Otherwise the button opens the same
                    // target as tapping the notification.
                    if (actionButton.isNotEmpty())
                        builder.addAction(0, response.button, pi)

                    //notification
                    LocalNotificationManager.showNotification(params.id, builder)

                    //analytics
                    logEvent(Category.getPushShowAction(), TypePushNotification.ADS.param + " " + response)

                    LocalNotificationManager.onNotificationShown()
                } ?: run {
                    // Thrown only to reach the catch below, which logs it. In that case no
                    // notification is shown and no show event is logged.
                    throw Throwable("params.channelId == null")
                }
            } catch (err: Throwable) {
                Tools.logCrash2(TAG, "ERROR!!! showAdsNotification()", err)
            }

        }

        fun showDownloadedNotification(ctx: Context, path: String) {
            try {
                // MainActivity gets the notification type and the file path as extras.
                val intent = Intent(ctx, MainActivity::class.java)
                    .putExtra("TYPE_NOTIFICATION", "DOWNLOAD")
                    .putExtra("PATH", path)

                val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(ctx)
                // With the parent stack added, Back from the opened screen follows MainActivity's
                // declared parent chain instead of leaving the app.
                stackBuilder.addParentStack(MainActivity::class.java)
                stackBuilder.addNextIntent(intent)
                val pi = stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), Tools.getPendingIntentFlags())

                // The file name taken from the path serves as both the collapsed text and the
                // expanded big text.
                val text = ctx.getFilenameFromPath(path)
                val params = LocalNotificationManager.NotificationObject.DOWNLOAD
                LocalNotificationManager.getChannelId(channel = params.channel)?.also { channelId ->
                    val builder = buildNotification(ctx, channelId, title = ctx.getString(R.string.text_title_notification_downloaded), text = text, pendingIntent = pi, settingPendingIntent = null)
                    builder.setStyle(NotificationCompat.BigTextStyle().bigText(text))

                    // The id is params.id plus a random 0 to 99, so downloads usually get
                    // different ids, though two can still draw the same one.
                    LocalNotificationManager.showNotification(params.id + Random().nextInt(100), builder)
                    Tools.logDebug(TAG, "showDownloadedNotification($path)")
                } ?: run {
                    throw Throwable("params.channelId == null")
                }
            } catch (err: Throwable) {
                Tools.logErrorWithThrowable(TAG, "ERROR!!! showDownloadedNotification()", err)
            }
        }

        fun showGeneralNotification(ctx: Context, notificationResponse: NotificationResponse) {
            try {
                //analytics
                logEvent(Category.getPushTryShowAction(), TypePushNotification.GENERAL.param + " " + notificationResponse.toStr(false))
                val params = LocalNotificationManager.NotificationObject.GENERAL

                //channel
                LocalNotificationManager.getChannelId(channel = params.channel)?.also { channelId ->

                    val intent = Intent(ctx, MainActivity::class.java)
                        .putExtra("TYPE_NOTIFICATION", "GENERAL")
                        .putExtra("TEXT_NOTIFICATION", notificationResponse.message)

                    // Built only once a channel id exists, so no PendingIntent is created when the
                    // channel lookup fails.
                    val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(ctx)
                    stackBuilder.addParentStack(MainActivity::class.java)
                    stackBuilder.addNextIntent(intent)
                    val pi = stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), Tools.getPendingIntentFlags())

                    //build
                    val builder = buildNotification(ctx, channelId, title = notificationResponse.title, text = notificationResponse.message, pendingIntent = pi, settingPendingIntent = null).setDeleteIntent(LocalNotificationManager.getDeletePendingIntent(ctx, params))

                    //show
                    LocalNotificationManager.showNotification(params.id + Random().nextInt(50), builder)

                    //analytics
                    logEvent(Category.getPushShowAction(), TypePushNotification.GENERAL.param + " " + notificationResponse.toStr(false))

                    // Reached only if showNotification returned without throwing. The id used
                    // there is params.id plus a random 0 to 49.
                    LocalNotificationManager.onNotificationShown()

                    Tools.logDebug(TAG, "showGeneralNotification()")
                } ?: run {
                    throw Throwable("params.channelId == null")
                }
            } catch (err: Throwable) {
                Tools.logCrash2(TAG, "ERROR!!! showGeneralNotification()", err)
            }
        }


        fun showUpdateNotification(ctx: Context, response: UpdateNotificationResponse) {
            try {
                Tools.logError(TAG, "response=$response")
                //analytics
                logEvent(Category.getPushTryShowAction(), TypePushNotification.UPDATE.param + " " + response)
                // Only a strictly newer version is announced. For example, version 42 against
                // installed 42 returns here after the try-show event was already logged, so
                // try-show counts can exceed show counts.
                if (response.version <= Tools.getVersionCode()) {
                    return
                }

                //intent
                val urlNot = if (response.url.isNotEmpty()) response.url else ctx.packageName
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + urlNot))

                //params
                val params = LocalNotificationManager.NotificationObject.UPDATE

                //channel
                LocalNotificationManager.getChannelId(channel = params.channel)?.also { channelId ->

                    //build
                    val title = response.title
                    val msg = response.message
                    val pi = PendingIntent.getActivity(ctx, System.currentTimeMillis().toInt(), intent, Tools.getPendingIntentFlags())
                    // This is the only show method here that passes a settings intent, so only
                    // update notifications get a Settings action button.
                    val stopPi = LocalNotificationManager.getSettingsPendingIntent(ctx, params)
                    val builder = buildNotification(ctx, channelId = channelId, title = title, text = msg, pendingIntent = pi, settingPendingIntent = stopPi).setDeleteIntent(LocalNotificationManager.getDeletePendingIntent(ctx, params))

                    //show
                    LocalNotificationManager.showNotification(params.id, builder)

                    //analytics
                    logEvent(Category.getPushShowAction(), TypePushNotification.UPDATE.param + " " + response)

                    LocalNotificationManager.onNotificationShown()
                    Tools.logDebug(TAG, "showUpdateNotification(): TRUE")
                } ?: run {
                    throw Throwable("params.channelId == null")
                }

            } catch (err: Throwable) {
                Tools.logCrash2(TAG, "ERROR!!! showUpdateNotification()", err)
            }

        }

        //build notification
        private fun buildNotification(
            ctx: Context,
            channelId: String,
            title: CharSequence?,
            text: CharSequence?,
            pendingIntent: PendingIntent?,
            settingPendingIntent: PendingIntent?
        ): NotificationCompat.Builder {
            // Auto-cancel dismisses the notification on tap, and public visibility shows its full
            // content on the lock screen. Of the system defaults, only lights are used.
            val builder = NotificationCompat.Builder(ctx, channelId)
                .setSmallIcon(LocalNotificationManager.getNotificationIcon())
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setColor(ContextCompat.getColor(ctx, LocalNotificationManager.getNotificationColor()))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

            if (settingPendingIntent != null)
                builder.addAction(0, ctx.getString(R.string.text_settings), settingPendingIntent)
            return builder
        }

    }
}
