/*
 * Listens for screen broadcasts and acts only on screen-on, handing the context to
 * LocalNotificationManager.onScreenOn. Every action is logged with the receiving thread, and all
 * other actions are then ignored.
 */
package code.jobs.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.tools.Tools

class ScreenOnOffBroadcastReceiver : BroadcastReceiver(), ITagImpl {

    override fun onReceive(context: Context, intent: Intent) {
        Tools.logDebug(TAG, "onReceive(${intent.action}) from ${Thread.currentThread()}; ${Tools.isMainThread()}")

        when (intent.action) {
            Intent.ACTION_SCREEN_ON ->{
                LocalNotificationManager.onScreenOn(context)
            }
        }
    }

}
