/*
 * A receiver built on BaseReceiver that supplies its own injection hook and, on any broadcast,
 * only writes an error-level log entry with its tag.
 */
package code.jobs.receivers

import android.content.Context
import android.content.Intent

import code.di.PresenterComponent
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

class UpdateAppOpenAdReceiver: BaseReceiver(), ITagImpl {
    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.injectUpdateAppOpenAdReceiver(this)
    }

    override fun onReceive(ctx: Context?, intent: Intent?) {
        Tools.logError(TAG, "onReceive()")
    }
}
