/*
 * Asks the package manager which package installed this app, through getInstallSourceInfo on
 * Android 11 (R) and later and the deprecated call before that. An exception or a null answer both
 * become an empty string.
 */
package com.telriro.premiumhelper.util

import android.content.Context
import android.os.Build

object PackageUtils {
    /** The store that installed the app, or "" when unknown (sideloaded, test). */
    fun getInstallerPackageName(context: Context): String = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION") context.packageManager.getInstallerPackageName(context.packageName)
        } ?: ""
    } catch (e: Exception) {
        ""
    }
}
