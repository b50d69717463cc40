/*
 * Tracks the foreground screen by relabeling it on every activity resume. Configured main, intro
 * and splash classes and fixed purchase screens map to set labels, and any other activity maps to
 * its class simple name. It also records whether the main activity has ever resumed, and that flag
 * is never cleared.
 */
package com.telriro.premiumhelper

import android.app.Activity
import com.telriro.premium.base.PremiumActivity
import com.telriro.premium.base.relaunch.RelaunchActivity
import com.telriro.premium.base.startLikePro.StartLikeProActivity
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.serverdriven.ui.ServerDrivenActivity
import com.telriro.premiumhelper.ui.splash.PHSplashActivity
import com.telriro.premiumhelper.ui.splash.WarmSplashActivity
import com.telriro.premiumhelper.util.ActivityLifecycleCallbacksAdapter

internal class CurrentScreenHolder(private val appConfig: PremiumHelperConfiguration): ActivityLifecycleCallbacksAdapter() {
    private var mainScreenShown: Boolean = false
    /**
     * Reads unknown until the first resume, and again whenever the else branch finds no simple
     * name.
     */
    var currentScreen: String = "unknown"
        private set

    override fun onActivityResumed(activity: Activity) {
        val activityClass = activity.javaClass
        // Branches are matched in order, so a class equal to the configured main activity is
        // labeled main even if a later branch also lists it.
        currentScreen = when (activityClass) {
            appConfig.mainActivityClass -> {
                mainScreenShown = true
                "main"
            }
            appConfig.introActivityClass -> "intro"
            appConfig.warmSplashActivityClass, PHSplashActivity::class.java, WarmSplashActivity::class.java -> "splash"
            PremiumActivity::class.java,
            StartLikeProActivity::class.java,
            RelaunchActivity::class.java,
            ServerDrivenActivity::class.java,
            -> "purchase_impression"
            else -> activity::class.simpleName ?: "unknown"
        }
    }

    fun isMainScreenShown() = mainScreenShown
}
