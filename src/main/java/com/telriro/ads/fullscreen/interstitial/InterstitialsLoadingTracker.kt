/*
 * Turns interstitial loading results into FTUE analytics calls. Each successful load reports a
 * first-interstitial load, and a failure whose code maps to NoFill reports no fill.
 */
package com.telriro.ads.fullscreen.interstitial

import com.telriro.ads.PhAdError
import com.telriro.premiumhelper.Analytics

/** Reports the first interstitial's loading milestones (first load, no fill) to the FTUE analytics. */
class InterstitialsLoadingTracker(private val analytics: Analytics) {
    private var attempts = 0

    fun trackLoadingStart() {
        attempts++
    }

    fun trackLoadingAttempt(isLoaded: Boolean) {
        if (isLoaded) analytics.ftueManager.onFirstInterstitialLoaded()
    }

    fun trackLoadingError(error: PhAdError.LoadAdError) {
        // Only NoFill counts here; network errors, timeouts and plain failures report nothing.
        if (error.getUnrecoverableError() == PhAdError.NoFill) analytics.ftueManager.onNoFillForFirstInterstitial()
    }
}
