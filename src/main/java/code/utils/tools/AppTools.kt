/*
 * Lists installed apps as ProcessInfo records and keeps a per-package cache of app labels and icon
 * bitmaps that lasts for the whole process. getProcessInfos walks Res.getInstalledApps() and drops
 * system apps or excluded packages as requested. It resolves each label through getAppName, so
 * repeated calls reuse the cache, and getAppsList and getInstalledApps are thin wrappers over it.
 * Cached entries are never evicted, so a label or icon fetched once stays until the process ends.
 */
package code.utils.tools

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import code.data.ProcessInfo
import code.data.database.app.IgnoredListAppDB
import code.utils.Preferences
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.isKillable
import code.utils.isSystemApp

class AppTools {
    companion object Static : ITagImpl {

        /**
         * Keyed by package name and filled lazily by getAppIcon.
         */
        private val bitmapCache: HashMap<String, Bitmap> = HashMap()

        private val appNameCache: HashMap<String, String> = HashMap()

        fun isIgnoredPackage(
            packageName: String,
            ignoredAppsList: List<IgnoredListAppDB>
        ): Boolean {
            // Linear scan comparing package names; an empty list yields false.
            ignoredAppsList.forEach {
                if (it.packageName == packageName) {
                    return true
                }
            }

            return false
        }

        fun getProcessInfos(
            packageManager: PackageManager = Res.getPackageManager2(),
            requiredAmount: Int = -1,
            withSystem: Boolean = true,
            ignoredOurApps: Boolean = true,
            excludedList: List<String>? = null
        ): List<ProcessInfo> {
            val result = ArrayList<ProcessInfo>()
            var excludedApps: ArrayList<String>? = null

            // excludedApps stays null when neither our own apps nor an extra list must be skipped,
            // so the per-app check below does no lookup.
            if (ignoredOurApps || excludedList != null) {
                excludedApps = arrayListOf()
                if (ignoredOurApps) {
                    excludedApps.addAll(Preferences.getOurAppsPackageNames())
                }
                if (excludedList != null) {
                    excludedApps.addAll(excludedList)
                }
            }
            Res.getInstalledApps().forEach {
                // A requiredAmount of -1 means no limit. Once the limit is reached, each remaining
                // app is skipped, but iteration still visits every one of them.
                if (requiredAmount != -1 && result.size >= requiredAmount) {
                    return@forEach
                }
                val isSystem = it.isSystemApp()
                if (!withSystem && isSystem) return@forEach
                if (excludedApps != null && excludedApps.contains(it.packageName)) return@forEach
                // The name cache is keyed by packageName here.
                val appName: String = getAppName(it.packageName, it)
                result.add(
                    ProcessInfo(
                        uid = it.uid,
                        processName = it.processName,
                        appName = appName,
                        name = appName,
                        appPackage = it.packageName,
                        killable = it.isKillable(),
                        system = isSystem
                    )
                )
            }
            return result
        }

        fun getAppName(packageName: String, applicationInfo: ApplicationInfo): String {
            var appName = appNameCache[packageName]
            // Only a missing entry triggers the lookup, so the first ApplicationInfo seen for a
            // package decides the label cached for it.
            if (appName == null) {
                appName = FileTools.getAppName(Res.getPackageManager2(), packageName, applicationInfo)
                appNameCache[packageName] = appName
            }
            return appName
        }

        fun getAppIconBitmap(packageName: String): Bitmap = Tools.getAppIconBitmap(packageName)

        /** Installed apps with a launcher entry; system apps only with showSystemApps. */
        fun getAppsList(showSystemApps: Boolean = false): List<ProcessInfo> = getProcessInfos(withSystem = showSystemApps)

        /**
         * Gives the same result as getAppsList; system apps are left out unless showSystemApps is
         * true.
         */
        fun getInstalledApps(showSystemApps: Boolean = false): List<ProcessInfo> = getAppsList(showSystemApps)

        fun getAppIcon(packageName: String): Bitmap {
            var iconBitmap = bitmapCache[packageName]
            // The icon is loaded through Tools on the first request only, and later calls for the
            // same package return the same Bitmap object.
            if (iconBitmap == null) {
                iconBitmap = getAppIconBitmap(packageName)
                bitmapCache[packageName] = iconBitmap
            }
            return iconBitmap
        }
    }
}
