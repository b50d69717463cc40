/*
 * Holds the one process-wide helper, built by initialize and reached through getInstance, which
 * ties together the preferences, configuration, analytics, billing, consent, the relaunch flow and
 * interstitials. Construction builds every collaborator in field order, so later fields can take
 * earlier ones. start then registers the activity and process lifecycle callbacks and launches the
 * start work on a main-thread coroutine scope. That work completes initComplete, which
 * waitForInitComplete and shouldRefreshPurchases read. Premium state is always read from the
 * preferences, which Billing writes.
 */
package com.telriro.premiumhelper

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ProcessLifecycleOwner
import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.fullscreen.interstitial.InterstitialManager
import com.telriro.ads.fullscreen.interstitial.InterstitialsLoadingTracker
import com.telriro.premium.PremiumRouteManager
import com.telriro.premiumhelper.app_utils.ExternalUtilsImpl
import com.telriro.premiumhelper.billing.Billing
import com.telriro.premiumhelper.billing.Offer
import com.telriro.premiumhelper.billing.PurchaseResult
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.consent.ConsentManager
import com.telriro.premiumhelper.serverdriven.ServerDrivenLayoutManager
import com.telriro.premiumhelper.toto.TotoApiResponseInfo
import com.telriro.premiumhelper.ui.relaunch.RelaunchCoordinator
import com.telriro.premiumhelper.ui.settings.secret.dialog.DebugDataLogger
import com.telriro.premiumhelper.util.AppInstanceId
import com.telriro.premiumhelper.util.InstallReferrer
import com.telriro.premiumhelper.util.PHResult
import com.telriro.premiumhelper.util.TimeCapping
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * The premium helper: the user's premium state (from Google Play purchases), paywalls, the
 * relaunch flow, interstitial ads with their capping, consent and analytics. The app starts it
 * once from its Application (initialize) and reaches it through getInstance().
 */
class PremiumHelper private constructor(
    val application: Application,
    val appConfig: PremiumHelperConfiguration,
) {
    /** The answer of the last remote config request, when one was made. */
    class AdsConfigState {
        class ConfigResponse(val info: TotoApiResponseInfo, val values: Map<String, String>)

        /**
         * Null until a config answer is stored; only code in this module can set it, and other
         * callers can only read it.
         */
        var lastGetConfigResponse: ConfigResponse? = null
            internal set
    }

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others, and
     * Dispatchers.Main runs the start work on the main thread; resetForTests cancels this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Completed only at the end of the ad setup in start; until then waitForInitComplete waits out
     * its timeout.
     */
    private val initComplete = CompletableDeferred<Unit>()

    val preferences = Preferences(application)
    val configuration = Configuration(appConfig, preferences)
    private val appInstanceId = AppInstanceId(application)
    private val debugDataLogger = DebugDataLogger()
    /**
     * Built before the interstitial manager and its loading tracker, which both take it, so this
     * field must stay above them.
     */
    val analytics: Analytics = createAnalytics(application, scope, configuration, ExternalUtilsImpl(), appInstanceId, debugDataLogger)
    val billing = Billing(application, preferences)
    val consentManager = ConsentManager(application)
    val ads = AdsConfigState()
    val routeManager = PremiumRouteManager()
    /**
     * The lambda calls isPremium each time it is invoked, so the coordinator sees the current
     * purchase state rather than the state at construction.
     */
    val relaunchCoordinator = RelaunchCoordinator(application, preferences, configuration, routeManager) { isPremium() }
    val interstitialAdManager = InterstitialManager(scope, application, configuration, preferences, analytics, InterstitialsLoadingTracker(analytics))
    /**
     * Built only when the paywall parameter is non-empty, and handed to the route manager at once
     * so that routes opened later can use it; otherwise it stays null and start loads no layout.
     */
    private val serverDrivenLayoutManager: ServerDrivenLayoutManager? =
        if (configuration[BuildConfig.PH_PAYWALL].isNotEmpty()) {
            ServerDrivenLayoutManager(configuration, analytics) { false }.also { routeManager.setLayoutManager(it) }
        } else null
    /**
     * Tracks the activity on screen once start registers it as lifecycle callbacks; the analytics
     * observer reads it through the two lambdas.
     */
    private val currentScreenHolder = CurrentScreenHolder(appConfig)

    /** Start-like-pro closes into the main screen when the app has no intro or the intro is done. */
    val mainLaunch: Boolean
        get() = appConfig.introActivityClass == null || preferences.getBoolean("intro_complete", false)

    /**
     * Parsed as a Boolean after lowercasing, so "TRUE" gives true, while a missing value or one
     * like "yes" gives false.
     */
    val shouldTryMarketPricing: Boolean get() = configuration.get("try_market_pricing", false)

    private fun start() {
        // Counts this app start first, before any of the callbacks and observers below are
        // registered.
        preferences.incrementAppStartCounter()
        application.registerActivityLifecycleCallbacks(currentScreenHolder)
        application.registerActivityLifecycleCallbacks(relaunchCoordinator)
        // Process lifecycle observers see the whole app move to foreground and background, not
        // single activities.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(createRelaunchObserver(this, application))
        lifecycle.addObserver(createAnalyticsObserver(this, application, scope, InstallReferrer(application),
            { currentScreenHolder.currentScreen }, { currentScreenHolder.isMainScreenShown() }))
        // The purchase refresh observer gets a TimeCapping of PURCHASE_REFRESH_MINUTES, 30
        // minutes.
        lifecycle.addObserver(createPurchaseRefreshObserver(this, scope, TimeCapping.ofMinutes(PURCHASE_REFRESH_MINUTES)))
        // The steps run strictly in sequence: analytics receives the instance id first, and the
        // purchase state is refreshed before the interstitial manager is told to proceed.
        // initComplete is completed before the layout load, so waiters never wait on that load.
        scope.launch {
            analytics.init(appInstanceId.get(), null, isDebugMode())
            billing.refreshPurchases()
            interstitialAdManager.onConfigurationReady()
            interstitialAdManager.onAdsProviderInitCompleted()
            initComplete.complete(Unit)
            // The layout load is passed SERVER_DRIVEN_TIMEOUT_MS, 10 seconds.
            serverDrivenLayoutManager?.loadLayout(application, SERVER_DRIVEN_TIMEOUT_MS)
        }
    }

    /** Waits (at most [timeoutMillis]) until the start work is done: analytics, purchases, ads. */
    suspend fun waitForInitComplete(timeoutMillis: Long): Boolean =
        withTimeoutOrNull(timeoutMillis) { initComplete.await() } != null

    fun isDebugMode(): Boolean = appConfig.isDebugMode

    /**
     * The same id that start passes to analytics.init.
     */
    fun getUserId(): String = appInstanceId.get()

    // Premium state
    fun isPremium(): Boolean = preferences.hasActivePurchase()
    /**
     * Gives the same answer as isPremium: both read the purchase stored in the preferences, which
     * Billing writes.
     */
    fun hasActivePurchase(): Boolean = preferences.hasActivePurchase()
    /**
     * True only after the start work, including its first purchase refresh, has finished.
     */
    fun shouldRefreshPurchases(): Boolean = initComplete.isCompleted
    /**
     * When billing can't connect or a query fails, this returns the stored state unchanged.
     */
    suspend fun refreshPurchases(): Boolean = billing.refreshPurchases()
    suspend fun loadHistoryPurchases(): PHResult<Boolean> = billing.loadHistoryPurchases()

    // Offers and purchases
    suspend fun getOffer(sku: String): PHResult<Offer> = billing.getOffer(sku)
    /**
     * The flow emits one result; an offer that is not Offer.Real gives ITEM_UNAVAILABLE without
     * the store opening.
     */
    fun purchase(activity: Activity, offer: Offer): Flow<PurchaseResult> = billing.purchase(activity, offer)
    /**
     * Each call makes a new wrapper, but its state lives in the preferences, so every wrapper
     * gives the same answers.
     */
    fun getOneTimeOffer() = OneTimeOffer(this)
    fun getServerDrivenLayoutManager(): ServerDrivenLayoutManager? = serverDrivenLayoutManager

    /** Opens the relaunch paywall (the app's premium offer) for [source]. */
    fun showPremiumOffering(activity: Activity, source: String) {
        // For premium users the call does nothing.
        if (!isPremium()) routeManager.launchRelaunch(activity, source)
    }

    /** Shows an interstitial if the ad rules allow it (not premium, capping passed, ad loaded). */
    fun showInterstitialAd(activity: Activity, callback: FullscreenAdRequestCallback) =
        interstitialAdManager.showInterstitialAd(activity, callback)

    // External screens: the next app start is not a relaunch
    fun ignoreNextAppStart() = preferences.setNextAppStartIgnored(true)
    fun onOpenStoreInside() = ignoreNextAppStart()

    fun showTermsAndConditions(activity: Activity) = openUrl(activity, configuration[BuildConfig.PH_TERMS_URL])
    fun showPrivacyPolicy(activity: Activity) = openUrl(activity, configuration[BuildConfig.PH_PRIVACY_URL])

    /**
     * Returns early on an empty URL. Otherwise it flags the next app start as ignored before
     * launching. When no app handles the URL, startActivity throws ActivityNotFoundException,
     * which is caught and logged, and the flag stays set.
     */
    private fun openUrl(activity: Activity, url: String) {
        if (url.isEmpty()) return
        ignoreNextAppStart()
        runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            .onFailure { Timber.tag(TAG).e(it, "No activity for $url") }
    }

    /** Where the ad dates are kept. */
    fun getProvider(): Preferences = preferences

    /**
     * The one-day discount offer: available to a non-premium user when the configuration names
     * its product, from its start until a day later.
     */
    class OneTimeOffer internal constructor(private val helper: PremiumHelper) {
        /**
         * False for premium users and when no offer product is configured. A start time of 0 means
         * the offer was never started, so it counts as available; after a start it lasts one day,
         * e.g. started 23 h ago gives true and 25 h ago gives false.
         */
        fun isAvailable(): Boolean {
            if (helper.isPremium() || helper.configuration[BuildConfig.ONE_TIME_OFFER_ID].isEmpty()) return false
            val start = helper.preferences.getOneTimeOfferStartTime()
            return start == 0L || System.currentTimeMillis() - start < android.text.format.DateUtils.DAY_IN_MILLIS
        }

        /**
         * Only the first call records a time, so later calls can't extend the one-day window.
         */
        fun start() {
            if (helper.preferences.getOneTimeOfferStartTime() == 0L) {
                helper.preferences.setOneTimeOfferStartTime(System.currentTimeMillis())
            }
        }
    }

    companion object {
        private const val TAG = "PremiumHelper"
        private const val PURCHASE_REFRESH_MINUTES = 30L
        private const val SERVER_DRIVEN_TIMEOUT_MS = 10_000L

        /**
         * Volatile, so a thread calling getInstance sees the instance written inside initialize's
         * synchronized block.
         */
        @Volatile
        private var helper: PremiumHelper? = null

        /**
         * Throws IllegalStateException until initialize has run; isInitialized lets a caller check
         * first.
         */
        @JvmStatic
        fun getInstance(): PremiumHelper =
            helper ?: throw IllegalStateException("PremiumHelper is not initialized: call PremiumHelper.initialize() first")

        @JvmStatic
        fun requireInstance(): PremiumHelper = getInstance()

        @JvmStatic
        fun isInitialized(): Boolean = helper != null

        /** Drops the helper (its work is cancelled) so that a test can start a new one. */
        @androidx.annotation.VisibleForTesting
        fun resetForTests() = synchronized(this) {
            // Cancelling the scope stops the coroutines launched on it; the lifecycle callbacks
            // and observers registered in start stay registered.
            helper?.scope?.cancel()
            helper = null
        }

        /**
         * Synchronized on the companion, so concurrent calls build at most one helper; a later
         * call returns the existing instance and ignores its arguments.
         */
        @JvmStatic
        fun initialize(application: Application, appConfig: PremiumHelperConfiguration): PremiumHelper = synchronized(this) {
            // The instance is stored before start runs, so code reached from start can already
            // call getInstance.
            helper ?: PremiumHelper(application, appConfig).also {
                helper = it
                it.start()
            }
        }
    }
}
