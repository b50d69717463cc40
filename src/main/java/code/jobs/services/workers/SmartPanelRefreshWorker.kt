/*
 * Runs a background scan for apps to stop and for trash files, then redraws the smart control
 * panel notification, either every 15 minutes or on demand. The companion enqueues two unique
 * WorkManager jobs, one periodic and one one-time, and keeps a shared timestamp that throttles
 * undelayed one-time requests. doWork first checks that the panel is enabled and that usage-stats
 * permission is granted. If either is missing, it removes the notification and cancels all
 * scheduled work. Otherwise it scans and shows the panel, and any failure asks WorkManager to
 * retry.
 */
package code.jobs.services.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import code.data.TrashType
import code.data.database.app.ClearedCacheAppDBRepository
import code.data.database.app.ClearedTrashAppDBRepository
import code.data.database.app.IgnoredListAppDBRepository
import code.data.database.app.StoppedAppDBRepository
import code.data.database.file.FileDBRepository
import code.jobs.task.cleaner.FindAccelerationTask
import code.jobs.task.cleaner.FindTrashTask
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.permissions.PermissionTools
import code.utils.tools.Tools
import java.util.concurrent.TimeUnit

/**
 * Background worker that refreshes Smart Panel data.
 *
 * It performs acceleration and trash scans and then refreshes the
 * Smart Control Panel notification.
 */
class SmartPanelRefreshWorker(
    private val context: Context,
    workerParameters: WorkerParameters,
    private val fileRepository: FileDBRepository,
    private val clearedCacheAppDBRepository: ClearedCacheAppDBRepository,
    private val clearedTrashAppDBRepository: ClearedTrashAppDBRepository,
    private val stoppedAppDBRepository: StoppedAppDBRepository,
    private val ignoredListAppDBRepository: IgnoredListAppDBRepository
) : Worker(context, workerParameters) {

    companion object Static : ITagImpl {
        /**
         * Each tag is also used as the unique work name, so with KEEP there is at most one pending
         * job of each kind.
         */
        private const val PERIODIC_WORK_TAG = "SmartPanelRefreshWorkerPeriodic"
        private const val IMMEDIATE_WORK_TAG = "SmartPanelRefreshWorkerImmediate"

        /**
         * Starts at 0, so the first undelayed scheduleImmediate call always passes the 30-second
         * check; it is read and written only under the companion's lock.
         */
        @Volatile
        private var _lastRunTime = 0L

        /**
         * Cancel all scheduled Smart Panel refresh workers.
         */
        fun cancelWork(context: Context) {
            // doWork also calls this, so it cancels the running job's own unique work along with
            // anything still pending.
            WorkManager.getInstance(context).cancelAllWorkByTag(PERIODIC_WORK_TAG)
            WorkManager.getInstance(context).cancelAllWorkByTag(IMMEDIATE_WORK_TAG)
        }

        /**
         * The panel was just refreshed: an undelayed request within the next 30 seconds is skipped.
         */
        fun setLastRunTime(context: Context) {
            // Uses the same lock as the check-and-set in scheduleImmediate, so this write cannot
            // land between that read and its write.
            synchronized(this) {
                _lastRunTime = System.currentTimeMillis()
            }
        }

        /**
         * Schedule periodic background work.
         */
        fun schedulePeriodic(context: Context) {
            val request = PeriodicWorkRequest.Builder(
                SmartPanelRefreshWorker::class.java,
                15, // minimum interval for periodic work
                TimeUnit.MINUTES
            )
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                        .build()
                )
                .addTag(PERIODIC_WORK_TAG)
                .build()

            // Under KEEP, calling this again leaves an existing schedule and its timing unchanged
            // instead of restarting the 15-minute interval.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                PERIODIC_WORK_TAG,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }

        /**
         * Schedule one-time work with an optional delay.
         * Uses KEEP policy so an already pending request is not replaced.
         */
        fun scheduleImmediate(context: Context, delayMs: Long = 0) {
            // Anti-spam measure: skip an undelayed request if one was made within the last 30 seconds
            if (delayMs == 0L) {
                val now = System.currentTimeMillis()
                synchronized(this) {
                    // Example: if the last run was at 10,000 ms and a request comes at 35,000 ms,
                    // the gap is 25,000 < 30,000, so the request is dropped; at 41,000 ms the gap
                    // is 31,000, so it passes and 41,000 is stored.
                    if (now - _lastRunTime < 30 * 1000L) {
                        return
                    }
                    // Only undelayed requests read or update the timestamp; delayed ones skip
                    // both.
                    _lastRunTime = now
                }
            }

            val request = OneTimeWorkRequest.Builder(SmartPanelRefreshWorker::class.java)
                .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                .addTag(IMMEDIATE_WORK_TAG)
                .build()

            // Under KEEP, if a one-time job under this name is still pending or running, this
            // request and its delay are dropped.
            WorkManager.getInstance(context).enqueueUniqueWork(
                IMMEDIATE_WORK_TAG,
                ExistingWorkPolicy.KEEP,
                request
            )
        }
    }

    /**
     * The steps run one after another on WorkManager's background thread: condition check,
     * acceleration scan, trash scan, then panel refresh.
     */
    override fun doWork(): Result {
        // Re-check runtime conditions before executing logic
        val notificationObject = LocalNotificationManager.NotificationObject.SMART_PANEL
        val isEnabled = notificationObject.isEnable()
        val hasPermission = PermissionTools.isGrantedUsageStatsPermission(context)
        val shouldRun = isEnabled && hasPermission

        if (!shouldRun) {
            // Fast exit: remove workers and return success
            LocalNotificationManager.cancelNotification(notificationObject.id)
            // After this, no refresh runs again until schedulePeriodic or scheduleImmediate is
            // called.
            cancelWork(context)
            return Result.success()
        }

        return try {
            // Perform acceleration scan
            FindAccelerationTask.scanAcceleration(
                false,
                stoppedAppDBRepository,
                ignoredListAppDBRepository
            )

            // Perform trash scan for key trash types
            val keyTrashTypes = listOf(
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
                keyTrashTypes,
                fileRepository,
                clearedCacheAppDBRepository,
                clearedTrashAppDBRepository,
                null
            )

            // Refresh the Smart Control Panel notification
            SmartControlPanelNotificationManager.showPanel()

            // Success is reported only when both scans and showPanel return without throwing.
            Result.success()
        } catch (t: Throwable) {
            // This catches Throwable, so Errors are also logged and retried rather than failing
            // the work.
            Tools.Static.logE(TAG, "ERROR!!! SmartPanelRefreshWorker.doWork()", t)
            Result.retry()
        }
    }
}
