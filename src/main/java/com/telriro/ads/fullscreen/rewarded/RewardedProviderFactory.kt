/*
 * Picks the rewarded ad provider named by the PH_ADS_PROVIDER configuration value. The value is
 * matched against the AdsProvider enum without regard to case. An unknown value falls back to the
 * key's default, and each enum case maps to one concrete provider sharing the same scope and
 * analytics.
 */
package com.telriro.ads.fullscreen.rewarded

import com.telriro.ads.fullscreen.rewarded.admob.AdMobRewardedProvider
import com.telriro.ads.fullscreen.rewarded.applovin.ApplovinRewardedProvider
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.configuration.Configuration.AdsProvider
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

internal class RewardedProviderFactory(
    private val phScope: CoroutineScope,
    private val analytics: Analytics) {

    fun createProvider(configuration: Configuration): RewardedProvider<*> {
        // The result is cast to String, so a non-string stored value would throw
        // ClassCastException here rather than fall back to the default.
        val param = configuration.getValue(
            configuration,
            BuildConfig.PH_ADS_PROVIDER.key,
            BuildConfig.PH_ADS_PROVIDER.default
        ) as String

        val rewardedProvider = try {
            // Uppercasing makes the match case-insensitive; for example, "applovin" resolves to
            // APPLOVIN.
            AdsProvider.valueOf(param.uppercase())
        } catch (e: IllegalArgumentException) {
            Timber.e(
                "Invalid remote value for for '${
                    BuildConfig.PH_ADS_PROVIDER.key.javaClass.simpleName
                }': $param. " + "Returning key's default value."
            )
            // The default goes through valueOf as well and outside the try, so the default itself
            // must name an AdsProvider constant.
            AdsProvider.valueOf(BuildConfig.PH_ADS_PROVIDER.default.uppercase())
        }

        // Exhaustive over both enum cases, so adding a provider to AdsProvider requires a branch
        // here.
        return when(rewardedProvider) {
            AdsProvider.ADMOB -> AdMobRewardedProvider(phScope, analytics)
            AdsProvider.APPLOVIN -> ApplovinRewardedProvider(phScope, analytics)
        }
    }
}
