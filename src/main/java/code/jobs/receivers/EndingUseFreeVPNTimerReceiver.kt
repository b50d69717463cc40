/*
 * Schedules and handles a one-shot alarm tied to the expiry of the free VPN. setAlarm first
 * cancels any earlier alarm and then registers a new one at the given time. When the alarm fires,
 * onReceive checks how close expiry is, starts the ending-timer notification service and extends
 * the VPN time. cancelAlarm also stops that notification service.
 */
package code.jobs.receivers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.jobs.services.EndingVpnTimerNotificationService
import code.utils.Preferences
import code.utils.Res
import code.utils.getCurrentTime
import code.utils.interfaces.ITagImpl
import code.utils.managers.VpnManager
import code.utils.tools.Tools

class EndingUseFreeVPNTimerReceiver : BaseReceiver() {

    companion object Static : ITagImpl {
        /**
         * Request code 7 and the explicit target never change, so each call builds a PendingIntent
         * that matches the same alarm. That lets cancelAlarm reach an alarm set earlier.
         * FLAG_IMMUTABLE blocks fill-in changes to the intent.
         */
        private fun createPendingIntent(ctx: Context): PendingIntent {
            return PendingIntent.getBroadcast(
                ctx, 7,
                Intent(ctx, EndingUseFreeVPNTimerReceiver::class.java),
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        //отмена alarm interval
        fun cancelAlarm(ctx: Context) {
            Tools.logInfo(TAG, "cancelAlarm()")

            Tools.cancelAlarm4(ctx, createPendingIntent(ctx))

            EndingVpnTimerNotificationService.stopService(ctx)
        }

        fun setAlarm(ctx: Context, time: Long) {
            Tools.logDebug(TAG, "setAlarm(${Tools.formatDateTime(time, "yyyy-MM-dd HH:mm:ss")})")

            //сброс старого alarm интервала
            cancelAlarm(ctx)

            // запуск alarma interval
            Tools.setAlarm4(ctx, time, createPendingIntent(ctx))
        }
    }

    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.injectEndingUseFreeVPNTimerReceiver(this)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Tools.logError(TAG, "onReceive()")

        //если время продления Vpn еще не подошло — выходим
        if (VpnManager.getExpiryTime() - getCurrentTime() > Preferences.getEndingVpnTimeThreshold())
            return

        // A null context falls back to the application context.
        val ctx = context ?: Res.statics.getAppContext()
        EndingVpnTimerNotificationService.startService(ctx)

        //продлеваем vpn
        VpnManager.continueVpnTime(ctx)
    }
}
