/*
 * Reads the interstitial and rewarded ad unit ids from the configuration. On each create call the
 * factory builds a new provider around the same configuration.
 */
package com.telriro.ads.ad_unit_provider

import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.configuration.Configuration

/** Gives the ad unit id of the interstitial and rewarded ads, as the configuration names them. */
class AdUnitIdProvider internal constructor(private val configuration: Configuration) {
    /**
     * The id is looked up on every call and not cached here.
     */
    fun getAdUnitId(): String = configuration[BuildConfig.PH_INTERSTITIAL_AD_UNIT_ID]
    fun getRewardedAdUnitId(): String = configuration[BuildConfig.PH_REWARDED_AD_UNIT_ID]
}

class AdUnitIdProviderFactory(private val configuration: Configuration) {
    /** A provider for the current configuration (made again when the configuration changes). */
    fun create(): AdUnitIdProvider = AdUnitIdProvider(configuration)
}
