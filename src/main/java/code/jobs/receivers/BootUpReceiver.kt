/*
 * Reacts to any broadcast it receives by logging the call and starting the background jobs worker
 * through ManagerBackgroundJobsWorker.start. It does not check the intent's action.
 */
package code.jobs.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import code.jobs.services.workers.ManagerBackgroundJobsWorker
import code.utils.tools.Tools

class BootUpReceiver : BroadcastReceiver() {

    companion object {
        private val TAG = BootUpReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {
        Tools.logI(TAG, "onReceive()")
        ManagerBackgroundJobsWorker.start(context)
    }
}
