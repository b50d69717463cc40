/*
 * Supplies request logic; the default check treats EMPTY_PERMISSION_REQUEST_LOGIC_CODE as meaning
 * no logic is present.
 */
package code.utils.permissions

interface IPermissionLogicCode {
    fun getPermissionRequestLogic(): PermissionRequestLogic
    fun hasPermissionRequestLogic(): Boolean {
        return getPermissionRequestLogic() != PermissionRequestLogic.EMPTY_PERMISSION_REQUEST_LOGIC_CODE
    }
}
