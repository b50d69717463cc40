/*
 * Builds and posts the app's notifications, schedules push-delivered ones, manages Firebase topic
 * subscriptions and keeps a launcher badge count. Push data enters through
 * processNotificationData. That method parses the JSON content, computes an absolute trigger time
 * and forwards the raw JSON to NotificationDistributionLoadReceiver, either at once or through
 * AlarmManager. The show methods share one pattern: build click PendingIntents, fill a
 * NotificationCompat.Builder (plain, or with a RemoteViews layout from createRemoteViews), create
 * the channel on API 26 and up, and post under a fixed or random id; most then raise the badge.
 * The get methods that return a Notification build it without posting it. Within this file the
 * badge count in Preferences changes only through the badge helpers and clearNotifications.
 */
package code.utils.managers


import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat

import code.data.ProcessInfo
import code.jobs.other.filesTransferOnPC.WebServer
import code.jobs.receivers.AutoDismissNotificationReceiver
import code.jobs.receivers.DeleteApkFileNotificationReceiver
import code.jobs.receivers.NotificationDismissNotificationReceiver
import code.jobs.receivers.NotificationDistributionLoadReceiver
import code.network.api.AdsNotificationResponse
import code.network.api.AppRuleItem
import code.network.api.NotificationResponse
import code.network.api.RetentionNotification
import code.network.api.UpdateNotificationResponse
import code.ui.container_activity.ContainerActivity
import code.ui.main.MainActivity
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailActivity
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailActivity
import code.ui.main_section_manager.filesTransferOnPC.FilesPCActivity
import code.ui.splash.SplashActivity
import code.utils.Preferences
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getFilenameFromPath
import code.utils.WorkWithInternalStorageAndSdCard.extensions.humanizePath
import code.utils.consts.Action
import code.utils.consts.BroadcastRequestName
import code.utils.consts.Category
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.GsonBuilder
import com.belreren.R

import de.blinkt.openvpn.core.ConnectionStatus

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.Random

import me.leolin.shortcutbadger.ShortcutBadger

/**
 * All members live in the companion object, so callers reach them through the class name without
 * an instance.
 */
class ManagerNotifications {

    companion object Static : ITagImpl {

        /**
         * Sends an analytics event named by Action.getName() with the category and label in a
         * bundle. The show methods call it twice: once with the show category before building, and
         * once with the initiate category after posting. A failure in between leaves only the
         * first event.
         */
        fun logEvent(context: Context, category: String, label: String) {
            val bundle = Bundle().apply {
                putString("category", category)
                putString("label", label)
            }
            Tools.Static.sendEvent(Action.getName(), bundle)
        }

        /**
         * Used by createChannel; showNotification and the other methods fetch the same service
         * inline.
         */
        private fun getNotificationManager(context: Context) = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        /**
         * The requestCode is used as the notification id, so posting again with an id that is
         * still on screen replaces that notification instead of adding a second one.
         */
        private fun showNotification(context: Context, requestCode: Int, cBuilder: NotificationCompat.Builder) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(requestCode, cBuilder.build())
        }

        /**
         * The pendingIntent passed as deletePendingIntent is installed as the content intent that
         * fires on tap, not as a delete intent; callers add delete intents themselves with
         * setDeleteIntent. Auto-cancel removes the notification after that tap. The optional
         * clickNoticePendingIntent adds one action button with no icon and a fixed string label.
         */
        private fun createNotificationBuilder(
            context: Context,
            channelId: String,
            title: CharSequence?,
            contentText: CharSequence?,
            deletePendingIntent: PendingIntent?,
            clickNoticePendingIntent: PendingIntent? = null
        ): NotificationCompat.Builder {
            val cBuilder = NotificationCompat.Builder(context, channelId)
            cBuilder.setSmallIcon(R.mipmap.mipmap_7f0f0001)
            cBuilder.setContentIntent(deletePendingIntent)
            cBuilder.setContentTitle(title)
            cBuilder.setContentText(contentText)
            // PRIORITY_HIGH and DEFAULT_LIGHTS take effect on devices without channels; on API 26
            // and up the channel settings from createChannel apply instead.
            cBuilder.color = ContextCompat.getColor(context, R.color.color_7f06004a)
            cBuilder.setDefaults(Notification.DEFAULT_LIGHTS)
            cBuilder.setAutoCancel(true)
            cBuilder.priority = NotificationCompat.PRIORITY_HIGH
            // Only callers that pass a second intent, such as the update and retention
            // notifications, get this extra button.
            clickNoticePendingIntent?.let {
                cBuilder.addAction(0, context.getString(R.string.string_7f1102c3), it)
            }
            return cBuilder
        }

        /**
         * Builds the broadcast that NotificationDismissNotificationReceiver gets when the user
         * swipes a notification away. Action, class and request code 6 are the same for every
         * type, so the receiver tells types apart only by the TYPE_NOTIFICATION extra.
         * FLAG_CANCEL_CURRENT drops any matching earlier PendingIntent before creating the new
         * one.
         */
        private fun getDismissPendingIntent(context: Context, notificationType: Int): PendingIntent {
            val it = Intent()

            it.action = BroadcastRequestName.BROADCAST_NOTIFICATION_DISMISS_NOTIFICATION_RECEIVER.getName()
            it.setClass(context, NotificationDismissNotificationReceiver::class.java)
            it.putExtra("TYPE_NOTIFICATION", notificationType)
            return PendingIntent.getBroadcast(context, 6, it, PendingIntent.FLAG_CANCEL_CURRENT)
        }

        /**
         * Opens ContainerActivity with fragment tag 1 in a fresh task (NEW_TASK plus CLEAR_TASK).
         * Request code 0 is shared by all types. FLAG_UPDATE_CURRENT reuses a matching
         * PendingIntent and overwrites its extras, so the TYPE_NOTIFICATION it carries is the one
         * from the latest call.
         */
        private fun getActivityPendingIntent(context: Context, notificationType: Int): PendingIntent {
            val resultIntent = Intent(context, ContainerActivity::class.java)
            resultIntent.putExtra("FRAGMENT_TAG", 1)
            resultIntent.putExtra("TYPE_NOTIFICATION", notificationType)
            resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        /**
         * Fills the shared custom layout with a background resource, main icon, text, optional
         * badge icon and two click targets. The visibility calls apply in order, so a badge icon
         * passed together with a null mainViewPendingIntent still ends up invisible;
         * showSuccessClearTrashAfterUninstallAppNotification is such a case.
         */
        private fun createRemoteViews(context: Context,
                              @DrawableRes background: Int,
                              @DrawableRes icon: Int,
                              @DrawableRes badgeIcon: Int?,
                              text: String,
                              mainViewPendingIntent: PendingIntent?,
                              buttonPendingIntent: PendingIntent?): RemoteViews {
            val remoteViews = RemoteViews(context.packageName, R.layout.layout_7f0d0038)
            remoteViews.setInt(R.id.id_7f0a028e, "setBackgroundResource", background)
            remoteViews.setImageViewResource(R.id.id_7f0a0148, icon)
            remoteViews.setTextViewText(R.id.id_7f0a0316, text)
            // A null badge hides the view with INVISIBLE rather than GONE, so the badge keeps its
            // place in the layout.
            if (badgeIcon != null) {
                remoteViews.setViewVisibility(R.id.id_7f0a008d, View.VISIBLE)
                remoteViews.setImageViewResource(R.id.id_7f0a008d, badgeIcon)
            } else {
                remoteViews.setViewVisibility(R.id.id_7f0a008d, View.INVISIBLE)
            }
            if (mainViewPendingIntent != null) {
                // The main intent is bound to both the background view and the badge view, so
                // tapping either fires it.
                remoteViews.setOnClickPendingIntent(R.id.id_7f0a028e, mainViewPendingIntent)
                remoteViews.setOnClickPendingIntent(R.id.id_7f0a008d, mainViewPendingIntent)
            } else {
                remoteViews.setViewVisibility(R.id.id_7f0a008d, View.INVISIBLE)
            }
            // The button gets a click handler only when an intent is given; otherwise tapping it
            // does nothing of its own.
            if (buttonPendingIntent != null) {
                remoteViews.setOnClickPendingIntent(R.id.id_7f0a0099, buttonPendingIntent)
            }
            return remoteViews
        }

        /**
         * Subscription errors are logged and swallowed, so callers never see a failure from here.
         */
        fun subscribeToTopic(topic: String) {
            Tools.Static.logI(TAG, "subscribeToTopic($topic)")
            try {
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! subscribeToTopic($topic)", e)
            }
        }

        fun unsubscribeFromTopic(topic: String) {
            Tools.Static.logI(TAG, "subscribeToTopic($topic)")
            try {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! subscribeToTopic($topic)", e)
            }
        }

        /**
         * Moves the language topic subscription to the locale's language code. Example: stored
         * "en" and current locale "de" gives unsubscribe from en, store de, subscribe to de. With
         * an unchanged language only the subscribe call runs, and it runs again on every call.
         */
        fun subscribeToLanguageTopic() {
            val language = Locale.getDefault().language
            val previousLanguage = Preferences.getLanguageTopic()
            if (!language.equals(previousLanguage, true)) {
                // A null or empty stored value means no earlier language topic was recorded, so
                // there is nothing to leave.
                if (!previousLanguage.isNullOrEmpty()) {
                    unsubscribeFromTopic(previousLanguage)
                }
                Preferences.setLanguageTopic(language)
            }
            subscribeToTopic(language)
        }

        /**
         * Requests the instance id asynchronously. The token reaches Preferences only when the
         * success listener runs later, so it is not yet stored when this returns. The result is
         * the Task on success, or the value of the catch block on failure.
         */
        fun initFirebase(): Any? {
            return try {
                FirebaseInstanceId.getInstance().instanceId
                    .addOnSuccessListener { instanceIdResult ->
                        val refreshedToken = instanceIdResult.token
                        Tools.Static.log(TAG, "Firebase Token received")
                        Preferences.setFirebaseToken(refreshedToken)
                    }
            } catch (e: Throwable) {
                Tools.Static.logE(TAG, "ERROR!!! initFirebase()", e)
            }
        }

        /**
         * Entry point for data messages. The "type" key selects the response class. The parsed
         * object is used only to compute the trigger time, and for ads the rule check, while the
         * raw "content" JSON string is what the receiver gets. Any other type, or a missing one,
         * is ignored.
         */
        fun processNotificationData(context: Context, remoteMessageData: Map<String, String>) {
            when (remoteMessageData["type"]) {
                "general" -> {
                    // A new Gson instance is made per message; a JSON syntax error is not caught
                    // here and reaches the caller.
                    val response = GsonBuilder().create().fromJson(remoteMessageData["content"],
                        NotificationResponse::class.java)
                    sendBroadcastNotification(
                        context,
                        BroadcastRequestName.BROADCAST_NOTIFICATION_DISTRIBUTION_LOAD_RECEIVER.getName(),
                        NotificationDistributionLoadReceiver::class.java,
                        "general",
                        remoteMessageData["content"],
                        calculateNotificationDelay(context, response))
                }
                "update" -> {
                    val response = GsonBuilder().create().fromJson(remoteMessageData["content"],
                        UpdateNotificationResponse::class.java)
                    sendBroadcastNotification(
                        context,
                        BroadcastRequestName.BROADCAST_NOTIFICATION_DISTRIBUTION_LOAD_RECEIVER.getName(),
                        NotificationDistributionLoadReceiver::class.java,
                        "update",
                        remoteMessageData["content"],
                        calculateNotificationDelay(context, response))
                }
                "ads" -> {
                    val response = GsonBuilder().create().fromJson(remoteMessageData["content"],
                        AdsNotificationResponse::class.java)
                    // Ads are dropped here, before any scheduling, when the installed-app rules
                    // reject them.
                    if (checkRuleNeedToShow(context, response)) {
                        sendBroadcastNotification(
                            context,
                            BroadcastRequestName.BROADCAST_NOTIFICATION_DISTRIBUTION_LOAD_RECEIVER.getName(),
                            NotificationDistributionLoadReceiver::class.java,
                            "ads",
                            remoteMessageData["content"],
                            calculateNotificationDelay(context, response))
                    }
                }
            }
        }

        /**
         * The returned value is an absolute wall-clock time in milliseconds, or 0 meaning show
         * now; sendBroadcastNotification hands it straight to AlarmManager as the trigger time.
         * With both window bounds set, the time is picked inside today's window, or tomorrow's if
         * today's has ended. Without them, only timeShowing spreads the time from now. Any
         * exception leaves 0, so the notification goes out immediately.
         */
        fun calculateNotificationDelay(context: Context, notificationResponse: NotificationResponse): Long {
            var delay = 0L
            try {
                if (!notificationResponse.timeStartShowing.isEmpty() && !notificationResponse.timeStopShowing.isEmpty()) {
                    val currentCalendar = Calendar.getInstance()
                    val startTimeCalendar = Tools.Static.getCalendarFromTime(context, currentCalendar, notificationResponse.timeStartShowing)
                    val stopTimeCalendar = Tools.Static.getCalendarFromTime(context,
                        currentCalendar,
                        notificationResponse.timeStopShowing)
                    when {
                        // The window is already over today, so both bounds move one day ahead.
                        // Example: window 10:00 to 12:00 at 13:00 gives a time on the next day,
                        // from 10:00 on.
                        currentCalendar.time.after(stopTimeCalendar.time) -> {
                            startTimeCalendar.add(Calendar.DATE, 1)
                            stopTimeCalendar.add(Calendar.DATE, 1)
                            delay = randomDelay(notificationResponse.timeShowing,
                                startTimeCalendar.timeInMillis,
                                stopTimeCalendar.timeInMillis,
                                1800000L)
                        }
                        // The window has not started yet, so the time is picked from its start.
                        // Example: window 10:00 to 12:00 at 08:00 with timeShowing 3600000 fits
                        // the 7200000 ms window, giving 10:00 plus less than one hour.
                        currentCalendar.time.before(startTimeCalendar.time) -> {
                            delay = randomDelay(notificationResponse.timeShowing,
                                startTimeCalendar.timeInMillis,
                                stopTimeCalendar.timeInMillis,
                                1800000L)
                        }
                        else -> {
                            // Now is inside the window: start from now and cap the spread by the
                            // time left. Example: at 11:30 with stop 12:00, 1800000 ms remain. A
                            // timeShowing of 3600000 exceeds that, so the result is now plus less
                            // than 30 minutes.
                            delay = randomDelay(notificationResponse.timeShowing,
                                currentCalendar.timeInMillis,
                                stopTimeCalendar.timeInMillis,
                                stopTimeCalendar.timeInMillis - currentCalendar.timeInMillis)
                        }
                    }
                } else if (notificationResponse.timeShowing != 0) {
                    // No window: now plus a random part of timeShowing. A negative timeShowing
                    // makes nextInt throw, and the catch turns that into 0.
                    delay = System.currentTimeMillis() + Random().nextInt(notificationResponse.timeShowing)
                }
            } catch (e: Throwable) {
            }
            return delay
        }

        /**
         * Delivers the raw JSON and the type as extras to the explicit receiver clazz. A zero time
         * means broadcast at once; any other value is an absolute RTC_WAKEUP alarm time. The alarm
         * PendingIntent uses request code 1 with FLAG_CANCEL_CURRENT, and extras are not part of
         * PendingIntent matching. So scheduling again for the same action and receiver replaces an
         * alarm that has not fired yet.
         */
        fun sendBroadcastNotification(
            context: Context,
            action: String,
            clazz: Class<*>,
            notificationType: String,
            notificationResponse: String?,
            delay: Long
        ) {
            Tools.Static.logD(TAG, "sendBroadcast(${delay})")
            try {
                val intent = Intent(action)
                intent.setClass(context, clazz)
                intent.putExtra("NOTIFICATION_RESPONSE", notificationResponse)
                intent.putExtra("NOTIFICATION_TYPE", notificationType)
                if (delay == 0L) {
                    context.sendBroadcast(intent)
                } else {
                    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    if (alarmManager != null) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP,
                            delay,
                            PendingIntent.getBroadcast(context,
                                1,
                                intent,
                                PendingIntent.FLAG_CANCEL_CURRENT))
                    } else {
                        Tools.Static.logCrash(TAG, "ERROR!!! sendBroadcast(${delay}), AlarmManager == null", Throwable())
                    }
                }
            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! startBroadcastNotification()", e)
            }
        }

        /**
         * Picks a trigger time starting at startTime. A zero timeShowing returns startTime itself.
         * If timeShowing is longer than the window from startTime to stopTime, the random part is
         * bounded by rate; otherwise it is bounded by timeShowing. Example: start 10:00, stop
         * 12:00 and timeShowing 9000000 exceed the 7200000 ms window, so with rate 1800000 the
         * result lies between 10:00 and 10:30.
         */
        private fun randomDelay(timeShowing: Int, startTime: Long, stopTime: Long, rate: Long) = if (timeShowing != 0) {
            if (timeShowing > stopTime - startTime) {
                startTime + Random().nextInt(rate.toInt())
            } else {
                startTime + Random().nextInt(timeShowing)
            }
        } else {
            startTime
        }

        /**
         * Returns false only when a rule fails. Anything else returns true, including an
         * exception, an app that is not enabled, or an empty rule string. A first pass fills in
         * the install state of every rule, and the second pass reads it. Example: two at-least-one
         * rules with one of the apps installed pass, while a single at-least-one rule whose app is
         * missing fails.
         */
        private fun checkRuleNeedToShow(context: Context, response: AdsNotificationResponse): Boolean {
            try {
                if (response.isAppEnabled() && response.rule.isNotEmpty()) {
                    val listRules = response.getListRules()
                    if (listRules.isNotEmpty()) {
                        listRules.forEach {
                            it.isInstalled = Tools.Static.isAppInstalled(it.packageName)
                        }

                        // Null means no at-least-one rule was seen, which must not count as a
                        // failure; false means such rules exist and none of their apps is
                        // installed so far.
                        var makeOneInstalled: Boolean? = null
                        listRules.forEach {
                            if (it.condition == AppRuleItem.MUST_BE_NOT_INSTALLED_CONDITION) {
                                if (it.isInstalled) {
                                    // forEach is inline, so this return leaves
                                    // checkRuleNeedToShow itself. The first failing rule decides.
                                    return false
                                }
                            } else if (it.condition == AppRuleItem.MUST_BE_INSTALLED_CONDITION) {
                                if (!it.isInstalled) {
                                    return false
                                }
                            } else if (it.condition == AppRuleItem.MUST_BE_LEAST_ONE_INSTALLED_CONDITION) {
                                makeOneInstalled = (makeOneInstalled ?: false) || it.isInstalled
                            }
                        }

                        if (makeOneInstalled != null && !makeOneInstalled!!) {
                            return false
                        }
                    }
                }
            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! checkRuleNeedToShow()", e)
            }
            return true
        }

        /**
         * Tapping opens MainActivity with the message text, on top of its parent stack. The
         * request code is the current time narrowed to Int, so successive calls normally get
         * separate PendingIntents instead of updating an older one's extras.
         */
        fun showGeneralNotification(ctx: Context, notificationResponse: NotificationResponse) {
            Tools.Static.logI(TAG, "showGeneralNotification()")
            try {
                logEvent(ctx, Category.getNotificationShow(), "general ${notificationResponse.toStr(false)}")

                val intent = Intent(ctx, MainActivity::class.java).putExtra("TYPE_NOTIFICATION", 0)
                    .putExtra("TEXT_NOTIFICATION", notificationResponse.message)
                val clickPendingIntent = TaskStackBuilder.create(ctx)
                    .addParentStack(MainActivity::class.java)
                    .addNextIntent(intent)
                    .getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)

                val cBuilderGeneral = createNotificationBuilder(
                    ctx,
                    "NOTIFICATION_GENERAL_CHANNEL_ID",
                    notificationResponse.title,
                    notificationResponse.message,
                    clickPendingIntent)
                // Swiping away reports type 0, the same value the tap intent carries.
                cBuilderGeneral.setDeleteIntent(getDismissPendingIntent(ctx, 0))
                // Channels exist only from API 26; on older versions the channel id given to the
                // builder has no effect.
                if (Tools.Static.isOreoOrHigher()) {
                    createChannel(
                        ctx,
                        "NOTIFICATION_GENERAL_CHANNEL_ID",
                        R.string.string_7f11017f,
                        R.string.string_7f110173)
                }
                // general notifications get a random id between 50 and 99
                showNotification(ctx, (Random().nextInt(50) + 50), cBuilderGeneral)
                logEvent(ctx, Category.getNotificationInitiate(), "general ${notificationResponse.toStr(false)}")
                // The badge rises only after notify returns; an exception earlier in the block
                // skips it.
                showIncreasedShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! showGeneralNotification()", e)
            }
        }

        fun showUpdateNotification(ctx: Context, response: UpdateNotificationResponse) {
            Tools.Static.logI(TAG, "showUpdateNotification()")
            try {
                Tools.Static.log(TAG, "response=${response}")
                logEvent(ctx, Category.getNotificationShow(), "update ${response}")

                // Posted only for a newer version: a response version 42 against an installed 41
                // is shown, while 41 or lower posts nothing and logs only the show event.
                if (response.version > Tools.Static.getVersionCode()) {
                    val packageName = ctx.packageName
                    // The url field holds a package id for the store link; an empty one points the
                    // link at this app's own package.
                    val url = if (response.url.isNotEmpty()) response.url else packageName
                    val uri = Uri.parse("market://details?id=$url")
                    val pIntent = PendingIntent.getActivity(ctx,
                        System.currentTimeMillis().toInt(),
                        Intent(Intent.ACTION_VIEW, uri),
                        PendingIntent.FLAG_UPDATE_CURRENT)
                    // The tap opens the store page; the action button opens ContainerActivity with
                    // type 1.
                    val clickNoticePendingIntent = getActivityPendingIntent(ctx, 1)
                    val cBuilderUpdate = createNotificationBuilder(ctx,
                        "NOTIFICATION_UPDATE_CHANNEL_ID",
                        response.title,
                        response.message,
                        pIntent,
                        clickNoticePendingIntent)
                    cBuilderUpdate.setDeleteIntent(getDismissPendingIntent(ctx, 1))
                    if (Tools.Static.isOreoOrHigher()) {
                        createChannel(ctx,
                            "NOTIFICATION_UPDATE_CHANNEL_ID",
                            R.string.string_7f110183,
                            R.string.string_7f110177)
                    }
                    // Fixed id 1, so a later update notification replaces the earlier one.
                    showNotification(ctx, 1, cBuilderUpdate)
                    logEvent(ctx, Category.getNotificationInitiate(), "update ${response}")
                    showIncreasedShortcutBadger(ctx)
                }
            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! showUpdateNotification()", e)
            }
        }

        fun showRetentionNotification(ctx: Context, response: RetentionNotification, cleanList: ArrayList<ProcessInfo>) {
            Tools.Static.logI(TAG, "showRetentionNotification(${response.toString()})")
            try {
                logEvent(ctx, Category.getNotificationShow(), "Retention ${response}")

                // An empty cleanList opens SplashActivity with the text. Otherwise
                // CleanerMemoryDetailActivity receives the process list as parcelables. Either
                // stack gets a time-based request code.
                val clickPendingIntent = if (cleanList.isEmpty()) {
                    val intent = Intent(ctx, SplashActivity::class.java)
                    intent.putExtra("TYPE_NOTIFICATION", 3)
                    intent.putExtra("TEXT_NOTIFICATION", response.text)
                    TaskStackBuilder.create(ctx)
                        .addParentStack(SplashActivity::class.java)
                        .addNextIntent(intent)
                } else {
                    val intent = Intent(ctx, CleanerMemoryDetailActivity::class.java)
                    intent.putParcelableArrayListExtra("LIST_PROCESSES", cleanList)
                    TaskStackBuilder.create(ctx)
                        .addParentStack(CleanerMemoryDetailActivity::class.java)
                        .addNextIntent(intent)
                }.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
                val clickNoticePendingIntent = getActivityPendingIntent(ctx, 3)
                val cBuilderRetention = createNotificationBuilder(ctx,
                    "NOTIFICATION_RETENTION_CHANNEL_ID",
                    "Cleaner & File manager",
                    response.text,
                    clickPendingIntent,
                    clickNoticePendingIntent)
                cBuilderRetention.setDeleteIntent(getDismissPendingIntent(ctx, 3))
                if (Tools.isOreoOrHigher()) {
                    createChannel(ctx, "NOTIFICATION_RETENTION_CHANNEL_ID", R.string.string_7f110182, R.string.string_7f110176)
                }
                // Fixed id 4, so a newer retention notification replaces the one on screen.
                val notificationId = 4
                showNotification(ctx, notificationId, cBuilderRetention)
                logEvent(ctx, Category.getNotificationInitiate(), "Retention ${response}")
                showIncreasedShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! showRetentionNotification()", e)
            }
        }

        /**
         * For app ads, url is a package id: the market scheme is tried first and, if no activity
         * can handle it, the web store page is used. Other ads open url as given. The same
         * PendingIntent serves the tap and the optional button. The fixed id 2 makes each new ad
         * replace the previous one.
         */
        fun showAdsNotification(ctx: Context, response: AdsNotificationResponse) {
            try {
                logEvent(ctx, Category.getNotificationShow(), "ads $response")
                val url = response.url
                var uri = Uri.parse(url)
                var intent = Intent(Intent.ACTION_VIEW, uri)
                if (response.isAppEnabled()) {
                    uri = Uri.parse("market://details?id=$url")
                    intent = Intent(Intent.ACTION_VIEW, uri)
                    // Without this check, a device lacking a store app would get a tap intent
                    // nothing can open.
                    if (!Tools.Static.isIntentResolvable(ctx.packageManager, intent)) {
                        uri = Uri.parse("https://play.google.com/store/apps/details?id=$url")
                        intent = Intent(Intent.ACTION_VIEW, uri)
                    }
                }
                val pIntent = PendingIntent.getActivity(ctx,
                    System.currentTimeMillis().toInt(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
                val cBuilderAds = createNotificationBuilder(ctx,
                    "NOTIFICATION_ADS_CHANNEL_ID",
                    response.title,
                    response.message,
                    pIntent)
                cBuilderAds.setDeleteIntent(getDismissPendingIntent(ctx, 2))
                // Without button text no action is added, and only the tap remains.
                if (!response.button.isEmpty()) {
                    cBuilderAds.addAction(0, response.button, pIntent)
                }
                if (Tools.Static.isOreoOrHigher()) {
                    createChannel(ctx, "NOTIFICATION_ADS_CHANNEL_ID", R.string.string_7f11017a, R.string.string_7f11016e)
                }
                showNotification(ctx, 2, cBuilderAds)
                logEvent(ctx, Category.getNotificationInitiate(), "ads $response")
                showIncreasedShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! showAdsNotification()", e)
            }
        }

        /**
         * Builds, but does not post, the VPN status notification with the custom layout. The title
         * uses the stored server name in a format string when one exists and a plain string when
         * it is null; LEVEL_CONNECTED has one pair of strings and every other status the other.
         * Body and button both open MainActivity with type 10. Returns null if anything fails.
         */
        fun getVPNNotification(ctx: Context, status: ConnectionStatus, text: String?): Notification? {
            try {
                val pIntent = getVPNPendingIntent(ctx)
                val serverIp = Preferences.getVpnServerName()
                val titleText = when (status) {
                    ConnectionStatus.LEVEL_CONNECTED -> {
                        serverIp?.let {
                            Res.getStringFormatted(R.string.string_7f110337, it)
                        } ?: Res.getString(R.string.string_7f110338)
                    }
                    else -> {
                        serverIp?.let {
                            Res.getStringFormatted(R.string.string_7f110339, it)
                        } ?: Res.getString(R.string.string_7f11033a)
                    }
                }
                // A null text falls back to a string resource. Title and text share the single
                // text view, split by a newline.
                val contentText = text ?: Res.getString(R.string.string_7f1101fd)
                val rv = createRemoteViews(ctx, R.drawable.drawable_7f08010c, R.drawable.drawable_7f0801b7, null, "$titleText\n$contentText", pIntent, pIntent)
                val notification = NotificationCompat.Builder(ctx, "NOTIFICATION_VPN_CHANNEL_ID")
                notification.setSmallIcon(R.mipmap.mipmap_7f0f0001)
                notification.color = ContextCompat.getColor(ctx, R.color.color_7f06004a)

                notification.setContent(rv)
                if (Tools.Static.isOreoOrHigher()) {
                    // The channel is low importance and silent.
                    createChannel(ctx, "NOTIFICATION_VPN_CHANNEL_ID", R.string.string_7f110184, R.string.string_7f110178, importance = NotificationManager.IMPORTANCE_LOW,
                        sound = false)
                }
                Tools.Static.log(TAG, "getVPNNotification(\"${status.name}\", \"$text\"), show over SmartControlPanel")
                return notification.build()
            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! getVPNNotification()", e)
            }
            return null
        }

        /**
         * No parent stack is added here, so the task stack holds only MainActivity.
         */
        fun getVPNPendingIntent(ctx: Context): PendingIntent? {
            Tools.Static.logD(TAG, "getVPNPendingIntent()")
            val intent = Intent(ctx, MainActivity::class.java)
            intent.putExtra("TYPE_NOTIFICATION", 10)
            return TaskStackBuilder.create(ctx)
                .addNextIntent(intent)
                .getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
        }

        /**
         * Returns, without posting, a notification with no title, text or tap intent, and a
         * MessagingStyle with an empty user name. Its channel has minimum importance and no sound.
         * Returns null on failure.
         */
        fun getOverlayViewServiceNotification(ctx: Context): Notification? {
            Tools.Static.logI(TAG, "getOverlayViewServiceNotification()")
            try {
                val cBuilderOverlay = createNotificationBuilder(ctx, "NOTIFICATION_OVERLAY_CHANNEL_ID", null, null, null)
                cBuilderOverlay.setStyle(NotificationCompat.MessagingStyle(""))
                if (Tools.Static.isOreoOrHigher()) {
                    createChannel(ctx,
                        "NOTIFICATION_OVERLAY_CHANNEL_ID",
                        R.string.string_7f110180,
                        R.string.string_7f110174,
                        importance = NotificationManager.IMPORTANCE_MIN,
                        sound = false)
                }
                return cBuilderOverlay.build()
            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! getOverlayViewServiceNotification()", e)
            }
            return null
        }

        /**
         * The id is random in 100 to 199, so several download notifications can stand side by
         * side. This one sets no delete intent and does not change the badge. The humanized path
         * is both the short text and the expanded big text.
         */
        fun showDownloadedNotification(ctx: Context, path: String) {
            Tools.Static.logI(TAG, "showDownloadedNotification($path)")
            try {
                val intent = Intent(ctx, MainActivity::class.java).putExtra("TYPE_NOTIFICATION", 4)
                    .putExtra("PATH", path)
                val clickPendingIntent = TaskStackBuilder.create(ctx)
                    .addParentStack(MainActivity::class.java)
                    .addNextIntent(intent)
                    .getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
                val notificationId = (100 + Random().nextInt(100))
                val text = ctx.humanizePath(path)
                val cBuilder = createNotificationBuilder(
                    ctx,
                    "NOTIFICATION_DOWNLOADED_CHANNEL_ID",
                    ctx.getString(R.string.string_7f1102f1),
                    text,
                    clickPendingIntent)
                val bigTextStyle = NotificationCompat.BigTextStyle()
                bigTextStyle.bigText(text)
                cBuilder.setStyle(bigTextStyle)
                if (Tools.Static.isOreoOrHigher()) {
                    createChannel(ctx, "NOTIFICATION_DOWNLOADED_CHANNEL_ID", R.string.string_7f11017e, R.string.string_7f110172)
                }
                showNotification(ctx, notificationId, cBuilder)
            } catch (e: Throwable) {
                Tools.Static.logE(TAG, "ERROR!!! showDownloadedNotification()", e)
            }

        }

        /**
         * The layout gets a badge icon but no main click intent, so createRemoteViews hides the
         * badge. Only the button, which opens ContainerActivity with type 8, is clickable, and no
         * delete intent is set.
         */
        fun showSuccessClearTrashAfterUninstallAppNotification(ctx: Context, file: ProcessInfo) {
            Tools.Static.logD(TAG, "showSuccessClearTrashAfterUninstallAppNotification($ctx, $file)")
            try {
                val clickNoticePendingIntent = getActivityPendingIntent(ctx, 8)
                val contentText = ctx.getString(R.string.string_7f1102d5, file.appName)
                val rv = createRemoteViews(ctx, R.drawable.drawable_7f08010d, R.drawable.drawable_7f08015e, R.drawable.drawable_7f080166, contentText, null, clickNoticePendingIntent)
                // Unlike createNotificationBuilder, this builder sets no auto-cancel, priority or
                // accent color; the custom layout replaces the standard content.
                val cBuilderApk = NotificationCompat.Builder(ctx, "NOTIFICATION_CLEAR_TRASH_AFTER_UNINSTALL_APP_CHANNEL_ID")
                cBuilderApk.setSmallIcon(R.mipmap.mipmap_7f0f0001)

                cBuilderApk.setContent(rv)
                if (Tools.Static.isOreoOrHigher()) {
                    createChannel(
                        ctx,
                        "NOTIFICATION_CLEAR_TRASH_AFTER_UNINSTALL_APP_CHANNEL_ID",
                        R.string.string_7f11017d,
                        R.string.string_7f110171)
                }
                // The id 9 is shared with showClearTrashAfterUninstallAppNotification, so this
                // result replaces the prompt. This one does not increase the badge.
                showNotification(
                    ctx,
                    9,
                    cBuilderApk)
            } catch (e: Throwable) {
                Tools.Static.logE(TAG, "ERROR!!! showSuccessClearTrashAfterUninstallAppNotification()", e)
            }
        }

        /**
         * Posts a prompt whose body tap sends the paths and the first file's name to
         * DeleteApkFileNotificationReceiver, while the button opens ContainerActivity with type 7.
         * apkName is null when pathList is empty. The badge goes up by one.
         */
        fun showRemoveApkAfterInstallNotification(ctx: Context, file: ProcessInfo) {
            Tools.Static.logD(TAG, "showRemoveApkAfterInstallNotification($ctx, $file)")
            try {
                val apkName = file.pathList.firstOrNull()?.getFilenameFromPath()
                val apkSize = Res.formatSize(file.size)

                val broadcastIntent = Intent(BroadcastRequestName.BROADCAST_DELETE_APK_FILE_NOTIFICATION_RECEIVER.getName())
                broadcastIntent.setClass(ctx, DeleteApkFileNotificationReceiver::class.java)
                broadcastIntent.putExtra("APK_PATH", file.pathList)
                broadcastIntent.putExtra("APK_NAME", apkName)
                // Request code 4 with FLAG_CANCEL_CURRENT means a newer prompt invalidates the
                // broadcast intent of the previous one, so only the latest paths can be acted on.
                val broadcastPendingIntent = PendingIntent.getBroadcast(ctx,
                    4,
                    broadcastIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT)

                val clickNoticePendingIntent = getActivityPendingIntent(ctx, 7)
                val contentText = ctx.getString(R.string.string_7f1102b2, apkSize, apkName)
                val rv = createRemoteViews(ctx,
                    R.drawable.drawable_7f080100,
                    R.drawable.drawable_7f08015b,
                    R.drawable.drawable_7f080166,
                    contentText,
                    broadcastPendingIntent,
                    clickNoticePendingIntent)

                val notification = NotificationCompat.Builder(ctx, "NOTIFICATION_REMOVE_APK_AFTER_INSTALL_CHANNEL_ID")
                notification.setSmallIcon(R.mipmap.mipmap_7f0f0001)
                notification.setContent(rv)
                // Swiping the prompt away reports type 7.
                notification.setDeleteIntent(getDismissPendingIntent(ctx, 7))

                // The id 8 is shared with showSuccessRemoveApkFileNotification, which replaces
                // this prompt.
                val notificationId = 8
                if (Tools.Static.isOreoOrHigher()) {
                    createChannel(
                        ctx,
                        "NOTIFICATION_REMOVE_APK_AFTER_INSTALL_CHANNEL_ID",
                        R.string.string_7f110181,
                        R.string.string_7f110175)
                }
                showNotification(ctx, notificationId, notification)
                showIncreasedShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.Static.logE(TAG, "ERROR!!! showOnInstallAppNotification()", e)
            }
        }

        /**
         * Replaces the prompt under id 8 and removes itself after 15000 ms, that is 15 seconds. On
         * API 26 and up this uses setTimeoutAfter; on older versions
         * AutoDismissNotificationReceiver does it. The id given to scheduleDismiss must stay equal
         * to the id passed to showNotification below, or the older-version dismissal cancels some
         * other notification.
         */
        fun showSuccessRemoveApkFileNotification(ctx: Context, file: ProcessInfo) {
            Tools.Static.logD(TAG, "showSuccessRemoveApkFileNotification($ctx, $file)")
            try {
                val clickNoticePendingIntent = getActivityPendingIntent(ctx, 7)
                val contentText = ctx.getString(R.string.string_7f1102d8, file.appName)
                val rv = createRemoteViews(ctx,
                    R.drawable.drawable_7f080100,
                    R.drawable.drawable_7f08015b,
                    R.drawable.drawable_7f080166,
                    contentText,
                    null,
                    clickNoticePendingIntent)

                val cBuilderApk = NotificationCompat.Builder(ctx, "NOTIFICATION_REMOVE_APK_AFTER_INSTALL_CHANNEL_ID")
                cBuilderApk.setSmallIcon(R.mipmap.mipmap_7f0f0001)
                cBuilderApk.setContent(rv)
                cBuilderApk.setDeleteIntent(getDismissPendingIntent(ctx, 7))

                if (Tools.Static.isOreoOrHigher()) {
                    cBuilderApk.setTimeoutAfter(15000L)
                } else {
                    AutoDismissNotificationReceiver().scheduleDismiss(ctx,
                        8, 15000L)
                }

                if (Tools.Static.isOreoOrHigher()) {
                    createChannel(
                        ctx,
                        "NOTIFICATION_REMOVE_APK_AFTER_INSTALL_CHANNEL_ID",
                        R.string.string_7f110181,
                        R.string.string_7f110175)
                }
                showNotification(ctx, 8, cBuilderApk)
                showIncreasedShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.Static.logE(TAG, "ERROR!!! showSuccessRemoveApkFileNotification()", e)
            }
        }

        /**
         * The tap opens the memory detail screen with the list. The id 9 is replaced by
         * showSuccessClearTrashAfterUninstallAppNotification.
         */
        fun showClearTrashAfterUninstallAppNotification(ctx: Context, cleanList: ArrayList<ProcessInfo>) {
            Tools.Static.logD(TAG, "showClearTrashAfterUninstallAppNotification()")
            try {
                // Type 8 is carried by the tap intent, the button intent and the delete intent
                // alike, and the badge goes up by one after posting.
                val intent = Intent(ctx, CleanerMemoryDetailActivity::class.java)
                intent.putExtra("TYPE_NOTIFICATION", 8)
                intent.putParcelableArrayListExtra("LIST_PROCESSES", cleanList)
                val clickPendingIntent = TaskStackBuilder.create(ctx)
                    .addParentStack(CleanerMemoryDetailActivity::class.java)
                    .addNextIntent(intent)
                    .getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
                val clickNoticePendingIntent = getActivityPendingIntent(ctx, 8)
                val contentText = ctx.getString(R.string.string_7f11022e)
                val rv = createRemoteViews(ctx,
                    R.drawable.drawable_7f08010d,
                    R.drawable.drawable_7f08015e,
                    R.drawable.drawable_7f080166,
                    contentText,
                    clickPendingIntent,
                    clickNoticePendingIntent)

                val cBuilderApk = NotificationCompat.Builder(ctx, "NOTIFICATION_CLEAR_TRASH_AFTER_UNINSTALL_APP_CHANNEL_ID")
                cBuilderApk.setSmallIcon(R.mipmap.mipmap_7f0f0001)
                cBuilderApk.setContent(rv)
                cBuilderApk.setDeleteIntent(getDismissPendingIntent(ctx, 8))

                if (Tools.isOreoOrHigher()) {
                    createChannel(
                        ctx,
                        "NOTIFICATION_CLEAR_TRASH_AFTER_UNINSTALL_APP_CHANNEL_ID",
                        R.string.string_7f11017d,
                        R.string.string_7f110171)
                }
                val notificationId = 9
                showNotification(ctx, notificationId, cBuilderApk)
                showIncreasedShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.Static.logE(TAG, "ERROR!!! showClearTrashAfterUninstallAppNotification()", e)
            }
        }

        /**
         * The text uses 100 minus the argument, while the tap intent carries the argument itself.
         * Example: 30 gives "70%" in the text and "30%" in the PERCENT_USAGES_MEMORY extra.
         */
        fun showClearRamNotification(ctx: Context, soManyPercentUsagesMemory: Int) {
            val realUsedRam = 100 - soManyPercentUsagesMemory

            Tools.Static.logD(TAG, "showClearStorageNotification(${realUsedRam}%)")
            try {
                // One timestamp serves as the request code, narrowed to Int, and as the stored
                // last clear-RAM notification time. That time is written only after the
                // notification is posted.
                val uniquePath = System.currentTimeMillis()
                val intent = Intent(ctx, AccelerationDetailActivity::class.java).putExtra("TYPE_NOTIFICATION", 5)
                    .putExtra("PERCENT_USAGES_MEMORY", "$soManyPercentUsagesMemory%")
                val clickPendingIntent = TaskStackBuilder.create(ctx)
                    .addParentStack(AccelerationDetailActivity::class.java)
                    .addNextIntent(intent)
                    .getPendingIntent(uniquePath.toInt(), PendingIntent.FLAG_UPDATE_CURRENT)

                val clickNoticePendingIntent = getActivityPendingIntent(ctx, 5)
                val contentText = ctx.getString(R.string.string_7f11022d, "$realUsedRam%")
                val rv = createRemoteViews(ctx,
                    R.drawable.drawable_7f0800e7,
                    R.drawable.drawable_7f08015a,
                    R.drawable.drawable_7f08016c,
                    contentText,
                    clickPendingIntent,
                    clickNoticePendingIntent)

                val cBuilderClearRam = NotificationCompat.Builder(ctx, "NOTIFICATION_CLEAR_RAM_CHANNEL_ID")
                cBuilderClearRam.setSmallIcon(R.mipmap.mipmap_7f0f0001)

                cBuilderClearRam.setContent(rv)
                cBuilderClearRam.setDeleteIntent(getDismissPendingIntent(ctx, 5))

                if (Tools.isOreoOrHigher()) {
                    createChannel(
                        ctx,
                        "NOTIFICATION_CLEAR_RAM_CHANNEL_ID",
                        R.string.string_7f11017b,
                        R.string.string_7f11016f)
                }
                // Fixed id 6, so a new RAM notification replaces the old one.
                showNotification(ctx, 6, cBuilderClearRam)
                Preferences.setLastClearRamNotificationTime(uniquePath)
                showIncreasedShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.Static.logE(TAG, "ERROR!!! showClearRAMNotification()", e)
            }
        }

        /**
         * Follows the RAM notification's pattern with id 7 and type 6. The trash string is
         * inserted into the text as given, and the posting time is stored once notify has
         * returned.
         */
        fun showClearStorageNotification(ctx: Context, cleanList: ArrayList<ProcessInfo>, trash: String) {
            Tools.Static.logD(TAG, "showClearStorageNotification($trash)")
            try {
                val uniquePath = System.currentTimeMillis()
                val intent = Intent(ctx, CleanerMemoryDetailActivity::class.java).putExtra("TYPE_NOTIFICATION", 6)
                    .putParcelableArrayListExtra("LIST_PROCESSES", cleanList)
                val clickPendingIntent = TaskStackBuilder.create(ctx)
                    .addParentStack(CleanerMemoryDetailActivity::class.java)
                    .addNextIntent(intent)
                    .getPendingIntent(uniquePath.toInt(), PendingIntent.FLAG_UPDATE_CURRENT)

                val clickNoticePendingIntent = getActivityPendingIntent(ctx, 6)
                val contentText = ctx.getString(R.string.string_7f110231, trash)
                val rv = createRemoteViews(ctx,
                    R.drawable.drawable_7f08010d,
                    R.drawable.drawable_7f08015e,
                    R.drawable.drawable_7f080166,
                    contentText,
                    clickPendingIntent,
                    clickNoticePendingIntent)

                val cBuilderClearStorage = NotificationCompat.Builder(ctx, "NOTIFICATION_CLEAR_STORAGE_CHANNEL_ID")
                cBuilderClearStorage.setSmallIcon(R.mipmap.mipmap_7f0f0001)

                cBuilderClearStorage.setContent(rv)
                cBuilderClearStorage.setDeleteIntent(getDismissPendingIntent(ctx, 6))

                if (Tools.isOreoOrHigher()) {
                    createChannel(
                        ctx,
                        "NOTIFICATION_CLEAR_STORAGE_CHANNEL_ID",
                        R.string.string_7f11017c,
                        R.string.string_7f110170)
                }
                val notificationId = 7
                showNotification(ctx, notificationId, cBuilderClearStorage)
                Preferences.setLastClearStorageNotificationTime(uniquePath)
                showIncreasedShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.Static.logE(TAG, "ERROR!!! showCustomNotification()", e)
            }
        }

        /**
         * Cancels one notification by id, for example 8 or 9 used above. The badge count is left
         * as is, and errors are only logged.
         */
        fun hideNotificationById(context: Context, notificationId: Int) {
            try {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(notificationId)
            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! hideNotificationsById()", e)
            }
        }

        /**
         * Resets the badge in the launcher and in Preferences, then cancels every notification of
         * the app. runCatching stops at the first exception, so a failure in ShortcutBadger skips
         * both later steps. A null context skips the cancel call.
         */
        fun clearNotifications(context: Context?) {
            runCatching {
                ShortcutBadger.removeCount(context)
                Preferences.clearBadgeCount()
                (context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)?.cancelAll()
            }.onFailure { Tools.Static.logCrash(TAG, "ERROR!!! clearNotifications()", it) }
        }

        /**
         * Returns, without posting, a notification showing the address from
         * WebServer.getServerUrl; a tap opens FilesPCActivity with type 11. Its channel is high
         * importance but silent. Returns null on failure.
         */
        fun getWebServerNotification(ctx: Context): Notification? {
            Tools.Static.logI(TAG, "getWebServerNotification()")
            try {
                val intent = Intent(ctx, FilesPCActivity::class.java)
                intent.putExtra("TYPE_NOTIFICATION", 11)

                val uniquePath = System.currentTimeMillis().toInt()
                val stackBuilder = TaskStackBuilder.create(ctx)
                stackBuilder.addParentStack(FilesPCActivity::class.java)
                stackBuilder.addNextIntent(intent)
                val resultPendingIntent = stackBuilder.getPendingIntent(uniquePath, PendingIntent.FLAG_UPDATE_CURRENT)

                val title = Res.getString(R.string.string_7f1102a6)
                val text = WebServer.getServerUrl()

                val cBuilder = createNotificationBuilder(ctx, "NOTIFICATION_WEB_SERVER_CHANNEL_ID", title, text, resultPendingIntent)

                if (Tools.isOreoOrHigher()) {
                    createChannel(
                        ctx,
                        "NOTIFICATION_WEB_SERVER_CHANNEL_ID",
                        R.string.string_7f110185,
                        R.string.string_7f110179,
                        importance = NotificationManager.IMPORTANCE_HIGH, sound = false)
                }
                return cBuilder.build()

            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! showRetentionNotification()", e)
            }
            return null
        }

        /**
         * Creates a channel only if none with that id exists, so changing these arguments has no
         * effect for an id already created on the device. Defaults: no badge, low importance, no
         * vibration, blue lights, public on the lock screen and the default sound.
         */
        private fun createChannel(
            context: Context,
            channelId: String,
            channelName: Int,
            channelDescription: Int,
            showBadge: Boolean = false,
            importance: Int = NotificationManager.IMPORTANCE_LOW,
            vibration: Boolean = false,
            lights: Boolean = true,
            lightColor: Int = Color.BLUE,
            lockScreen: Int = NotificationCompat.VISIBILITY_PUBLIC,
            sound: Boolean = true
        ) {
            try {
                val notificationManager = getNotificationManager(context)
                // Every show method calls this before posting, so the early return is the common
                // path after the first notification of each channel.
                if (notificationManager.getNotificationChannel(channelId) != null)
                    return

                // Name and description are resolved from string resources in the locale active
                // when the channel is first created.
                val notificationChannel = NotificationChannel(channelId, context.getString(channelName), importance)
                notificationChannel.description = context.getString(channelDescription)
                notificationChannel.enableVibration(vibration)
                notificationChannel.enableLights(lights)
                notificationChannel.lightColor = lightColor
                notificationChannel.setShowBadge(showBadge)
                notificationChannel.lockscreenVisibility = lockScreen
                // A null sound makes the channel silent.
                if (sound.not()) {
                    notificationChannel.setSound(null, null)
                }
                notificationManager.createNotificationChannel(notificationChannel)
            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! createChannel($channelId)", e)
            }

        }

        /**
         * Both badge helpers read the stored count, change it by one, apply it to the launcher and
         * then store it. Because applyCount runs first, a failure there leaves the stored count
         * unchanged.
         */
        fun showDecreasedShortcutBadger(ctx: Context) {
            try {
                val counter = Preferences.getBadgeCount() - 1
                ShortcutBadger.applyCount(ctx, counter)
                Preferences.setBadgeCount(counter)
            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! showDecreasedShortcutBadger()", e)
            }
        }

        fun showIncreasedShortcutBadger(ctx: Context) {
            try {
                val counter = Preferences.getBadgeCount() + 1
                ShortcutBadger.applyCount(ctx, counter)
                Preferences.setBadgeCount(counter)
            } catch (e: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! showIncreasedShortcutBadger()", e)
            }
        }

        /**
         * Unlike clearNotifications, the stored count is reset even when context is null, and no
         * notifications are cancelled.
         */
        fun clearShortcutBadger(context: Context?) {
            context?.let {
                ShortcutBadger.removeCount(it)
            }
            Preferences.clearBadgeCount()
        }
    }
}
