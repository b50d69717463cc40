/*
 * Dismisses a notification by id when its broadcast arrives. scheduleDismiss sets an alarm that
 * later sends this broadcast, carrying the id in the "notification_id" extra.
 */
package code.jobs.receivers

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.utils.tools.Tools

class AutoDismissNotificationReceiver : BaseReceiver() {
    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.injectAutoDismissNotificationReceiver(this)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing context leaves the manager null, so nothing is cancelled. A missing extra
        // falls back to id 0.
        val manager: NotificationManager? =
            context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        manager?.cancel(intent?.getIntExtra("notification_id", 0) ?: 0)
    }

    /** Cancels the notification with this id after delay ms (where the notification can't time out by itself). */
    fun scheduleDismiss(ctx: Context, notificationId: Int, delay: Long) {
        val intent = Intent(ctx, AutoDismissNotificationReceiver::class.java).putExtra("notification_id", notificationId)
        // Using the notification id as the request code gives each id its own PendingIntent, so
        // scheduling one id does not replace another's alarm.
        val pendingIntent = PendingIntent.getBroadcast(ctx, notificationId, intent, Tools.getPendingIntentFlags())
        // The delay is added to the current wall-clock time. For example, a delay of 5000 fires
        // about five seconds from now.
        Tools.setAlarm(ctx, System.currentTimeMillis() + delay, pendingIntent)
    }

    companion object
}
