/*
 * Runs a foreground service that manages a VPN pause. It receives its commands as intent actions
 * and reports Paused, Resumed or Disconnect states to a static AtomCallback. A pause may schedule
 * a timed auto-resume Job. Resume, disconnect and stop all end in shutdownService, which cancels
 * the timer, clears the saved VPNProperties and stops the service. setCallback must be called
 * before intents arrive; otherwise the null-safe calls drop the states.
 */
package com.lorrovia.sdk.android

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationManagerCompat

import com.lorrovia.sdk.android.common.NotificationHelper
import com.lorrovia.sdk.android.common.logD
import com.lorrovia.sdk.android.delegete.AtomCallback
import com.lorrovia.sdk.android.state.PauseVPNServiceState

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class PauseVPNTimerService : Service(), CoroutineScope {

    companion object {
        /**
         * Held in the companion, so the listener is shared by every service instance and outlives
         * each one.
         */
        private var atomCallback: AtomCallback<PauseVPNServiceState>? = null

        /**
         * Stored through keepLastVpnProperties and cleared by shutdownService.
         */
        private var vpnProperties: VPNProperties? = null
        val lastSavedVpnProperties: VPNProperties?
            get() = vpnProperties

        fun keepLastVpnProperties(vpnProperties: VPNProperties?) {
            this.vpnProperties = vpnProperties
        }

        fun setCallback(atomCallback: AtomCallback<PauseVPNServiceState>) {
            this.atomCallback = atomCallback
        }

    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    private val tag = PauseVPNTimerService::class.java.simpleName

    /**
     * Holds the pending auto-resume task so that a new pause or a shutdown can cancel it.
     */
    private var mPauseVPNTimerJob: Job? = null

    override fun onBind(p0: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        val atomConfig = AtomManager.getInstance()?.atomConfiguration?.atomNotification
        // A configured notificationId above 0 is used. Otherwise the fixed id 99999 is used for
        // the foreground notification.
        val notificationID = if ((atomConfig?.notificationId ?: 0) > 0) {
            atomConfig!!.notificationId
        } else {
            99999
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            startForeground(
                    notificationID,
                    NotificationHelper.createPauseVpnNotification(this, AtomManager.getInstance()?.atomConfiguration),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            )
        } else {
            startForeground(
                    notificationID,
                    NotificationHelper.createPauseVpnNotification(this, AtomManager.getInstance()?.atomConfiguration)
            )
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // A null action becomes "", which matches no branch, so the service does nothing and
        // returns.
        when(intent.action ?:""){

            "com.lorrovia.sdk.android.PAUSE_VPN" -> {
                // When the extra is missing, the pause defaults to 5 minutes.
                val pauseVPNTimerDuration = intent.getIntExtra("com.lorrovia.sdk.android.PAUSE_VPN_DURATION", PauseVPNTimer.MINUTES_5.timeInMinutes)
                // The previous timer is cancelled first, so pausing again restarts the countdown
                // instead of stacking two resumes.
                mPauseVPNTimerJob?.cancel()
                mPauseVPNTimerJob = null
                // MANUAL (-1) or 0 schedules nothing. A value of 15 gives 15*60*1000 = 900000 ms
                // before the auto-resume.
                if (pauseVPNTimerDuration > 0) {
                    mPauseVPNTimerJob = scheduleTaskWithDelay(this, pauseVPNTimerDuration*60*1000L) {
                        startResumingVPN(isAutoResumed = true)
                    }
                }

                startPausingVPN()
                logD("$tag started for $pauseVPNTimerDuration minutes")
            }

            "com.lorrovia.sdk.android.RESUME_VPN" -> {
                startResumingVPN(false)
            }

            "com.lorrovia.sdk.android.STOP_PAUSE_VPN_SERVICE" -> {
                shutdownService()
            }

            "com.lorrovia.sdk.android.DISCONNECT_VPN" -> {
                startDisconnectingVPN()
            }
        }

        // Not restarted by the system after being killed, so a killed pause never auto-resumes on
        // its own.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        shutdownService()
        super.onDestroy()
    }

    private fun shutdownService() {
        mPauseVPNTimerJob?.cancel()
        mPauseVPNTimerJob = null
        vpnProperties = null

        // Removes the foreground notification. The explicit cancel below also clears the
        // notification by its configured id.
        stopForeground(true)
        stopSelf()

        try {
            val notificationManager = NotificationManagerCompat.from(this)
            val notificationBuilderDetails = AtomManager.getInstance()?.atomConfiguration?.atomNotification
            if (notificationBuilderDetails != null) {
                notificationManager.cancel(notificationBuilderDetails.notificationId)
            } else {
                notificationManager.cancel(99999)
            }
        } catch (_: Exception) { }
    }

    private fun startDisconnectingVPN() {
        atomCallback?.onAtomCallbackInvoked(PauseVPNServiceState.Disconnect)
        shutdownService()
    }

    private fun startPausingVPN() {
        atomCallback?.onAtomCallbackInvoked(PauseVPNServiceState.Paused)
    }

    /**
     * The callback runs before shutdownService, so the listener gets Resumed before
     * lastSavedVpnProperties is cleared.
     */
    private fun startResumingVPN(isAutoResumed: Boolean) {
        atomCallback?.onAtomCallbackInvoked(PauseVPNServiceState.Resumed(isAutoResumed))
        shutdownService()
    }
}
