/*
 * Manages rewarded ads on top of the shared fullscreen loading flow in FullscreenAdManager,
 * delegating the actual network calls to a provider built from configuration. The provider is
 * created once at construction and rebuilt when configuration becomes ready. Loading goes through
 * two gates, the allowed ad types and a non-blank ad unit ID, before the manager passes itself to
 * the provider as the loading callback. Loading start and finish are also reported to
 * AdsLoadingPerformance with the elapsed time.
 */
package com.telriro.ads.fullscreen.rewarded

import android.app.Activity
import android.app.Application
import com.telriro.ads.AdType
import com.telriro.ads.PhAdError
import com.telriro.ads.fullscreen.FullscreenAdManager
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.performance.AdsLoadingPerformance
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Internal class for managing Rewarded ads
 */
internal class RewardedManager(
    phScope: CoroutineScope,
    application: Application,
    configuration: Configuration,
    preferences: Preferences,
    analytics: Analytics
): FullscreenAdManager(phScope, application, configuration, preferences, analytics), RewardedApi {

    /**
     * Replaced in onConfigurationReady, so loads after that point use the provider chosen by the
     * final configuration.
     */
    private var provider: RewardedProvider<*>
    private val providerFactory = RewardedProviderFactory(phScope,analytics)
    private val logTag = "[RewardedManager]"

    override fun getAdTag(): String {
        return logTag
    }

    override val adType: AdType = AdType.REWARDED

    init {
        // Chooses a provider from whatever configuration values are available at construction
        // time.
        provider = providerFactory.createProvider(configuration)
    }

    private fun getAdUnitId(): String {
        return adUnitIdProvider.getRewardedAdUnitId()
    }

    override fun onLoadingFinished(success: Boolean){
        super.onLoadingFinished(success)
        // Elapsed milliseconds since loadingStartTime from the base class; for example, a start at
        // 1000 and a finish at 3500 gives 2500.
        val time = System.currentTimeMillis() - loadingStartTime
        Timber.d(getAdTag() + " onLoadingFinished:time=$time")
        AdsLoadingPerformance.getInstance().onRewardedLoadingFinished(time)
    }

    override fun preCacheAd(delay: Long) {
        Timber.d(getAdTag() + " preCacheAd called")
        // This flag only blocks precaching; an explicit loadAd call does not check it.
        if (!configuration.get(BuildConfig.PH_REWARDED_AD_PRECACHE_ENABLED)){
            Timber.d(getAdTag() + " rewardedAd precaching is disabled. Return.")
            return
        }
        super.preCacheAd(delay)
    }

    override fun onLoadingStarted() {
        super.onLoadingStarted()
        AdsLoadingPerformance.getInstance().onRewardedLoadingStarted()
    }

    override suspend fun loadAd(activity: Activity) {
        // Rewarded ads that PH_ALLOWED_AD_TYPES does not permit are never requested, and no
        // loading callback fires.
        if (!configuration.isAdTypeAllowed(AdType.REWARDED)){
            Timber.w(getAdTag() + " Ad forbidden by app configuration param PH_ALLOWED_AD_TYPES")
            return
        }
        val adUnitId = getAdUnitId()
        // A blank ID is logged as EmptyAdUnitId and nothing is loaded, so the provider never
        // receives an empty unit ID.
        if (adUnitId.isBlank()) {
            PhAdError.EmptyAdUnitId.log(getAdTag(), adType)
            return
        }
        // The manager acts as the loading callback, so the provider's start, finish and failure
        // notifications come back into this class.
        provider.loadFullscreenAd(activity, adUnitId, this)
    }

    override fun onConfigurationReady() {
        // The provider is swapped before the base class handles configuration readiness, so
        // anything the base does at that point already uses the new provider.
        provider = providerFactory.createProvider(configuration)
        super.onConfigurationReady()
    }
}
