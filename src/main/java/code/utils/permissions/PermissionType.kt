/*
 * Describes each permission the app can ask for and ties it to a request code, a name string, an
 * icon and an optional image. isGranted, viaService and requestPermission each pick the matching
 * PermissionTools call for the entry. PIP_OR_OVERLAY forwards to PICTURE_IN_PICTURE or OVERLAY,
 * depending on whether picture-in-picture is available. A successful isGranted check also sets a
 * per-entry LiveData flag to true, and subscribeOnGranted lets lifecycle owners react to that
 * flag. Permanently-denied flags are kept in preferences under keys built from the entry name.
 */
package code.utils.permissions

import android.content.Context
import android.os.Looper
import androidx.annotation.CheckResult
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import code.utils.PhUtils
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.interfaces.IActivityOrFragment
import code.utils.tools.Tools
import com.belreren.R
import com.belreren.clear_cache_accessibility_service.ClearCacheAccessibilityManager

@Suppress("EnumEntryName")
enum class PermissionType(
    val requestCode: Int,
    @StringRes val resName: Int,
    @DrawableRes val resIcon: Int,
    @DrawableRes val resImage: Int? = null

) {

    SD_CARD(
        ActivityRequestCode.SD_CARD_PERMISSION_REQUEST.code,
        R.string.sd_card,
        R.drawable.ic_sd_card_permission,
        R.drawable.img_sd_info
    ),
    /**
     * The name resource is chosen once, when the enum is initialized, so this label stays fixed
     * for the life of the process.
     */
    STORAGE(
        ActivityRequestCode.MANAGE_STORAGE_PERMISSION_REQUEST.code,
        if (Tools.isManageStorageSupported()) R.string.manage_storage_permission_name
        else R.string.write_external_storage_permission_name,
        R.drawable.ic_storage_permission
    ),
    ANDROID_DATA_STORAGE(
        ActivityRequestCode.ANDROID_DATA_STORAGE_PERMISSION_REQUEST.code,
        R.string.android_data_storage_permission_name,
        R.drawable.ic_android_data_storage_permission
    ),
    STATISTICS(
        ActivityRequestCode.USAGE_ACCESS_SETTINGS.code,
        R.string.statistics_permission_name,
        R.drawable.ic_statistics_permission
    ),
    OVERLAY(
        ActivityRequestCode.REQUEST_CODE_MANAGE_OVERLAY_PERMISSION.code,
        R.string.overlay_permission_name,
        R.drawable.ic_overlay_permission
    ),
    PICTURE_IN_PICTURE(
        ActivityRequestCode.PICTURE_IN_PICTURE_SETTINGS.code,
        R.string.picture_in_picture_permission_name,
        R.drawable.ic_picture_in_picture_permission
    ),
    /**
     * The label is fixed when the enum is initialized, while isGranted, viaService and
     * requestPermission check PiP availability again on each call.
     */
    PIP_OR_OVERLAY(
        ActivityRequestCode.PIP_OR_OVERLAY_PERMISSIONS.code,
        if (PermissionTools.isPipAvailable()) R.string.picture_in_picture_permission_name
        else R.string.overlay_permission_name,
        R.drawable.ic_picture_in_picture_permission
    ),
    START_ACTIVITY_FROM_BACKGROUND(
        ActivityRequestCode.GRAND_BACKGROUND_START_ACTIVITY_PERMISSIONS.code,
        R.string.start_activity_from_background_permission_name,
        R.drawable.ic_start_activity_from_background_permission
    ),
    NOTIFICATION_MANAGER(
        ActivityRequestCode.NOTIFICATION_MANAGER_PERMISSIONS.code,
        R.string.notification_manager_permission_name,
        R.drawable.ic_notification_manager_permission,
    ),
    ACCESSIBILITY_SERVICE(
        ActivityRequestCode.ACCESSIBILITY_SETTINGS.code,
        R.string.accessibility_permission_name,
        R.drawable.ic_accessibility_permission,
    );

    /**
     * Each entry is a singleton, so every subscriber to an entry shares one flag. It starts false,
     * and the code here only ever sets it to true, so it is never cleared.
     */
    private val isGrantedLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)

    /**
     * A null context returns false and leaves the LiveData unchanged.
     */
    fun isGranted(context: Context?): Boolean {
        if (context == null) return false
        val result = when (this) {
            SD_CARD -> PermissionTools.hasSdCardAccess(context)
            STORAGE -> PermissionTools.hasStorageAccess(context)
            ANDROID_DATA_STORAGE -> PermissionTools.hasAllFilesAccess(context)
            STATISTICS -> PermissionTools.isGrantedUsageStatsPermission(context)
            OVERLAY -> PermissionTools.canDrawOverlays(context)
            PICTURE_IN_PICTURE -> PermissionTools.isPipPermissionGranted(context)
            // Forwarding also updates the delegate's flag. With PiP available and granted, both
            // PICTURE_IN_PICTURE and PIP_OR_OVERLAY are set to true.
            PIP_OR_OVERLAY -> if (PermissionTools.isPipAvailable()) PICTURE_IN_PICTURE.isGranted(context)
            else OVERLAY.isGranted(context)
            START_ACTIVITY_FROM_BACKGROUND -> PermissionTools.isXiaomiPermissionGranted(context)
            NOTIFICATION_MANAGER -> PermissionTools.isNotificationListenerEnabled(context)
            ACCESSIBILITY_SERVICE -> ClearCacheAccessibilityManager.isAccessibilityEnabled(context)
        }
        // Checks also run off the main thread (PermissionManager.makeRequest), where LiveData
        // takes the value through postValue.
        if (result && isGrantedLiveData.getValue() != true) {
            // setValue makes the new value visible to the next getValue check at once. postValue
            // only queues it, so two background checks that run before dispatch can each post
            // true.
            if (Looper.myLooper() == Looper.getMainLooper()) isGrantedLiveData.setValue(true)
            else isGrantedLiveData.postValue(true)
        }
        // A false result leaves an earlier true flag in place, so the return value and the
        // LiveData can disagree after a permission is revoked.
        return result
    }


    /**
     * SD_CARD and ANDROID_DATA_STORAGE always give false. The settings-based kinds give true, and
     * STORAGE depends on the device and on the rationale state.
     */
    fun viaService(client: IActivityOrFragment): Boolean = when (this) {
        SD_CARD -> false
        // This is true when manage-storage is supported, or when the runtime rationale should be
        // shown; otherwise it is false.
        STORAGE -> Tools.isManageStorageSupported() || PermissionTools.shouldShowStorageRationale(
            client
        )

        ANDROID_DATA_STORAGE -> false

        STATISTICS, OVERLAY, PICTURE_IN_PICTURE -> true

        PIP_OR_OVERLAY -> if (PermissionTools.isPipAvailable()) PICTURE_IN_PICTURE.viaService(client)
        else OVERLAY.viaService(client)

        START_ACTIVITY_FROM_BACKGROUND -> true
        NOTIFICATION_MANAGER -> true
        ACCESSIBILITY_SERVICE -> true
    }

    /**
     * Pairs this entry with the text shown to explain why it is needed.
     */
    fun makePermission(reasonText: String) = Permission(this, reasonText)

    fun requestPermission(client: IActivityOrFragment) {
        when (this) {
            SD_CARD -> PermissionTools.requestStorageAccess(client)
            STORAGE -> PermissionTools.requestAllFilesAccess(client)
            ANDROID_DATA_STORAGE -> PermissionTools.requestAndroidDataAccess(client)
            STATISTICS -> PermissionTools.requestUsageAccess(client)
            OVERLAY -> PermissionTools.requestOverlayPermission(client)
            PICTURE_IN_PICTURE -> PermissionTools.requestPictureInPicture(client)
            // This uses the same PiP availability test as isGranted and viaService, so all three
            // pick the same underlying permission.
            PIP_OR_OVERLAY -> {
                if (PermissionTools.isPipAvailable()) {
                    PermissionTools.requestPictureInPicture(client)
                } else {
                    PermissionTools.requestOverlayPermission(client)
                }
            }
            START_ACTIVITY_FROM_BACKGROUND -> PermissionTools.requestXiaomPermission(client)
            NOTIFICATION_MANAGER -> PermissionTools.requestNotificationAccess(client)
            ACCESSIBILITY_SERVICE -> PermissionTools.requestAccessibilityService(client)
        }
        // Runs after every branch, once the request has been started and not once it has been
        // answered.
        PhUtils.refresh()
    }

    /**
     * LiveData sends the latest value when the owner becomes active, so an entry that is already
     * flagged calls the callback as soon as it subscribes. A null owner is ignored.
     */
    fun subscribeOnGranted(
        lifecycleOwner: LifecycleOwner?,
        callback: (PermissionType) -> Unit
    ) {
        if (lifecycleOwner == null) return
        isGrantedLiveData.observe(lifecycleOwner, Observer {
            if (it == true) callback(this)
        })
    }

    /**
     * This removes every observer this owner holds on this entry's flag, including any added by
     * other callers with the same owner.
     */
    fun unsubscribeOnGranted(lifecycleOwner: LifecycleOwner?) {
        if (lifecycleOwner == null) return
        isGrantedLiveData.removeObservers(lifecycleOwner)
    }

    //region Permanently denied
    fun isPermanentlyDenied(): Boolean =
        PermissionTools.getBooleanPref(PermissionTools.permanentlyDeniedKey(name), false)

    /**
     * Passing false clears the flag. The key is built from the entry name, so renaming an entry
     * orphans its stored value.
     */
    @CheckResult
    fun savePermanentlyDenied(value: Boolean = true): Boolean {
        return PermissionTools.putBooleanPref(PermissionTools.permanentlyDeniedKey(name), value)
    }

    /**
     * Only STORAGE has extra text, and only while the storage rationale should be shown; every
     * other case gives null.
     */
    fun getAdditionalDescription(client: IActivityOrFragment): String? = when (this) {
        STORAGE -> when (PermissionTools.shouldShowStorageRationale(client)) {
            true -> Res.getString(R.string.text_storage_additional_description)
            false -> null
        }

        else -> null
    }


    //endregion

    companion object {
        /**
         * Matches exact, case-sensitive entry names, like valueOf, but returns null instead of
         * throwing for an unknown name.
         */
        fun fromTypeName(typeName: String): PermissionType? {
            return when (typeName) {
                "PIP_OR_OVERLAY" -> PIP_OR_OVERLAY
                "SD_CARD" -> SD_CARD
                "START_ACTIVITY_FROM_BACKGROUND" -> START_ACTIVITY_FROM_BACKGROUND
                "STORAGE" -> STORAGE
                "OVERLAY" -> OVERLAY
                "NOTIFICATION_MANAGER" -> NOTIFICATION_MANAGER
                "PICTURE_IN_PICTURE" -> PICTURE_IN_PICTURE
                "STATISTICS" -> STATISTICS
                "ANDROID_DATA_STORAGE" -> ANDROID_DATA_STORAGE
                "ACCESSIBILITY_SERVICE" -> ACCESSIBILITY_SERVICE

                else -> null
            }
        }
    }
}
