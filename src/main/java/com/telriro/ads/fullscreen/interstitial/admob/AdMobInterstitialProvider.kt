/*
 * Loads and shows AdMob interstitials inside the shared provider flow. loadAd marks loading,
 * starts the SDK load on the main thread and suspends until one of the SDK callbacks resumes it,
 * so the returned Job completes once loading has ended either way. A loaded ad gets a paid-event
 * listener that reports revenue to analytics, and is then handed to onAdLoaded2. showAd later
 * attaches the content callback and shows the ad. The two extension functions copy the SDK's
 * message and code into PhAdError.
 */
package com.telriro.ads.fullscreen.interstitial.admob

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.telriro.ads.AdType
import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.PaidImpressionData
import com.telriro.ads.PhAdError
import com.telriro.ads.fullscreen.FullscreenAdLoadingCallback
import com.telriro.ads.fullscreen.interstitial.InterstitialProvider
import com.telriro.premiumhelper.Analytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume

/**
 * A show failure becomes ShowAdError and keeps the SDK's code.
 */
fun AdError.toPhAdError(): PhAdError = PhAdError.ShowAdError(message, code)

/**
 * Keeping the code lets getUnrecoverableError map it later, so code 3 becomes NoFill.
 */
fun LoadAdError.toPhLoadAdError(): PhAdError.LoadAdError = PhAdError.LoadAdError(message, code)

/** Interstitials from AdMob (Google Mobile Ads). */
internal class AdMobInterstitialProvider(phScope: CoroutineScope, private val analytics: Analytics) :
    InterstitialProvider<InterstitialAd>(phScope) {

    override suspend fun loadAd(activity: Activity, adUnitId: String, loadingCallback: FullscreenAdLoadingCallback): Job =
        scope.launch(Dispatchers.Main) {
            markLoading()
            loadingCallback.onLoadingStarted()
            Timber.d("$adTag AdMob start ad loading. AdUnitId=$adUnitId")
            // The coroutine stays suspended here until a load callback resumes it. No cancellation
            // handler is registered, so cancelling the Job ends only the wait and does not touch
            // the SDK request.
            suspendCancellableCoroutine { continuation ->
                InterstitialAd.load(activity, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        // Set before the ad is handed on, so any later show reports its revenue
                        // together with the serving mediation adapter's class name.
                        ad.onPaidEventListener = OnPaidEventListener { value ->
                            analytics.onPaidImpression(PaidImpressionData.create(adUnitId, AdType.INTERSTITIAL, value,
                                ad.responseInfo.mediationAdapterClassName))
                        }
                        onAdLoaded2(ad)
                        loadingCallback.onLoadingFinished()
                        // isActive is false once the wait was cancelled or already resumed, so a
                        // late callback does not resume it again.
                        if (continuation.isActive) continuation.resume(Unit)
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        Timber.e("$adTag AdMob interstitial loading failed: ${error.message}")
                        loadingCallback.onLoadingFailed(activity, error.toPhLoadAdError())
                        if (continuation.isActive) continuation.resume(Unit)
                        reset()
                    }
                })
            }
        }

    override fun showAd(activity: Activity, interstitial: InterstitialAd, requestCallback: FullscreenAdRequestCallback) {
        // The callback is attached before show so that events from the start of the show reach
        // requestCallback. Each SDK event maps one to one onto a callback method.
        interstitial.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() = requestCallback.onAdStartShow()
            override fun onAdImpression() = requestCallback.onAdImpression()
            override fun onAdClicked() = requestCallback.onAdClicked()
            override fun onAdFailedToShowFullScreenContent(error: AdError) = requestCallback.onAdFailedToShow(error.toPhAdError())
            override fun onAdDismissedFullScreenContent() = requestCallback.onAdClosed()
        }
        interstitial.show(activity)
    }
}
