/*
 * Checks whether NotificationListener is running inside this app's process and, if not, disables
 * and re-enables its component so the system sets it up again; then the service stops itself. The
 * check starts from onCreate through Tools.runOnExecutor, and every path through
 * ensureCollectorRunning ends in endWork. endWork waits until at least five seconds have passed
 * since creation before stopping. Tools.isFeatureEnabled decides whether this runs as a foreground
 * service, both when it is started and when startForeground is called.
 */
package code.jobs.services

import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.Process
import androidx.core.content.ContextCompat
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.tools.Tools
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
* This class workaround need for revive [NotificationListener] whenever required
*/
class NotificationCollectorMonitorService: Service() {

    companion object : ITagImpl {
        fun startService(ctx: Context) {
            Tools.logDebug(TAG, "startService()")
            try {
                val i = Intent(ctx, NotificationCollectorMonitorService::class.java)

                // Uses the same check as startForegroundIfNeeded, so a foreground start is paired
                // with a startForeground call inside the service.
                if (Tools.isFeatureEnabled()) ContextCompat.startForegroundService(ctx, i)
                else ctx.startService(i)
            } catch (ex: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! startService()", ex)
            }
        }

        /**
         * Forwards to the instance's private check so the block handed to Tools.runOnExecutor can
         * call it.
         */
        private fun runEnsureCollector(service: NotificationCollectorMonitorService) = service.ensureCollectorRunning()

        /**
         * Both fallbacks are handed to the notification builder in startForegroundIfNeeded and
         * only log a crash with a new Throwable for its stack trace.
         */
        private fun foregroundChannelFallback34(): Unit =
            Tools.logCrash(TAG, "ERROR!!! tryStartForeground() need beforeDeleteChannelCallback { }", Throwable())

        private fun foregroundChannelFallback(): Unit =
            Tools.logCrash(TAG, "ERROR!!! tryStartForeground() need beforeDeleteChannelCallback { }", Throwable())
    }

    private var startTime: Long = 0

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        startForegroundIfNeeded()
        // Recorded after the foreground call, so the five-second minimum counts from that point.
        startTime = System.currentTimeMillis()
        Tools.runOnExecutor { runEnsureCollector(this@NotificationCollectorMonitorService) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundIfNeeded()
        // START_STICKY lets the system recreate the service after its process is killed. Only
        // onCreate runs the check, not each command.
        return START_STICKY
    }

    // Keeps the service alive for at least 5 seconds after creation
    private fun waitForMinimumRuntime() {
        // Sleeps for the remainder: if the check finishes 1200 ms after creation it sleeps 3800
        // ms, and at 5000 ms or later it returns at once.
        val elapsed = System.currentTimeMillis() - startTime
        if (elapsed < 5000L) {
            Tools.sleepQuietly(5000L - elapsed)
        }
    }

    private fun endWork() {
        Tools.logDebug(TAG, "endWork()")
        waitForMinimumRuntime()
        // Foreground is dropped only under the same feature check that decided whether it was
        // entered.
        if (Tools.isFeatureEnabled()) stopForeground(true)
        stopSelf()
    }

    private fun ensureCollectorRunning() {
        val collectorComponent = ComponentName(this, NotificationListener::class.java)
        Tools.logInfo(TAG, "ensureCollectorRunning collectorComponent: $collectorComponent")
        val am = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // Int.MAX_VALUE asks for every running service. A missing ActivityManager and a null list
        // both end the work without reviving anything.
        val runningServices = am?.getRunningServices(Int.MAX_VALUE)

        if (runningServices == null) {
            Tools.logInfo(TAG, "ensureCollectorRunning() runningServices is NULL")
            endWork()
            return
        }
        var collectorAlive = false
        for (service in runningServices) {
            if (service.service == collectorComponent) {
                Tools.logWarning(TAG, "ensureCollectorRunning service - pid: ${service.pid}, currentPID: ${Process.myPid()}, clientPackage: ${service.clientPackage}, clientCount:${service.clientCount}, clientLabel: ${if (service.clientLabel == 0) "0" else "(" + resources.getString(service.clientLabel) + ")"}")
                // A matching entry counts only if its pid is this process's pid; an entry in
                // another process leaves collectorAlive false and leads to the toggle.
                if (service.pid == Process.myPid()) {
                    collectorAlive = true
                }
            }
        }

        if (collectorAlive) {
            Tools.logInfo(TAG, "ensureCollectorRunning: collector is running")
            endWork()
        } else {
            Tools.logInfo(TAG, "ensureCollectorRunning: collector not running, reviving...")
            toggleNotificationListenerService()
        }
    }

    private fun toggleNotificationListenerService() {
        Tools.logInfo(TAG, "toggleNotificationListenerService() called")
        val thisComponent = ComponentName(this, NotificationListener::class.java)
        val pm = packageManager

        // Disables and then enables, in that order, so the component ends up enabled.
        // DONT_KILL_APP keeps the app process alive through both changes, so this service is still
        // there to call endWork.
        pm.setComponentEnabledSetting(
            thisComponent,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )

        pm.setComponentEnabledSetting(
            thisComponent,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )

        endWork()
    }

    private fun startForegroundIfNeeded() {
        if (!Tools.isFeatureEnabled()) return

        try {
            // From API 34 the short-service type is declared and a null notification fails the !!.
            // That exception, like any other Exception from startForeground, is recorded to
            // Crashlytics instead of thrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(
                    LocalNotificationManager.NotificationObject.RESTART_GROUP_NOTIFICATION_MANAGER_SERVICE.id,
                    LocalNotificationManager.getRestartGroupNotificationManagerServiceNotification { foregroundChannelFallback34() }!!,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE
                )
            } else {
                startForeground(
                    LocalNotificationManager.NotificationObject.RESTART_GROUP_NOTIFICATION_MANAGER_SERVICE.id,
                    LocalNotificationManager.getRestartGroupNotificationManagerServiceNotification { foregroundChannelFallback() }
                )
            }
        }
        catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }
}
