/*
 * A foreground service fetches AppParams through the injected Api and stores them in Preferences,
 * with an alarm as the retry path. It starts from startService or when the alarm's PendingIntent
 * fires. onCreate enters the foreground where required and injects api, and onStartCommand then
 * runs the fetch as a background task. A non-null response saves the params and cancels the alarm.
 * A null response, an error callback or a thrown exception calls rescheduleIfDue instead. The
 * planned run time lives in Preferences and is shared between the instance methods and the
 * companion's cancelAlarm.
 */
package code.jobs.services

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder

import androidx.annotation.CallSuper
import androidx.core.content.ContextCompat

import code.SuperCleanerApp
import code.di.PresenterModule
import code.network.api.Api
import code.network.api.AppParams
import code.utils.Preferences
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.tools.Tools

import javax.inject.Inject

/**
 * Runs in the foreground, fetches [AppParams] and schedules the next run with an alarm if needed
 */
class UpdateConfigBackgroundService : Service() {

    private var handler: Handler? = null
    // region INJECT
    @CallSuper
    override fun onCreate() {
        super.onCreate()

        // Runs before injection because a service started with startForegroundService must call
        // startForeground promptly, or the system raises an error.
        tryStartForeground()

        handler = Handler(mainLooper)

        val presenterComponent =
            SuperCleanerApp.appComponent.createPresenterComponent(PresenterModule(this))
        // Fills the injected api field that fetchAppParams reads, so injection must finish before
        // any start command does work.
        presenterComponent.inject(this)
    }

    override fun onBind(intent: Intent?): IBinder? = null
    // endregion INJECT

    override fun onDestroy() {
        Tools.log(TAG, "onDestroy()")
        Res.getLogger().log("$TAG, onDestroy()")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        runCatching {
            val action = intent?.action
            Tools.log(TAG, "onStartCommand()")
            // Repeated here so that a start command reaching an already-created instance, such as
            // the alarm firing, also makes the foreground call.
            tryStartForeground(false, action)

            // Moves the network work off the calling thread. Failures inside it are handled in
            // fetchAppParams, so this runCatching covers only the setup and logging.
            Tools.runTask { runWork() }

            Res.getLogger().log("$TAG, END onStartCommand($action)")
        }.onFailure {
            Tools.logE(TAG, "ERROR!!! onStartCommand()", it)
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun tryStartForeground(isLog: Boolean = true, action: String? = null) {
        // Where Tools reports that no foreground start is needed, the service runs without a
        // notification.
        if (!Tools.isStartForegroundNeeded()) return

        val notificationId = LocalNotificationManager.NotificationObject.UPDATE_CONFIG_SERVICE.id
        // The callback given here only logs an error. The companion's buildNotification supplies
        // one that stops the services instead.
        val notification = LocalNotificationManager.getForegroundNotification(this) {
            Tools.logE(TAG, "ERROR!!! tryStartForeground() need beforeDeleteChannelCallback { }", Throwable())
        }

        startForeground(
            notificationId,
            notification
        )

        Res.getLogger().log("$TAG, startForeground($isLog)")
    }

    /**
     * Set alarm if current time >= next planned time
     */
    private fun rescheduleIfDue() {
        // Example: with a stored planned time of 5,000 and a current time of 6,000, the run is due
        // and a new alarm is set for 3,606,000. With a planned time of 9,000, the existing alarm
        // is left alone.
        if (System.currentTimeMillis() >= Preferences.getNextPlannedUpdateConfigTime()) {
            setAlarmForNextRun()
        }
    }

    /**
     * Create alarm and start service in (X) minutes from Now()
     */
    // Default delay is one hour
    private fun setAlarmForNextRun(proposedAlarmTime: Long = System.currentTimeMillis() + 3600000L) {
        Tools.log(TAG, "setAlarmForNextRun($proposedAlarmTime)")

        //Ставим следующую заблу если надо
        val alarmTime: Long = proposedAlarmTime
        val ctx: Context = Res.getAppContext()
        val testAlarmServicePendingIntent = buildPendingIntent(ctx)

        // Cancels any alarm holding an equal PendingIntent first, so only one run stays scheduled.
        // The new time is then saved for rescheduleIfDue to compare against.
        Tools.stopAlarm(ctx, testAlarmServicePendingIntent)
        Tools.setAlarm(ctx, alarmTime, testAlarmServicePendingIntent)

        Preferences.setNextPlannedUpdateConfigTime(alarmTime)
    }

    /**
     * Work start
     */
    private fun runWork() {
        fetchAppParams()
        endWork()
    }

    /**
     * Start fetching [AppParams] and saving to prefs
     */
    @SuppressLint("CheckResult")
    private fun fetchAppParams() {
        Tools.log(TAG, "doWork()")

        runCatching {
            // Falls back to the literal text "null" when the package lookup returns nothing, so
            // the request always carries a value.
            val packageNameValue: String = Tools.getInfoForPackage("com.belreren") ?: "null"

            api.getAppParams(packageNameValue)
                .subscribe({ resp ->
                    val appParams = resp.data as AppParams?
                    if (appParams != null) {
                        Preferences.saveAppParams(appParams)
                        // On success, the retry alarm and the stored planned time are both
                        // cleared, so no further run is scheduled.
                        cancelAlarm()
                    } else {
                        rescheduleIfDue()
                    }
                }, {
                    rescheduleIfDue()
                })
        }.onFailure {
            Tools.logE(TAG, "ERROR!!! doWork()", it)
            // Exceptions thrown while building or subscribing to the request take the same retry
            // path as a failed response.
            rescheduleIfDue()
        }
    }

    /**
     * Leaves the foreground and stops the service
     */
    private fun endWork() {
        Tools.log(TAG, "endWork()")
        // Passing true also removes the foreground notification.
        stopForeground(true)

        stopSelf()
    }

    companion object Static : ITagImpl {

        /**
         * Cancel the alarm which starts the service and clear the planned run time
         */
        fun cancelAlarm() {
            val ctx: Context = Res.getAppContext()
            // buildPendingIntent always produces an equal PendingIntent, with the same component,
            // action and request code 0. Cancelling it therefore removes the alarm set by
            // setAlarmForNextRun.
            Tools.stopAlarm(ctx, buildPendingIntent(ctx))

            Preferences.removeNextPlannedUpdateConfigTime()
        }

        /**
         * Start this service in the foreground
         */
        fun startService(ctx: Context) {
            Tools.log(TAG, "startService()")
            runCatching {
                Res.getLogger().log("$TAG, startService()")

                // The notification serves only as a precondition here. A null result throws, the
                // throw is caught and logged below, and nothing is started.
                val notification: Notification? = buildNotification(ctx)

                if (notification == null) {
                    throw Throwable("hasNotification() == null")
                }

                // ContextCompat uses startForegroundService on API 26 and above and plain
                // startService below that.
                ContextCompat.startForegroundService(
                    ctx, Intent(
                        ctx, UpdateConfigBackgroundService::class.java
                    ).setAction("com.belreren.UpdateConfigBackgroundService.ACTION_RUN")
                )
            }.onFailure {
                Tools.logE(TAG, "ERROR!!! startService()", it)
            }
        }

        /**
         * Stop this service
         */
        fun stopService2(ctx: Context) = runCatching {
            // Exceptions from stopService are logged here instead of reaching the caller.
            ctx.stopService(Intent(ctx, UpdateConfigBackgroundService::class.java))
        }.getOrElse {
            Tools.logE(TAG, "ERROR!!! stopService()", it)
        }

        // region SHARED
        private fun buildPendingIntent(ctx: Context): PendingIntent {
            val startIntent = Intent(
                ctx, UpdateConfigBackgroundService::class.java
            ).setAction("com.belreren.UpdateConfigBackgroundService.ACTION_RUN")
            // From API 26, the alarm needs a foreground-service PendingIntent so the service can
            // start from the background. The service then calls startForeground in onCreate.
            return if (android.os.Build.VERSION.SDK_INT >= 26) {
                PendingIntent.getForegroundService(ctx, 0, startIntent, Tools.getFlagsForPendingIntent(0))
            } else {
                PendingIntent.getService(ctx, 0, startIntent, Tools.getFlagsForPendingIntent(0))
            }
        }

        private fun buildNotification(ctx: Context): Notification? =
            LocalNotificationManager.getForegroundNotification(ctx) {
                // The notification's callback stops NotificationBackgroundService and then this
                // service.
                NotificationBackgroundService.stopService(ctx)

                stopService2(ctx)
            }
        // endregion SHARED

    }

    /**
     * Assigned during onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var api: Api
}
