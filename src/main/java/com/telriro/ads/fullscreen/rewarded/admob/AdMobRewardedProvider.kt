/*
 * Loads and shows rewarded ads through the Google Mobile Ads SDK. A load launches a coroutine on
 * the main thread in the provider scope, signals the start and suspends until the SDK load
 * callback resumes it. Success and failure both store the result through the base onAdLoaded, with
 * null on failure, and both notify the loading callback. Showing attaches a content callback that
 * forwards SDK events to the request callback. Rewards from the show listener are only remembered
 * and are delivered together with dismissal, and paid events on a loaded ad are forwarded to
 * analytics as paid impressions.
 */
package com.telriro.ads.fullscreen.rewarded.admob

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.telriro.ads.AdType
import com.telriro.ads.PaidImpressionData
import com.telriro.ads.PhAdError
import com.telriro.ads.fullscreen.FullscreenAdLoadingCallback
import com.telriro.ads.fullscreen.interstitial.admob.toPhAdError
import com.telriro.ads.fullscreen.rewarded.RewardItem
import com.telriro.ads.fullscreen.rewarded.RewardedAdRequestCallback
import com.telriro.ads.fullscreen.rewarded.RewardedProvider
import com.telriro.premiumhelper.Analytics
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume

internal class AdMobRewardedProvider(
    phScope: CoroutineScope,
    private val analytics: Analytics
): RewardedProvider<RewardedAd>(phScope) {
    /**
     * The returned Job finishes only after one of the load callbacks resumes the continuation, so
     * waiting on it waits for the SDK result.
     */
    override suspend fun loadFullscreenAdInternal(
        activity: Activity,
        adUnitId: String,
        loadingCallback: FullscreenAdLoadingCallback
    ): Job = scope.launch(Dispatchers.Main) {
        onLoadStart()
        loadingCallback.onLoadingStarted()

        Timber.d(getAdTag() + " AdMob start ad loading. AdUnitId=" + adUnitId)
        // If the job is cancelled before the SDK answers, the continuation becomes inactive and
        // the load callbacks take their not-active branches instead of resuming.
        suspendCancellableCoroutine { continuation ->
            RewardedAd.load(
                activity,
                adUnitId,
                AdRequest.Builder().build(),
                buildLoadingCallback(activity, adUnitId, loadingCallback, continuation)
            )
        }
    }

    override fun showAd(
        activity: Activity,
        rewardedAd: RewardedAd,
        requestCallback: RewardedAdRequestCallback
    ) {
        // Set before show so that no content event from the SDK is missed.
        rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                Timber.d(getAdTag() + " AdMob onAdClicked")
                requestCallback.onAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                Timber.d(getAdTag() + " AdMob onAdDismissedFullScreenContent")
                // Dismissal delivers onAdDismissed and then any reward remembered during this
                // show.
                dispatchPendingReward(requestCallback)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                Timber.d(getAdTag() + " AdMob onAdFailedToShowFullScreenContent. Error code=" + error.code)
                // SDK errors are converted with toPhAdError before they reach the request
                // callback.
                requestCallback.onAdFailedToShow(error.toPhAdError())
            }

            override fun onAdImpression() {
                Timber.d(getAdTag() + " AdMob onAdImpression")
                requestCallback.onAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                Timber.d(getAdTag() + " AdMob onAdShowedFullScreenContent")
                requestCallback.onAdShown()
            }
        }

        // The reward is stored, not forwarded, so the app receives it only after the ad is
        // dismissed.
        rewardedAd.show(activity) {
            Timber.d(getAdTag() + " AdMob onUserEarnedReward")
            rememberReward(RewardItem(rewardType = it.type, amount = it.amount))
        }
    }

    private fun buildLoadingCallback(
        activity: Activity,
        adUnitId: String,
        loadingCallback: FullscreenAdLoadingCallback,
        continuation: CancellableContinuation<Unit>,
    ) =
        object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                // The ad arrived after the coroutine stopped waiting, so it is discarded: the load
                // is reported as failed, the stored ad is cleared, and no resume happens because
                // the continuation is no longer active.
                if (!continuation.isActive) {
                    Timber.w(getAdTag() + " onAdLoaded. Job not active. Return")
                    loadingCallback.onLoadingFailed(
                        activity,
                        PhAdError.LoadAdError(
                            "Loading scope isn't active"
                        )
                    )
                    this@AdMobRewardedProvider.onAdLoaded(null)
                    return
                }
                Timber.d(getAdTag() + " AdMob rewardedAd loaded. AdUnitId=" + ad.adUnitId)
                // The listener keeps the requested adUnitId and reads the mediation adapter class
                // name each time a paid event fires.
                ad.onPaidEventListener = OnPaidEventListener { adValue ->
                    analytics.onPaidImpression(
                        PaidImpressionData.create(
                            adUnitId,
                            AdType.REWARDED,
                            adValue,
                            ad.responseInfo.mediationAdapterClassName
                        )
                    )
                }
                // The ad is stored before the finish notification and the resume, so the Job
                // completes only after the ad is available.
                this@AdMobRewardedProvider.onAdLoaded(ad)
                loadingCallback.onLoadingFinished()
                continuation.resume(Unit)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // Same late-arrival handling as onAdLoaded: the failure is reported as an inactive
                // scope, not as the SDK error.
                if (!continuation.isActive) {
                    Timber.d(getAdTag() + " onAdFailedToLoad. Job not active. Return")
                    loadingCallback.onLoadingFailed(
                        activity,
                        PhAdError.LoadAdError(
                            "Loading scope isn't active"
                        )
                    )
                    this@AdMobRewardedProvider.onAdLoaded(null)
                    return
                }
                Timber.e(getAdTag() + " AdMob rewardedAd loading failed. Error - " + error.message)
                // Clears any stored ad before reporting the failure.
                this@AdMobRewardedProvider.onAdLoaded(null)
                loadingCallback.onLoadingFailed(activity, PhAdError.LoadAdError(error.message))
                // Resumes normally even on failure, so the Job completes without an exception; the
                // error reaches callers only through the loading callback.
                continuation.resume(Unit)
            }
        }

}
