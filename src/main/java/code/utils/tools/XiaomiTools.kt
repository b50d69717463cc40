/*
 * Detects an MIUI ROM and checks, by reflection on AppOpsManager, whether the app may start
 * activities from the background. isMiuiDevice reads a system property first and then probes for
 * vendor settings screens that the package manager can resolve. openBackgroundStartSettings opens
 * the security-center permission editor when it resolves, and otherwise the app details. The
 * public aliases add no logic of their own.
 */
package code.utils.tools

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import code.SuperCleanerApp

class XiaomiTools {
    companion object {
        /**
         * MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, as startActivity
         * requires. A null intent yields false.
         */
        private fun canResolveIntent(ctx: Context, intent: Intent?): Boolean {
            return intent != null && ctx.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
        }


        @SuppressLint("PrivateApi")
        private fun isMiuiRom(): Boolean {
            // SystemProperties.get returns an empty string for an unset property, so ROMs without
            // it give false. Reflection errors are not caught and reach the caller of
            // isMiuiDevice.
            val systemProperties = Class.forName("android.os.SystemProperties")
            return (systemProperties.getMethod("get", String::class.java).invoke(systemProperties, "ro.miui.ui.version.code") as String).isNotEmpty()
        }

        private fun hasMiuiAutoStartScreen(ctx: Context): Boolean {
            // The || chain stops at the first resolvable screen, so any one of the four is enough.
            return canResolveIntent(ctx, Intent("miui.intent.action.OP_AUTO_START").addCategory(Intent.CATEGORY_DEFAULT)) ||
                    canResolveIntent(ctx, Intent().setComponent(ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"))) ||
                    canResolveIntent(ctx, Intent("miui.intent.action.POWER_HIDE_MODE_APP_LIST").addCategory(Intent.CATEGORY_DEFAULT)) ||
                    canResolveIntent(ctx, Intent().setComponent(ComponentName("com.miui.securitycenter", "com.miui.powercenter.PowerSettings")))
        }

        fun hasBackgroundStartPermission(ctx: Context): Boolean {
            try {
                // The op code is not a public constant, so checkOpNoThrow is reached by
                // reflection. Only MODE_ALLOWED counts; ignored, default or errored modes all give
                // false. The return inside let exits the whole function.
                return (ctx.getSystemService(Context.APP_OPS_SERVICE))?.let {
                    // 10021 is the MIUI app-op for starting activities from the background
                    return (it.javaClass.getMethod(
                            "checkOpNoThrow",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            String::class.java)
                            .invoke(
                                    it,
                                    10021,
                                    ctx.packageManager.getApplicationInfo(
                                            ctx.packageName,
                                            0
                                    ).uid,
                                    ctx.packageName) as Int == AppOpsManager.MODE_ALLOWED)
                } ?: false
            } catch (e: Throwable) {
                // Any reflection, cast or package lookup failure is logged, and the check reports
                // false.
                Tools.logCrash("XiaomiTools","ERROR!!! hasBackgroundStartActivityPermissionOnXiaomi()",e)
            }
            return false
        }


        /**
         * Always probes with the application context, whatever the caller holds.
         */
        fun isMiuiDevice() = isMiuiRom() || hasMiuiAutoStartScreen(SuperCleanerApp.appContext)

        fun isMiui(): Boolean = isMiuiDevice()

        fun isBackgroundStartAllowed(ctx: Context): Boolean = hasBackgroundStartPermission(ctx)

        /** Opens MIUI's permission editor for this app (where background start is allowed), else the app details. */
        fun openBackgroundStartSettings(objContext: Any?) {
            // This context is used only to resolve the intent and read the package name; launching
            // still goes through objContext. A request code of -1 means no result is delivered.
            val ctx = Tools.getContext(objContext) ?: SuperCleanerApp.appContext
            val editor = Intent("miui.intent.action.APP_PERM_EDITOR")
                .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                .putExtra("extra_pkgname", ctx.packageName)
            if (canResolveIntent(ctx, editor)) Tools.startActivityForResultSafe(objContext, editor, -1)
            else Tools.openAppSettings(objContext, -1)
        }
    }
}
