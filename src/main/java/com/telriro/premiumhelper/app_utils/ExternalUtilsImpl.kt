/*
 * Implements ExternalUtils with Android's PackageManager, ActivityManager and startActivity. The
 * install time, process name and app label queries catch failures and return a fallback value. The
 * launchers build VIEW or chooser intents. After a store, URL or settings launch succeeds, they
 * call PremiumHelper.getInstance().onOpenStoreInside(). The class keeps no state, so its methods
 * can be called in any order.
 */
package com.telriro.premiumhelper.app_utils

import android.app.Activity
import android.app.ActivityManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.text.format.DateUtils
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.util.ChooserReceiver
import com.telriro.premiumhelper.util.PackageUtils
import com.telriro.premiumhelper.util.PremiumHelperUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

internal class ExternalUtilsImpl: ExternalUtils {
    /**
     * If the package lookup throws, the current time is returned, which makes getDaysSinceInstall
     * report 0.
     */
    override fun getFirstInstallTime(context: Context): Long {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        } catch (e: Throwable) {
            System.currentTimeMillis()
        }
    }

    override fun getInstallerPackageName(context: Context): String {
        return PackageUtils.getInstallerPackageName(context)
    }

    override fun startChooserWithTitleRes(
        context: Context,
        intent: Intent,
        @StringRes titleId: Int
    ) {
        startChooser(context, intent, context.getString(titleId))

    }

    override fun openUrl(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            })
            // This runs only when startActivity did not throw, so no callback fires for a URL that
            // no app can handle; such failures are logged.
            PremiumHelper.getInstance().onOpenStoreInside()
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun isPackageInstalled(context: Context, packageName: String):Boolean {
        return PremiumHelperUtils.getPackageModel(context, packageName) != null
    }

    override fun openAppSettings(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:" + context.packageName)
            context.startActivity(intent)
            PremiumHelper.getInstance().onOpenStoreInside()
        } catch (e: Throwable) {
        }
    }

    /**
     * Stops at the first installed name; an empty list returns false.
     */
    override fun isAnyPackageInstalled(context: Context, packageNames: List<String>): Boolean {
        packageNames.forEach {
            if (isPackageInstalled(context, it)) {
                return true
            }
        }
        return false
    }

    override fun isMainProcess(context: Context): Boolean {
        val processName = getProcessName(context)
        // A failed lookup yields null, so an unknown process name counts as the main process.
        return processName.isNullOrEmpty() || processName == context.packageName
    }

    /**
     * Matches this process's pid against the running app processes; any exception during the
     * lookup is swallowed and null is returned.
     */
    override fun getProcessName(context: Context): String? {
        try {
            val pid = Process.myPid()
            val mgr = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (processInfo in mgr.runningAppProcesses) {
                if (processInfo.pid == pid) {
                    return processInfo.processName
                }
            }
        } catch (e: Throwable) {
            // ignore
        }
        return null
    }

    override fun getDaysSinceInstall(context: Context): Int {
        // Integer division truncates: an install 3.5 days ago gives 302,400,000 / 86,400,000 = 3.
        return ((System.currentTimeMillis() - getFirstInstallTime(context)) / DateUtils.DAY_IN_MILLIS).toInt()
    }

    /**
     * The chooser reports the picked target through a broadcast PendingIntent to ChooserReceiver.
     * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls. Unlike the
     * other launchers, failures here are not caught.
     */
    override fun startChooser(context: Context, intent: Intent, title: String) {

        context.startActivity(
            Intent.createChooser(
                intent,
                title, PendingIntent.getBroadcast(
                    context, 0,
                    Intent(context, ChooserReceiver::class.java),
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // From Android 12 a PendingIntent must declare its mutability; it is
                        // mutable so the system can fill in the chosen component.
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    } else {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }
                ).intentSender
            )
        )
    }

    override fun openGooglePlay(activity: Activity, delay: Boolean) {
        // Only a LifecycleOwner gets the optional delay, run in its lifecycleScope so it is
        // cancelled if the activity is destroyed first. Other activities open the store at once
        // and ignore the flag.
        if (activity is LifecycleOwner) {
            activity.lifecycleScope.launch {
                if (delay) {
                    delay(500)
                }
                openPlayStore(activity)
            }
        } else {
            openPlayStore(activity)
        }
    }

    override fun getAppIconRes(context: Context): Int {
        return context.applicationInfo.icon
    }

    override fun getAppName(context: Context): String {
        return try {
            // A labelRes of 0 means there is no string resource, so the literal label is used; any
            // exception gives an empty name.
            if (context.applicationInfo.labelRes == 0)
                context.applicationInfo.nonLocalizedLabel.toString()
            else
                context.getString(context.applicationInfo.labelRes)
        } catch (e: Exception) {
            ""
        }

    }

    fun openPlayStore(context: Context) {
        try {
            val packageName = context.packageName
            context.startActivity(buildMarketIntent("market://details", packageName))
            PremiumHelper.getInstance().onOpenStoreInside()

        } catch (e: ActivityNotFoundException) {
            try {
                val packageName = context.packageName
                context.startActivity(buildMarketIntent("https://play.google.com/store/apps/details", packageName))
                PremiumHelper.getInstance().onOpenStoreInside()
            } catch (ex: Throwable) {
                Timber.tag("PremiumHelper").e(ex, "Failed to open google play")
            }
        }
    }

    private fun buildMarketIntent(url: String, packageName: String): Intent{
        val url = String.format("%s?id=%s", url, packageName)
        return Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
    }
}
