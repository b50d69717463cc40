/*
 * On any broadcast it is registered for, this receiver enqueues NotificationWorker. When the
 * action is boot completed, it also refreshes the control panel notification, naming OPEN_APP as
 * the requester.
 */
package code.jobs.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import code.jobs.services.workers.NotificationWorker
import code.utils.interfaces.ITagImpl
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.tools.Tools

class WakeUpNotificationBackgroundServiceBroadcastReceiver : BroadcastReceiver(), ITagImpl {

    override fun onReceive(context: Context, intent: Intent) {
        Tools.logDebug(TAG, "onReceive(${intent.action}) from ${Thread.currentThread()}; ${Tools.isMainThread()}")

        // Runs before the action check, so the worker is enqueued for every action, including
        // boot.
        NotificationWorker.enqueue()

        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            //execute when device booted
            SmartControlPanelNotificationManager.updatePanel(
                SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.OPEN_APP
            )
        }
    }

}
