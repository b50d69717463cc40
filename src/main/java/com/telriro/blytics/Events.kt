/*
 * Extension functions on Analytics that each report one first-time-experience milestone by passing
 * a fixed event name, with no parameters, to logEvent. None of them records or checks whether the
 * milestone was already reported, so each call sends the event again, and sending it only once is
 * up to the caller.
 */
package com.telriro.blytics

import com.telriro.premiumhelper.Analytics

/**
 * Analytics events logged for first-time user experience milestones.
 */

fun Analytics.logFirstConsentAccepted() {
    // The string is sent as is, so changing it changes the reported event name.
    logEvent("First_consent_accepted")
}

fun Analytics.logFirstConsentShown() {
    logEvent("First_consent_shown")
}

fun Analytics.logFirstBannerImpression() {
    logEvent("First_banner_impression")
}

fun Analytics.logFirstBannerLoaded() {
    logEvent("First_banner_loaded")
}

fun Analytics.logFirstAppOpen() {
    logEvent("First_app_open")
}

fun Analytics.logFirstTotoResponse() {
    logEvent("First_toto_response")
}

fun Analytics.logFirstHappyMoment() {
    logEvent("First_happy_moment")
}

fun Analytics.logFirstInterstitialImpression() {
    logEvent("First_interstitial_impression")
}

fun Analytics.logFirstInterstitialLoaded() {
    logEvent("First_interstitial_loaded")
}

fun Analytics.logFirstInterstitialShown() {
    logEvent("First_interstitial_shown")
}

fun Analytics.logFirstRateInAppReviewShown() {
    logEvent("First_rate_in_app_review_shown")
}

fun Analytics.logFirstRateReviewDone() {
    logEvent("First_rate_review_done")
}

fun Analytics.logFirstStartLikeAProPriceShown() {
    logEvent("First_start_like_a_pro_price_shown")
}

fun Analytics.logFirstStartLikeAProShown() {
    logEvent("First_start_like_a_pro_shown")
}
