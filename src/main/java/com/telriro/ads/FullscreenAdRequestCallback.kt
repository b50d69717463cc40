/*
 * Every hook is an open no-op, so callers extend the class and override only the events they need.
 * Both error hooks receive a PhAdError, and getShowDelay defaults to no wait.
 */
package com.telriro.ads

/**
 * What the caller of a full-screen ad hears about its request. isCapped: the request is exempt from
 * the interstitial time capping; type: the caller's label for the request.
 */
open class FullscreenAdRequestCallback(val isCapped: Boolean = false, val type: String? = null) {
    open fun onAdLoaded() {}
    open fun onAdLoadError(error: PhAdError) {}
    open fun onAdStartShow() {}
    open fun onAdShown() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdFailedToShow(error: PhAdError) {}
    open fun onAdClosed() {}

    /** How long to wait between the ad being ready and showing it. */
    open fun getShowDelay(): Long = 0
}
