/*
 * Dispatches on the start intent's action. The three status actions rebuild and post the
 * foreground notification; the disconnected action removes it and stops the service; the two
 * notification actions forward to AtomManager. The service holds no state and reads the
 * configuration from AtomManager each time. It returns START_NOT_STICKY, so the system does not
 * recreate it after killing it.
 */
package com.lorrovia.sdk.android.wireguard

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import com.lorrovia.sdk.android.AtomManager
import com.lorrovia.sdk.android.common.NotificationHelper

/**
 * Foreground service that carries the WireGuard status notification. WireGuardVPNConfiguration
 * starts it with the tunnel's status; the notification's buttons come back here to disconnect
 * or pause.
 */
class WireGuardVPNService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = AtomManager.getInstance()
        // A null intent or an unknown action matches no branch and does nothing.
        when (intent?.action) {
            "WIREGUARD_CONNECTING" -> showStatus("CONNECTING")
            "WIREGUARD_CONNECTED" -> showStatus("CONNECTED")
            "WIREGUARD_DISCONNECTING" -> showStatus("DISCONNECTING")
            "WIREGUARD_DISCONNECTED" -> {
                // Drops the notification as well as the foreground state before the service stops
                // itself.
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
            "com.lorrovia.sdk.android.wireguard.DISCONNECT_ACTION" -> manager?.disconnect(this)
            "com.lorrovia.sdk.android.PAUSE_VPN_FROM_NOTIFICATION" -> manager?.pauseWgFromNotification()
        }
        return START_NOT_STICKY
    }

    private fun showStatus(status: String) {
        // Without a manager or a configuration, no status is shown.
        val configuration = AtomManager.getInstance()?.atomConfiguration ?: return
        val atomNotification = configuration.atomNotification
        val notification = if (atomNotification != null) {
            NotificationHelper.buildStatusNotification(this, atomNotification, status, SystemClock.elapsedRealtime(), null,
                configuration.isVPNPauseEnabled())
        } else {
            NotificationHelper.createAlwaysOnStartVpnNotification(this, configuration)
        }
        // The same id is used for every status, so each one replaces the previous notification
        // instead of adding another; NOTIFICATION_ID applies only when there is no
        // atomNotification.
        startForeground(atomNotification?.notificationId ?: NOTIFICATION_ID, notification)
    }

    private companion object {
        const val NOTIFICATION_ID = 1
    }
}
