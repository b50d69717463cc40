/*
 * Limits how many times the rate dialog may appear by comparing a stored counter with a configured
 * maximum. On construction it seeds the relaunch rate count once from past launches. Callers must
 * call onRateDialogShown after each display for the limit to take effect.
 */
package com.telriro.premiumhelper.ui.rate

import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.configuration.Configuration
import timber.log.Timber

internal class RateCountManager(
    configuration: Configuration,
    private val preferences: Preferences
) {

    private val logTag = "[RateCountManager]"
    private val maxRateCount: Int by lazy { configuration.get(BuildConfig.PH_RATE_US_COUNT) }

    init {
        if (!preferences.isRelaunchCountInitialized) {
            // One relaunch rate count per three past launches, rounded down: 7 launches give 2.
            val relaunchRateDialogCount = preferences.launchCount / 3
            Timber.d("$logTag: relaunchRateDialogCount: $relaunchRateDialogCount")
            preferences.setRelaunchRateCount(relaunchRateDialogCount)
        }
    }

    fun shouldShowRateDialog(): Boolean {
        val rateCount = preferences.rateCount
        // The comparison is strictly less than, so with a maximum of 3, counts 0 to 2 allow the
        // dialog and 3 blocks it.
        val allowed: Boolean = rateCount < maxRateCount

        Timber.d("$logTag: rateCount: $rateCount, rateMaxCount: $maxRateCount, allowed: $allowed")

        return allowed
    }

    fun onRateDialogShown() {
        Timber.d("$logTag: rateUiShowed, incrementing rate count")
        preferences.incrementRateCount()
    }
}
