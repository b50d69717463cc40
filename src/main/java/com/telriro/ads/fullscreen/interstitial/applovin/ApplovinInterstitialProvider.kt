/*
 * Loads and shows AppLovin MAX interstitials in the same shared flow as the AdMob provider. Each
 * load builds a new MaxInterstitialAd, listens for its load result and suspends the launched
 * coroutine until that result arrives, so the returned Job ends when loading ends. The ad's single
 * listener is set twice. During loading only the load events act, and showAd replaces that
 * listener with one that forwards display events to the request callback.
 */
package com.telriro.ads.fullscreen.interstitial.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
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
 * A MAX show error becomes ShowAdError with MAX's own message and code.
 */
fun MaxError.toPhAdError(): PhAdError = PhAdError.ShowAdError(message, code)

/** Interstitials from AppLovin MAX. */
internal class ApplovinInterstitialProvider(phScope: CoroutineScope, private val analytics: Analytics) :
    InterstitialProvider<MaxInterstitialAd>(phScope) {

    override suspend fun loadAd(activity: Activity, adUnitId: String, loadingCallback: FullscreenAdLoadingCallback): Job =
        scope.launch(Dispatchers.Main) {
            markLoading()
            loadingCallback.onLoadingStarted()
            Timber.d("$adTag Applovin start ad loading. AdUnitId=$adUnitId")
            suspendCancellableCoroutine { continuation ->
                val ad = MaxInterstitialAd(adUnitId, activity)
                ad.setListener(object : MaxAdListener {
                    override fun onAdLoaded(maxAd: MaxAd) {
                        // Once the ad has loaded, each paid impression is reported from the MAX ad
                        // data.
                        ad.setRevenueListener { analytics.onPaidImpression(PaidImpressionData.fromMaxAd(adUnitId, AdType.INTERSTITIAL, it)) }
                        onAdLoaded2(ad)
                        loadingCallback.onLoadingFinished()
                        if (continuation.isActive) continuation.resume(Unit)
                    }

                    override fun onAdLoadFailed(adUnit: String, error: MaxError) {
                        Timber.e("$adTag Applovin interstitial loading failed: ${error.message}")
                        // Built directly from MAX's message and code.
                        loadingCallback.onLoadingFailed(activity, PhAdError.LoadAdError(error.message, error.code))
                        if (continuation.isActive) continuation.resume(Unit)
                        reset()
                    }

                    // Display events are ignored while loading; the listener set in showAd handles
                    // them.
                    override fun onAdDisplayed(maxAd: MaxAd) {}
                    override fun onAdHidden(maxAd: MaxAd) {}
                    override fun onAdClicked(maxAd: MaxAd) {}
                    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {}
                })
                // Called after setListener so that the load result reaches the listener above.
                ad.loadAd()
            }
        }

    override fun showAd(activity: Activity, interstitial: MaxInterstitialAd, requestCallback: FullscreenAdRequestCallback) {
        // This replaces the loading listener, so load events do nothing from here on.
        interstitial.setListener(object : MaxAdListener {
            // MaxAdListener has no separate impression event, so a display counts as both the show
            // start and the impression.
            override fun onAdDisplayed(ad: MaxAd) {
                requestCallback.onAdStartShow()
                requestCallback.onAdImpression()
            }

            override fun onAdHidden(ad: MaxAd) = requestCallback.onAdClosed()
            override fun onAdClicked(ad: MaxAd) = requestCallback.onAdClicked()
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) = requestCallback.onAdFailedToShow(error.toPhAdError())
            override fun onAdLoaded(ad: MaxAd) {}
            override fun onAdLoadFailed(adUnit: String, error: MaxError) {}
        })
        interstitial.showAd(activity)
    }
}
