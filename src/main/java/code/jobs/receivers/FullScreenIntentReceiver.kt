/*
 * Receives broadcasts and gets its dependencies through the presenter component; each broadcast it
 * receives is only logged.
 */
package code.jobs.receivers

import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.utils.tools.Tools

class FullScreenIntentReceiver : BaseReceiver() {

    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.injectBaseReceiver(this)
    }

    /**
     * Context and intent may be null, and neither is read here.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        Tools.log(TAG, "onReceive")
    }
}
