/*
 * Decides when an interstitial ad may be loaded or shown, adding configuration, fraud, capping,
 * foreground and background-threshold checks on top of the shared FullscreenAdManager flow. Two
 * process lifecycle observers, registered at construction, track foreground state and hot starts
 * and reset the timer for session capping. The provider is built once configuration is ready and
 * kept in a deferred; until then, loading and showing give up while waitForInterstitial suspends
 * on it. Callbacks given to showInterstitialAd are wrapped so this manager's hooks run before the
 * caller's, which is how closing an ad updates capping and how impressions update the provider's
 * dates.
 */
package com.telriro.ads.fullscreen.interstitial

import android.app.Activity
import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.telriro.ads.AdType
import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.PhAdError
import com.telriro.ads.fullscreen.FullscreenAdManager
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.configuration.Configuration.CappingType
import com.telriro.premiumhelper.performance.AdsLoadingPerformance
import com.telriro.premiumhelper.util.TimeCapping
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.withTimeout
import timber.log.Timber

class InterstitialManager internal constructor(
    phScope: CoroutineScope,
    application: Application,
    configuration: Configuration,
    preferences: Preferences,
    analytics: Analytics,
    private val loadingTracker: InterstitialsLoadingTracker
) : FullscreenAdManager(phScope, application, configuration, preferences, analytics),
    InterstitialsApi {

    companion object

    /**
     * Built on first use. It starts from the stored global timestamp, which is 0 when nothing has
     * been saved yet, and receives the capping seconds as a lambda rather than as a fixed value.
     */
    private val timeCapping by lazy {
        createTimeCapping(
            preferences,
            configuration
        )
    }

    /**
     * Holds the millisecond time of the latest start that followed a stop. Null means the app has
     * not come back from the background since construction, and tryAcquireRequest treats that as
     * infinitely long ago.
     */
    private var lastHotStartTime: Long? = null
    /**
     * Null until the first onStart is seen. Having three states lets onStart tell the initial
     * start apart from a return from the background.
     */
    private var appInForeground: Boolean? = null

    override val adTag = "[InterstitialManager]"
    override val adType = AdType.INTERSTITIAL

    private val providerFactory = InterstitialProviderFactory(phScope, analytics)
    /**
     * Completed once, in onConfigurationReady. getReadyProvider reads it without suspending, while
     * waitForInterstitial awaits it.
     */
    private val providerDeferred = CompletableDeferred<InterstitialProvider<*>>()
    /**
     * Set to true by onLoadingFailed for unrecoverable errors and cleared at the start of every
     * waitForInterstitial call.
     */
    private val unrecoverableError = MutableStateFlow(false)

    private fun getAdUnitId(): String = adUnitIdProvider.getAdUnitId()

    private fun createTimeCapping(preferences: Preferences, configuration: Configuration) =
        TimeCapping.get(
            { configuration.getCappingSeconds() },
            preferences.getLong("interstitial_capping_timestamp", 0),
            false
        )

    private fun Configuration.getCappingSeconds(): Long =
        get(BuildConfig.PH_INTERSTITIAL_CAPPING_SECONDS).toLong()

    // Reads the capping type, falling back to the entry's default when the remote value is not a known type
    private fun Configuration.getCappingType(): CappingType {
        val entry = BuildConfig.PH_INTERSTITIAL_CAPPING_TYPE
        val value = getValue(this, entry.key, entry.defaultValue) as String
        return try {
            // Uppercasing with Locale.ROOT keeps the match independent of the device language. For
            // example, a remote value of "session" becomes SESSION, while an unknown value falls
            // through to the catch branch.
            CappingType.valueOf(value.uppercase(Locale.ROOT))
        } catch (e: IllegalArgumentException) {
            Timber.e("Invalid remote value for for '${entry.key.javaClass.simpleName}': $value. Returning key's default value.")
            CappingType.valueOf((entry.defaultValue as String).uppercase(Locale.ROOT))
        }
    }

    init {
        registerForegroundObserver()
        registerCappingObserver()
    }

    private fun registerForegroundObserver() {
        val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                // Example: the first onStart after construction sees null, so no hot start is
                // recorded. After onStop sets the flag to false, the next onStart stores the
                // current time.
                val wasAdManagerInitializedInForeground = appInForeground == null
                appInForeground = true
                if (!wasAdManagerInitializedInForeground) {
                    lastHotStartTime = System.currentTimeMillis()
                    Timber.d("$adTag lastHotStartTime = $lastHotStartTime")
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                appInForeground = false
            }
        }
        // The observer is brought up to the current lifecycle state when added. If the app is
        // already in the foreground, onStart runs at once and counts as the initial start, not as
        // a hot start.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    private fun registerCappingObserver() {
        val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                // Reset interstitial capping timer only if session based capping and not after first resume
                val cappingType = configuration.getCappingType()
                // With GLOBAL capping nothing is reset here. The timestamp that onClosed persists
                // carries the capping period across sessions instead.
                if (cappingType == CappingType.SESSION && !preferences.isAfterFirstResume()) {
                    timeCapping.reset()
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Copies isCapped and type into a new callback. Each event first runs the manager's own hook,
     * updating capping, tracking and dates, and only then forwards the event to the caller's
     * callback.
     */
    private fun wrapCallback(
        activity: Activity,
        requestCallback: FullscreenAdRequestCallback
    ) = object : FullscreenAdRequestCallback(
        requestCallback.isCapped,
        requestCallback.type
    ) {

        override fun onAdLoaded() {
            this@InterstitialManager.onLoaded()
            requestCallback.onAdLoaded()
        }

        override fun onAdLoadError(error: PhAdError) {
            this@InterstitialManager.onError(activity, error)
            requestCallback.onAdLoadError(error)
        }

        override fun onAdStartShow() {
            this@InterstitialManager.onStartShow()
            requestCallback.onAdStartShow()
        }

        override fun onAdClosed() {
            this@InterstitialManager.onClosed()
            requestCallback.onAdClosed()
        }

        override fun onAdImpression() {
            this@InterstitialManager.onImpression()
            requestCallback.onAdImpression()
        }
    }

    override fun onImpression() {
        super.onImpression()
        // Impressions update the interstitial-specific date, while onStartShow updates the general
        // ad date, so one shown ad touches both.
        PremiumHelper.requireInstance()
            .getProvider()
            .updateLastInterstitialImpressionDate()
    }

    override fun onAdLoadResult(isAdLoaded: Boolean) {
        // Example: if loading started at 1000 ms and the result arrives at 3500 ms, 2500 ms is
        // recorded as the load time.
        val elapsedTime = System.currentTimeMillis() - loadingStartTime
        Timber.d("$adTag onLoadingFinished:time=$elapsedTime")
        AdsLoadingPerformance.get().trackAdLoadTime(elapsedTime)
        loadingTracker.trackLoadingAttempt(isAdLoaded)
    }

    override fun onStartShow() {
        super.onStartShow()
        PremiumHelper.requireInstance()
            .getProvider()
            .updateLastAdImpressionDate()
    }

    override fun onLoadingStarted() {
        super.onLoadingStarted()
        AdsLoadingPerformance.get().trackAdLoadingStart()
        loadingTracker.trackLoadingStart()
    }

    suspend fun waitForInterstitial(
        timeoutMillis: Long,
        giveUpIfUnrecoverableError: Boolean
    ): Boolean {

        // Reset error flag
        unrecoverableError.value = false

        // Clearing the flag first stops an error from an earlier load from ending this wait at
        // once.
        return try {
            withTimeout(timeoutMillis) {
                Timber.d("$adTag waitForInterstitial started, timeout=${timeoutMillis}ms, giveUpOnError=$giveUpIfUnrecoverableError")
                // The provider await sits inside the timeout, so any wait for configuration counts
                // against timeoutMillis. The first non-null adState counts as a loaded ad.
                val successFlow = providerDeferred
                    .await()
                    .adState
                    .filterNotNull()
                    .map { true }

                // The StateFlow replays its current value, so an error flagged after the reset but
                // before collection still ends the wait with false.
                if (giveUpIfUnrecoverableError) {

                    // Wait for either success or unrecoverable error
                    merge(
                        successFlow,
                        unrecoverableError
                            .filter { it }
                            .map { false }
                    ).first()
                } else {

                    // Wait only for success
                    successFlow.first()
                }
            }.also {
                Timber.d("$adTag waitForInterstitial finished before timeout")
            }
        } catch (e: TimeoutCancellationException) {
            Timber.w("$adTag waitForInterstitial timeout exceeded (${timeoutMillis}ms)")
            false
        } catch (e: CancellationException) {
            // Any other cancellation, such as the caller's scope being cancelled, is rethrown so
            // that coroutine cancellation still propagates.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "$adTag waitForInterstitial error")
            false
        }
    }

    override fun onLoadingFailed(activity: Activity, error: PhAdError.LoadAdError) {
        loadingTracker.trackLoadingError(error)
        super.onLoadingFailed(activity, error)

        // Detect unrecoverable errors
        if (error.getUnrecoverableError()?.isUnrecoverable() == true) {
            Timber.w("$adTag Unrecoverable error detected: ${error.getUnrecoverableError()}")
            unrecoverableError.value = true
        }

        // Analytics classification is separate from the unrecoverable flag: NoFill and the three
        // network errors are counted whether or not they are flagged as unrecoverable.
        when (error.getUnrecoverableError()) {
            PhAdError.NoFill -> analytics.trackAdLoadingNoFill()
            PhAdError.NetworkError,
            PhAdError.NoNetwork,
            PhAdError.NetworkTimeout -> analytics.trackAdLoadingNetworkError()
            else -> {}
        }
    }

    /**
     * Unlike tryAcquireRequest, this ignores the foreground state, ad fraud, the background
     * threshold and the caller's isCapped flag.
     */
    override fun canShowAd(): Boolean {
        return !preferences.isAdsDisabledAfterPurchase()
                && isProviderReady()
                && timeCapping.canShowAd()
    }

    override fun onLoadingFinished() {
        super.onLoadingFinished()
        PremiumHelper.requireInstance()
            .getProvider()
            .updateLastInterstitialLoadingDate()
    }

    override fun isProviderReady(): Boolean {
        val provider = getReadyProvider()
        return provider != null && provider.isAdLoaded()
    }

    override fun showInterstitialAd(
        activity: Activity,
        requestCallback: FullscreenAdRequestCallback
    ) {
        Timber.d("$adTag showInterstitialAd")
        // When acquisition fails, the reason has already been reported to the caller. The failures
        // below go to the unwrapped callback, so the manager's own onError hook is not run for
        // them.
        if (tryAcquireRequest(requestCallback)) {
            val provider = getReadyProvider()
            if (provider == null) {
                Timber.w("$adTag showInterstitialAd: provider is null")
                requestCallback.onAdLoadError(PhAdError.FullscreenAdNotReady)
                return
            }

            val adUnitId = getAdUnitId()
            if (adUnitId.isBlank()) {
                PhAdError.EmptyAdUnitId.trackError(adTag, adType)
                requestCallback.onAdLoadError(PhAdError.EmptyAdUnitId)
                return
            }
            // Only from this point on does the wrapped callback connect provider events to this
            // manager's hooks.
            provider.showFullscreenAd(activity, adUnitId, this, wrapCallback(activity, requestCallback))
        }
    }

    /**
     * The checks run in a fixed order, and the first failing one reports its error and stops. Only
     * a request that passes all of them reaches the base class.
     */
    override fun tryAcquireRequest(requestCallback: FullscreenAdRequestCallback): Boolean {
        // Check if ads are allowed by configuration
        if (!configuration.areAdsAllowed(AdType.INTERSTITIAL)) {
            Timber.w("$adTag Ad forbidden by app configuration param PH_ALLOWED_AD_TYPES")
            requestCallback.onAdLoadError(PhAdError.ForbiddenByConfiguration)
            return false
        }

        // With ad fraud prevention enabled, only an already loaded ad may be requested
        if (configuration.get(BuildConfig.PH_PREVENT_AD_FRAUD) && !isProviderReady()) {
            Timber.w("$adTag Ad forbidden by AD Fraud")
            requestCallback.onAdLoadError(PhAdError.ForbiddenByAdFraud)
            return false
        }

        // Check capping time
        if (!requestCallback.isCapped && !timeCapping.canShowAd()) {
            val remainingTime = timeCapping.getRemainingTimeSeconds()
            Timber.w("$adTag Skip Ad. Capping time not passed. Remaining time=$remainingTime")
            requestCallback.onAdLoadError(PhAdError.NoCappingTimePassed)
            return false
        }

        // Check if app is in foreground
        if (appInForeground != true) {
            Timber.w("$adTag Skip Ad. App is in background")
            requestCallback.onAdLoadError(PhAdError.AppIsInBackground)
            return false
        }

        // Check background threshold
        val backgroundThreshold = configuration.get(BuildConfig.PH_BACKGROUND_INTERSTITIAL_THRESHOLD).toInt()
        // Example: with a threshold of 5000 compared as milliseconds, a request 3000 ms after a
        // hot start is rejected because 3000 <= 5000. With no hot start yet, Long.MAX_VALUE always
        // passes.
        val timeSinceLastHotStart = lastHotStartTime?.let {
            System.currentTimeMillis() - it
        } ?: Long.MAX_VALUE

        if (timeSinceLastHotStart <= backgroundThreshold) {
            Timber.w("$adTag Skip Ad. Background threshold time not passed")
            requestCallback.onAdLoadError(PhAdError.NoBackgroundThresholdTimePassed)
            return false
        }

        return super.tryAcquireRequest(requestCallback)
    }

    /**
     * Unlike showing, a refused load returns silently because there is no callback to notify.
     */
    override suspend fun loadAd(activity: Activity) {
        // Check if ads are allowed by configuration
        if (!configuration.areAdsAllowed(AdType.INTERSTITIAL)) {
            Timber.w("$adTag Ad forbidden by app configuration param PH_ALLOWED_AD_TYPES")
            return
        }

        if (getReadyProvider() == null) {
            Timber.w("$adTag loadFullScreenAd: provider is null, config not ready yet")
            return
        }

        val adUnitId = getAdUnitId()
        if (adUnitId.isBlank()) {
            PhAdError.EmptyAdUnitId.trackError(adTag, adType)
            return
        }

        // Once the deferred is completed it never goes back to null, so after the earlier check
        // this call finds the provider.
        getReadyProvider()?.loadFullscreenAd(activity, adUnitId, this)
    }

    /** The premium offer was just shown: the next interstitial waits a full capping period. */
    fun notifyPremiumBuyerShown() {
        timeCapping.update()
    }

    override fun onClosed() {
        super.onClosed()
        // The in-memory timer is updated for every capping type. Only GLOBAL also persists the
        // time, and createTimeCapping reads it back when the manager is next constructed.
        timeCapping.update()
        if (configuration.getCappingType() == CappingType.GLOBAL) {
            preferences.putLong("interstitial_capping_timestamp", System.currentTimeMillis())
        }
    }

    override fun onConfigurationReady() {
        // A second complete call leaves the first provider in place. The provider is stored before
        // the base hook runs.
        providerDeferred.complete(providerFactory.create(configuration))
        super.onConfigurationReady()
    }

    private fun getReadyProvider(): InterstitialProvider<*>? {
        // getCompleted is only called after isCompleted has been checked, which keeps this lookup
        // non-suspending and free of exceptions before configuration is ready.
        return if (providerDeferred.isCompleted) {
            providerDeferred.getCompleted()
        } else {
            null
        }
    }
}
