/*
 * Runs a foreground intent service that waits for the user to grant one permission, or to enable
 * the cleaner accessibility service, and then reports the outcome. The companion's start builds an
 * intent with the request type, the requester code and a pass-through logic code, sets the shared
 * started flag and launches the service in the foreground. onHandleIntent decodes those extras and
 * dispatches to one routine per type. Each routine logs a start event, polls its check through
 * awaitCondition and checks once more to decide its result. That result is posted to the static
 * LiveData and, if started is still true, a broadcast sends control back to the app.
 */
package code.jobs.services

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import code.di.PresenterComponent
import code.jobs.receivers.AccessibilityServiceBroadcastReceiver
import code.ui.pip_activities.hint_accessibility_on.PipHintAccessibilityActivity
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.BroadcastRequestName
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.managers.OverlayAndPiPViewManager
import code.utils.managers.PermissionManager
import code.utils.managers.PermissionManager.PermissionRequestResult
import code.utils.managers.PermissionManager.PermissionRequestType
import code.utils.managers.StoragePermissionManager
import code.utils.tools.AccessibilityTools
import code.utils.tools.Tools

class SettingPermissionsService : BaseIntentService(TAG) {

    companion object Static : ITagImpl {

        /**
         * Lives in the companion, so every instance posts to the same LiveData. onHandleIntent
         * runs on a worker thread, which is why it uses postValue rather than setValue.
         */
        private val resultLiveData = MutableLiveData<PermissionRequestResult>()

        /**
         * Set by start and cleared by stop. awaitCondition reads it on every 100 ms tick, so
         * stop() ends an ongoing wait early; onHandleIntent reads it again to decide whether to
         * broadcast.
         */
        private var started: Boolean = false
        /**
         * Holds the intent built by the most recent start call.
         */
        private var requestIntent: Intent? = null

        /**
         * Returns the notification built by LocalNotificationManager, or null. The callback handed
         * to the manager stops this service when the manager invokes it.
         */
        private fun hasNotification(context: Context) = LocalNotificationManager.getServiceNotification(context) {

            stopService(context)
        }

        private fun tryStartForegroundService(context: Context, intent: Intent) {

            Tools.logI(TAG, "tryStartForegroundService()")

            try {

                Res.getFileLogger().log("$TAG, tryStartForegroundService()")

                // A null notification becomes a throw, so startForegroundService is skipped and
                // the catch below only logs the failure.
                hasNotification(context)
                    ?: throw Throwable("hasNotification() == null")

                // ContextCompat picks startForegroundService on API 26 and later and startService
                // before that; the service then calls startForeground from onCreate.
                ContextCompat.startForegroundService(context, intent)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! tryStartForegroundService()", e)
            }
        }

        /**
         * Any exception from Context.stopService is logged and swallowed.
         */
        fun stopService(ctx: Context) = try {

            ctx.stopService(Intent(ctx, SettingPermissionsService::class.java))
        } catch (e: Throwable) {
            Tools.logE(TAG, "ERROR!!! stopService()", e)
        }

        /**
         * i is not interpreted here; it travels as KEY_LOGIC_CODE and comes back unchanged inside
         * the posted PermissionRequestResult.
         */
        fun start(
            ctx: Context,
            requestType: PermissionRequestType,
            requesterCode: ActivityRequestCode,
            i: Int
        ) {

            Tools.logD(TAG, "start()")

            // Set before the service launches, so awaitCondition does not break on its first tick.
            setStarted(true)
            requestIntent = Intent(ctx, SettingPermissionsService::class.java)
                .putExtra("KEY_REQUEST_TYPE", requestType.code)
                .putExtra("KEY_REQUEST_CODE", requesterCode.code)
                .putExtra("KEY_LOGIC_CODE", i)

            tryStartForegroundService(ctx, requestIntent!!)
        }

        fun getResultLiveData() = resultLiveData

        fun isStarted(): Boolean = started

        /**
         * Clears only the flag and leaves the service running: the current wait breaks, the
         * routine still returns its result, the result is still posted, but backToApp is skipped.
         */
        fun stop() {

            Tools.logD(TAG, "stop()")
            setStarted(false)
        }

        /**
         * Sends an analytics event under the request-permission action, with the given category
         * and label as bundle strings.
         */
        private fun sendEvent(category: String, label: String) {

            val action = Action.getRequestPermission()
            val bundle = Bundle()
            bundle.putString("category", category)
            bundle.putString("label", label)
            Tools.trackEvent(action, bundle)
        }

        private fun setStarted(isStarted: Boolean) {
            started = isStarted
        }
    }

    override fun injectComponent(presenterComponent: PresenterComponent) {
        presenterComponent.injectBaseIntentService(this)
    }

    /**
     * Taken from each handled intent and echoed as EXTRA_REQUEST_KEY in the backToApp broadcast.
     * It falls back to EMPTY when the intent is null or lacks the extra.
     */
    private var requestCode: Int = ActivityRequestCode.EMPTY.code

    override fun onCreate() {
        super.onCreate()

        // Calls startForeground early so a service launched through startForegroundService enters
        // the foreground promptly.
        tryStartForeground()
    }

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)

        // Runs again for each intent; the argument only changes the log line, so both calls post
        // the same notification.
        tryStartForeground(false)

        requestCode = intent?.getIntExtra(
            "KEY_REQUEST_CODE",
            ActivityRequestCode.EMPTY.code
        ) ?: ActivityRequestCode.EMPTY.code

        // A missing intent or extra yields PermissionRequestType.EMPTY, which reaches the else
        // branch and produces a false result.
        val requestType = PermissionRequestType.fromCode(
            intent?.getIntExtra(
                "KEY_REQUEST_TYPE",
                PermissionRequestType.EMPTY.code
            ) ?: PermissionRequestType.EMPTY.code
        )

        val i = intent?.getIntExtra("KEY_LOGIC_CODE", 0) ?: 0

        // Each branch blocks this worker thread for up to its timeout: 30 s for background-start,
        // overlay and memory access, 50 s for the accessibility service, and 60 s for PiP and
        // statistics.
        val logicWorkResult = when (requestType) {
            PermissionRequestType.GET_STATISTICS_PERMISSION -> {
                logicWorkStatisticsPermission()
            }
            PermissionRequestType.GET_PIP_PERMISSION -> {
                logicWorkPiPPermission()
            }
            PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE -> {
                logicWorkWithCleanerAccessibilityService()
            }
            PermissionRequestType.GET_MEMORY_PERMISSION -> {
                logicWorkWithMemoryAccessPermission()
            }
            PermissionRequestType.GET_OVERLAY_PERMISSION -> {
                logicWorkWithOverlayPermission()
            }
            PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION -> {
                logicWorkWithStartActivityFromBackgroundPermission()
            }
            else -> {
                false
            }
        }

        Tools.logD(getTag(), "FINISH doWork($logicWorkResult)")

        // Posted whether or not stop() was called; the started flag gates only the broadcast
        // below.
        resultLiveData.postValue(PermissionRequestResult(logicWorkResult, requestType, i))

        if (started) {
            backToApp()
        }
    }

    private fun backToApp() {

        Tools.logD(getTag(), "backToApp()")

        // setClass makes the broadcast explicit, so it is delivered to
        // AccessibilityServiceBroadcastReceiver by component.
        sendBroadcast(
            Intent(BroadcastRequestName.BROADCAST_ACCESSIBILITY_SERVICE_RECEIVER.getName())
                .setClass(this, AccessibilityServiceBroadcastReceiver::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(
                    "EXTRA_REQUEST_KEY",
                    requestCode
                )
        )
    }

    /**
     * timer is in seconds and becomes 100 ms steps; for example, 30 gives 300 steps, about 30 s.
     * The sleep comes before each check, so even a condition that is already true costs 100 ms. A
     * timer of zero or less gives an empty range and returns at once. Nothing is returned, so
     * callers check the condition again themselves.
     */
    private fun awaitCondition(timer: Long, logString: String, function: () -> Boolean) {

        Tools.logI(getTag(), "startTimer$logString")

        val steps = timer * 10

        for (i in 1L..steps) {

            Tools.sleep(100L)

            if (!started || function()) {
                break
            }
        }

        Tools.logI(getTag(), "endTimer$logString")
    }

    private fun tryStartForeground(immediately: Boolean = true) {

        // Returns before touching the notification when Tools.isForegroundServiceRequired reports
        // no foreground service is needed.
        if (!Tools.isForegroundServiceRequired()) return

        Res.getFileLogger().log("${getTag()}, tryStartForeground($immediately)")

        // The callback only logs with a fresh Throwable for a stack trace; it does not stop the
        // service.
        val notification = LocalNotificationManager.getServiceNotification(Res.getAppContext()) {
            Tools.logE(
                getTag(),
                "ERROR!!! tryStartForeground() need beforeDeleteChannelCallback { }",
                Throwable()
            )
        }

        startForeground(
            LocalNotificationManager.NotificationObject.OVERLAY_VIEW_SERVICE.id,
            notification
        )
    }

    //Background requests

    private fun logicWorkWithStartActivityFromBackgroundPermission() : Boolean {

        Tools.logI(getTag(), "logicWorkWithStartActivityFromBackgroundPermission()")

        sendEvent(Category.getStartActivityFromBackground(), Label.getStart())

        awaitCondition (30, "PermissionBackgroundStartActivity") {
            PermissionManager.hasStartActivityFromBackgroundPermission(this)
        }

        // Checks again because awaitCondition does not say whether it ended by success, by timeout
        // or by stop().
        return if (PermissionManager.hasStartActivityFromBackgroundPermission(this)) {

            Tools.logW(getTag(), "getPermissionBackgroundStartActivity")
            sendEvent(Category.getStartActivityFromBackground(), Label.getSuccess())

            true

        } else {
            Tools.logD(getTag(), "notGetPermissionBackgroundStartActivity")

            false
        }
    }

    private fun logicWorkWithOverlayPermission() : Boolean {

        Tools.logI(getTag(), "logicWorkWithOverlayPermission()")

        sendEvent(Category.getOverlay(), Label.getStart())

        awaitCondition (30, "PermissionOverlayView") {
            PermissionManager.hasOverlayPermission(this)
        }

        // Same pattern: the success event is sent only if the overlay permission holds after the
        // wait.
        return if (PermissionManager.hasOverlayPermission(this)) {

            Tools.logW(getTag(), "getPermissionOverlayView")
            sendEvent(Category.getOverlay(), Label.getSuccess())

            true

        } else {
            Tools.logD(getTag(), "notGetPermissionOverlayView")

            false
        }
    }



    //For memory access

    private fun logicWorkWithMemoryAccessPermission() : Boolean {

        Tools.logI(getTag(), "logicWorkWithMemoryAccessPermission()")

        sendEvent(Category.getMemoryAccess(), Label.getStart())

        awaitCondition (30, "StartMemoryAccessService") {
            StoragePermissionManager.checkStoragePermission()
        }

        // Storage permission is checked without a Context, through StoragePermissionManager.
        return if (StoragePermissionManager.checkStoragePermission()) {

            Tools.logW(getTag(), "get memory permission")

            sendEvent(Category.getMemoryAccess(), Label.getSuccess())

            true
        } else {
            Tools.logD(getTag(), "not get memory permission")
            false
        }
    }

    //Cleaner service

    private fun logicWorkWithCleanerAccessibilityService() : Boolean {

        Tools.logI(getTag(), "logicWorkWithCleanerAccessibilityService()")

        sendEvent(Category.getAccessibilityService(), Label.getStart())

        // Both values are captured before the wait, because hiding the view and the user's actions
        // during the wait can change them.
        val needHideView = OverlayAndPiPViewManager.isShowing
        val oldState = PermissionManager.hasPiPPermission()

        if (needHideView) {
            OverlayAndPiPViewManager.hideView(this)
        }

        // Kept true only for the length of the wait and cleared afterwards, whatever the outcome.
        Preferences.setWaitingForAccessibilityService(true)

        awaitCondition (50, "StartCleanerAccessibilityService") {
            AccessibilityTools.isCleanerServiceEnabled()
        }

        Preferences.setWaitingForAccessibilityService(false)

        // A view that was hidden is shown again. Otherwise the hint, opened before the request when
        // the PiP permission was held, is closed.
        if (needHideView) {
            OverlayAndPiPViewManager.showView(this)
        } else if (oldState) {
            PipHintAccessibilityActivity.close(this)
        }

        // The enabled state is checked after the view has been restored or the hint closed, so
        // that cleanup happens on both success and failure.
        return if (AccessibilityTools.isCleanerServiceEnabled()) {

            Tools.logW(getTag(), "StartCleanerAccessibilityService")
            sendEvent(Category.getAccessibilityService(), Label.getSuccess())

            true
        } else {
            Tools.logD(getTag(), "notStartCleanerAccessibilityService")
            false
        }
    }

    //PIP

    private fun logicWorkPiPPermission() : Boolean {

        Tools.logI(getTag(), "logicWorkPiPPermission()")

        sendEvent(Category.getPiP(), Label.getStart())

        // PiP gets the longest wait along with statistics, 60 s, that is 600 polling steps.
        awaitCondition (60, "PermissionPiP") {
            PermissionManager.hasPiPPermission()
        }

        return if (PermissionManager.hasPiPPermission()) {

            Tools.logW(getTag(), "getPermissionPiP")
            sendEvent(Category.getPiP(), Label.getSuccess())

            true
        } else {
            Tools.logD(getTag(), "notGetPermissionPiP")

            false
        }
    }

    //Statistics

    private fun logicWorkStatisticsPermission() : Boolean {

        Tools.logI(getTag(), "logicWorkStatisticsPermission()")

        sendEvent(Category.getStatistics(), Label.getStart())

        // onStatisticsRequestStart and onStatisticsRequestEnd bracket the wait, so the end call
        // runs even after a timeout or stop().
        OverlayAndPiPViewManager.onStatisticsRequestStart(this)

        awaitCondition (60, "PermissionStatistics") {
            PermissionManager.hasStatisticsPermission()
        }

        OverlayAndPiPViewManager.onStatisticsRequestEnd(this)

        // Success is decided after onStatisticsRequestEnd, so the overlay manager is notified
        // before the result is known.
        return if (PermissionManager.hasStatisticsPermission()) {

            Tools.logW(getTag(), "getPermissionStatistics")
            sendEvent(Category.getStatistics(), Label.getSuccess())

            true
        } else {
            Tools.logD(getTag(), "notGetPermissionStatistics")

            false
        }
    }
}
