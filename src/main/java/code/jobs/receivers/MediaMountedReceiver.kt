/*
 * On any broadcast it receives, logs and then ends the whole app process through Runtime.exit(0),
 * so nothing after that call runs.
 */
package code.jobs.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import code.utils.tools.Tools

class MediaMountedReceiver : BroadcastReceiver() {

    companion object {
        private val tag = MediaMountedReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {
        Tools.logInfo(tag, "onReceive()")

        Runtime.getRuntime().exit(0)
    }
}
