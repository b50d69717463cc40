/*
 * Decides which of several runtime permissions or settings the app still lacks, and starts the
 * system flow that asks the user for it. checkPermissions walks the requested types in order and
 * wraps the first missing one in a ResultCheckPermissions whose callback calls the matching
 * request method. Each request method runs a type-specific preparation step, then starts
 * SettingPermissionsService with the type, the requester code and the caller's logicCode. Results
 * arrive through the service's LiveData, which callers subscribe to with observeResult; a null
 * value there means no result is pending.
 */
package code.utils.managers

import code.utils.interfaces.getTAG
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.provider.Settings

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import code.jobs.services.SettingPermissionsService
import code.ui.pip_activities.hint_accessibility_on.PipHintAccessibilityActivity
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.interfaces.ITagImpl
import code.utils.tools.AccessibilityTools
import code.utils.tools.Tools
import code.utils.tools.XiaomiTools

class PermissionManager{

    /**
     * All members live in the companion, so callers use them as
     * PermissionManager.checkPermissions(...) without creating an instance.
     */
    companion object Static: ITagImpl {
        /**
         * Uses postValue, so the null reaches observers on a later main-thread pass, not before
         * this call returns.
         */
        fun resetResultData(){
            Tools.log(getTAG(), "resetResultData()")
            SettingPermissionsService.getResultLiveData().postValue(null)
        }

        // возвращает первое отсутствующее разрешение из списка
        fun checkPermissions(
            logicCode: Int,
            vararg permissions: PermissionRequestType
        ): ResultCheckPermissions{
            // Scans the types in the caller's order, so with (GET_OVERLAY_PERMISSION,
            // GET_STATISTICS_PERMISSION) and both missing, the overlay request is returned. The
            // callback captures logicCode, so the later service result carries the same value.
            var result1: ResultCheckPermissions? = null
            for (type in permissions) {
                when(type){
                    PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION -> {
                        if (!isBackgroundStartGranted()){
                            result1 = ResultCheckPermissions(
                                PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION
                            ){ objContext, requesterCode ->
                                requestBackgroundStartPermission(objContext, requesterCode, logicCode)
                            }
                        }
                    }
                    PermissionRequestType.GET_OVERLAY_PERMISSION -> {
                        if (!isOverlayGranted()){
                            result1 = ResultCheckPermissions(
                                PermissionRequestType.GET_OVERLAY_PERMISSION
                            ){ objContext, requesterCode ->
                                requestOverlayPermission(objContext, requesterCode, logicCode)
                            }
                        }
                    }
                    PermissionRequestType.GET_STATISTICS_PERMISSION -> {
                        if (!isStatisticsGranted()){
                            result1 = ResultCheckPermissions(
                                PermissionRequestType.GET_STATISTICS_PERMISSION
                            ){ objContext, requesterCode ->
                                requestStatisticsPermission(objContext, requesterCode, logicCode)
                            }
                        }
                    }
                    PermissionRequestType.GET_PIP_PERMISSION -> {
                        // isGrantedPipPermission returns false when PiP is unsupported, so without
                        // this guard such devices would be sent to request a permission they can
                        // never grant.
                        if (OverlayAndPiPViewManager.isPipSupported() &&
                            !isGrantedPipPermission()
                        ){
                            result1 = ResultCheckPermissions(
                                PermissionRequestType.GET_PIP_PERMISSION
                            ){ objContext, requesterCode ->
                                requestPipPermission(objContext, requesterCode, logicCode)
                            }
                        }
                    }
                    PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE -> {
                        if (!AccessibilityTools.isCleanerServiceEnabled()) {
                            result1 = ResultCheckPermissions(
                                PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE
                            ){ objContext, requesterCode ->
                                getCleanerAccessibilityService(objContext, requesterCode, logicCode)
                            }
                        }
                    }
                    PermissionRequestType.GET_MEMORY_PERMISSION -> {
                        if (!StoragePermissionManager.checkStoragePermission()){
                            result1 = ResultCheckPermissions(
                                PermissionRequestType.GET_MEMORY_PERMISSION
                            ){ objContext, requesterCode ->
                                requestMemoryPermission(objContext, requesterCode, logicCode)
                            }
                        }
                    }
                    else -> {}
                }
                if (result1 != null){
                    break
                }
            }
            // If nothing is missing, or no types were passed, the result is EMPTY with a null
            // callback, so callers must check the type or null before invoking the callback.
            return result1 ?: ResultCheckPermissions(
                PermissionRequestType.EMPTY,
                null
            )
        }

        /**
         * A null owner does not register the observer. It only clears the pending value, so the
         * observer passed in is never called.
         */
        fun observeResult(owner: LifecycleOwner?, observer: Observer<PermissionRequestResult>){
            if (owner != null){
                SettingPermissionsService.getResultLiveData().observe(owner, observer)
            }else{
                resetResultData()
            }
        }

        /**
         * The owner argument is not used. A stale value is cleared only when the service is not
         * running, so a result from a running request survives.
         */
        fun attachLifecycle(owner: LifecycleOwner?){
            if (!SettingPermissionsService.isStarted()){
                SettingPermissionsService.getResultLiveData().postValue(null)
            }
        }

        /**
         * Preparation runs before the context lookup. If Tools.getContext cannot resolve
         * objContext, the preparation has still run but no service is started and no result is
         * posted.
         */
        fun requestStatisticsPermission(
            objContext: Any,
            requesterCode: ActivityRequestCode,
            logicCode: Int
        ){
            AccessibilityTools.prepareStatisticsRequest(objContext)
            Tools.getContext(objContext)?.let {
                SettingPermissionsService.start(
                    it,
                    PermissionRequestType.GET_STATISTICS_PERMISSION,
                    requesterCode,
                    logicCode
                )
            }
        }

        /**
         * These has* wrappers only forward to the is*Granted checks with the same default context.
         */
        fun hasStatisticsPermission(ctx: Context = Res.getAppContext()): Boolean = isStatisticsGranted(ctx)
        fun hasStartActivityFromBackgroundPermission(ctx: Context = Res.getAppContext()): Boolean = isBackgroundStartGranted(ctx)
        fun hasOverlayPermission(ctx: Context = Res.getAppContext()): Boolean = isOverlayGranted(ctx)
        fun hasPiPPermission(ctx: Context = Res.getAppContext()): Boolean = isGrantedPipPermission(ctx)

        fun isStatisticsGranted(
            ctx: Context = Res.getAppContext()
        ): Boolean{
            // Devices without usage-stats support count as granted. Only MODE_ALLOWED counts as
            // granted, so MODE_DEFAULT or MODE_IGNORED both return false.
            return if (Tools.supportsUsageStatsPermission()) {
                val op = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                val mode =
                    op.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Res.getAppContext().packageName)
                mode == AppOpsManager.MODE_ALLOWED
            }else true
        }

        /**
         * The storage request always goes out. The tracking service starts only when background
         * start is granted and all-files access is supported, so otherwise no
         * GET_MEMORY_PERMISSION result is posted through the service.
         */
        fun requestMemoryPermission(
            objContext: Any,
            requesterCode: ActivityRequestCode,
            logicCode: Int
        ){
            //запрашиваем разрешение на работу с хранилищем
            StoragePermissionManager.requestPermissions(objContext)
            // отслеживаем получение доступа ко всем файлам
            if (isBackgroundStartGranted() && Tools.supportsAllFilesAccess()){
                Tools.getContext(objContext)?.let {
                    SettingPermissionsService.start(
                        it,
                        PermissionRequestType.GET_MEMORY_PERMISSION,
                        requesterCode,
                        logicCode
                    )
                }
            }
        }

        /**
         * Does nothing when all-files access is unsupported. It first tries the settings screen
         * for this package. If no activity resolves it, it falls back to the general all-files
         * screen.
         */
        fun requestAllFilesAccess(objContext: Any?){
            if(Tools.supportsAllFilesAccess()) {
                var intent = Intent(
                    Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + Res.getAppContext().packageName)
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                if (!Tools.canResolveIntent(intent = intent)){
                    intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    // The fallback is a new Intent, so both flags must be added again. NO_HISTORY
                    // and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
                    // the recents list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                }
                // The result comes back under the storage manager's request code, not through
                // SettingPermissionsService.
                Tools.startActivityForResult(objContext, intent, StoragePermissionManager.getManageStorageRequestCode())
            }
        }

        /**
         * Opens the MIUI background-start settings before the service starts, so the tracking
         * service starts after the settings screen has been requested.
         */
        fun requestBackgroundStartPermission(
            objContext: Any,
            requesterCode: ActivityRequestCode,
            logicCode: Int
        ){
            XiaomiTools.openBackgroundStartSettings(objContext)
            Tools.getContext(objContext)?.let {
                SettingPermissionsService.start(
                    it,
                    PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION,
                    requesterCode,
                    logicCode
                )
            }
        }

        fun isBackgroundStartGranted(
            ctx: Context = Res.getAppContext()
        ): Boolean{
            // Outside MIUI, background start is treated as always granted, so checkPermissions
            // never returns this type there.
            return if(XiaomiTools.isMiui()) {
                if (XiaomiTools.isBackgroundStartAllowed(ctx)) true else false
            }else true
        }

        fun requestOverlayPermission(
            objContext: Any,
            requesterCode: ActivityRequestCode,
            logicCode: Int
        ){
            OverlayAndPiPViewManager.prepareOverlayRequest(objContext)
            Tools.getContext(objContext)?.let {
                SettingPermissionsService.start(
                    it,
                    PermissionRequestType.GET_OVERLAY_PERMISSION,
                    requesterCode,
                    logicCode
                )
            }
        }

        fun isOverlayGranted(
            ctx: Context = Res.getAppContext()
        ): Boolean{
            // Like the statistics check, devices without overlay-permission support count as
            // granted.
            return if (Tools.supportsOverlayPermission()){
                if (Settings.canDrawOverlays(ctx)) true else false
            }else true
        }

        fun requestPipPermission(
            objContext: Any,
            requesterCode: ActivityRequestCode,
            logicCode: Int
        ){
            OverlayAndPiPViewManager.preparePipRequest(objContext)
            Tools.getContext(objContext)?.let {
                SettingPermissionsService.start(
                    it,
                    PermissionRequestType.GET_PIP_PERMISSION,
                    requesterCode,
                    logicCode
                )
            }
        }

        fun isGrantedPipPermission(
            ctx: Context = Res.getAppContext()
        ): Boolean{
            // Unlike the other checks, an unsupported feature counts as not granted here. Because
            // of the safe cast, a missing AppOpsManager gives a null mode, which compares unequal
            // to MODE_ALLOWED and yields false.
            return if (!OverlayAndPiPViewManager.isPipSupported()) false
            else{
                try {
                    val ops = ctx.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager
                    val mode = ops?.checkOpNoThrow(
                        AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                        Process.myUid(),
                        Res.getAppContext().packageName
                    )
                    mode == AppOpsManager.MODE_ALLOWED
                }catch (e: Throwable){
                    Tools.logError(
                        getTAG(),
                        "ERROR!!! isGrantedPipPermission()",
                        e
                    )
                    false
                }
            }
        }

        fun getCleanerAccessibilityService(
            objContext: Any,
            requesterCode: ActivityRequestCode,
            logicCode: Int
        ){
            // With the hint enabled and PiP granted, the hint activity opens and the request waits
            // 500 ms. Otherwise delayMs stays 0 and the request is scheduled at once through
            // Tools.runDelayed.
            var delayMs = 0L
            //показываем подсказку перед запросом сервиса доступности
            if (!OverlayAndPiPViewManager.isPipHintDisabled() && isGrantedPipPermission()){
                PipHintAccessibilityActivity.open()
                delayMs = 500L
            }
            Tools.runDelayed(
                delayMs
            ) {
                AccessibilityTools.prepareAccessibilityRequest(objContext)
                Tools.getContext(objContext)?.let {
                    SettingPermissionsService.start(
                        it,
                        PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE,
                        requesterCode,
                        logicCode
                    )
                }
            }
        }

        /**
         * Stops the tracking service. It does not clear the LiveData value; resetResultData does
         * that.
         */
        fun clearPermissionService(){
            SettingPermissionsService.stop()
        }
    }

    /**
     * code is the integer form of each type, and fromCode turns an integer back into a type.
     */
    enum class PermissionRequestType(val code: Int){
        EMPTY(0),
        //разрешение запуска активити из фонового режим (функция для мирлью)
        GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION(1),
        //разрешение на добавление view поверх всех (overlay)
        GET_OVERLAY_PERMISSION(2),
        //запрос доступа к сатистике использования
        GET_STATISTICS_PERMISSION(3),
        //запуск сервиса доступности для очистки
        START_CLEANER_ACCESSIBILITY_SERVICE(4),
        //разрешение на картинку в картинке
        GET_PIP_PERMISSION(5),
        //разрешение на хранилище
        GET_MEMORY_PERMISSION(6);
        companion object {
            /**
             * Unknown codes map to EMPTY rather than throwing: fromCode(4) gives
             * START_CLEANER_ACCESSIBILITY_SERVICE, while fromCode(7) or fromCode(-1) gives EMPTY.
             */
            fun fromCode(code: Int): PermissionRequestType =
                PermissionRequestType.values().find { it.code == code } ?: EMPTY
        }
    }

    /**
     * checkPermissions sets callback to null only together with type EMPTY. For every other type
     * the callback starts that type's request with the caller's context and requester code.
     */
    data class ResultCheckPermissions(
        val type: PermissionRequestType,
        val callback: ((objContext: Any, requesterCode: ActivityRequestCode) -> Unit)?
    )

    /**
     * The value observeResult delivers: whether the permission was obtained, which type it was,
     * and the logicCode passed to the request, so an observer can tell which of its own requests
     * finished.
     */
    data class PermissionRequestResult(
        val result: Boolean,
        val type: PermissionRequestType,
        val logicCode: Int
    )
}
