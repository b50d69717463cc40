/*
 * Turns package broadcasts into deferred notification work. The receiver reads only the action and
 * the replacing flag, and each matching case enqueues a worker with the whole intent, so the
 * package data reaches the worker unchanged.
 */
package code.jobs.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import code.jobs.services.workers.OnInstallAppNotificationWorker
import code.jobs.services.workers.OnUninstallAppNotificationWorker
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

/**
 * Registered at run time by SuperCleanerApp. A new install (not an update) starts the "delete APK"
 * notification work, a full removal starts the "leftover trash" notification work.
 */
class InstallAndUninstallAppsBroadcastReceiver : BroadcastReceiver(), ITagImpl {

    override fun onReceive(context: Context, intent: Intent) {
        Tools.logDebug(TAG, "onReceive(${intent.action}, ${intent.dataString})")
        // An absent EXTRA_REPLACING counts as false, so such a broadcast is treated as a new
        // install or removal.
        val isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
        when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED -> if (!isReplacing) OnInstallAppNotificationWorker.enqueue(intent)
            Intent.ACTION_PACKAGE_FULLY_REMOVED -> OnUninstallAppNotificationWorker.enqueue(intent)
            Intent.ACTION_PACKAGE_REMOVED -> if (!isReplacing) OnUninstallAppNotificationWorker.enqueue(intent)
        }
    }
}
