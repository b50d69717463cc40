/*
 * Receiver that is injected through PresenterComponent. On any broadcast it only writes an
 * error-level log entry and takes no other action.
 */
package code.jobs.receivers

import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.utils.tools.Tools

class AccelerationRamNotificationReceiver : BaseReceiver() {
    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.injectAccelerationRamNotificationReceiver(this)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Tools.logError(TAG, "onReceive")
    }
}
