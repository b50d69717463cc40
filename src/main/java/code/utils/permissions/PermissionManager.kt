/*
 * Runs a step-by-step permission flow for a screen that implements IPermissionManager. The
 * configured Permission list is scanned off the main thread, and the first permission that is not
 * granted is shown in a PermissionDialog. Accepting that dialog starts the permission's own
 * request. Denying it ends the flow and calls onDenied. Each result that comes back through the
 * parent's listeners runs the scan again, so the flow moves forward one permission at a time until
 * none are missing and onGranted runs. Some permission types are also passed to
 * CheckPermissionsService, and its LiveData result is handled by the companion's observer.
 */
package code.utils.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import code.SuperCleanerApp
import code.jobs.services.CheckPermissionsService
import code.ui.dialogs.PermissionDialog
import code.utils.Preferences
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.sdCardUsbPath
import code.utils.consts.ActivityRequestCode
import code.utils.interfaces.IPermissionDialog
import code.utils.interfaces.ITagImpl
import code.utils.tools.StorageTools
import code.utils.tools.Tools.Static.logDebug
import code.utils.tools.Tools.Static.logError
import code.utils.tools.Tools.Static.showToast
import com.belreren.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Instances come only from Static.create. The init block routes the parent's activity-result and
 * permission-result callbacks into this manager.
 */
class PermissionManager private constructor(private val parent: IPermissionManager) : IPermissionDialog {

    private var onGranted: (() -> Unit)? = null
    private var onDenied: (() -> Unit)? = null
    private var currentPermission: Permission? = null
    /**
     * This is a lateinit field set only by startRequest. It is read when a granted permission goes
     * through the service, so startRequest must come first or that read throws.
     */
    private lateinit var logicCode: PermissionRequestLogic
    private lateinit var requestCode: ActivityRequestCode
    private var payload: Bundle? = null
    private var requestJob: Job? = null
    /**
     * Bumped on every makeRequest. A scan that finishes after a newer one started sees a different
     * value and drops its result.
     */
    private var requestId = 0L
    /**
     * The position of each entry is the dialog's step number, and the list size is the dialog's
     * total. The list is emptied on deny, so later activity results do not restart the flow.
     */
    private var permissions = listOf<Permission>()

    init {
        parent.setOnActivityResultListener { requestCode, resultCode, data ->
            onActivityResult(requestCode, resultCode, data)
        }
        parent.setOnRequestPermissionsResultListener { requestCode, permissions, grantResults ->
            onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Saves the storage-tree URI for the two storage request types. It then clears any pending
     * service result and, while a flow is active, warns if the last accepted permission is still
     * missing and scans again.
     */
    private fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logDebug(TAG, "onActivityResult($requestCode, $resultCode, $data)")
        when (requestCode) {
            PermissionType.ANDROID_DATA_STORAGE.requestCode -> data.saveAndroidDataUri()
            // An SD card pick is saved only when the result is OK, the path passes
            // isCorrectSdCardPath, and it differs from sdCardUsbPath. Otherwise the user gets a
            // toast.
            PermissionType.SD_CARD.requestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.also {
                        if (StorageTools.isCorrectSdCardPath(it.data))
                            if (it.dataString == sdCardUsbPath()) {
                                showToast(Res.getString(R.string.sd_card_usb_same))
                            } else {
                                it.saveSdCardTreeUri()
                            }
                        else showToast(Res.getString(R.string.text_wrong_root_selected))
                    }
                }
            }
            // These request codes return before the reset and the rescan, so results for them
            // leave the permission flow untouched.
            12345,
            ActivityRequestCode.COPY_ACTIVITY.code,
            ActivityRequestCode.IMAGE_VIEWER_ACTIVITY.code -> return
        }
        resetResultData()
        if (permissions.isNotEmpty()) {
            tryShowMessageIfNotGranted()
            makeRequest()
        }
    }

    private fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        logDebug(TAG, "onRequestPermissionsResult($requestCode, ${permissions.size}, ${grantResults.size})")
        // Only the first grant result is checked, so the storage preference is updated only when
        // that single entry is granted.
        if (requestCode == PermissionType.STORAGE.requestCode && grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED) {
            Preferences.onStorageGranted()
        }
        // The scan runs whatever the outcome. A refused system prompt therefore brings back the
        // dialog for the same permission.
        makeRequest()
    }

    private fun resetResultData() {
        logDebug(TAG, "resetResultData()")
        CheckPermissionsService.getResultLiveData().value = null
    }

    private fun Intent.saveSdCardTreeUri() {
        logDebug(TAG, "saveSdCardTreeUri()")
        data?.also {
            val treeUri = it.toString()
            SdCardTools.setTreeUri(treeUri)
            // Taking a persistable grant keeps read and write access to the chosen tree after the
            // app restarts.
            SuperCleanerApp.appContext.contentResolver.takePersistableUriPermission(
                it,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
    }

    private fun Intent?.saveAndroidDataUri() {
        this?.also {
            it.data?.also {
                val treeUri = it.toString()
                PermissionTools.saveTreeUri(treeUri)
                Res.context.contentResolver.takePersistableUriPermission(
                    it,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            }
        }
    }

    private fun showPermissionDialog(permission: Permission, number: Int) {
        logDebug(TAG, "showDialog($number: $permission)")
        PermissionDialog.show(parent, number, permissions.size, permission)
    }

    override fun onPermissionDenied(permission: Permission) {
        logDebug(TAG, "denyPermission($permission)")
        // Cancelling the pending scan stops it from showing another dialog or calling onGranted
        // after the user has denied.
        requestJob?.cancel()
        resetResultData()
        permissions = listOf()
        unregisterFromParent()
        onDenied?.invoke()
    }

    override fun onPermissionGranted(permission: Permission) {
        logDebug(TAG, "allowPermission($permission)")
        currentPermission = permission
        permission.requestPermission(parent)
        // This needs a context. If the parent has none, the permission is still requested but the
        // service is not started.
        if (permission.type.viaService(parent)) {
            parent.getContext()?.also { CheckPermissionsService.start(it, logicCode, permission.type, requestCode, payload) }
        }
    }

    /**
     * Looks only at the last permission accepted in the dialog. If that permission is still not
     * granted, a grant-error toast appears on the main thread after a one-second delay. The Job is
     * not stored anywhere, so this check cannot be cancelled.
     */
    private fun tryShowMessageIfNotGranted() {
        logDebug(TAG, "tryShowMessageIfNotGranted()")
        val permission = currentPermission ?: return
        val job = Job()
        CoroutineScope(Dispatchers.IO + job).launch {
            if (permission.isGranted(Res.context)) {
                return@launch
            }
            delay(1000)
            withContext(Dispatchers.Main) { showGrantError() }
        }
    }

    private fun unregisterFromParent() {
        // The identity check stops this manager from clearing a dialog slot that another manager
        // now holds.
        if (parent.getPermissionDialog() === this) parent.setPermissionDialog(null)
    }

    private fun makeRequest() {
        logDebug(TAG, "makeRequest(${permissions.size})")
        val context: Context = parent.getContext() ?: return
        // For example, if two calls arrive back to back they get ids 1 and 2. When the first scan
        // finishes, requestId is already 2, so it returns without acting.
        ++requestId
        val id = requestId
        requestJob?.cancel()
        requestJob = CoroutineScope(Dispatchers.Default + Job()).launch {
            // Takes the first missing permission together with its index. For [A granted, B
            // missing, C missing] it yields (B, 1), and the dialog shows step 1 of 3.
            val notGrantedPermissions = permissions
                .mapIndexed { index, it -> Pair(it, index) }
                .find { !it.first.isGranted(context) }
            withContext(Dispatchers.Main) {
                // a newer request has started meanwhile
                if (id != requestId) return@withContext
                if (notGrantedPermissions != null) {
                    showPermissionDialog(notGrantedPermissions.first, notGrantedPermissions.second)
                } else {
                    resetResultData()
                    unregisterFromParent()
                    onGranted?.invoke()
                }
            }
        }
    }

    /**
     * Does nothing beyond storing the callbacks if the parent currently has no context.
     */
    fun requestPermissions(onGranted: (() -> Unit)?, onDenied: (() -> Unit)?) {
        this.onGranted = onGranted
        this.onDenied = onDenied
        makeRequest()
    }

    fun setPermissions(permissions: List<Permission>): PermissionManager {
        this.permissions = permissions
        return this
    }

    fun withPermissions(vararg permissions: Permission) = setPermissions(listOf(*permissions))

    override fun getFragmentTransaction(): FragmentTransaction = parent.getFragmentTransaction()

    /**
     * Removes every result observer registered for this lifecycle owner before adding the new one.
     * This keeps a repeated start from invoking the callback more than once.
     */
    fun startRequest(requestCode: ActivityRequestCode, logicCode: PermissionRequestLogic, payload: Bundle? = null, callback: () -> Unit): PermissionManager {
        parent.setPermissionDialog(this)
        this.requestCode = requestCode
        this.logicCode = logicCode
        this.payload = payload
        removeServiceObserver(parent.getLifecycleOwner())
        observeServiceResult(parent.getLifecycleOwner(), logicCode, callback)
        return this
    }

    fun release() {
        unregisterFromParent()
    }

    companion object Static : ITagImpl {

        /**
         * Ignores null values and results for a different logic code. It sets the LiveData back to
         * null so a result is handled only once, shows a toast if the result failed, and calls the
         * callback for every matching result, failed or not.
         */
        private fun onServiceResult(
            logic: PermissionRequestLogic,
            function: () -> Unit,
            result: CheckPermissionsService.ServicePermissionRequestResult?
        ) {
            logError(TAG, "addedLogicCheckPermissionServiceResult CheckPermissionsServiceResult($result)")
            if (result != null) {
                if (logic == result.permissionLogic) {
                    CheckPermissionsService.getResultLiveData().value = null
                    if (!result.isSuccess) showGrantError()
                    function.invoke()
                }
            }
        }

        fun observeServiceResult(lifecycleOwner: LifecycleOwner, logic: PermissionRequestLogic, callback: () -> Unit) {
            logDebug(TAG, "addedLogicCheckPermissionServiceResult()")
            CheckPermissionsService.getResultLiveData().observe(lifecycleOwner, Observer { result ->
                onServiceResult(logic, callback, result)
            })
        }

        fun removeServiceObserver(lifecycleOwner: LifecycleOwner?) {
            lifecycleOwner?.also { CheckPermissionsService.getResultLiveData().removeObservers(it) }
        }

        /**
         * Keeps the order of the arguments and returns only the permissions not granted in ctx.
         */
        fun filterNotGranted(ctx: Context, vararg permissions: Permission) = permissions.filter { !it.isGranted(ctx) }.toTypedArray()

        fun create(parent: IPermissionManager) = PermissionManager(parent)

        fun showGrantError() {
            showToast(Res.getString(R.string.permission_grant_error))
        }

        fun stopCheckPermissionsService() {
            logDebug(TAG, "stopCheckPermissionsService()")
            CheckPermissionsService.stop()
        }

    }

}
