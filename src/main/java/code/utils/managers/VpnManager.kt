/*
 * Static helpers for the VPN session. They schedule and cancel the two alarms tied to the
 * free-time expiry, stop or disconnect the tunnel, and answer expiry questions by comparing stored
 * timestamps with the current time. A status text and a bitmap are also kept in memory only; they
 * are shared by all callers and lost when the process ends.
 */
package code.utils.managers

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import code.jobs.receivers.AutoStopVpnExpiredTimeReceiver
import code.jobs.receivers.EndingUseFreeVPNTimerReceiver
import code.utils.Preferences
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.getCurrentTime
import code.utils.managers.vpn.AtomVpnManager
import code.utils.tools.Tools

class VpnManager {
    companion object Static : ITagImpl {

        private var statusText: String = ""
        private var bitmap: Bitmap? = null

        fun setupAlarms2(timeExpiredVPN: Long) {
            Tools.logDebug(TAG, "setupAlarms($timeExpiredVPN)")
            AutoStopVpnExpiredTimeReceiver.setAlarm(Res.getContext(), timeExpiredVPN)
            // The ending alarm fires earlier than the auto-stop alarm by the stored offset; for
            // example, an expiry of 1,000,000 ms with an offset of 60,000 schedules it at 940,000.
            EndingUseFreeVPNTimerReceiver.setAlarm(Res.getContext(), timeExpiredVPN - Preferences.getEndingFreeVpnOffset())
        }

        /**
         * Cancels the same two alarms that setupAlarms2 schedules.
         */
        fun cancelAlarms2(ctx: Context = Res.getContext()) {
            Tools.logDebug(TAG, "cancelAlarms()")
            AutoStopVpnExpiredTimeReceiver.cancelAlarm(ctx)
            EndingUseFreeVPNTimerReceiver.cancelAlarm(ctx)
        }

        fun stopServer2(ctx: Context = Res.getContext()) {
            Tools.logDebug(TAG, "stopServer()")
            AtomVpnManager.disconnect(ctx)
            // After disconnecting, shows the finish-use notification under the FINISH_USE_VPN id
            // if one can be built; otherwise it only logs an error.
            LocalNotificationManager.getFinishUseVpnNotification(ctx)?.also { LocalNotificationManager.showNotification(LocalNotificationManager.NotificationObject.FINISH_USE_VPN.id, it) } ?: Tools.logError(TAG, "LocalNotificationManager.getFinishUseVpnNotification() == NULL")
        }

        fun continueVpnTime(ctx: Context) {
            Tools.logInfo(TAG, "continueVpnTimeBroadcast()")
            // The intent carries only a bare action string, so any receiver registered for that
            // action gets it.
            ctx.sendBroadcast(Intent("ACTION_CONTINUE_VPN_TIME"))
        }

        /** When the free VPN time ends (0: no time running). */
        fun getExpiryTime(): Long = Preferences.getVpnExpiredTime()

        fun isVpnExpired(): Boolean {
            val expirationTime = getExpiryTime()
            // A stored 0 also counts as expired. Otherwise the session expires only once the
            // current time is past the expiry, so at exactly the expiry time it is not yet
            // expired.
            return expirationTime == 0L || expirationTime < getCurrentTime()
        }

        /** Free VPN time left in milliseconds. */
        fun timeLeft(): Long = (getExpiryTime() - getCurrentTime()).coerceAtLeast(0L)

        /** The account's paid VPN plan has run out (or there is none). */
        fun isVpnPlanExpired(): Boolean = (Preferences.getAccount()?.vpnPlanExpDate ?: 0L) < getCurrentTime()

        /**
         * Unlike stopServer2, this disconnects without showing the finish notification.
         */
        fun disconnectVpn(ctx: Context = Res.getContext()) = AtomVpnManager.disconnect(ctx)

        fun getStatusText(): String {
            return statusText
        }

        fun setStatusText(s: String) {
            statusText = s
        }

        fun getBitmap(): Bitmap? {
            return bitmap
        }

        fun setBitmap(bitmap: Bitmap?) {
            this.bitmap = bitmap
        }
    }
}
