/*
 * Groups the activity or fragment calls needed to start activities for a result and to request
 * runtime permissions, so either host can be used through one type.
 */
package code.utils.interfaces

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

interface IActivityOrFragment {
    fun startActivityForResult(intent: Intent, requestCode: Int)

    fun requestPermissions(permissions: Array<String>, requestCode: Int)

    fun shouldShowRequestPermissionRationale(permission: String): Boolean

    fun getPackageManager(): PackageManager

    fun getContext(): Context?
}
