/*
 * Each start runs once: it enters the foreground with a notification, hands the stored profile to
 * LaunchIkevVpn.startCharon, then leaves the foreground and stops itself. The result of
 * startCharon is ignored, so a missing profile ends the service without any signal.
 */
package com.lorrovia.sdk.android

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.lorrovia.sdk.android.common.NotificationHelper

/**
 * Starts the IKEv2 connection from the background (no activity visible): the VPN permission must
 * already be held, so the stored profile goes straight to the strongSwan service.
 */
class LaunchIkevVpnService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val configuration = AtomManager.getInstance()?.atomConfiguration
        // Enters the foreground before any other work. configuration may be null when AtomManager
        // has no instance.
        startForeground(NOTIFICATION_ID, NotificationHelper.createAlwaysOnStartVpnNotification(this, configuration))
        LaunchIkevVpn.startCharon(this)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf(startId)
        // The system does not recreate the service if it is killed.
        return START_NOT_STICKY
    }

    private companion object {
        const val NOTIFICATION_ID = 2
    }
}
