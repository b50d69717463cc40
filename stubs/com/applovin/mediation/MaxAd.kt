// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), which needs AppLovin's ad servers: every
// load gives a plain placeholder ad at once (revenue 0); showing it reports displayed, revenue and hidden.
package com.applovin.mediation

/**
 * Only a subset of the SDK's MaxAd members; code that calls others will not compile against this
 * stub.
 */
interface MaxAd {
    val adUnitId: String
    val format: String
    val networkName: String
    val revenue: Double
    val revenuePrecision: String
    val placement: String?
}

interface MaxError {
    val code: Int
    val message: String
}

interface MaxReward {
    val label: String
    val amount: Int
}

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onAdLoadFailed(adUnit: String, error: MaxError)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}
