/*
 * Receiver whose onReceive only writes an error-level log. It overrides BaseReceiver.onReceive
 * without calling super, so the RetentionNotificationReceiver inject hook is not reached from
 * here.
 */
package code.jobs.receivers

import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

class RetentionNotificationReceiver : BaseReceiver(), ITagImpl {

    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.injectRetentionNotificationReceiver(this)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Tools.logError(TAG, "onReceive")
    }
}
