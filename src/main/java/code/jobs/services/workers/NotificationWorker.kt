/*
 * Decides which single local notification, if any, to show on each run. It tries a one-time
 * welcome, then a clear-storage suggestion, then a reminder, and stops at the first that returns
 * true. enqueue() schedules one-shot runs under a unique tag with REPLACE and records the planned
 * time in Preferences. doWork first re-arms a 15-minute delayed run once that recorded time has
 * passed, so runs keep chaining; the injected repositories are used only by the storage scan.
 */
package code.jobs.services.workers

import android.app.AlarmManager
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import code.SuperCleanerApp
import code.data.TrashType
import code.data.database.app.ClearedCacheAppDBRepository
import code.data.database.app.ClearedTrashAppDBRepository
import code.data.database.file.FileDBRepository
import code.jobs.task.cleaner.FindTrashTask
import code.utils.Preferences
import code.utils.Res
import code.utils.currentTimeMillis
import code.utils.managers.LocalNotificationManager
import code.utils.managers.LocalNotificationManager.NotificationObject
import code.utils.permissions.PermissionTools
import code.utils.tools.Tools
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class NotificationWorker(private val context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    companion object {
        /**
         * Only a delayed call writes the next notification time; enqueue() without a delay runs as
         * soon as possible and leaves the stored time unchanged.
         */
        fun enqueue(tag: String = "NOTIFICATION_TAG", delayInMillisecond: Long? = null) {
            val request = OneTimeWorkRequestBuilder<NotificationWorker>().apply {
                delayInMillisecond?.let {
                    setInitialDelay(delayInMillisecond, TimeUnit.MILLISECONDS)
                    Preferences.setNextNotificationTime(currentTimeMillis() + delayInMillisecond)
                }
            }.build()
            WorkManager.getInstance(Res.context).enqueueUniqueWork(
              tag,
               ExistingWorkPolicy.REPLACE, request)
        }
    }

    @Inject
    lateinit var fileRepository: FileDBRepository
    @Inject
    lateinit var clearedCacheAppDBRepository: ClearedCacheAppDBRepository
    @Inject
    lateinit var clearedTrashAppDBRepository: ClearedTrashAppDBRepository

    // reschedule
    private fun rescheduleIfDelayed(){
        // Example: with a stored time of 10:00 and a run at 10:05, a new run is enqueued for 10:20
        // and 10:20 is stored; a run before 10:00 leaves the pending delayed run alone.
        if (System.currentTimeMillis() >= Preferences.getNextNotificationTime()) {
            enqueue("NOTIFICATION_DELAYED_TAG", AlarmManager.INTERVAL_FIFTEEN_MINUTES)
        }
    }

    private fun handleNotifications(){
        Tools.logDebug("NotificationWorker","handleNotifications()")
        if (!PermissionTools.isNotificationEnabled(Res.context)){
            return
        }
        if (Res.app.getInForeground()) {
            return
        }
        // tryWelcome returns true even when it only postpones the welcome, so no other
        // notification is tried until the welcome has been shown.
        if (tryWelcome()) {
            return
        }
        val size = LocalNotificationManager.getShownNotificationsCount()
        if (size >= Preferences.getMaxNotificationsCount()) {
            return
        }

        // Only an unlocked device (true, not null or false) can get the storage notification;
        // otherwise control goes straight to the reminder.
        if (Tools.deviceUnlocked == true) {
            // если отключены все нотификации - то показываем из другого раздела
            val isAllOnlineNotificationsDisabled = areAllOnlineNotificationsDisabled()

            // If every online notification is disabled, the default interval applies instead of
            // the online one; a notification shown within that interval returns early and also
            // skips the reminder.
            if (LocalNotificationManager.isShownWithin(
                    if (isAllOnlineNotificationsDisabled) {
                        Preferences.getDefaultNotificationInterval()
                    } else {
                        Preferences.getOnlineNotificationInterval()
                    }
                )
            ) return

            // создаем себе уведомление
            if (tryClearStorage(isAllOnlineNotificationsDisabled)) return
        }

        if (tryReminder()) return
    }

    private fun areAllOnlineNotificationsDisabled() = LocalNotificationManager.getOnlineNotifications().none { it.isEnable() }

    private fun tryClearStorage(isAllOnlineNotificationsDisabled: Boolean): Boolean {
        val object1: NotificationObject = NotificationObject.CLEAR_STORAGE
        // Proceeds when CLEAR_STORAGE is enabled or when all online notifications are disabled, so
        // the storage message serves as the fallback.
        if (!object1.isEnable() && !isAllOnlineNotificationsDisabled){ return false}
        if ((object1.isNotEnoughTimeAfterLastShow())) {
            return false
        }
        if ((object1.isNotEnoughTimeAfterLastAction())) {
            return false
        }

        FindTrashTask.scanTrash(
            false, listOf(
                TrashType.Type.CACHE, TrashType.Type.HIDDEN_CACHE, TrashType.Type.DUPLICATE_FILES,
                TrashType.Type.APP_DATA, TrashType.Type.LARGEST_FILES, TrashType.Type.SCREENSHOTS,
                TrashType.Type.DOWNLOADS, TrashType.Type.CLEAR_APK_FILES, TrashType.Type.UNUSED_APPS
            ), fileRepository, clearedCacheAppDBRepository, clearedTrashAppDBRepository, null
        )

        val ramSize = Tools.getTotalPreferenceSize()
        // The size is read after the scan call; zero returns false, which lets handleNotifications
        // fall through to tryReminder.
        if (ramSize != 0L) {
            LocalNotificationManager.showClearStorageNotification(size = ramSize)
            return true
        }
        return false
    }


    private fun tryReminder(): Boolean {
        if (!Tools.isWithinTimeRange("9:00", "22:00")) {
            return false
        }
        // The reminder interval applies only while REMINDER is enabled, otherwise the default
        // interval; a notification shown within that interval makes this return false.
        val l = if (NotificationObject.REMINDER.isEnable())
            Preferences.getReminderInterval() else Preferences.getDefaultNotificationInterval()
        if (LocalNotificationManager.isShownWithin(l)) {
            return false
        } else {
            LocalNotificationManager.showReminderNotification()
        }
        return true
    }

    private fun tryWelcome() : Boolean{
        val welcome: NotificationObject = NotificationObject.WELCOME
        if (!welcome.isEnable()) {
            return false
        }
        //show welcome only one time
        if (welcome.lastTimeShowed > 0) {
            return false
        }

        // Example: with last app use at 12:00 and a run at 12:30, 12:30 is not past 13:00, so a
        // run is enqueued for 13:30; that enqueue replaces any delayed run armed earlier by
        // rescheduleIfDelayed under the same tag.
        if (currentTimeMillis() > Preferences.getLastAppUsageTime() + AlarmManager.INTERVAL_HOUR) {
            LocalNotificationManager.showWelcomeNotification()
        } else {
            enqueue("NOTIFICATION_DELAYED_TAG", AlarmManager.INTERVAL_HOUR)
        }
        return true
    }

    override suspend fun doWork(): Result {
        // Injection must happen before handleNotifications, because tryClearStorage uses the
        // lateinit repositories.
        SuperCleanerApp.appComponent.injectNotificationWorker(this)

        // только одна notification delayed может быть. новая старую перебивает
        rescheduleIfDelayed()
        handleNotifications()

        return Result.success()
    }
}
