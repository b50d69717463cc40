/*
 * Sends the premium helper's named events through AnalyticsEngine. Every event method builds a map
 * of parameters and calls logEvent, which drops entries whose value is null before passing the map
 * on. For example, App_start without an active purchase sends is_premium false and has no
 * active_sku or days_since_purchase. Paid impressions also go to SingularManager when one was
 * given, and user properties pass straight to the engine.
 */
package com.telriro.premiumhelper

import com.telriro.ads.AdType
import com.telriro.ads.PaidImpressionData
import com.telriro.analytics.AnalyticsEngine
import com.telriro.analytics.FtueManager
import com.telriro.analytics.SingularManager
import com.telriro.premiumhelper.billing.ActivePurchase
import com.telriro.premiumhelper.billing.ActivePurchaseInfo
import com.telriro.premiumhelper.util.PaywallType
import com.telriro.premiumhelper.util.theme.UiMode

/**
 * The premium helper's analytics events: each method names one event and its parameters and sends
 * it through the engine (null parameters are left out).
 */
class Analytics internal constructor(
    private val engine: AnalyticsEngine,
    val ftueManager: FtueManager,
    private val singularManager: SingularManager?,
) {
    /**
     * Holds the last value given to setTotoSuccess; null until then.
     */
    private var totoSuccess: Boolean? = null

    /**
     * Passes the user id, prefix and debug flag to the engine. It is a suspend function because
     * the engine's init is one.
     */
    internal suspend fun init(userId: String?, prefix: String?, isDebugMode: Boolean) = engine.init(userId, prefix, isDebugMode)

    fun logEvent(name: String, params: Map<String, Any?> = emptyMap()) {
        // The cast holds because the null values were filtered out just before.
        @Suppress("UNCHECKED_CAST")
        engine.logEvent(name, params.filterValues { it != null } as Map<String, Any>)
    }

    /**
     * Behaves exactly like logEvent.
     */
    fun trackEvent(name: String, params: Map<String, Any?> = emptyMap()) = logEvent(name, params)

    fun <T> setUserProperty(name: String, value: T) = engine.setUserProperty(name, value)

    fun setTotoSuccess(success: Boolean) {
        totoSuccess = success
        setUserProperty("toto_success", success)
    }

    // App session
    fun trackAppStart(source: String, installReferrer: String?, activePurchase: ActivePurchaseInfo?, hasHistoryPurchases: Boolean) =
        logEvent("App_start", mapOf(
            "source" to source,
            "install_referrer" to installReferrer,
            "is_premium" to (activePurchase != null),
            "active_sku" to activePurchase?.sku,
            "days_since_purchase" to activePurchase?.daysSincePurchase,
            "has_history_purchases" to hasHistoryPurchases,
        ))

    fun trackInstallReferrer(referrer: String?) = logEvent("Install", mapOf("referrer" to referrer))
    /**
     * The event name includes the type, so type "start" gives "Session_start".
     */
    fun trackSessionEvent(screen: String, type: String) = logEvent("Session_$type", mapOf("screen" to screen))
    fun trackSessionEnd(screen: String) = logEvent("Session_end", mapOf("screen" to screen))
    fun onIntroScreenOpened() = logEvent("Intro_opened")

    // Paywall and purchases
    private fun paywallParams(source: String?, sku: String?, paywallType: PaywallType?, layoutId: String?, screenMode: UiMode?) = mapOf(
        "source" to source, "offer" to sku, "paywall_type" to paywallType?.value, "layout" to layoutId, "ui_mode" to screenMode?.name?.lowercase(),
    )

    /**
     * paywallParams sends the sku as "offer" and the lowercased UI mode name as "ui_mode"; a null
     * layoutId is left out.
     */
    fun onPaywallShown(sku: String, source: String, paywallType: PaywallType, layoutId: String?, screenMode: UiMode) =
        logEvent("Purchase_impression", paywallParams(source, sku, paywallType, layoutId, screenMode))

    /**
     * No offer is sent, because paywallParams gets a null sku.
     */
    fun onPaywallClosed(source: String, paywallType: PaywallType, layoutId: String?, screenMode: UiMode) =
        logEvent("Paywall_closed", paywallParams(source, null, paywallType, layoutId, screenMode))

    /**
     * Layout and UI mode are left out, and "error" is added.
     */
    fun onPaywallError(source: String, sku: String, paywallType: PaywallType, error: String) =
        logEvent("Paywall_error", paywallParams(source, sku, paywallType, null, null) + ("error" to error))

    fun onPremiumShownSuccess() = logEvent("Premium_shown_success")
    fun onOffersLoadError(error: String) = logEvent("Offers_load_error", mapOf("error" to error))
    fun onRelaunchOfferLoaded(sku: String) = logEvent("Relaunch_offer_loaded", mapOf("offer" to sku))

    /**
     * A null responseCode or responseTime drops toto_response_code or toto_latency.
     */
    fun onStartLikeProOpened(sku: String, responseCode: Int?, responseTime: Long?, shouldTryMarketPricing: Boolean) =
        logEvent("Start_like_pro_opened", mapOf("offer" to sku, "toto_response_code" to responseCode,
            "toto_latency" to responseTime, "market_pricing" to shouldTryMarketPricing))

    fun onStartLikeProClosed(sku: String, isFreeTrial: Boolean) =
        logEvent("Start_like_pro_closed", mapOf("offer" to sku, "free_trial" to isFreeTrial))

    fun onPurchaseStarted(source: String, sku: String, paywallType: PaywallType, layoutId: String?, screenMode: UiMode) =
        logEvent("Purchase_started", paywallParams(source, sku, paywallType, layoutId, screenMode))

    /**
     * order_id is left out when orderId is null.
     */
    fun onPurchaseSuccess(source: String, sku: String, purchase: ActivePurchase?, orderId: String?, paywallType: PaywallType, layoutId: String?, screenMode: UiMode) =
        logEvent("Purchase_success", paywallParams(source, sku, paywallType, layoutId, screenMode) + ("order_id" to orderId))

    /**
     * The map addition puts response_code and message on top of the paywall parameters.
     */
    fun onPurchaseFailed(source: String, sku: String, responseCode: Int, message: String, paywallType: PaywallType, layoutId: String?, screenMode: UiMode) =
        logEvent("Purchase_failed", paywallParams(source, sku, paywallType, layoutId, screenMode) +
            mapOf("response_code" to responseCode, "message" to message))

    // Server-driven paywall
    fun onServerDrivenUiLoaded(locale: String, durationMillis: Long, isRemote: Boolean, isFallback: Boolean) =
        logEvent("Sdui_loaded", mapOf("locale" to locale, "duration" to durationMillis, "remote" to isRemote, "fallback" to isFallback))

    /**
     * A throwable without a message sends no error parameter.
     */
    fun onServerDrivenUiLoadFailed(error: Throwable) = logEvent("Sdui_load_failed", mapOf("error" to error.message))
    /**
     * The duration is sent in whole milliseconds, so 1.5 seconds sends 1500.
     */
    fun trackLoad(key: String, elapsed: kotlin.time.Duration) = logEvent("Sdui_images_cached", mapOf("key" to key, "duration" to elapsed.inWholeMilliseconds))

    // Ads
    fun onAdShown(type: AdType) = logEvent("Ad_shown", mapOf("type" to type.name.lowercase()))
    /**
     * The type is lowercased, so INTERSTITIAL gives "interstitial".
     */
    fun onAdClick(type: AdType) = logEvent("Ad_clicked", mapOf("type" to type.name.lowercase()))
    fun trackAdLoadingNoFill() = logEvent("Ad_loading_no_fill")
    fun trackAdLoadingNetworkError() = logEvent("Ad_loading_network_error")

    /**
     * The impression is logged first, then handed to SingularManager when there is one.
     */
    fun onPaidImpression(data: PaidImpressionData) {
        logEvent("Paid_ad_impression", data.toParams())
        singularManager?.onPaidImpression(data)
    }

    // Rate dialog
    fun trackRateScreenShown() = logEvent("Rate_us_shown")
    fun trackRatePositive() = logEvent("Rate_us_positive")
    fun trackRateCompleted() = logEvent("Rate_us_complete")
    /**
     * Takes any name and parameters, with the same null filtering.
     */
    fun trackRateEvent(name: String, params: Map<String, Any?> = emptyMap()) = logEvent(name, params)
}
