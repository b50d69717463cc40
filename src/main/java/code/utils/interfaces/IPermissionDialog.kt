/*
 * Receives the outcome of a permission request that is shown as a dialog.
 */
package code.utils.interfaces

import code.utils.permissions.Permission

interface IPermissionDialog : SupportDialog {
    fun onPermissionGranted(permission: Permission)

    fun onPermissionDenied(permission: Permission)
}
