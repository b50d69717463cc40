/*
 * Base class for fullscreen ad managers that tracks the foreground activity, preloads ads into it
 * and admits one show request at a time. Lifecycle callbacks keep currentVisibleActivity up to
 * date. preCacheAd starts a coroutine that loads an ad into that activity, or retries with
 * exponential backoff while no activity is visible. A single request slot, checked and set under a
 * lock, is cleared when the ad closes, errors or fails to load, and each of these starts another
 * preload. Subclasses supply loadAd, canShowAd and isProviderReady, and report progress through
 * the FullscreenAdLoadingCallback methods.
 */
package com.telriro.ads.fullscreen

import android.app.Activity
import android.app.Application
import com.telriro.ads.AdType
import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.PhAdError
import com.telriro.ads.ad_unit_provider.AdUnitIdProvider
import com.telriro.ads.ad_unit_provider.AdUnitIdProviderFactory
import com.telriro.ads.utils.AdsErrorReporter
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.util.ActivityLifecycleCallbacksAdapter
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

abstract class FullscreenAdManager(
    protected val phScope: CoroutineScope,
    private val application: Application,
    protected val configuration: Configuration,
    protected val preferences: Preferences,
    protected val analytics: Analytics
) : FullscreenAdLoadingCallback {

    private val adUnitIdProviderFactory = AdUnitIdProviderFactory(configuration)

    /**
     * onConfigurationReady rebuilds this provider so ad unit ids follow the latest configuration.
     */
    protected var adUnitIdProvider: AdUnitIdProvider = adUnitIdProviderFactory.create()
        private set

    protected abstract val adType: AdType

    protected abstract val adTag: String

    /**
     * Set on resume and cleared shortly after pause; null means there is no activity to load an ad
     * into.
     */
    private var currentVisibleActivity: Activity? = null

    /**
     * While this is non-null, tryAcquireRequest rejects new requests.
     */
    private var currentRequestCallback: FullscreenAdRequestCallback? = null

    init {
        registerActivityCallbacks()
    }

    /**
     * Set in onLoadingStarted and stays 0 until the first load starts.
     */
    protected var loadingStartTime: Long = 0
        private set

    /**
     * Counts consecutive retries and has no upper bound here; onLoadingFinished and
     * onConfigurationReady reset it.
     */
    private var retryCount = 0

    /**
     * The count rises before the delay is computed, so the first retry waits 2 s, then 4 s, then 8
     * s. For example, retryCount 3 gives 1000 * 2^3 = 8000 ms.
     */
    private fun preCacheWithBackoff() {
        // Exponential backoff: 2^retryCount seconds
        retryCount++
        val delayMs = 1000L * 2.0.pow(retryCount).toLong()
        preCacheAd(delayMs)
    }

    private fun registerActivityCallbacks() {
        application.registerActivityLifecycleCallbacks(object :
            ActivityLifecycleCallbacksAdapter() {
            override fun onActivityResumed(activity: Activity) {
                if (currentVisibleActivity != activity) {
                    currentVisibleActivity = activity
                }
            }

            // Clearing waits 100 ms and runs only if no other activity has resumed in that time.
            // When the app switches activities, the next resume replaces the tracked activity
            // first, so the check fails and the new activity is kept.
            override fun onActivityPaused(activity: Activity) {
                phScope.launch {
                    delay(100)
                    if (currentVisibleActivity == activity) {
                        currentVisibleActivity = null
                    }
                }
            }
        })
    }

    abstract suspend fun loadAd(activity: Activity)

    /**
     * The slot is freed before preloading so the next request can be accepted.
     */
    private fun resetRequestAndPreCache() {
        currentRequestCallback = null
        preCacheAd()
    }

    open fun onAdsProviderInitCompleted() {
        Timber.d("$adTag onAdsProviderInitCompleted")
        preCacheAd()
    }

    protected open fun onAdLoadResult(isSuccess: Boolean) {}

    /** Whether an ad could be shown right now (loaded, and the manager's rules allow it). */
    protected abstract fun canShowAd(): Boolean

    /** Whether the ad network's provider holds a loaded ad. */
    protected abstract fun isProviderReady(): Boolean

    protected open fun onLoaded() {
        Timber.d("$adTag onLoaded")
    }

    protected open fun onStartShow() {
        Timber.d("$adTag onStartShow")
        analytics.onAdShown(adType)
    }

    protected open fun onClick() {
        Timber.d("$adTag onClick")
        analytics.onAdClick(adType)
    }

    protected open fun onImpression() {
        Timber.d("$adTag onImpression")
    }

    protected open fun onClosed() {
        Timber.d("$adTag onClosed")
        resetRequestAndPreCache()
    }

    /**
     * The activity is read after the delay, so the load targets whatever is visible at that
     * moment. If none is visible, the method reschedules itself through the backoff until an
     * activity resumes.
     */
    protected open fun preCacheAd(delay: Long = 0) {
        Timber.d("$adTag preCacheAd: delay=$delay")
        phScope.launch {
            delay(delay)
            val visibleActivity = currentVisibleActivity
            if (visibleActivity == null) {
                Timber.w("$adTag preCacheAd: <currentVisibleActivity> is null, load again with delay")
                preCacheWithBackoff()
            } else {
                loadAd(visibleActivity)
            }
        }
    }

    open fun onConfigurationReady() {
        Timber.d("$adTag onConfigurationReady")
        // Refresh AdUnitId
        adUnitIdProvider = adUnitIdProviderFactory.create()
        // Resetting the count makes the next backoff start again at 2 s.
        retryCount = 0
    }

    /**
     * Unlike onLoadingFailed, this preloads again at once with no delay and leaves retryCount
     * unchanged.
     */
    protected open fun onError(activity: Activity, error: PhAdError) {
        Timber.e("$adTag onError: error=$error")
        resetRequestAndPreCache()
        val adType = adType.toString().lowercase()
        AdsErrorReporter.report(activity, adType, error.message)
    }

    /**
     * Premium users are always rejected with UserIsPremium. For other users, the lock makes the
     * check and the set of the slot one step, so when two requests race only one gets true.
     */
    protected open fun tryAcquireRequest(requestCallback: FullscreenAdRequestCallback): Boolean {
        // check if user is premium
        if (!preferences.hasActivePurchase()) {
            synchronized(this) {
                if (currentRequestCallback != null) {
                    Timber.w("$adTag Skip Ad. Previous request still in progress")
                    requestCallback.onAdLoadError(PhAdError.FullscreenAdAlreadyInProgress)
                    return false
                } else {
                    currentRequestCallback = requestCallback
                    return true
                }
            }
        } else {
            Timber.w("$adTag User is Premium. Don't show ad for Premium users")
            requestCallback.onAdLoadError(PhAdError.UserIsPremium)
            return false
        }
    }

    override fun onLoadingStarted() {
        Timber.d("$adTag onLoadingStarted")
        loadingStartTime = System.currentTimeMillis()
    }

    /**
     * The slot is cleared and the retry uses a growing delay; retryCount stays raised until a load
     * finishes.
     */
    override fun onLoadingFailed(activity: Activity, error: PhAdError.LoadAdError) {
        onAdLoadResult(false)
        val adType = adType.toString().lowercase()
        AdsErrorReporter.report(activity, adType, error.message)
        currentRequestCallback = null
        preCacheWithBackoff()
    }

    /**
     * Success resets the backoff, but the request slot stays held until onClosed or onError clears
     * it.
     */
    override fun onLoadingFinished() {
        onAdLoadResult(true)
        retryCount = 0
    }

    companion object

}
