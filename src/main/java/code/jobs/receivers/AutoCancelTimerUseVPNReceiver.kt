/*
 * When its broadcast arrives, it clears the stored VPN timer and opens MainActivity aimed at the
 * VPN notification target.
 */
package code.jobs.receivers

import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.ui.main.MainActivity
import code.utils.Preferences
import code.utils.managers.LocalNotificationManager
import code.utils.tools.Tools

class AutoCancelTimerUseVPNReceiver : BaseReceiver() {
    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.injectAutoCancelTimerUseVPNReceiver(this)
    }

    companion object {
        private val tag = AutoCancelTimerUseVPNReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Tools.logError(TAG, "onReceive()")
        Preferences.clearVpnTimer()
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity. With a
        // null context the timer is still cleared, but nothing opens.
        context?.startActivity(
            MainActivity.buildIntent(context, LocalNotificationManager.NotificationObject.VPN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
