/*
 * Waits on a background thread for one permission and reports back. start raises the needWork flag
 * and sends an intent carrying the type, logic, requester code and payload. onHandleIntent decodes
 * the intent, goes foreground, and then polls through waitForCondition until the permission is
 * granted, the limit passes or needWork is cleared. While needWork is still set, the result goes
 * to resultLiveData and BackToAppBroadcastReceiver is broadcast. Every request field lives in the
 * companion, so each new start or handled intent overwrites the earlier values.
 */
package code.jobs.services

import android.app.ForegroundServiceStartNotAllowedException
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import code.di.PresenterComponent
import code.jobs.receivers.BackToAppBroadcastReceiver
import code.ui.pip_activities.hint_accessibility_on.PipHintAccessibilityActivity
import code.utils.consts.ActivityRequestCode
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.managers.OverlayAndPiPViewManager
import code.utils.permissions.PermissionRequestLogic
import code.utils.permissions.PermissionTools
import code.utils.permissions.PermissionType
import code.utils.tools.Tools

/**
 * Polls until a requested permission is granted or a timeout passes, then posts the result and
 * broadcasts back to the requester. Request state lives in the companion, so start and stop can
 * reach it without a service instance.
 */
class CheckPermissionsService : BaseIntentService(Static.TAG) {

    /**
     * Posted when a wait finishes. isSuccess is the grant state read after the wait, whether the
     * wait ended on grant, timeout or stop.
     */
    data class ServicePermissionRequestResult(
        val permissionLogic: PermissionRequestLogic,
        val type: PermissionType,
        val isSuccess: Boolean
    )

    /**
     * Like the other logicWork methods, it reads the companion field permissionType, so it is
     * valid only after onHandleIntent has assigned it.
     */
    private fun logicWorkWithStartActivityFromBackgroundPermission(): Boolean {
        Tools.logDebug(getTag(), "logicWorkWithStartActivityFromBackgroundPermission()")
        //waiting 30 sec
        waitForCondition(30, "PermissionBackgroundStartActivity") { permissionType.isGranted(this) }

        /**
         * Checked again because the wait may also end on timeout or on stop.
         */
        if(permissionType.isGranted(this)) {
            Tools.logInfo(getTag(), "getPermissionBackgroundStartActivity")
            return true
        }

        Tools.logError(getTag(), "notGetPermissionBackgroundStartActivity")
        return false
    }

    /**
     * Used for OVERLAY and also for PIP_OR_OVERLAY when PiP is unavailable. In the second case
     * permissionType is PIP_OR_OVERLAY, so that type's isGranted is the one polled.
     */
    private fun logicWorkWithOverlayPermission(): Boolean {
        Tools.logDebug(getTag(), "logicWorkWithOverlayPermission()")
        //waiting 30 sec
        waitForCondition(30, "PermissionOverlayView") { permissionType.isGranted(this) }

        if(permissionType.isGranted(this)) {
            Tools.logInfo(getTag(), "getPermissionOverlayView")
            return true
        }

        Tools.logError(getTag(), "notGetPermissionOverlayView")
        return false
    }

    /**
     * The result comes from the check after the wait, so a grant that lands just after the last
     * poll still counts as success.
     */
    private fun logicWorkWithNotificationManagerPermission(): Boolean {
        Tools.logDebug(getTag(), "logicWorkWithNotificationManagerPermission()")
        //waiting 30 sec
        waitForCondition(30, "PermissionNotificationManager") { permissionType.isGranted(this) }

        if(permissionType.isGranted(this)) {
            Tools.logInfo(getTag(), "getPermissionNotificationManager")
            return true
        }

        Tools.logError(getTag(), "notGetPermissionNotificationManager")
        return false
    }

    /**
     * The overlay/PiP grant and PiP availability are sampled once before the 60 s wait and reused
     * afterwards, so the cleanup branch matches the setup even if either changes during the wait.
     */
    private fun logicWorkWithCleanerAccessibilityService(): Boolean {
        Tools.logDebug(getTag(), "logicWorkWithCleanerAccessibilityService()")

        val isPipAvailable = PermissionTools.isPipAvailable()
        val isGrantedPermissionOverlay = PermissionTools.getPipOrOverlayType().isGranted(this)

        //show Overlay view if no PiP
        if (isGrantedPermissionOverlay && !isPipAvailable) {
            // The overlay service starts here only when overlay is granted and PiP is unavailable;
            // the PiP path relies on the hint that start opened.
            OverlayAndPiPViewManager.startOverlayService(this)
        }

        //waiting 60 sec
        waitForCondition(60, "StartCleanerAccessibilityService") { permissionType.isGranted(this) }

        // Cleanup mirrors the setup: it closes the PiP hint when the feature is enabled, or stops
        // the overlay service. Nothing is done when the overlay/PiP type was not granted.
        if (isGrantedPermissionOverlay) {
            //if PiPAvailable
            if(isPipAvailable) {
                if(Tools.isFeatureEnabled()) {
                    PipHintAccessibilityActivity.close(this)
                }

            } else { //no PiPAvailable
                //close Overlay view if no PiP
                OverlayAndPiPViewManager.stopOverlayService(this)
            }
        }

        if(permissionType.isGranted(this)) {
            Tools.logInfo(getTag(), "StartCleanerAccessibilityService")
            return true
        }

        Tools.logError(getTag(), "notStartCleanerAccessibilityService")
        return false
    }

    /**
     * The limit here is 60 s, which is 600 polls of 100 ms, twice the storage and overlay waits.
     */
    private fun logicWorkStatisticsPermission(): Boolean {
        Tools.logDebug(getTag(), "logicWorkStatisticsPermission()")
        //waiting 60 sec
        waitForCondition(60, "PermissionStatistics") { permissionType.isGranted(this) }

        if(permissionType.isGranted(this)) {
            Tools.logInfo(getTag(), "getPermissionStatistics")
            return true
        }

        Tools.logError(getTag(), "notGetPermissionStatistics")
        return false
    }

    /**
     * Also reached for PIP_OR_OVERLAY when PiP is available, and then permissionType is
     * PIP_OR_OVERLAY rather than PICTURE_IN_PICTURE.
     */
    private fun logicWorkPiPPermission(): Boolean {
        Tools.logDebug(getTag(), "logicWorkPiPPermission()")
        //waiting 60 sec
        waitForCondition(60, "PermissionPiP") { permissionType.isGranted(this) }

        if(permissionType.isGranted(this)) {
            Tools.logInfo(getTag(), "getPermissionPiP")
            return true
        }

        Tools.logError(getTag(), "notGetPermissionPiP")
        return false
    }

    private fun logicWorkManageStorage(): Boolean {
        Tools.logDebug(getTag(), "logicWorkManageStorage()")

        //waiting 30 sec
        waitForCondition(30, "PermissionManageStorage") { permissionType.isGranted(this) }

        if(permissionType.isGranted(this)) {
            Tools.logInfo(getTag(), "getPermissionManageStorage")
            return true
        }

        Tools.logError(getTag(), "notGetPermissionManageStorage")
        return false
    }

    /**
     * Polls every 100 ms, so second * 10 iterations give the limit. For example, second = 30 gives
     * 300 polls, about 30 s plus the time each check takes. The sleep comes first, so the
     * condition is first tested after 100 ms. Nothing is returned, and callers read the grant
     * state themselves.
     */
    private fun waitForCondition(
        second: Long,
        methodName: String,
        condition: () -> Boolean
    ) {
        Tools.logDebug(getTag(), "startTimer$methodName")
        // With second = 0 the range 1..0 is empty, so the loop body never runs and the wait
        // returns at once.
        for (count in 1L..second * 10) {
            Tools.sleepQuietly(100)

            // needWork is tested before the condition, so stop ends the wait within about 100 ms.
            if (!needWork) {
                Tools.logDebug(getTag(), "runTimer$methodName  brake")
                break
            }

            if (condition()) break

            //if time is end
            if(count == second * 10) break
        }
        Tools.logDebug(getTag(), "endTimer$methodName")
    }

    override fun injectComponent(presenterComponent: PresenterComponent) {
        presenterComponent.injectBaseIntentService(this)
    }

    /**
     * Goes foreground as soon as the service is created, after the base class has injected
     * dependencies.
     */
    override fun onCreate() {
        super.onCreate()
        tryStartForeground()
    }

    /**
     * Clearing needWork ends any running wait on its next poll and keeps onHandleIntent from
     * posting or broadcasting. stopSelf then asks the service to stop.
     */
    private fun onForegroundError(tw: Throwable) {
        Tools.logCrash2(getTag(), "ERROR!!! tryStartForeground()", tw)

        needWork = false

        stopSelf()
    }

    /**
     * Returns true only when startForeground succeeds, or when the feature is off. It tries the
     * specific notification first and falls back to the default one. If both are null, or
     * startForeground throws, the error goes through onForegroundError and the method returns
     * false.
     */
    private fun tryStartForeground(): Boolean {
        // When the feature is off, success is reported without going foreground, matching the
        // plain startService used by start.
        if (!Tools.isFeatureEnabled()) return true

        var notification = LocalNotificationManager.getForegroundNotification(
            beforeDeleteChannelCallback = ::logBeforeDeleteForegroundChannel
        )

        if(notification == null) {
            notification = LocalNotificationManager.getDefaultForegroundNotification(
                beforeDeleteChannelCallback = ::logBeforeDeleteForegroundChannel
            )
        }

        // The elvis branch runs only when notification is null, because also returns its non-null
        // receiver. Exceptions are caught inside the block.
        notification?.also {  notificationNN ->
            try {
                // On API 34 and above the short-service foreground type is passed explicitly;
                // older levels use the two-argument call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    startForeground(
                        LocalNotificationManager.NotificationObject.OVERLAY_VIEW_SERVICE.id,
                        notificationNN,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE
                    )
                } else startForeground(
                    LocalNotificationManager.NotificationObject.OVERLAY_VIEW_SERVICE.id,
                    notificationNN
                )

                // Returns from tryStartForeground itself, not just from the also lambda, because
                // also is inline.
                return true

            } catch (tw: Throwable) {
                onForegroundError(tw)
            }

        } ?: onForegroundError(Throwable("foreground notification is null"))

        return false
    }

    /**
     * Passed to LocalNotificationManager as the callback run before a foreground channel is
     * deleted. It records a crash log with a fresh stack trace.
     */
    private fun logBeforeDeleteForegroundChannel() {
        Tools.logCrash2(getTag(), "ERROR!!! tryStartForeground() need beforeDeleteChannelCallback { }", Throwable())
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. If tryStartForeground returns
     * false, the intent is dropped, with no wait, result or broadcast.
     */
    override fun onHandleIntent(intent: Intent?) {
        Tools.logDebug(getTag(), "onHandleIntent(needWork = $needWork)")
        super.onHandleIntent(intent)

        //try to start foreground
        val res = tryStartForeground()
        if (!res) return

        //get input data
        val sType = intent?.getStringExtra("KEY_PERMISSION_TYPE") ?: ""
        // When fromTypeName gives null for a missing or unknown name, nothing below runs. No
        // result is posted, and the companion fields keep their earlier values.
        PermissionType.fromTypeName(sType)?.also { typeNN ->
            permissionType = typeNN

            (intent?.getStringExtra("KEY_LOGIC_CODE") ?: "").also {
                // A missing extra is passed to fromCodeName as an empty string.
                permissionLogic = PermissionRequestLogic.fromCodeName(it)
            }

            val emptyCode = ActivityRequestCode.EMPTY.code
            // Falls back to the EMPTY code both when the extra is absent and when the intent
            // itself is null.
            requesterCode = intent?.getIntExtra("KEY_REQUESTER_CODE", emptyCode) ?: emptyCode

            // Stays null when no payload was sent, and the null is forwarded as is in the
            // broadcast.
            payload = intent?.getBundleExtra("KEY_PAYLOAD")

            // A type with no branch yields false without waiting, yet the result and broadcast
            // still go out while needWork is set.
            val isSuccess = when(permissionType) {
                PermissionType.STORAGE -> logicWorkManageStorage()
                PermissionType.STATISTICS -> logicWorkStatisticsPermission()
                PermissionType.OVERLAY -> logicWorkWithOverlayPermission()
                PermissionType.PICTURE_IN_PICTURE -> logicWorkPiPPermission()
                // The choice between PiP and overlay is made when the intent is handled, not when
                // start ran.
                PermissionType.PIP_OR_OVERLAY -> {
                    val isPipAvailable = PermissionTools.isPipAvailable()
                    if (isPipAvailable) {
                        logicWorkPiPPermission()
                    } else {
                        logicWorkWithOverlayPermission()
                    }
                }
                PermissionType.START_ACTIVITY_FROM_BACKGROUND -> logicWorkWithStartActivityFromBackgroundPermission()
                PermissionType.NOTIFICATION_MANAGER -> logicWorkWithNotificationManagerPermission()
                PermissionType.ACCESSIBILITY_SERVICE -> logicWorkWithCleanerAccessibilityService()
                else -> false
            }
            Tools.logError(getTag(), "FINISH doWork($isSuccess)")

            //send to LiveData the result
            if(needWork)
                resultLiveData.postValue(
                    ServicePermissionRequestResult(
                    permissionLogic, permissionType, isSuccess
                ))

            if(needWork)
                // Sends the requester code, logic and payload taken from the companion fields set
                // above, not reread from the intent.
                BackToAppBroadcastReceiver.sendBroadcast(
                    this,
                    requesterCode,
                    permissionLogic,
                    payload
                )

        }

    }

    /**
     * Goes foreground on every start command, before the base class queues the intent for
     * onHandleIntent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        tryStartForeground()

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Shared by every instance and caller. The lateinit fields are assigned only in
     * onHandleIntent, and the logicWork methods read them only after that.
     */
    companion object Static: ITagImpl {

        /**
         * Set only by start; cleared by stop and onForegroundError. The poll loop reads it on the
         * worker thread.
         */
        private var needWork = false

        private lateinit var permissionType: PermissionType
        private lateinit var permissionLogic: PermissionRequestLogic
        private var payload: Bundle? = null
        private var requesterCode: Int = ActivityRequestCode.EMPTY.code

        /**
         * Keeps the last posted result, so an observer that attaches later still receives it.
         * postValue delivers to observers on the main thread.
         */
        private val resultLiveData = MutableLiveData<ServicePermissionRequestResult>()

        /**
         * Exposed as MutableLiveData, so callers can also write values into it.
         */
        fun getResultLiveData(): MutableLiveData<ServicePermissionRequestResult> {
            return resultLiveData
        }

        /**
         * Failures are only logged. On API 35 and above a disallowed foreground start is caught
         * and logged on its own, and any other throwable reaches the outer catch.
         */
        private fun tryStartForegroundService(ctx: Context, intent: Intent) {
            Tools.logDebug(TAG, "tryStartForegroundService()")

            try {
                // With the feature off, a plain startService is used, which matches
                // tryStartForeground skipping startForeground in that case.
                if (Tools.isFeatureEnabled()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        try {
                            ctx.startForegroundService(intent)
                        } catch (e: ForegroundServiceStartNotAllowedException) {
                            // App not in a valid state to start foreground service
                            // (e.g. started from bg)
                            Tools.logCrash2(TAG, "Cannot start FGS from background on Android 15+. " +
                                    "App may be in background or lack proper exemption.", e
                            )
                        }
                    } else {
                        ctx.startForegroundService(intent)
                    }

                } else ctx.startService(intent)

            } catch (tw: Throwable) {
                Tools.logCrash2(TAG, "ERROR!!! tryStartForegroundService()", tw)
            }
        }

        /**
         * needWork is set before the intent is sent, so the wait loop in the service runs. A stop
         * called before this point has no effect on the new request.
         */
        fun start(
            ctx: Context,
            permissionLogic: PermissionRequestLogic,
            permissionType: PermissionType,
            requesterCode: ActivityRequestCode,
            payload: Bundle?
        ) {
            Tools.logError(TAG, "start($permissionType)")

            // Stays true if the service never starts, until stop or the next start changes it.
            needWork = true

            //show accessibility hint if PiP available
            if(PermissionType.ACCESSIBILITY_SERVICE == permissionType) {
                val isPipAvailable = PermissionTools.isPipAvailable()
                // The PiP hint opens here, on the caller's side, only for the accessibility type,
                // when the overlay/PiP type is granted, PiP is available and the feature is on.
                // logicWorkWithCleanerAccessibilityService closes it after its wait.
                if (PermissionTools.getPipOrOverlayType().isGranted(ctx)) {
                    if (isPipAvailable) {
                        if (Tools.isFeatureEnabled()) {
                            PipHintAccessibilityActivity.open()
                        }
                    }
                }
            }

            //prepare params
            val intent = Intent(ctx, CheckPermissionsService::class.java)
                .putExtra(
                    "KEY_PERMISSION_TYPE",
                    permissionType.name
                )
                .putExtra(
                    "KEY_REQUESTER_CODE",
                    requesterCode.code
                )
                .putExtra(
                    "KEY_LOGIC_CODE",
                    permissionLogic.name
                )
                .putExtra(
                    "KEY_PAYLOAD",
                    payload
                )


            //try start foreground service
            tryStartForegroundService(ctx, intent)
        }

        /**
         * Only clears the flag. A running wait ends on its next poll and skips the result and
         * broadcast. Intents already queued still pass through onHandleIntent, but each wait exits
         * after its first 100 ms sleep.
         */
        fun stop() {
            Tools.logError(TAG, "stop()")

            needWork = false
        }
    }
}
