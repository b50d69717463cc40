/*
 * Handles the dismissal of a local notification. The TYPE_NOTIFICATION extra names a
 * NotificationObject. Ten listed types report the dismissal to LocalNotificationManager. The VPN
 * ending-timer type instead stops the service tied to that notification. Other types do nothing.
 */
package code.jobs.receivers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.jobs.services.EndingVpnTimerNotificationService
import code.utils.Res
import code.utils.managers.LocalNotificationManager
import code.utils.tools.Tools

class NotificationDismissNotificationReceiver : BaseReceiver() {

    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.injectNotificationDismissNotificationReceiver(this)
    }

    @SuppressLint("CheckResult")
    override fun onReceive(context: Context?, intent: Intent?) {
        Tools.logError(TAG, "onReceive")

        // A null context skips all work, even though the VPN branch itself uses the application
        // context.
        context?.let {
            try {
                // A missing intent or a missing extra is replaced by the name of NONE. NONE is not
                // among the listed branches, so it falls to the empty else if fromName maps it
                // back.
                val typeNotification = intent?.getStringExtra("TYPE_NOTIFICATION")
                    ?: LocalNotificationManager.NotificationObject.NONE.name

                when (LocalNotificationManager.NotificationObject.fromName(typeNotification)) {
                    LocalNotificationManager.NotificationObject.GENERAL,
                    LocalNotificationManager.NotificationObject.UPDATE,
                    LocalNotificationManager.NotificationObject.ADS,
                    LocalNotificationManager.NotificationObject.REMINDER,
                    LocalNotificationManager.NotificationObject.ACCELERATION,
                    LocalNotificationManager.NotificationObject.CLEAR_STORAGE,
                    LocalNotificationManager.NotificationObject.AFTER_INSTALL_APP,
                    LocalNotificationManager.NotificationObject.AFTER_UNINSTALL_APP,
                    LocalNotificationManager.NotificationObject.BATTERY,
                    LocalNotificationManager.NotificationObject.COOLER ->
                        LocalNotificationManager.onNotificationDismiss()

                    // Stops the ending-timer service rather than calling onNotificationDismiss.
                    // This matches cancelAlarm in EndingUseFreeVPNTimerReceiver.
                    LocalNotificationManager.NotificationObject.ENDING_USE_FREE_VPN_TIMER ->
                        EndingVpnTimerNotificationService.stopService(Res.statics.getAppContext())

                    else -> {
                    }
                }
            } catch (e: Throwable) {
                // Anything thrown by the lookup or the manager calls is logged through logCrash2
                // and not rethrown, so the broadcast ends normally.
                Tools.logCrash2(TAG, "!!ERROR onReceive()", e)
            }
        }
    }
}
