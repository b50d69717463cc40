package code.jobs.receivers

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import code.di.PresenterComponent

class AutoDismissNotificationReceiver : BaseReceiver() {
    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.injectAutoDismissNotificationReceiver(this)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a missing "notification_id" extra cancels id 0; a null context does
        // nothing.
        val manager: NotificationManager? =
            context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        manager?.cancel(intent?.getIntExtra("notification_id", 0) ?: 0)
    }

    companion object
}
