/*
 * Schedules and shows a recurring retention notification. start enqueues one run of this worker.
 * doWork takes the notification from the API, or from the stored copy when the API gives none, and
 * shows it inside today's time window once enough days have passed. Otherwise it arms an alarm at
 * a random moment inside a window. Without usable text it cancels that alarm instead. Alarms
 * target RetentionNotificationReceiver with request code 2.
 */
package code.jobs.services.workers

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import code.jobs.receivers.RetentionNotificationReceiver
import code.network.api.Api
import code.network.api.RetentionNotification
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.BroadcastRequestName
import code.utils.interfaces.ITagImpl
import code.utils.managers.ManagerNotifications
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.belreren.R

import io.reactivex.disposables.Disposables

import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class RetentionNotificationWorker(
        private val context: Context,
        workerParameters: WorkerParameters,
        private val api: Api
) : Worker(context, workerParameters) {
    /**
     * Starts as an already disposed instance, so onStopped can dispose it even when no
     * subscription was made.
     */
    private var disposable = Disposables.disposed()

    companion object Static : ITagImpl {
        // Any exception, for example from WorkManager.getInstance, is logged and swallowed, so
        // callers get no failure signal.
        fun start() {
            Tools.log(TAG, "start()")
            try {
                val workManager = WorkManager.getInstance()
                val request = OneTimeWorkRequest.Builder(RetentionNotificationWorker::class.java).addTag(TAG).build()
                workManager.enqueue(request)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! start()", e)
            }
        }

        // Adds nextInt(diff) milliseconds to cd, giving a random instant in [cd, dateEnd). For
        // example, a 00:00 to 07:00 window gives diff 25,200,000. nextInt needs diff > 0, so
        // dateEnd must be later than cd; otherwise it throws, and doWork turns that into failure.
        private fun calculateTimeStart(dateEnd: Calendar, cd: Calendar): Long? {
            Tools.log(TAG, "calculateTimeStart()")
            val diff = (dateEnd.timeInMillis - cd.timeInMillis).toInt()
            val timeIn = cd.timeInMillis + Random().nextInt(diff)
            val begin = Date(timeIn)
            return timeIn
        }

        private fun calculateAndStartWork(
                context: Context,
                dateEnd: Calendar,
                cd: Calendar
        ) {
            Tools.log(TAG, "calculateAndStartWork()")
            val timeInFine = calculateTimeStart(dateEnd, cd)
            Tools.logI(TAG, "calculateAndStartWork($timeInFine)")
            startAlarm(
                    context,
                    timeInFine
            )
        }

        // A null time fails at !!. Like any other error here, that failure is only logged.
        private fun startAlarm(context: Context, alarmTime: Long?) {
            Tools.log(TAG, "startAlarm($alarmTime)")
            try {
                Tools.setAlarm(
                        context, alarmTime!!, BroadcastRequestName.BROADCAST_RETENTION_NOTIFICATION_RECEIVER.getName(),
                        RetentionNotificationReceiver::class.java, 2
                )
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! startAlarm()", e)
            }
        }

        // Uses the same action, receiver class and request code 2 as startAlarm and hands the
        // resulting PendingIntent to AlarmManager.cancel. Errors are only logged.
        private fun cancelAlarm(context: Context) {
            Tools.log(TAG, "cancelAlarm()")
            Tools.log(TAG, "cancel()")
            try {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val intent = Intent(BroadcastRequestName.BROADCAST_RETENTION_NOTIFICATION_RECEIVER.getName())
                        .setClass(
                                context,
                                RetentionNotificationReceiver::class.java
                        )
                alarmManager.cancel(PendingIntent.getService(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT))
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! cancelAlarm()", e)
            }
        }
    }

    private fun saveNotification(retentionNotification: RetentionNotification) {
        Preferences.setRetentionNotification(retentionNotification)
    }

    private fun findCachedProcesses() = StorageTools.findFullCache()

    @SuppressLint("CheckResult")
    private fun getRetentionNotificationFromServer(): RetentionNotification? {
        // The reference is read as soon as subscribe returns, so only a value delivered during
        // subscription is returned. Otherwise this returns null and doWork falls back to the
        // stored notification.
        val atomicAppResponse = AtomicReference<RetentionNotification>()
        disposable = api.getAppParamsRetention().subscribe { t ->
            if (t != null)
                atomicAppResponse.set(t.data)
        }
        return atomicAppResponse.get()
    }

    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        Tools.logD(TAG, "doWork")
        return try {
            // A fresh server value replaces the stored one. With no server value, the last stored
            // notification is used.
            var retentionNotificationLocal = getRetentionNotificationFromServer()
            if (retentionNotificationLocal == null) {
                retentionNotificationLocal = Preferences.getRetentionNotification()
            } else {
                saveNotification(retentionNotificationLocal)
            }
            // A missing notification or empty text skips all scheduling and reaches cancelAlarm
            // below.
            if (retentionNotificationLocal != null && retentionNotificationLocal.text.isNotEmpty()) {
                val currentDate = Calendar.getInstance()
                // Both bounds are built for today from the stored start and end times. date00x00
                // is the window start and date07x00 the window end.
                val date00x00 = Tools.getCalendarAtTime(context, currentDate, Preferences.getRetentionNotificationTimeStart())
                val date07x00 = Tools.getCalendarAtTime(context, currentDate, Preferences.getRetentionNotificationTimeEnd())
                val days = daysSinceLastRun()
                // Showing is only considered once the day count reaches the configured period.
                // Otherwise only tomorrow's alarm is armed.
                if (days >= Preferences.getRetentionNotificationPeriodDays()) {
                    // Before the window opens, the alarm goes to a random time inside today's
                    // window. The run then ends without arming tomorrow's alarm.
                    if (currentDate.time.before(date00x00.time)) {
                        calculateAndStartWork(context, date07x00, date00x00)
                        return Result.success()
                    }
                    // Inside the window the notification is shown now; after the window end,
                    // nothing is shown today.
                    if (currentDate.time.before(date07x00.time)) {
                        val processes = findCachedProcesses()
                        // A positive total cache size replaces the text with a formatted string
                        // that includes the size. A total of 0 keeps the existing text.
                        val sum = processes.sumOf { it.size }
                        if (sum > 0) retentionNotificationLocal.text = Res.getString(R.string.string_7f110275, Res.formatSize(sum))
                        ManagerNotifications.showRetentionNotification(
                                context,
                                retentionNotificationLocal,
                                ArrayList(processes)
                        )
                    }
                }
                // Moving both bounds one day forward puts the next alarm at a random time in
                // tomorrow's window.
                with(date00x00) {
                    add(Calendar.DATE, 1)
                }
                with(date07x00) {
                    add(Calendar.DATE, 1)
                }
                calculateAndStartWork(context, date07x00, date00x00)
                return Result.success()
            }
            cancelAlarm(context)
            Result.success()
        } catch (e: Throwable) {
            Tools.logCrash(TAG, "ERROR!!! onHandleIntent()", e)
            Result.failure()
        }
    }

    override fun onStopped() {
        disposable.dispose()
    }

    /**
     * DAYS.convert truncates, so 47 hours since the last notification gives 1. A stored time of 0
     * counts as never and gives 0.
     */
    private fun daysSinceLastRun(): Int {
        val lastTimeRetention = Preferences.getLastTimeRetentionNotification()
        return if (lastTimeRetention != 0L)
            TimeUnit.DAYS.convert(
                    (System.currentTimeMillis() - lastTimeRetention),
                    TimeUnit.MILLISECONDS
            )
                    .toInt()
        else 0
    }
}
