/*
 * Runs a foreground service that counts down to the VPN expiry time from VpnManager and rewrites
 * one notification each second with the minutes and seconds left. The companion starts the service
 * with an ACTION_RUN intent. onStartCommand then posts the foreground notification and starts a
 * CountDownTimer; an ACTION_STOP intent goes to endWork instead. When the countdown ends, the
 * timer disconnects the VPN, cancels the AutoStopVpnExpiredTimeReceiver alarm and stops the
 * service. The companion's running flag is shared by all instances and decides whether stopService
 * sends anything.
 */
package code.jobs.services

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import androidx.core.content.ContextCompat
import code.jobs.receivers.AutoStopVpnExpiredTimeReceiver
import code.utils.Res
import code.utils.currentTime
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.managers.VpnManager
import code.utils.tools.Tools
import com.belreren.R
import java.util.concurrent.TimeUnit

/**
 * Foreground service that shows a minutes+seconds countdown until VPN expiry.
 */
class EndingVpnTimerNotificationService : Service() {

    companion object : ITagImpl {
        /**
         * Set by onStartCommand; cleared by cancelTimerTask, onDestroy and a forceStopService that
         * actually stopped a service. While it is false, stopService sends nothing.
         */
        private var running = false

        /**
         * Builds the notification first, so a null result is thrown and logged here instead of
         * starting a foreground service with nothing to post. startForegroundService requires a
         * prompt startForeground call, which onCreate and onStartCommand both make through
         * tryStartForeground.
         */
        fun startService(ctx: Context) {
            Tools.logDebug(TAG, "startService()")
            try {
                if (hasNotification(ctx) == null) {
                    throw Throwable("hasNotification() == null")
                }
                val i = Intent(ctx, EndingVpnTimerNotificationService::class.java).apply {
                    action = "ACTION_RUN"
                }
                ContextCompat.startForegroundService(ctx, i)
            } catch (ex: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! startService()", ex)
            }
        }

        fun stopService(ctx: Context) {
            Tools.logDebug(TAG, "stopService()")
            // Stopping goes through another foreground start carrying ACTION_STOP, so
            // onStartCommand posts the notification again before endWork tears the service down.
            if (running) {
                try {
                    if (hasNotification(ctx) == null) {
                        throw Throwable("hasNotification() == null")
                    }
                    val i = Intent(ctx, EndingVpnTimerNotificationService::class.java).apply {
                        action = "ACTION_STOP"
                    }
                    ContextCompat.startForegroundService(ctx, i)
                } catch (ex: Throwable) {
                    Tools.logCrash(TAG, "ERROR!!! stopService()", ex)
                }
            }
        }

        /**
         * Used only as a null check: the message is empty, and the callback passed along calls
         * forceStopService with the caller's context.
         */
        private fun hasNotification(ctx: Context): Notification? {
            return LocalNotificationManager.getEndingUseFreeVpnTimerNotification(
                msg = "",
                forceStopCallback = { forceStopService(ctx) }
            )
        }

        private fun forceStopService(ctx: Context) {
            try {
                val intent = Intent(ctx, EndingVpnTimerNotificationService::class.java)
                // running is cleared only when stopService reports that a running service was
                // stopped.
                val stopService = ctx.stopService(intent)
                if (stopService) {
                    running = false
                }
            } catch (ex: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! forceStopService()", ex)
            }
        }

        /**
         * These two helpers forward to the instance's private members so the anonymous
         * CountDownTimer can reach them.
         */
        private fun formatTimeLeft(
            service: EndingVpnTimerNotificationService,
            millisUntilFinished: Long,
        ): String = service.formatRemaining(millisUntilFinished)

        private fun requestEndWork(service: EndingVpnTimerNotificationService) = service.endWork()

        /**
         * Passed as the callback in tryStartForeground; it only logs a crash with a new Throwable
         * so the report carries a stack trace.
         */
        private fun beforeDeleteChannelFallback(): Unit =
            Tools.logCrash(TAG, "ERROR!!! tryStartForeground() need beforeDeleteChannelCallback { }", Throwable())
    }

    /**
     * Assigned by startTimer and cancelled by cancelTimerTask and onDestroy.
     */
    private var timer: CountDownTimer? = null

    /**
     * Minutes are whole minutes and are not capped at 59; seconds are the remainder. For example,
     * 125000 ms gives 2 and 5, so the minutes plural text is followed by the seconds text, while
     * 45000 ms gives 0 minutes and returns only the seconds text.
     */
    private fun formatRemaining(millisUntilFinished: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60

        val minutesText = Res.resources2.getQuantityString(R.plurals.minutes, minutes.toInt(), minutes)
        val secondsText = Res.getString(R.string.seconds_abbreviation, seconds.toString())
        return if (minutes > 0) "$minutesText $secondsText" else secondsText
    }

    override fun onCreate() {
        super.onCreate()
        // Puts the service in the foreground as soon as it is created, before any command is
        // handled.
        tryStartForeground()
    }

    /**
     * Ends the countdown task, clears the running flag and stops the service.
     */
    private fun endWork() {
        Tools.logDebug(TAG, "endWork()")
        cancelTimerTask()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        Tools.logDebug(TAG, "onDestroy()")
        timer?.cancel()
        running = false
        stopForeground(true)
        super.onDestroy()
    }

    /**
     * Handles service start commands and establishes the countdown work.
     *
     * @param intent The intent used for starting the service.
     * @param flags Additional startup flags.
     * @param startId The start id.
     * @return The command result.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // Set before the action is read, so an intent with no action or an unknown one still
            // marks the service as running.
            running = true
            val action = intent?.action
            Tools.logDebug(TAG, "onStartCommand($action)")
            // Repeated on every command because each one arrives through startForegroundService,
            // which expects a matching startForeground call.
            tryStartForeground()

            when (action) {
                "ACTION_RUN" -> doWork()
                "ACTION_STOP" -> endWork()
            }
        } catch (ex: Throwable) {
            Tools.logCrash(TAG, "ERROR!!! onStartCommand()", ex)
        }

        // The service is not restarted by the system after its process is killed.
        return START_NOT_STICKY
    }

    /**
     * Starts the countdown that updates the notification every second.
     */
    private fun doWork() {
        Tools.logDebug(TAG, "doWork()")
        startTimer(LocalNotificationManager.getNotificationManager())
    }

    private fun startTimer(oNotificationManager: NotificationManager?) {
        Tools.logDebug(TAG, "startTimer()")

        val now = currentTime()
        val expiry = VpnManager.getExpiryTime()
        // Can be zero or negative once expiry has passed. CountDownTimer then calls onFinish
        // straight from start, which disconnects the VPN and stops the service.
        val timeToExpire = expiry - now
        timer = object : CountDownTimer(timeToExpire, 1_000) {

            override fun onFinish() {
                Tools.logDebug(TAG, "onFinish()")
                VpnManager.disconnectVpn()
                // requestEndWork also cancels this timer, so a finish triggered from onTick is not
                // followed by the timer's own onFinish.
                AutoStopVpnExpiredTimeReceiver.cancelAlarm(this@EndingVpnTimerNotificationService)
                requestEndWork(this@EndingVpnTimerNotificationService)
            }

            override fun onTick(millisUntilFinished: Long) {
                val timeLeft = formatTimeLeft(this@EndingVpnTimerNotificationService, millisUntilFinished)
                val oNtf = LocalNotificationManager.getEndingUseFreeVpnTimerNotification(
                    oToast = this@EndingVpnTimerNotificationService, msg = timeLeft
                )
                if (oNtf != null) {
                    if (oNotificationManager != null) {
                        // Uses the same id as the foreground notification, so each tick replaces
                        // its text instead of adding a second notification.
                        oNotificationManager.notify(LocalNotificationManager.NotificationObject.ENDING_USE_FREE_VPN_TIMER.id, oNtf)
                    } else {
                        Tools.logError(
                            TAG,
                            "ERROR!!! LocalNotificationManager.getEndingUseFreeVpnTimerNotification is NULL"
                        )
                    }
                } else {
                    Tools.logError(
                        TAG,
                        "ERROR!!! LocalNotificationManager.getEndingUseFreeVpnTimerNotification is NULL"
                    )
                }
                Tools.logDebug(TAG, "onTick($timeLeft)")

                // A tick at or below one second ends the countdown right away, up to a second
                // early. With 800 ms left, this call disconnects the VPN instead of waiting out
                // the last interval.
                if (millisUntilFinished <= 1_000) this.onFinish()
            }
        }.also { it.start() }
    }

    /**
     * Stops the running timer task and the service.
     */
    private fun cancelTimerTask() {
        // Same cleanup as onDestroy; stopSelf leads to onDestroy, which runs these steps again.
        timer?.cancel()
        running = false
        stopForeground(true)
        stopSelf()
    }

    private fun tryStartForeground() {
        // Clamped at zero so a passed expiry shows 0 seconds rather than a negative count. An
        // expiry 3 s in the past formats as 0 seconds.
        val timeMillis = maxOf(0L, VpnManager.getExpiryTime() - currentTime())
        val text = formatRemaining(timeMillis)
        val oNtf = LocalNotificationManager.getEndingUseFreeVpnTimerNotification(
            msg = text,
            forceStopCallback = { beforeDeleteChannelFallback() }
        )

        // From API 34 the special-use type is passed and a null notification fails the !!. API 26
        // to 33 uses the plain overload, and below API 26 startForeground is not called here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= 34) {
                startForeground(
                    LocalNotificationManager.NotificationObject.ENDING_USE_FREE_VPN_TIMER.id,
                    oNtf!!,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                )
            } else {
                startForeground(
                    LocalNotificationManager.NotificationObject.ENDING_USE_FREE_VPN_TIMER.id,
                    oNtf
                )
            }
        }
    }
}
