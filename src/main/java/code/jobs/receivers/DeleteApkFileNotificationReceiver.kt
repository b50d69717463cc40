/*
 * Receiver that only writes an error-level log when triggered. Its inject hook uses the
 * component's DeleteApkFileNotificationReceiver method, but onReceive replaces BaseReceiver's
 * without calling super.
 */
package code.jobs.receivers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.utils.tools.Tools

class DeleteApkFileNotificationReceiver : BaseReceiver() {

    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.injectDeleteApkFileNotificationReceiver(this)
    }

    @SuppressLint("CheckResult")
    override fun onReceive(context: Context?, intent: Intent?) {
        Tools.logError(TAG, "onReceive")
    }
}
