/*
 * Caches at most one fullscreen ad in a state flow and coordinates loading it and showing it. A
 * subclass supplies the load in loadAd and the display in showAd; markLoading raises the loading
 * flag and onAdLoaded2 lowers it while publishing the ad. showFullscreenAd starts a load when
 * needed, suspends until the flow holds an ad, claims it, resets the provider and passes the ad to
 * showAd after the callback's delay.
 */
package com.telriro.ads.fullscreen

import android.app.Activity
import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.PhAdError
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import timber.log.Timber

internal abstract class FullscreenAdProvider<AdType, RC: FullscreenAdRequestCallback>(phScope: CoroutineScope) {
    protected abstract val adTag: String

    protected val scope = phScope

    private var loadJob: Job? = null
    /**
     * Raised by markLoading and lowered by onAdLoaded2 or reset; while it is raised,
     * loadFullscreenAd starts no second load.
     */
    private val loading = AtomicBoolean(false)
    val adState = MutableStateFlow<AdType?>(null)

    private fun isLoading(): Boolean = loading.get()

    /**
     * Drops the cached ad and cancels any running load, so the next loadFullscreenAd starts fresh.
     */
    fun reset() {
        adState.value = null
        loading.set(false)
        loadJob?.cancel()
        loadJob = null
    }

    fun isAdLoaded(): Boolean = adState.value != null

    suspend fun loadFullscreenAd(
        activity: Activity,
        adUnitId: String,
        loadingCallback: FullscreenAdLoadingCallback
    ) {
        Timber.d("$adTag loadFullscreenAd:adUnitId=$adUnitId")
        if (isAdLoaded()) {
            Timber.d("$adTag FullscreenAd already loaded. Take it from cache")
            return
        }

        if (isLoading()) {
            Timber.d("$adTag FullscreenAd loading in progress")
            return
        }

        // Reached only when no ad is cached and the flag is clear; the previous job is cancelled
        // before loadAd replaces it.
        loadJob?.cancel()
        loadJob = loadAd(activity, adUnitId, loadingCallback)
    }

    protected abstract suspend fun loadAd(
        activity: Activity,
        adUnitId: String,
        loadingCallback: FullscreenAdLoadingCallback
    ): Job

    protected fun onAdLoaded2(ad: AdType) {
        loading.set(false)
        adState.value = ad
    }

    protected fun markLoading() {
        loading.set(true)
    }

    fun showFullscreenAd(
        activity: Activity,
        adUnitId: String,
        loadingCallback: FullscreenAdLoadingCallback,
        requestCallback: RC
    ) {
        scope.launch {
            try {
                loadFullscreenAd(activity, adUnitId, loadingCallback)
                // compareAndSet takes the ad only if the flow still holds that same instance, so
                // when a concurrent show already took it, ad is null and FullscreenAdNotReady is
                // reported.
                val ad = waitForFullscreenAd()?.takeIf { adState.compareAndSet(it, null) }
                reset()
                if (ad == null) {
                    requestCallback.onAdLoadError(PhAdError.FullscreenAdNotReady)
                    return@launch
                }
                delay(requestCallback.getShowDelay())
                showAd(activity, ad, requestCallback)
            } catch (e: Exception) {
                requestCallback.onAdLoadError(PhAdError.fromException(e))
            }
        }
    }

    protected abstract fun showAd(activity: Activity, interstitial: AdType, requestCallback: RC)

    // Returns null when no ad arrives within the timeout or waiting fails.
    suspend fun waitForFullscreenAd(timeout: Long = Long.MAX_VALUE): AdType? {
        return try {
            withTimeout(timeout) {
                // Returns at once when an ad is already cached; otherwise suspends until the first
                // non-null value is emitted.
                adState.first { it != null }
            }
        } catch (e: Exception) {
            null
        }
    }
}
