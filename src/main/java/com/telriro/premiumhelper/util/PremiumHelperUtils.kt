/*
 * Package and purchase lookups that need only a Context. getPackageModel returns null for a
 * package that is not installed, and the other lookups build on it, falling back to 0 or false.
 */
package com.telriro.premiumhelper.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.telriro.premiumhelper.Preferences

object PremiumHelperUtils {
    /** Premium as the helper stored it (readable before the helper is started). */
    fun isPremium(context: Context): Boolean = Preferences(context).hasActivePurchase()

    fun getPackageModel(context: Context, packageName: String): PackageInfo? = try {
        context.packageManager.getPackageInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun getAppVersionCode(context: Context, packageName: String): Long {
        val info = getPackageModel(context, packageName) ?: return 0
        // longVersionCode exists from Android 9 (P); older versions expose only the int
        // versionCode, widened here to Long.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
    }

    /** The app was installed as an update: its last update is later than its first install. */
    fun isAppUpdated(context: Context): Boolean {
        val info = getPackageModel(context, context.packageName) ?: return false
        // A fresh install has equal times, so this reports false until the app has been updated at
        // least once.
        return info.lastUpdateTime > info.firstInstallTime
    }
}
