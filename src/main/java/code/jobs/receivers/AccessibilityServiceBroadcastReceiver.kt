/*
 * onReceive logs the request key and relaunches the app's own launcher entry in a new or reset
 * task.
 */
package code.jobs.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

/**
 * Sent by SettingPermissionsService once the permission asked for in Settings is granted: brings
 * the app's task, with the requesting screen on top, back in front of Settings. The screen reads
 * the result from SettingPermissionsService.resultLiveData.
 */
class AccessibilityServiceBroadcastReceiver : BroadcastReceiver(), ITagImpl {

    override fun onReceive(context: Context, intent: Intent) {
        // The request key is only logged; -1 shows it was missing.
        Tools.logDebug(TAG, "onReceive(${intent.getIntExtra("EXTRA_REQUEST_KEY", -1)})")
        // With no launcher entry the lookup is null and the broadcast does nothing.
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            // NEW_TASK is required because a receiver's Context is not an Activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            context.startActivity(it)
        }
    }
}
