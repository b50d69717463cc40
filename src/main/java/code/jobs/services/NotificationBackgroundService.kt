/*
 * A started service that, when woken by its own alarm, decides whether to post one local
 * notification (welcome, clear storage or reminder) and then stops itself. onStartCommand records
 * the start time, tries to enter the foreground and re-arms the alarm if the saved next run time
 * has passed. It then runs the work on a background thread: doWork only for ACTION_RUN, followed
 * by endWork. doWork tries welcome, then clear storage, then reminder, and stops at the first one
 * that reports true. The companion schedules each run with a PendingIntent that targets this
 * service with ACTION_RUN and saves the run time in Preferences.
 */
package code.jobs.services

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.text.format.DateUtils
import android.util.Log

import androidx.core.app.NotificationCompat

import code.SuperCleanerApp
import code.data.TrashType
import code.data.database.app.ClearedCacheAppDBRepository
import code.data.database.app.ClearedTrashAppDBRepository
import code.data.database.file.FileDBRepository
import code.di.PresenterModule
import code.jobs.task.cleaner.FindTrashTask
import code.utils.getCurrentTimeMillis
import code.utils.Preferences
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.permissions.PermissionTools
import code.utils.tools.Tools

import com.google.firebase.crashlytics.FirebaseCrashlytics

import javax.inject.Inject

class NotificationBackgroundService : Service() {
    /**
     * Filled by the Dagger inject call at the end of onCreate and only handed to
     * FindTrashTask.scanTrash, so they must not be read before onCreate has finished.
     */
    @Inject
    lateinit var fileRepository: FileDBRepository

    @Inject
    lateinit var clearedCacheAppDBRepository: ClearedCacheAppDBRepository

    @Inject
    lateinit var clearedTrashAppDBRepository: ClearedTrashAppDBRepository

    private var runAfterStartCharging: Boolean = false
    private lateinit var mainHandler: Handler
    /**
     * Reset on every onStartCommand; waitMinimumWorkTime measures the five second minimum from
     * this value.
     */
    private var startTime: Long = 0
    private var isForeground: Boolean = false

    /**
     * A saved next run time that is now or in the past means no alarm is known to be pending, so
     * one is set 15 minutes ahead. Example: saved 10:00, now 10:05, new alarm at 10:20. A future
     * saved time is left alone.
     */
    private fun restoreAlarmIfNeeded() {
        if (System.currentTimeMillis() >= Preferences.getNextRunTime()) {
            setAlarmForNextRun()
        }
    }

    /**
     * Blocks the calling thread, which is the background thread from onStartCommand, until five
     * seconds have passed since startTime. Example: work took 1.2 s, so it sleeps 3.8 s; after 7 s
     * it returns at once.
     */
    private fun waitMinimumWorkTime() {
        val currentTime = System.currentTimeMillis()
        val elapsedTime = currentTime - startTime
        val delay = 5 * DateUtils.SECOND_IN_MILLIS

        if (elapsedTime < delay) {
            val remainingTime = delay - elapsedTime
            Tools.sleep(remainingTime)
        }
    }

    /**
     * Returns without doing anything if no channel id comes back. A startForeground failure is
     * recorded in Crashlytics rather than thrown. API 34 and above must name a foreground service
     * type, so the short service type is passed there.
     */
    private fun startForegroundWithEmptyNotification() {
        val channel = LocalNotificationManager.NotificationObject.NOTIFICATION_SERVICE.channel
        val channelId = LocalNotificationManager.createChannel(this, false, channel) ?: return

        val notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle("")
            .setContentText("")
            .setSmallIcon(android.R.color.transparent)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(
                    -1,
                    notification.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE
                )
            } else {
                startForeground(-1, notification.build())
            }
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Each check that fails ends the run, so at most one notification is shown per run.
     */
    private fun doWork() {
        Tools.log(TAG, "doWork()")

        if (!PermissionTools.isNotificationEnabled(Res.getAppContext())) return
        if (Res.getApp().getInForeground()) return

        // True also when the welcome was only rescheduled, which keeps the other notifications
        // back until it has been shown.
        if (tryShowWelcome()) {
            return
        }

        // Once the daily cap is reached the method returns here, so the reminder is skipped as
        // well.
        if (LocalNotificationManager.getShownTodayCount() >= Preferences.getMaxNotificationsPerDay()) {
            return
        } else if (Tools.canFindTrash() == true) {
            // True when every notification object is disabled, including an empty list; in that
            // case the longer disabled-mode interval applies.
            val isAllOff = LocalNotificationManager.getNotificationObjects().all { !it.isEnable() }
            // If the last notification of any kind was too recent, the reminder is skipped as
            // well.
            if (LocalNotificationManager.isNotEnoughTimeAfterLastShow(
                    if (isAllOff) Preferences.getMinIntervalWhenDisabled() else Preferences.getMinIntervalBetweenNotifications())) {
                return
            } else if (tryShowClearStorageNotification(isAllOff)) {
                return
            }
        }

        if (tryShowReminder()) {
            return
        }
    }

    /**
     * startForegroundWithEmptyNotification is called just before stopForeground. This ensures
     * startForeground has run even when tryStartForeground returned early, which a service started
     * through getForegroundService needs. stopForeground(true) then removes that notification.
     */
    private fun endWork() {
        Tools.log(TAG, "endWork()")

        try {
            waitMinimumWorkTime()

            startForegroundWithEmptyNotification()
            isForeground = false
            stopForeground(true)
            stopSelf()
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun tryShowClearStorageNotification(isAllOff: Boolean): Boolean {
        //show Clear Storage
        val notificationObject = LocalNotificationManager.NotificationObject.CLEAR_STORAGE

        // Goes ahead when this notification is enabled, or when every notification is off and this
        // one serves as the fallback.
        if (!(isAllOff || notificationObject.isEnable())) {
            return false
        }
        // Per-object cooldowns: one since it was last shown and one since the last user action.
        if (notificationObject.isNotEnoughTimeAfterLastShow()) {
            return false
        }
        if (notificationObject.isNotEnoughTimeAfterLastAction()) {
            return false
        }

        val trashTypes = listOf(
                TrashType.Type.CACHE,
                TrashType.Type.HIDDEN_CACHE,
                TrashType.Type.DUPLICATE_FILES,
                TrashType.Type.APP_DATA,
                TrashType.Type.LARGEST_FILES,

                TrashType.Type.SCREENSHOTS,
                TrashType.Type.DOWNLOADS,
                TrashType.Type.CLEAR_APK_FILES,

                TrashType.Type.UNUSED_APPS
        )

        FindTrashTask.scanTrash(
            false,
            trashTypes,
            fileRepository,
            clearedCacheAppDBRepository,
            clearedTrashAppDBRepository,
            null
        )
        val totalCleaningTrashFilesSize = Tools.getTotalTrashSize()
        // With nothing found, false lets doWork fall through to the reminder.
        if (totalCleaningTrashFilesSize == 0L) {
            return false
        }

        //show
        LocalNotificationManager.showClearStorageNotification(size = totalCleaningTrashFilesSize)
        return true
    }

    /**
     * Only shown between 9:00 and 22:00. The interval is checked against the last notification of
     * any kind, not just the last reminder.
     */
    private fun tryShowReminder(): Boolean {
        //show Reminder
        if (Tools.isCurrentTimeBetween("9:00", "22:00")) {
            val notificationObject = LocalNotificationManager.NotificationObject.REMINDER

            // An enabled reminder uses its own interval; a disabled one still fires, but only
            // after the disabled-mode interval.
            val timeAfterLastShow = if (notificationObject.isEnable()) {
                Preferences.getReminderInterval()
            } else {
                Preferences.getMinIntervalWhenDisabled()
            }

            if (LocalNotificationManager.isNotEnoughTimeAfterLastShow(timeAfterLastShow)) {
                return false
            }

            LocalNotificationManager.showReminderNotification()
            return true
        }
        return false
    }

    private fun tryShowWelcome(): Boolean {
        val notificationObject = LocalNotificationManager.NotificationObject.WELCOME
        if (!notificationObject.isEnable()) {
            return false
        }

        // Any recorded show time means the welcome has already been shown once.
        if (notificationObject.lastTimeShowed > 0) {
            return false
        }

        val currentTime = getCurrentTimeMillis()
        // One hour in milliseconds (3,600,000) after the first launch. Example: first launch at
        // 12:00 and a run at 12:20 sets the alarm for exactly 13:00.
        val oneHourLater = Preferences.getFirstLaunchTime() + 60 * 60 * 1000
        if (currentTime > oneHourLater) {
            LocalNotificationManager.showWelcomeNotification()
        } else {
            setAlarmForNextRun(oneHourLater)
        }
        return true
    }

    /**
     * Returns early when Tools says foreground is not allowed, leaving endWork to make the
     * startForeground call. The lambda only logs an error if it is ever invoked.
     */
    private fun tryStartForeground(bFromOnCreate: Boolean = true, action: String? = null) {
        if (!Tools.canStartForeground()) {
            return
        }
        val not = LocalNotificationManager.getServiceNotification(this) {
            Tools.logE(TAG, "ERROR!!! tryStartForeground() need beforeDeleteChannelCallback { }", Throwable())
        }

        try {
            isForeground = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // A null notification fails at the non-null assertion here on API 34 and above;
                // the catch records it.
                startForeground(LocalNotificationManager.NotificationObject.NOTIFICATION_SERVICE.id, not!!, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE)
            } else {
                startForeground(LocalNotificationManager.NotificationObject.NOTIFICATION_SERVICE.id, not)
            }
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Sets the flag before trying, so it reads true even if tryStartForeground returns early.
     */
    fun goForeground() {
        Tools.log(TAG, "Service going foreground")

        isForeground = true

        tryStartForeground()
    }

    /**
     * The binder has no members, so binding clients get no methods to call.
     */
    override fun onBind(intent: Intent): IBinder {
        Log.d(TAG, "onBind")
        return binder
    }

    //#region ---------------------------------------------------- ---------------------------------------------------- ----------------------------------------------------------
    //#region                       onCreate()
    //#endregion --------------------------------------------- ----------------------------------------------------------

    override fun onCreate() {
        super.onCreate()
        isForeground = false
        // Runs before Dagger injection, so the foreground attempt must not touch the injected
        // repositories.
        tryStartForeground(true)

        mainHandler = Handler(mainLooper)

        //Init Dagger
        SuperCleanerApp.appComponent.createPresenterComponent(PresenterModule(this))
                .inject(this)
    }


    //#endregion ---------------------------------------------------- ---------------------------------------------------- ----------------------------------------------------------


    //#region ---------------------------------------------------- ---------------------------------------------------- ----------------------------------------------------------
    //#region                       onDestroy()
    //#endregion --------------------------------------------- ----------------------------------------------------------

    override fun onDestroy() {
        Tools.log(TAG, "onDestroy()")
        super.onDestroy()
    }

    //#endregion ---------------------------------------------------- ---------------------------------------------------- ----------------------------------------------------------


    //#region ---------------------------------------------------- ---------------------------------------------------- ----------------------------------------------------------
    //#region                       onStartCommand()
    //#endregion --------------------------------------------- ----------------------------------------------------------

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            startTime = System.currentTimeMillis()

            var action: String? = null
            if (intent != null) {
                // A null intent leaves action null and keeps the previous runAfterStartCharging
                // value, so only endWork runs.
                runAfterStartCharging = intent.getBooleanExtra("EXTRA_RUN_AFTER_START_CHARGING", false)
                action = intent.action
            }


            if (action == "foreground") {
                goForeground()
            }

            Tools.log(TAG, "onStartCommand($action)")

            // Also runs after goForeground, so a "foreground" action calls tryStartForeground
            // twice.
            tryStartForeground(false, action)

            restoreAlarmIfNeeded()

            // Off the main thread because doWork may scan storage and endWork sleeps for up to
            // five seconds.
            Tools.runInBackground {
                when (action) {
                    ACTION_RUN -> {
                        doWork()
                    }
                }
                endWork()
            }
        } catch (e: Throwable) {
            Tools.logE(TAG, "ERROR!!! onStartCommand()", e)

            // On failure this still makes a startForeground call, but the service is not stopped
            // here.
            startForegroundWithEmptyNotification()
        }
        // Returns the base Service default restart mode.
        return super.onStartCommand(intent, flags, startId)
    }
    //#endregion ---------------------------------------------------- ---------------------------------------------------- ----------------------------------------------------------


    //#region ---------------------------------------------------- ---------------------------------------------------- ----------------------------------------------------------
    //#region                       Alarm
    //#endregion --------------------------------------------- ----------------------------------------------------------

    companion object Static : ITagImpl {
        private const val ACTION_RUN = "com.example.cleaner.NotificationBackgroundService.ACTION_RUN"

        private const val INTERVAL_15_MINUTES = 15 * 60 * 1000L

        /**
         * The argument is an absolute wall-clock time, by default now plus 15 minutes. The
         * matching alarm is cancelled first so only one stays pending. The saved time lets
         * restoreAlarmIfNeeded detect a lapsed schedule.
         */
        private fun setAlarmForNextRun(delayMillis: Long = System.currentTimeMillis() + INTERVAL_15_MINUTES) {
            Tools.log(TAG, "setAlarmForNextRun($delayMillis)")
            val context = Res.getAppContext()

            val pendingIntent: PendingIntent = createPendingIntent(context)
            Tools.cancelAlarm(context, pendingIntent)
            Tools.setAlarm(context, delayMillis, pendingIntent)
            Preferences.setNextRunTime(delayMillis)
        }

        /**
         * A fixed request code and action give the same PendingIntent on each call, which lets
         * cancelAlarm match the earlier one. On Android O and above it starts the service as a
         * foreground service.
         */
        private fun createPendingIntent(context: Context): PendingIntent {
            val intent = Intent(context, NotificationBackgroundService::class.java)
                    .setAction(ACTION_RUN)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return PendingIntent.getForegroundService(context, 0, intent, Tools.getPendingIntentFlags(0))
            }
            return PendingIntent.getService(context, 0, intent, Tools.getPendingIntentFlags(0))
        }
    }

    //#endregion ---------------------------------------------------- ---------------------------------------------------- ----------------------------------------------------------


    //#region ---------------------------------------------------- ---------------------------------------------------- ----------------------------------------------------------
    //#region                       Binder
    //#endregion --------------------------------------------- ----------------------------------------------------------

    private val binder: LocalBinder = LocalBinder()

    /**
     * Empty; it only gives onBind something to return.
     */
    inner class LocalBinder : Binder() {
    }

    //#endregion ---------------------------------------------------- ---------------------------------------------------- ----------------------------------------------------------
}
