/*
 * Picks the ad network for interstitials from the ads_provider configuration value. It then builds
 * that network's provider with the shared scope and analytics.
 */
package com.telriro.ads.fullscreen.interstitial

import com.telriro.ads.fullscreen.interstitial.admob.AdMobInterstitialProvider
import com.telriro.ads.fullscreen.interstitial.applovin.ApplovinInterstitialProvider
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.configuration.Configuration.AdsProvider
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/** The interstitial provider of the ad network the configuration names (PH_ADS_PROVIDER). */
internal class InterstitialProviderFactory(private val phScope: CoroutineScope, private val analytics: Analytics) {
    fun create(configuration: Configuration): InterstitialProvider<*> {
        val name = configuration[BuildConfig.PH_ADS_PROVIDER]
        // The name is matched by uppercasing it, so "applovin" or "AppLovin" gives APPLOVIN. An
        // unknown name such as "xyz" makes valueOf throw; that is logged and replaced by the
        // default "admob", which gives ADMOB.
        val provider = runCatching { AdsProvider.valueOf(name.uppercase()) }.getOrElse {
            Timber.e("Invalid ads provider '$name'. Returning key's default value.")
            AdsProvider.valueOf(BuildConfig.PH_ADS_PROVIDER.defaultValue.uppercase())
        }
        // The when is exhaustive over the enum, so a new AdsProvider value will not compile until
        // it gets a branch here.
        return when (provider) {
            AdsProvider.ADMOB -> AdMobInterstitialProvider(phScope, analytics)
            AdsProvider.APPLOVIN -> ApplovinInterstitialProvider(phScope, analytics)
        }
    }
}
