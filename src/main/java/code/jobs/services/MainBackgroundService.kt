package code.jobs.services

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder

import androidx.core.content.ContextCompat

import code.SuperCleanerApp
import code.data.TrashType
import code.data.database.app.ClearedCacheAppDBRepository
import code.data.database.app.ClearedTrashAppDBRepository
import code.data.database.app.IgnoredListAppDBRepository
import code.data.database.app.StoppedAppDBRepository
import code.data.database.file.FileDBRepository
import code.di.PresenterModule
import code.jobs.services.workers.runSafely
import code.jobs.task.cleaner.FindAccelerationTask
import code.jobs.task.cleaner.FindTrashTask
import code.network.api.Api
import code.utils.Preferences
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.tools.Tools

import com.google.firebase.crashlytics.FirebaseCrashlytics

import javax.inject.Inject

/**
 * Service for background cleaning operations
 * Handles app acceleration, trash cleaning, and scheduling of next cleanup
 */
class MainBackgroundService : Service() {

    companion object Static : ITagImpl {


        private var instance: MainBackgroundService? = null

        val self: MainBackgroundService?
            get() = instance

        /**
         * Update control panel notification from background thread
         */
        fun updatePanel(ctx: Context) {
            Tools.Static.log(TAG, "updatePanel()")
            runSafely(
                actionOnError = {
                    Tools.Static.logE(TAG, "ERROR!!! updatePanel()", it)
                }
            ) {
                // Does nothing when no service instance exists, and the service is not started for
                // it.
                self?.updatePanelInBackground()
            }
        }

        /**
         * Stop service
         */
        fun forceStopService(ctx: Context) = try {
            ctx.stopService(
                Intent(ctx, MainBackgroundService::class.java)
            )
        } catch (e: Throwable) {
            Tools.Static.logE(TAG, "ERROR!!! forceStopService()", e)
        }

        /**
         * Start foreground service
         */
        fun startService2(ctx: Context) {
            Tools.Static.log(TAG, "startService()")
            runCatching {
                // The notification is built first so a null result aborts before
                // startForegroundService; otherwise the service would be started with nothing to
                // pass to startForeground.
                createNotification(ctx) ?: throw Throwable("hasNotification() == null")

                ContextCompat.startForegroundService(
                    ctx,
                    Intent(
                        ctx,
                        MainBackgroundService::class.java
                    ).apply {
                        action = "ACTION_RUN"
                    }
                )
            }.onFailure {
                Tools.Static.logE(TAG, "ERROR!!! startService()", it)
            }
        }

        /**
         * Build the panel notification; deleting its channel force-stops the service
         */
        private fun createNotification(ctx: Context): Notification? =
            SmartControlPanelNotificationManager.buildNotification(
                beforeDeleteChannelCallback = {
                    forceStopService(ctx)
                }
            )

        /**
         * Stop work
         */
        fun stopService2(ctx: Context) {
            Tools.Static.log(TAG, "stopService()")
            runCatching {
                createNotification(ctx) ?: throw Throwable("hasNotification() == null")

                // Stopping also goes through startForegroundService, so onStartCommand still calls
                // startForeground before endWork stops the service.
                ContextCompat.startForegroundService(
                    ctx,
                    Intent(
                        ctx,
                        MainBackgroundService::class.java
                    ).apply {
                        action = "ACTION_STOP"
                    }
                )
            }.onFailure {
                Tools.Static.logE(TAG, "ERROR!!! stopService()", it)
            }
        }
    }

    @Inject
    lateinit var stoppedAppDBRepository: StoppedAppDBRepository

    @Inject
    lateinit var fileRepository: FileDBRepository

    @Inject
    lateinit var clearedCacheAppDBRepository: ClearedCacheAppDBRepository

    @Inject
    lateinit var clearedTrashAppDBRepository: ClearedTrashAppDBRepository

    @Inject
    lateinit var ignoredListAppDBRepository: IgnoredListAppDBRepository

    @Inject
    lateinit var api: Api

    private var handler: Handler? = null
    private var startTime: Long = 0L

    override fun onCreate() {
        super.onCreate()
        // startForeground is called before injection so the foreground deadline is met even if
        // building the component is slow.
        tryStartForeground()
        handler = Handler(mainLooper)

        SuperCleanerApp
            .appComponent
            .createPresenterComponent(PresenterModule(this))
            .inject(this@MainBackgroundService)

        // Set only after injection, so self never exposes an instance whose lateinit repositories
        // are uninitialized.
        instance = this
    }

    override fun onDestroy() {
        Tools.Static.log(TAG, "onDestroy()")
        super.onDestroy()
        // Cleared so updatePanel becomes a no-op once the service is gone.
        instance = null
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Process service start commands
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = runCatching {
        // Each startForegroundService call needs its own startForeground, and onCreate runs only
        // for the first start, so it is repeated for every command.
        tryStartForeground()
        startTime = System.currentTimeMillis()

        val action = intent?.action
        Tools.Static.log(TAG, "onStartCommand($action)")

        // Set alarm for next run if needed
        scheduleNextRunIfDue()

        when (action) {
            "ACTION_RUN" -> doWork()
            "ACTION_STOP" -> endWork()
            "ACTION_UPDATE_PANEL" -> updatePanelInBackground()
        }

    }.onFailure {
        Tools.Static.logE(TAG, "ERROR!!! onStartCommand()", it)
    }.run {
        // The runCatching result is discarded, so the default start mode from Service is returned
        // whether or not the command failed.
        super.onStartCommand(intent, flags, startId)
    }

    override fun onTimeout(startId: Int, fgsType: Int) {
        super.onTimeout(startId, fgsType)
        Tools.Static.log(TAG, "onTimeout() called - startId: $startId, fgsType: $fgsType")
        
        // This is called when the service times out
        // We need to handle it gracefully and ensure the service stops
        if (fgsType == 1) {
            // 1 is the value of ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, the type passed to
            // startForeground on Q and later; other types are only logged.
            runCatching {
                cancelPendingOperations()
                stopSelf(startId)
            }.onFailure {
                Tools.Static.logE(TAG, "ERROR!!! onTimeout()", it)
                // Even if there's an error, try to stop the service
                try {
                    // A second stop attempt, in case cancelPendingOperations threw before
                    // stopSelf was reached.
                    stopSelf(startId)
                } catch (e: Throwable) {
                    Tools.Static.logE(TAG, "ERROR!!! Failed to stop service in onTimeout()", e)
                }
            }
        }
    }

    private fun cancelPendingOperations() {
        Tools.Static.log(TAG, "cancelPendingOperations()")
        runCatching {
            // Cancel any pending operations
            handler?.removeCallbacksAndMessages(null)
            
            // Cancel any scheduled alarms
            val ctx = Res.context
            val pendingIntent = createPendingIntent(ctx)
            Tools.Static.cancelAlarm(ctx, pendingIntent)
            
            // Clear the stored next run time
            Preferences.clearNextRunTime()
            
            // Stop foreground service
            stopForeground(true)
        }.onFailure {
            Tools.Static.logE(TAG, "ERROR!!! cancelPendingOperations()", it)
        }
    }

    private fun scheduleNextRunIfDue() {
        // Rescheduling waits until the stored time has passed, so repeated start commands within
        // the window don't keep pushing the alarm later.
        if (System.currentTimeMillis() >= Preferences.getNextRunTime()) {
            setAlarmForNextRun()
        }
    }

    /**
     * Perform the background work
     */
    private fun doWork() {
        Tools.Static.log(TAG, "doWork()")

        Tools.Static.runInBackground {
            // Task to accelerate apps
            FindAccelerationTask.scanAcceleration(
                false,
                stoppedAppDBRepository,
                ignoredListAppDBRepository
            )

            // Task to find trash items of the selected types
            FindTrashTask.scanTrash(
                false,
                listOf(
                    TrashType.Type.CACHE,
                    TrashType.Type.HIDDEN_CACHE,
                    TrashType.Type.DUPLICATE_FILES,
                    TrashType.Type.APP_DATA,
                    TrashType.Type.LARGEST_FILES,
                    TrashType.Type.SCREENSHOTS,
                    TrashType.Type.DOWNLOADS,
                    TrashType.Type.CLEAR_APK_FILES,
                    TrashType.Type.UNUSED_APPS,
                ),
                fileRepository,
                clearedCacheAppDBRepository,
                clearedTrashAppDBRepository,
                null
            )

            // Runs after both tasks return on the background thread, so it marks finished work,
            // not the start.
            Preferences.setLastWorkTime()
            SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.END_WORK_SERVICE)
        }
    }

    /**
     * End background work and cleanup
     */
    private fun endWork() {
        Tools.Static.log(TAG, "endWork()")

        // Cancel pending alarms and reset state
        val ctx = Res.context
        // Cancels the alarm set by setAlarmForNextRun, because createPendingIntent always yields
        // a matching PendingIntent.
        Tools.Static.cancelAlarm(ctx, createPendingIntent(ctx))
        Preferences.clearNextRunTime()

        // true removes the panel notification together with the foreground state.
        stopForeground(true)
        stopSelf()
    }

    /**
     * Create the pending intent that starts the service with ACTION_RUN
     */
    private fun createPendingIntent(ctx: Context): PendingIntent {
        val intent = Intent(ctx, MainBackgroundService::class.java).apply {
            action = "ACTION_RUN"
        }
        // Request code 0 and the fixed ACTION_RUN intent give the same PendingIntent on every
        // call, so a fresh one can cancel the alarm set earlier.
        return PendingIntent.getForegroundService(
            ctx,
            0,
            intent,
            Tools.Static.getPendingIntentFlags(0)
        )!!
    }

    /**
     * Set alarm to run the next cleanup operation
     */
    private fun setAlarmForNextRun() {
        Tools.Static.log(TAG, "setAlarmForNextRun()")
        val ctx = Res.context
        // Next run in 15 minutes
        val nextRunTime = System.currentTimeMillis() + 900000L

        // With 900000 ms, a run started at time T sets the next alarm for T + 15 min and stores
        // that time, which scheduleNextRunIfDue checks later.
        val pendingIntent = createPendingIntent(ctx)

        // Cancel any existing alarms first
        Tools.Static.cancelAlarm(ctx, pendingIntent)

        // Set the new alarm
        Tools.Static.setAlarm(ctx, nextRunTime, pendingIntent)

        // Store next run time
        Preferences.setNextRunTime(nextRunTime)
    }

    /**
     * Update the notification panel in background thread
     */
    private fun updatePanelInBackground() {
        Tools.Static.runInBackground {
            SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.END_WORK_SERVICE)

            // Keep the service running for at least 5 seconds since start
            val elapsedTime = System.currentTimeMillis() - startTime
            // For example, if the command arrived 1200 ms ago, the background thread sleeps
            // another 3800 ms.
            if (elapsedTime < 5000L) {
                Tools.Static.sleep(5000L - elapsedTime)
            }
        }
    }

    /**
     * Ensures the service runs in the foreground with a persistent notification
     */
    private fun tryStartForeground() {
        if (Tools.Static.shouldStartForeground()) {
            // Create the notification
            val notification = SmartControlPanelNotificationManager.buildNotification(
                beforeDeleteChannelCallback = {
                    Tools.Static.logE(
                        TAG,
                        "ERROR!!! tryStartForeground() need beforeDeleteChannelCallback { }",
                        Throwable()
                    )
                }
            )

            // For newer Android versions, include foreground service type with runCatching to handle exceptions
            runCatching {
                // The three-argument startForeground with a service type exists only from Q.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Use the appropriate foreground service type
                    startForeground(
                        LocalNotificationManager.NotificationObject.SMART_PANEL.id,
                        notification!!,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                    )
                } else {
                    // For older versions, use the standard method
                    startForeground(LocalNotificationManager.NotificationObject.SMART_PANEL.id, notification)
                }
            }.onFailure {
                // Report the error but don't let it crash the app
                FirebaseCrashlytics.getInstance().recordException(it)
            }
        }
    }

}
