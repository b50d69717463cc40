package code.utils.permissions

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import code.utils.interfaces.IActivityOrFragment
import code.utils.interfaces.IPermissionDialog

/**
 * Is itself an IPermissionDialog yet also exposes a separate, replaceable permissionDialog.
 */
interface IPermissionManager : IActivityOrFragment, IPermissionDialog {
    val permissionDialog: IPermissionDialog

    fun setPermissionDialog(permissionDialog: IPermissionDialog)

    val lifecycleOwner: LifecycleOwner

    /**
     * Listener arguments mirror the platform activity-result and permission-result callbacks.
     */
    fun setOnActivityResultListener(
        listener: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit
    )
    fun setOnRequestPermissionsResultListener(
        listener: (requestCode: Int, permissions: Array<out String>, grantResults: IntArray) -> Unit
    )
}
