/*
 * Lets an implementer expose a PermissionRequestLogic; DefaultImpls.hasRequestLogic reports
 * whether it is a different reference from EMPTY_PERMISSION_REQUEST_LOGIC_CODE.
 */
package code.utils.permissions;

public interface IPermissionLogicCode {

    final class DefaultImpls {
        public static boolean hasRequestLogic(IPermissionLogicCode iPermissionLogicCode) {
            return iPermissionLogicCode.getRequestLogic() != PermissionRequestLogic.EMPTY_PERMISSION_REQUEST_LOGIC_CODE;
        }
    }

    PermissionRequestLogic getRequestLogic();

    boolean hasRequestLogic();
}
