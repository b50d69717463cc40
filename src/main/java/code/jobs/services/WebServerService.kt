/*
 * Runs a foreground service that hosts the file-transfer WebServer, and is controlled only through
 * start intents. start() and stop() both call startService with an action; onStartCommand sends
 * START to startService4 and any other action to stopService4, and onDestroy tears the server
 * down. The companion flag running is shared by every instance and every caller. isRunning()
 * reports it, and it stops a second START from creating another server.
 */
package code.jobs.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import code.SuperCleanerApp
import code.jobs.other.filesTransferOnPC.WebServer
import code.utils.managers.LocalNotificationManager
import code.utils.managers.LocalNotificationManager.NotificationObject
import code.utils.tools.Tools

class WebServerService : Service() {
    companion object {
        /**
         * Set only after startForeground and the WebServer construction both succeed, and cleared
         * on failure or in onDestroy.
         */
        private var running = false
        fun isRunning(): Boolean{
            return running
        }
        val TAG = WebServerService::class.java.simpleName
        val ACTION_START = "START"
        val ACTION_STOP = "STOP"

        fun start(mContext: Context?) {
            Tools.logError(TAG,"start()")
            mContext?.let {
                val intent = Intent(it, WebServerService::class.java)
                intent.action = ACTION_START
                it.startService(intent)
            }
        }

        /**
         * Stopping is also delivered through startService, so it reaches the same onStartCommand
         * path; a null context does nothing.
         */
        fun stop(mContext: Context?) {
            Tools.logError(TAG,"stop()")
            mContext?.let {
                val intent = Intent(it, WebServerService::class.java)
                intent.action = ACTION_STOP
                it.startService(intent)
            }
        }
    }

    private var webServer: WebServer?  = null

    override fun onBind(intent: Intent?): IBinder? {
        Tools.logDebug(TAG, "onBind()")
        return null
    }

    override fun onDestroy() {
        Tools.logDebug(TAG, "onDestroy()")
        webServer?.stop()
        running = false
    }

    @Suppress("KotlinConstantConditions")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent triggers neither branch, and only the superclass result is returned.
        intent?.let {
            if (it.action == ACTION_START) {
                startService4()
            } else {
                stopService4()
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun startService4() {
        Tools.logDebug(TAG, "startService()")
        if(running) return
        try {
            // From API 34 the foreground service type is passed explicitly; a null notification
            // here throws at !!, and the catch below turns that into running = false.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                startForeground(
                    NotificationObject.WEB_SERVER.id,
                    LocalNotificationManager.getWebServerNotification()!!,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
            }else{
                startForeground(
                    NotificationObject.WEB_SERVER.id,
                    LocalNotificationManager.getWebServerNotification())
            }
            webServer = WebServer(SuperCleanerApp.application)
            running = true
        } catch (throwable: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! doWork()", throwable)
            running = false
        }
    }

    private fun stopService4(){
        Tools.logDebug(TAG, "stopService()")
        stopForeground(true)
        stopSelf()
    }
}
