/*
 * Loads and shows AppLovin MAX rewarded ads for the shared rewarded provider base. Loading runs on
 * the main dispatcher inside the provider's scope and suspends until the loading listener resumes
 * it, after the listener has stored either the loaded ad or null through setRewardedAd. Showing
 * replaces that listener on the same MaxRewardedAd with one that forwards display, click and
 * display-failure events to the request callback. A granted reward is only remembered when it
 * arrives and is dispatched once the ad is hidden.
 */
package com.telriro.ads.fullscreen.rewarded.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.telriro.ads.AdType
import com.telriro.ads.PaidImpressionData
import com.telriro.ads.PhAdError
import com.telriro.ads.fullscreen.FullscreenAdLoadingCallback
import com.telriro.ads.fullscreen.interstitial.applovin.toPhAdError
import com.telriro.ads.fullscreen.rewarded.RewardItem
import com.telriro.ads.fullscreen.rewarded.RewardedAdRequestCallback
import com.telriro.ads.fullscreen.rewarded.RewardedProvider
import com.telriro.premiumhelper.Analytics
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume

internal class ApplovinRewardedProvider(
    phScope: CoroutineScope,
    private val analytics: Analytics
) : RewardedProvider<MaxRewardedAd>(phScope) {

    override suspend fun loadFullscreenAdInternal(
        activity: Activity,
        adUnitId: String,
        callback: FullscreenAdLoadingCallback
    ) = scope.launch(Dispatchers.Main) {
        // The provider is marked as loading before the caller hears that loading started.
        markLoading()
        callback.onLoadingStarted()
        Timber.d("$adTag Applovin start ad loading. AdUnitId=$adUnitId")

        // The launched job stays suspended here until onAdLoaded or onAdLoadFailed resumes it. If
        // the job is cancelled first, the continuation is inactive and the listeners report
        // failure instead of resuming.
        suspendCancellableCoroutine { continuation ->
            val maxRewardedAd = MaxRewardedAd.getInstance(adUnitId)
            // The listener is attached before loadAd, so the load result cannot arrive before
            // anything is listening for it.
            maxRewardedAd.setListener(buildLoadingCallback(activity, maxRewardedAd, callback, continuation))
            maxRewardedAd.loadAd()
        }
    }

    private fun buildLoadingCallback(
        activity: Activity,
        maxRewardedAd: MaxRewardedAd,
        callback: FullscreenAdLoadingCallback,
        continuation: CancellableContinuation<Unit>
    ): MaxRewardedAdListener =
        object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                // When a load finishes after the job was cancelled, the ad is discarded by storing
                // null, and the caller gets a load error rather than the ad.
                if (!continuation.isActive) {
                    Timber.w("$adTag onAdLoaded. Job not active. Return")
                    callback.onLoadingFailed(activity, PhAdError.LoadAdError("Loading scope isn't active"))
                    setRewardedAd(null)
                    return
                }
                Timber.d("$adTag Applovin rewardedAd loaded. AdUnitId=${ad.adUnitId}")
                // The revenue listener is attached only after a successful load. It pairs the ad
                // unit id of the loaded ad with the revenue reported for each paid event.
                maxRewardedAd.setRevenueListener { revenueAd ->
                    reportPaidImpression(ad, this@ApplovinRewardedProvider, revenueAd)
                }
                setRewardedAd(maxRewardedAd)
                callback.onLoadingFinished()
                // Resuming comes last, so the job ends only after the ad is stored and the caller
                // has been notified.
                continuation.resume(Unit)
            }

            override fun onAdDisplayed(ad: MaxAd) {}

            override fun onAdHidden(ad: MaxAd) {}

            override fun onAdClicked(ad: MaxAd) {}

            override fun onAdLoadFailed(adUnit: String, error: MaxError) {
                if (!continuation.isActive) {
                    Timber.d("$adTag onAdFailedToLoad. Job not active. Return")
                    callback.onLoadingFailed(activity, PhAdError.LoadAdError("Loading scope isn't active"))
                    setRewardedAd(null)
                    return
                }
                Timber.e("$adTag Applovin rewarded loading failed. Error - ${error.message}")
                // The stored ad is cleared before the caller is told about the failure, so nothing
                // stale is left for it to show.
                setRewardedAd(null)
                callback.onLoadingFailed(activity, PhAdError.LoadAdError(error.message))
                continuation.resume(Unit)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {}

            // Reports the revenue of the loaded ad, keyed by its ad unit id
            private fun reportPaidImpression(
                ad: MaxAd,
                provider: ApplovinRewardedProvider,
                revenueAd: MaxAd
            ) {
                val paidImpressionData = PaidImpressionData.fromMaxAd(
                    ad.adUnitId,
                    AdType.REWARDED,
                    revenueAd
                )
                // Analytics is reached through the provider passed in, because this method lives
                // inside the anonymous listener.
                provider.analytics.onPaidImpression(paidImpressionData)
            }
        }

    override fun showFullscreenAdInternal(
        activity: Activity,
        rewardedAd: MaxRewardedAd,
        callback: RewardedAdRequestCallback
    ) {
        // This replaces the loading listener on the same ad instance, so any load events from here
        // on fall into the empty overrides below.
        rewardedAd.setListener(buildShowListener(callback))
        rewardedAd.showAd(activity)
    }

    private fun buildShowListener(callback: RewardedAdRequestCallback): MaxRewardedAdListener {
        return object : MaxRewardedAdListener {
            override fun onAdDisplayed(ad: MaxAd) {
                Timber.d("$adTag Applovin onAdDisplayed")
                // An impression is reported before the shown event each time the ad is displayed.
                callback.onAdImpression()
                callback.onAdShowed()
            }

            override fun onAdHidden(ad: MaxAd) {
                Timber.d("$adTag Applovin onAdHidden")
                // The reward is handed out only on hide, so the caller receives it after the user
                // has closed the ad rather than while it is still playing.
                dispatchPendingReward(callback)
            }

            override fun onAdClicked(ad: MaxAd) {
                Timber.d("$adTag Applovin onAdClicked")
                callback.onAdClicked()
            }

            override fun onAdLoadFailed(adUnit: String, error: MaxError) {}

            override fun onAdLoaded(ad: MaxAd) {}

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                Timber.d("$adTag Applovin onAdDisplayFailed. Error code=${error.code}")
                // The MAX error is converted to the library's own error type before it reaches the
                // caller.
                callback.onAdFailedToShow(error.toPhAdError())
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                Timber.d("$adTag Applovin onUserRewarded: $reward")
                // Only the label and amount of the MAX reward are kept, and they are held until
                // the ad is hidden.
                val rewardItem = RewardItem(reward.label, reward.amount)
                rememberReward(rewardItem)
            }
        }
    }
}
