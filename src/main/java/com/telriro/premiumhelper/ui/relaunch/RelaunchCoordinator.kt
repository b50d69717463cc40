/*
 * Decides on every foreground event whether the premium offer should open, then waits for the main
 * activity to resume before opening it through the route manager. Three fields carry state between
 * calls: relaunchPending (offer owed, main screen not yet resumed), relaunchShowing (offer opened,
 * waiting for the next non-exempt resume) and pendingResult (outcome waiting for a listening
 * screen). onAppForeground has to run before the resumes it governs, since it clears the old
 * result and sets the pending flag.
 */
package com.telriro.premiumhelper.ui.relaunch

import android.app.Activity
import android.app.Application
import com.telriro.premium.PremiumRouteManager
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.util.ActivityLifecycleCallbacksAdapter
import com.telriro.premiumhelper.util.TimeCapping
import timber.log.Timber

/**
 * The relaunch paywall: on each app start a non-premium user who finished onboarding sees the
 * premium offer over the main screen (hot starts only when PH_SHOW_RELAUNCH_ON_RESUME allows and
 * PH_RELAUNCH_CAPPING_HOURS have passed). When the offer closes, or the start needs none, the
 * first OnRelaunchListener screen to resume gets the RelaunchResult.
 */
class RelaunchCoordinator internal constructor(
    private val application: Application,
    private val preferences: Preferences,
    private val configuration: Configuration,
    private val routeManager: PremiumRouteManager,
    private val isPremium: () -> Boolean,
) : ActivityLifecycleCallbacksAdapter() {

    /** Screens over which the relaunch paywall never opens (the paywalls themselves, splash). */
    interface NoRelaunchActivity

    /**
     * The configured value is in hours and isMillis is true, so 24 hours become 86,400,000 ms with
     * no further scaling; the starting time is the stored last relaunch, so the capping also holds
     * across process restarts.
     */
    private val hotStartCapping = TimeCapping.get(
        { configuration[BuildConfig.PH_RELAUNCH_CAPPING_HOURS] * 3_600_000 },
        preferences.getLastRelaunchTime(),
        true
    )

    private var relaunchPending = false
    private var relaunchShowing = false
    private var pendingResult: RelaunchResult? = null

    /** True while the paywall on screen was opened by the relaunch flow. */
    var isFromRelaunch = false
        private set

    fun onAppForeground(coldStart: Boolean) {
        // Drops an outcome no screen picked up during the previous start, so it is not delivered
        // for this one.
        pendingResult = null
        // Premium and not-yet-onboarded users never get the offer, a cold start always shows it,
        // and a hot start needs both the resume flag and an elapsed capping period.
        val show = when {
            isPremium() -> false
            !preferences.isOnboardingComplete() -> false
            coldStart -> true
            else -> configuration[BuildConfig.PH_SHOW_RELAUNCH_ON_RESUME] && hotStartCapping.canShowAd()
        }
        Timber.tag(TAG).d("onAppForeground(coldStart=$coldStart): relaunch=$show")
        // A skipped start still produces a result with skipped = true, so listening screens hear
        // about every start.
        if (show) relaunchPending = true else completeRelaunch(skipRelaunch = true)
    }

    /** Ends this start's relaunch step; the result waits for a listening screen. */
    fun completeRelaunch(skipRelaunch: Boolean) {
        relaunchPending = false
        relaunchShowing = false
        isFromRelaunch = false
        // Only a shown offer marks the relaunch complete in preferences; a skip leaves that mark
        // untouched.
        if (!skipRelaunch) preferences.markRelaunchComplete()
        // isPremium is read now, after the paywall has closed, so a purchase made on it is
        // reported as isPremium = true.
        pendingResult = RelaunchResult(skipRelaunch, isPremium())
    }

    override fun onActivityResumed(activity: Activity) {
        // Exempt screens neither end the relaunch nor receive the result, so the paywall resuming
        // over the main screen does not count as its own closing.
        if (activity is NoRelaunchActivity) return
        when {
            // The first non-exempt resume after the offer opened means the offer is gone, so the
            // step completes as shown.
            relaunchShowing -> completeRelaunch(skipRelaunch = false)
            // Only the exact configured main activity class triggers the offer; any other screen,
            // a subclass included, leaves it pending.
            relaunchPending && activity.javaClass == configuration.activitiesConfig.mainActivityClass -> {
                relaunchPending = false
                // Premium is read again here because it may have changed since onAppForeground
                // decided to show the offer.
                if (isPremium()) {
                    completeRelaunch(skipRelaunch = true)
                } else {
                    relaunchShowing = true
                    isFromRelaunch = true
                    // Both the in-memory capping and the stored time are stamped before launching,
                    // so the next hot start waits a full period.
                    hotStartCapping.update()
                    preferences.setLastRelaunchTime(System.currentTimeMillis())
                    routeManager.launchRelaunch(activity, SOURCE_RELAUNCH)
                    // Returns without delivering anything: the offer now covers the main screen,
                    // and the result is produced only once it closes.
                    return
                }
            }
        }
        val result = pendingResult
        if (result != null && activity is OnRelaunchListener) {
            pendingResult = null
            activity.onRelaunchResult(result)
        }
    }

    private companion object {
        const val TAG = "RelaunchCoordinator"
        const val SOURCE_RELAUNCH = "relaunch"
    }
}
