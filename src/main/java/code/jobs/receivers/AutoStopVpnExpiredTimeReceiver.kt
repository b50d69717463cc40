/*
 * Stops the VPN server once its expiry time has passed, driven by an alarm. setAlarm cancels any
 * earlier alarm and then schedules one for the given time. When the alarm fires, onReceive
 * compares the clock with VpnManager's current expiry and stops the server only when the expiry is
 * due.
 */
package code.jobs.receivers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.utils.Res
import code.utils.currentTimeMillis
import code.utils.interfaces.ITagImpl
import code.utils.managers.VpnManager
import code.utils.tools.Tools

class AutoStopVpnExpiredTimeReceiver : BaseReceiver() {
    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.injectAutoStopVpnExpiredTimeReceiver(this)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Tools.logError(TAG, "onReceive()")
        val now = currentTimeMillis()
        val endTime = VpnManager.getExpiryTime()
        // Expiry is read again at fire time, so an alarm that fires early does nothing. For
        // example, now 1000 and expiry 2000 returns here.
        if (now < endTime) return
        // A null context falls back to the application context, so the stop still runs.
        VpnManager.stopServer2(context ?: Res.getAppContext())
    }

    companion object Static : ITagImpl {
        private fun createPendingIntent(ctx: Context): PendingIntent {
            val intent = Intent(ctx, AutoStopVpnExpiredTimeReceiver::class.java)
            // The same fixed request code and intent make setAlarm and cancelAlarm address the
            // same PendingIntent; FLAG_CANCEL_CURRENT replaces an existing one.
            return PendingIntent.getBroadcast(
                ctx,
                7,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }


        fun cancelAlarm(ctx: Context) {
            Tools.logInfo(TAG, "cancelAlarm()")
            val pi: PendingIntent = createPendingIntent(ctx)
            Tools.cancelAlarm4(ctx, pi)
        }

        fun setAlarm(ctx: Context, time: Long) {
            Tools.logDebug(TAG, "setAlarm(${Tools.formatDuration(time, "yyyy-MM-dd HH:mm:ss")})")
            // Cancelling first leaves at most one pending alarm for this receiver.
            cancelAlarm(ctx)
            val pi: PendingIntent = createPendingIntent(ctx)
            Tools.setAlarm4(ctx, time, pi)
        }
    }
}
