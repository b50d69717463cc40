/*
 * Listens for posted notifications once bound: onCreate injects the repositories and subscribes to
 * three local actions from the app's screens. Each notification from another clearable app goes to
 * a single-thread executor. That thread checks the app's block settings, takes hidden or grouped
 * notifications off the shade after saving their content intent, and records history and group
 * rows. Open and update actions use the same executor, so database work and contentIntents follow
 * arrival order.
 */
package code.jobs.services

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import code.SuperCleanerApp
import code.data.database.app.BlockedNotificationsAppDBRepository
import code.data.database.notification.LastNotificationsDB
import code.data.database.notification.LastNotificationsDBRepository
import code.data.database.notification.NotificationsHistoryDB
import code.data.database.notification.NotificationsHistoryDBRepository
import code.di.PresenterModule
import code.ui.main_section_notifcations_manager.clear_notifications.ClearNotificationsActivity
import code.utils.Preferences
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.tools.Tools
import com.belreren.R
import java.util.concurrent.Executors
import javax.inject.Inject

/**
 * The notification blocker: stores every posted notification in the history, takes the
 * notifications of hidden apps off the shade, and gathers those of grouped apps under one
 * notification that opens ClearNotificationsActivity.
 */
class NotificationListener : NotificationListenerService(), ITagImpl {

    @Inject
    lateinit var blockedNotificationsRepository: BlockedNotificationsAppDBRepository

    @Inject
    lateinit var lastNotificationsRepository: LastNotificationsDBRepository

    @Inject
    lateinit var notificationsHistoryRepository: NotificationsHistoryDBRepository

    /**
     * One thread runs tasks one at a time in submission order, so a post always precedes a later
     * open request, and contentIntents needs no lock.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Content intents of the notifications taken off the shade, by package and notification id,
     * so the history and group screens can still open them (used on the executor only).
     */
    private val contentIntents = mutableMapOf<String, PendingIntent>()

    /**
     * LocalBroadcastManager delivers on the main thread, so the cases that touch the database are
     * moved onto the executor.
     */
    private val localReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Tools.logDebug(TAG, "localReceiver onReceive(${intent.action})")
            when (intent.action) {
                "ACTION_OPEN_APP_NOTIFICATION" -> {
                    val appPackage = intent.getStringExtra("EXTRA_PACKAGE_NAME").orEmpty()
                    val notificationId = intent.getIntExtra("EXTRA_NOTIFICATION_ID", 0)
                    // one opened from the group screen leaves the group: its count follows
                    executor.execute { openAppNotification(appPackage, notificationId); updateGroupNotification() }
                }
                "ACTION_CLOSE_GROUP_NOTIFICATION" -> NotificationManagerCompat.from(context)
                        .cancel(LocalNotificationManager.NotificationObject.NOTIFICATION_SERVICE.id)
                "ACTION_UPDATE_GROUP_NOTIFICATION" -> executor.execute { updateGroupNotification() }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Injection comes before the receiver is registered, so a local action never reaches an
        // uninitialised repository.
        SuperCleanerApp.appComponent.createPresenterComponent(PresenterModule(this)).injectNotificationListener(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, IntentFilter().apply {
            addAction("ACTION_OPEN_APP_NOTIFICATION")
            addAction("ACTION_CLOSE_GROUP_NOTIFICATION")
            addAction("ACTION_UPDATE_GROUP_NOTIFICATION")
        })
    }

    override fun onDestroy() {
        // Unregistered first, because an action arriving after shutdown() would have its execute()
        // rejected with RejectedExecutionException.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver)
        executor.shutdown()
        super.onDestroy()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        sbn ?: return
        // Own notifications (the group one included) and ongoing ones are left alone.
        if (sbn.packageName == packageName || !sbn.isClearable) return
        Tools.logDebug(TAG, "onNotificationPosted(${sbn.packageName}, ${sbn.id})")
        // The callbacks arrive on the main thread, where the database may not be read
        executor.execute { onPosted(sbn) }
    }

    private fun onPosted(sbn: StatusBarNotification) {
        // A failed lookup is logged and treated as an app without settings, so the notification
        // stays on the shade but is still stored.
        val blockedApp = try {
            blockedNotificationsRepository.getItemByAppPackage(sbn.packageName)
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! getItemByAppPackage()", t)
            null
        }
        // Both the per-app flag and the global preference are needed. Example: an app marked
        // hidden and grouped, with hiding off and grouping on, gets isHidden false and isGrouped
        // true, so it is grouped.
        val isHidden = blockedApp?.isHidden == true && Preferences.isHideNotificationsEnabled()
        // The !isHidden term keeps the two cases apart, so a hidden notification never adds to the
        // group count.
        val isGrouped = !isHidden && blockedApp?.isGrouped == true && Preferences.isGroupNotificationsByAppsEnabled()
        if (isHidden || isGrouped) {
            // Saved before cancelling, since afterwards the intent is reachable only through this
            // map; with no content intent nothing is saved and opening falls back to the launch
            // screen.
            sbn.notification.contentIntent?.let { contentIntents[intentKey(sbn.packageName, sbn.id)] = it }
            cancelNotification(sbn.key)
        }
        storeNotification(sbn, isGrouped)
    }

    private fun storeNotification(sbn: StatusBarNotification, isGrouped: Boolean) {
        try {
            val extras = sbn.notification.extras
            // Missing or null extras are stored as empty text, not null.
            fun text(key: String) = extras.getCharSequence(key)?.toString().orEmpty()
            // The history depends only on its preference; the grouped copy below is written even
            // with history off.
            if (Preferences.isHistoryEnabled()) {
                notificationsHistoryRepository.insert(NotificationsHistoryDB(postTime = sbn.postTime,
                        packageName = sbn.packageName, title = text(Notification.EXTRA_TITLE),
                        text = text(Notification.EXTRA_TEXT), textBig = text(Notification.EXTRA_BIG_TEXT),
                        textInfo = text(Notification.EXTRA_INFO_TEXT), textSub = text(Notification.EXTRA_SUB_TEXT),
                        textSummary = text(Notification.EXTRA_SUMMARY_TEXT), notificationId = sbn.id,
                        notificationKey = sbn.key))
            }
            if (isGrouped) {
                lastNotificationsRepository.insert(LastNotificationsDB(postTime = sbn.postTime,
                        packageName = sbn.packageName, title = text(Notification.EXTRA_TITLE),
                        text = text(Notification.EXTRA_TEXT), textBig = text(Notification.EXTRA_BIG_TEXT),
                        textInfo = text(Notification.EXTRA_INFO_TEXT), textSub = text(Notification.EXTRA_SUB_TEXT),
                        textSummary = text(Notification.EXTRA_SUMMARY_TEXT), notificationId = sbn.id,
                        notificationKey = sbn.key))
                updateGroupNotification()
            }
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! storeNotification()", t)
        }
    }

    /**
     * Shows how many grouped notifications wait in the group screen, or removes the group
     * notification when none do.
     */
    private fun updateGroupNotification() {
        val notificationObject = LocalNotificationManager.NotificationObject.NOTIFICATION_SERVICE
        // The count is the number of stored last-notifications rows, not the number of
        // notifications on the shade.
        val count = lastNotificationsRepository.getAll().size
        val manager = NotificationManagerCompat.from(this)
        if (count == 0) {
            manager.cancel(notificationObject.id)
            return
        }
        // If no channel id comes back, nothing is posted and an earlier group notification keeps
        // its old count.
        val channelId = LocalNotificationManager.createChannel(this, false, notificationObject.channel) ?: return
        // The notification id doubles as request code, FLAG_UPDATE_CURRENT refreshes the extras of
        // that existing PendingIntent, and NEW_TASK is needed to start an activity from a service.
        val pendingIntent = PendingIntent.getActivity(this, notificationObject.id,
                ClearNotificationsActivity.createIntent(this, notificationObject)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_block_notifications)
                .setContentTitle(getString(R.string.text_notification_blocker))
                .setContentText(count.toString())
                .setNumber(count)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .build()
        try {
            manager.notify(notificationObject.id, notification)
        } catch (e: SecurityException) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! updateGroupNotification()", e)
        }
    }

    /**
     * Opens what the notification would have opened; the app itself when its intent is gone.
     */
    private fun openAppNotification(appPackage: String, notificationId: Int) {
        try {
            // Removing makes each saved intent single-use, so a second open for the same
            // notification falls back to the launch intent.
            val contentIntent = contentIntents.remove(intentKey(appPackage, notificationId))
            if (contentIntent != null) {
                // If the sending app has cancelled this PendingIntent, send() throws
                // CanceledException; the catch below logs it and nothing opens.
                contentIntent.send()
            } else {
                packageManager.getLaunchIntentForPackage(appPackage)
                        ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        ?.let { startActivity(it) }
            }
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! openAppNotification($appPackage)", t)
        }
    }

    /**
     * Package plus id, e.g. com.example.app with id 42 gives "com.example.app:42"; the same app
     * reusing an id overwrites the earlier intent.
     */
    private fun intentKey(appPackage: String, notificationId: Int) = "$appPackage:$notificationId"
}
