/*
 * Checks and requests broad storage access. On Android R it uses all-files access, and on older
 * versions the read and write external storage runtime permissions. The companion holds the
 * request codes, a shared LiveData of the granted state, and stateless request helpers that work
 * with a Fragment or an Activity. The instance wraps an IStoragePermission callback: it picks
 * between a rationale dialog and a direct request, and reads the permission results. Hosts call
 * checkAndRequestPermissions and then forward onRequestPermissionsResult, where a grant sets the
 * LiveData to true and calls callback.requestPermission. When Tools.isPermissionNeeded is false,
 * every check short-circuits to granted.
 */
package code.utils.managers

import code.utils.interfaces.getTAG
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import code.SuperCleanerApp
import code.utils.Preferences
import code.utils.consts.ActivityRequestCode
import code.utils.interfaces.ITagImpl
import code.utils.managers.PermissionManager.PermissionRequestType
import code.utils.managers.PermissionManager.PermissionRequestType.GET_MEMORY_PERMISSION
import code.utils.tools.Tools

class StoragePermissionManager(private val callback: IStoragePermission) {

    /**
     * The companion implements ITagImpl, so getTAG supplies the log tag for both companion and
     * instance logs.
     */
    companion object Static : ITagImpl {
        private val readStorageRequestCode = ActivityRequestCode.PERMISSIONS_REQUEST_READ_WRIGHT_STORAGE.code
        private val readStorageRationaleRequestCode =
            ActivityRequestCode.PERMISSIONS_REQUEST_READ_WRIGHT_STORAGE_RATIONALE.code
        private val readStorageSettingsRequestCode =
            ActivityRequestCode.PERMISSIONS_REQUEST_READ_WRIGHT_STORAGE_SETTINGS.code
        private val manageStorageRequestCode = ActivityRequestCode.MANAGE_STORAGE_PERMISSIONS_REQUEST.code
        private val grandBackgroundStartActivityPermissionsRequestCode =
            ActivityRequestCode.GRAND_BACKGROUND_START_ACTIVITY_PERMISSIONS.code

        /**
         * Seeded once when the companion object is created and afterwards updated by
         * checkStoragePermission and onGrantedPermission.
         */
        private val grantedLiveData = MutableLiveData<Boolean>().apply {
            // Evaluated against the application context when the companion is first initialized,
            // so that context must already exist at that point.
            value = isStorageGranted(SuperCleanerApp.appContext)
        }

        /**
         * Hands out the same mutable instance, so any holder can observe it and also change it.
         */
        fun getGrantedLiveData(): MutableLiveData<Boolean> = grantedLiveData

        fun getManageStorageRequestCode() = manageStorageRequestCode
        fun getReadStorageRequestCode() = readStorageRequestCode
        fun getReadStorageRationaleRequestCode() = readStorageRationaleRequestCode
        fun getReadStorageSettingsRequestCode() = readStorageSettingsRequestCode

        /**
         * On Android R only all-files access counts. Below R both read and write must be granted,
         * and one denial gives false.
         */
        private fun isStorageGranted(context: Context) =
            if (Tools.isAndroidR()) Environment.isExternalStorageManager() else {
                ContextCompat
                    .checkSelfPermission(
                        context,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat
                            .checkSelfPermission(
                                context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) == PackageManager.PERMISSION_GRANTED
            }

        /**
         * When permission is not needed it returns true without touching the LiveData. Otherwise
         * the LiveData is written only when the value changes, which avoids repeated
         * notifications; LiveData setValue must run on the main thread.
         */
        fun checkStoragePermission(ctx: Context = SuperCleanerApp.appContext): Boolean {
            if (!Tools.isPermissionNeeded()) {
                return true
            }
            val b = isStorageGranted(ctx)
            if (Static.getGrantedLiveData().value != b) Static.getGrantedLiveData().value = b
            return b
        }

        /**
         * On R this delegates with the default read code; below R it goes through the rationale
         * helper with the settings code.
         */
        fun requestStoragePermissions(o: Any) {
            if (Tools.isAndroidR())
                Static.requestPermissions(o)
            else
                Tools.requestPermissionsWithRationale(o, getReadStorageSettingsRequestCode())
        }

        /**
         * Below R only a Fragment or an Activity leads to a request, and other types are silently
         * ignored. On R the object goes to requestAllFilesAccess and i is not used. Errors are
         * logged and not rethrown.
         */
        fun requestPermissions(o: Any, i: Int = readStorageRequestCode) {
            Tools.logInfo(getTAG(), "requestPermissions($i)")
            try {
                if (!Tools.isPermissionNeeded()) {
                    return
                }
                if (Tools.isAndroidR()) {
                    PermissionManager.requestAllFilesAccess(o)
                } else {
                    when (o) {
                        is Fragment -> o.requestPermissions(
                            arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            i
                        )
                        is Activity -> o.requestPermissions(
                            arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            i
                        )
                        else -> {
                        }
                    }
                }
            } catch (e: Throwable) {
                Tools.logError(getTAG(), "ERROR!!! requestPermissions()", e)
            }
        }

        /**
         * Only the settings code counts here; the read and rationale codes return false.
         */
        fun isPermissionRequestCode(i: Int): Boolean {
            return i == getReadStorageSettingsRequestCode()
        }

        /**
         * Uses the rationale code, so a denial lands in the rationale branch of
         * onRequestPermissionsResult and marks the rationale as shown.
         */
        fun requestPermissionsRationale(o: Any) {
            Tools.logInfo(getTAG(), "requestPermissionsRationale()")
            Static.requestPermissions(o, getReadStorageRationaleRequestCode())
        }


    }

    /**
     * Returns true only when nothing needs requesting, and false once a dialog is shown or a
     * request is started.
     */
    private fun checkAndStartRequests(
        o: Any,
        i: Int
    ): Boolean {
        val isPermissionNeeded = Tools.isPermissionNeeded()
        if (!isPermissionNeeded) {
            return true
        }
        val permissions: PermissionManager.ResultCheckPermissions = PermissionManager.checkPermissions(i, GET_MEMORY_PERMISSION)
        // EMPTY means PermissionManager found nothing left to request for this code.
        if (PermissionRequestType.EMPTY == permissions.type) {
            return true
        }
        when (permissions.type) {
            GET_MEMORY_PERMISSION -> {
                val sdkR = Tools.isAndroidR()
                // On R the rationale dialog is always used, since all-files access has no system
                // rationale flag; below R the write permission's flag decides.
                val shouldShowRequestPermissionRationale =
                    if (sdkR) true else
                        when (o) {
                            is Fragment -> o.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            is Activity -> o.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            else -> false
                        }
                if (shouldShowRequestPermissionRationale) {
                    // The dialog's action forwards to the callback from the check result; if that
                    // callback is null, confirming does nothing.
                    callback.onShowInfoStoragePermissionDialog(sdkR) permissionDialog@{ objContext, requesterCode ->
                        permissions.callback?.invoke(objContext, requesterCode)
                    }
                } else {
                    requestPermissions(o, readStorageRequestCode)
                }
            }
            else -> {
            }
        }
        return false
    }

    /**
     * Sets the LiveData to true directly without rechecking the system state.
     */
    private fun onGrantedPermission() {
        Tools.logInfo(getTAG(), "onGrantedPermission()")
        grantedLiveData.value = true
        callback.requestPermission()
    }

    fun hasStoragePermission(): Boolean {
        if (!Tools.isPermissionNeeded()) {
            return true
        }
        return checkStoragePermission(SuperCleanerApp.appContext)
    }

    fun onRequestPermissionsResult(i: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        Tools.logInfo(getTAG(), "onRequestPermissionsResult($i)")
        when (i) {
            readStorageRequestCode -> {
                // 0 equals PERMISSION_GRANTED, and only the first result, the read permission, is
                // checked.
                if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                    onGrantedPermission()
                } else {
                    // After an earlier rationale denial, a plain denial shows the info dialog with
                    // no action; otherwise the dialog is just hidden.
                    if (Preferences.isStorageRationaleShown()) {
                        callback.onShowInfoStoragePermissionDialog(true, null)
                    } else {
                        callback.hideInfoDialog()
                    }
                }
            }
            readStorageRationaleRequestCode -> {
                if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                    onGrantedPermission()
                } else {
                    // Recording this makes the next denial of a plain request show the info dialog
                    // instead of hiding it.
                    Preferences.setStorageRationaleShown(true)
                    callback.hideInfoDialog()
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Returns true when access is not needed or already granted. Otherwise it returns the result
     * of checkAndStartRequests, and any throwable gives false.
     */
    fun checkAndRequestPermissions(o: Any, i: Int): Boolean {
        Tools.logInfo(getTAG(), "checkAndRequestPermissions()")
        return try {
            if (!Tools.isPermissionNeeded()) {
                return true
            }
            if (!checkStoragePermission(SuperCleanerApp.appContext)) {
                checkAndStartRequests(o, i)
            } else {
                true
            }
        } catch (e: Throwable) {
            Tools.logError(getTAG(), "ERROR!!! checkAndRequestPermissions()", e)
            false
        }
    }
}
