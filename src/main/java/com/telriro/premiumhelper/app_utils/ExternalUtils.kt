/*
 * Declares the device and app queries and outbound launches (store page, URLs, settings, share
 * chooser) that ExternalUtilsImpl implements; each takes the caller's Context or Activity.
 */
package com.telriro.premiumhelper.app_utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes

internal interface ExternalUtils {
    fun getFirstInstallTime(context: Context): Long
    fun getInstallerPackageName(context: Context): String
    fun startChooserWithTitleRes(context: Context, intent: Intent, @StringRes titleId: Int)
    fun openUrl(context: Context, url: String)
    fun openAppSettings(context: Context)
    fun isAnyPackageInstalled(context: Context, packageNames: List<String>): Boolean
    fun isMainProcess(context: Context): Boolean
    fun getProcessName(context: Context): String?
    fun getDaysSinceInstall(context: Context): Int
    fun startChooser(context: Context, intent: Intent, title: String)
    /**
     * With delay true, the implementation waits 500 ms in the activity's lifecycle scope before
     * opening the store.
     */
    fun openGooglePlay(activity: Activity, delay: Boolean)
    fun getAppIconRes(context: Context): Int
    fun getAppName(context: Context): String
}
