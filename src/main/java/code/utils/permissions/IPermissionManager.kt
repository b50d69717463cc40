package code.utils.permissions

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import code.utils.interfaces.IActivityOrFragment
import code.utils.interfaces.IPermissionDialog

/**
 * A screen that permissions are requested from: it holds the running PermissionManager (as its
 * permission dialog) and forwards activity and permission results to it.
 */
interface IPermissionManager : IActivityOrFragment, IPermissionDialog {
    fun getPermissionDialog(): IPermissionDialog?

    fun setPermissionDialog(dialog: IPermissionDialog?)

    fun getLifecycleOwner(): LifecycleOwner

    fun setOnActivityResultListener(callback: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)?)

    fun setOnRequestPermissionsResultListener(
        callback: ((requestCode: Int, permissions: Array<out String>, grantResults: IntArray) -> Unit)?
    )
}
