/*
 * Receiver whose onReceive only writes an error-level log. It overrides BaseReceiver.onReceive
 * without calling super, so the injection there does not run for it.
 */
package code.jobs.receivers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.utils.tools.Tools

class ClearAppTrashNotificationReceiver : BaseReceiver() {

    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.injectBaseReceiver(this)
    }

    @SuppressLint("CheckResult")
    override fun onReceive(context: Context?, intent: Intent?) {
        Tools.logError(TAG, "onReceive")
    }
}
