/*
 * Wraps a service check and two settings shortcuts for the cleaner. The enabled state comes from
 * ClearCacheAccessibilityManager, checked against the application context. Both request methods
 * open system settings screens through Tools.startActivityForResultSafe with request code -1.
 */
package code.utils.tools

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import code.utils.Res
import com.belreren.clear_cache_accessibility_service.ClearCacheAccessibilityManager

/** The app's accessibility service (used to clear caches and force-stop apps) and the usage-access screen. */
class AccessibilityTools {
    companion object Static {

        /** Whether the app's cleaner accessibility service is switched on. */
        @JvmStatic
        fun isAccessibilityServiceEnabled(): Boolean =
            ClearCacheAccessibilityManager.isAccessibilityEnabled(Res.getAppContext())

        /**
         * Gives the same result as isAccessibilityServiceEnabled, under a second name.
         */
        @JvmStatic
        fun isCleanerServiceEnabled(): Boolean = isAccessibilityServiceEnabled()

        /** Opens the system screen where the user grants usage access to this app. */
        @JvmStatic
        fun prepareStatisticsRequest(objContext: Any?) {
            val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply {
                data = Uri.parse("package:${Res.getAppContext().packageName}")
            }
            val ctx = Tools.getContext(objContext) ?: Res.getAppContext()
            // The package-specific usage-access screen is used only when something resolves it;
            // otherwise the generic screen opens, without the package data.
            val target = if (Tools.isIntentAvailable(ctx, intent)) intent else Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            Tools.startActivityForResultSafe(objContext, target, -1)
        }

        /** Opens the system accessibility settings, where the user turns the cleaner service on. */
        @JvmStatic
        fun prepareAccessibilityRequest(objContext: Any?) {
            Tools.startActivityForResultSafe(objContext, Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), -1)
        }
    }
}
