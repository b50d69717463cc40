/*
 * Records first-experience funnel events, each sent at most once by a persisted flag keyed by
 * event name, and only for non-premium users. Every public hook goes through trackFirstEvent,
 * which checks premium status and the stored flag, logs through AnalyticsEngine.logEvent with a
 * session, then writes the flag. Some hooks also record in-memory flags and splash timing, which
 * trackOnboardingFinished reports as params. Interstitial load completion is reported only for the
 * request id whose load start was actually sent, so trackInterstitialLoadStart must run first in
 * the same instance.
 */
package com.telriro.analytics

import android.app.Application
import android.content.Context
import android.os.SystemClock
import androidx.core.content.edit
import com.telriro.premiumhelper.util.PremiumHelperUtils
import timber.log.Timber

class FtueManager(private val application: Application, private val analytics: AnalyticsEngine) {
    /**
     * Keys are event names with value true once sent; because the file persists, an event sent on
     * one launch is skipped on later launches.
     */
    private val prefs = application.getSharedPreferences("ftue_analytics", Context.MODE_PRIVATE)

    private companion object

    /**
     * Returns true only when the event was sent; for premium users or already-flagged names it
     * sends nothing and returns false.
     */
    private fun trackFirstEvent(eventName: String, params: Map<String, Any> = emptyMap()): Boolean {
        if(isNotPremium() && !isEventTracked(eventName)) {
            Timber.d("FtueManager: trackEvent $eventName")
            analytics.logEvent(name = eventName, params = params)
            markEventTracked(eventName)
            return true
        }
        return false
    }
    /**
     * A missing key reads as false, so unseen events qualify.
     */
    private fun isEventTracked(eventName: String): Boolean = prefs.getBoolean(eventName, false)
    private fun isNotPremium() : Boolean = !PremiumHelperUtils.isPremium(application)
    private fun markEventTracked(eventName: String) = prefs.edit { putBoolean(eventName, true) }

    fun onFirstAppOpen() { trackFirstEvent("First_app_open") }
    fun onFirstBannerImpression() { trackFirstEvent("First_banner_impression") }
    fun onFirstConsentAccepted() { trackFirstEvent("First_consent_accepted") }
    fun onFirstInterstitialImpression() { trackFirstEvent("First_interstitial_impression") }
    fun onFirstHappyMoment() { trackFirstEvent("First_happy_moment") }

    @Deprecated("Splash time")
    fun onFirstMainActivityShown() { trackFirstEvent("First_main_activity_shown") }

    @Deprecated("Specific event from one of the ftue interstitial")
    fun onFirstInterstitialLoaded() { trackFirstEvent("First_interstitial_loaded") }

    @Deprecated("Specific event from one of the ftue interstitial")
    fun onFirstInterstitialShown() { trackFirstEvent("First_interstitial_shown") }

    fun onNoFillForFirstInterstitial() {
        trackFirstEvent("No_fill_for_first_interstitial")
    }

    /**
     * Set only when the load-start event was actually sent; otherwise it stays null and every
     * load-complete call is dropped.
     */
    private var interstitialRequestId: String? = null
    fun trackInterstitialLoadComplete(
        requestId: String,
        isSuccess: Boolean,
        loadTimeMillis: Long,
        waitOnSplash: Boolean,
        splashAlreadyExited: Boolean,
        failReason: String?,
        errorCode: String?
    ) {
        // For example, if start was sent with id "a", a completion for "b" returns here; on a
        // later launch the id is null, so every completion returns.
        if (requestId != interstitialRequestId) { return }
        val params = mutableMapOf<String, Any>(
            "request_id" to requestId,
            "status" to if (isSuccess) "success" else "fail",
            "load_time_ms" to loadTimeMillis,
            "wait_on_splash" to waitOnSplash,
            "splash_already_exited" to splashAlreadyExited
        )
        // Optional keys are left out entirely when null.
        if (failReason != null) {
            params["fail_reason"] = failReason
        }
        if (errorCode != null) {
            params["error_code"] = errorCode
        }

        // Still one-shot: after the first matching completion is sent, the stored flag blocks
        // later ones.
        trackFirstEvent("Interstitial_load_complete", params)
    }

    fun trackInterstitialLoadStart(
        requestId: String, waitOnSplash: Boolean, timeoutInSeconds: Int, network: String
    ) {
        if (trackFirstEvent(
                "Interstitial_load_start", mapOf(
                    "request_id" to requestId,
                    "wait_on_splash" to waitOnSplash,
                    "timeout_in_seconds" to timeoutInSeconds,
                    "network" to network
                ))
        ) {
            // Remembered only when this call sent the event, which ties completion reporting to
            // this request.
            interstitialRequestId = requestId
        }
    }

    fun onFirstStartLikeAProShown() {
        // The flag is set even when the event is not sent, so the onboarding summary reflects what
        // this instance saw.
        paywallShown = true
        trackFirstEvent("First_start_like_a_pro_shown")
    }

    @Deprecated("Paywall display times")
    fun onFirstStartLikeAProPriceShown() { trackFirstEvent("First_start_like_a_pro_price_shown") }

    @Deprecated("Raw event")
    fun onFirstBannerLoaded() { trackFirstEvent("First_banner_loaded") }

    @Deprecated("Raw event")
    fun onFirstRateInAppReviewShown() { trackFirstEvent("First_rate_in_app_review_shown") }

    @Deprecated("Raw event")
    fun onFirstRateReviewDone() { trackFirstEvent("First_rate_review_done") }

    /**
     * In-memory only, so each new instance starts false; trackOnboardingFinished reads these.
     */
    private var introShown = false
    private var paywallShown = false
    private var consentShown = false
    /**
     * 0 means no splash start was recorded, and recordSplashTime then leaves splashTimeMillis at
     * 0.
     */
    private var splashStartMillis = 0L
    private var splashTimeMillis = 0L
    private var totoSuccess = false

    fun onFirstIntroShown() {
        introShown = true
        trackFirstEvent("First_intro_shown")
    }

    fun onFirstConsentShown() {
        consentShown = true
        trackFirstEvent("First_consent_shown")
    }

    @Deprecated("Splash time")
    fun recordSplashTime() {
        if (splashStartMillis > 0) {
            // Example: start at 10000 and record at 12500 gives 2500 ms, measured on the monotonic
            // elapsedRealtime clock.
            splashTimeMillis = SystemClock.elapsedRealtime() - splashStartMillis
        }
    }

    @Deprecated("Splash time")
    fun onFirstSplashScreenShown() {
        // The start time is captured on every call, even when the event was already tracked.
        splashStartMillis = SystemClock.elapsedRealtime()
        trackFirstEvent("First_splash_screen_shown")
    }

    @Deprecated("Raw event")
    fun onTotoResponse(success: Boolean) {
        // Stored whatever the result, but only a success sends the event.
        totoSuccess = success
        if (success) {
            trackFirstEvent("First_toto_response")
        }
    }

    @Deprecated("Raw event")
    fun trackOnboardingFinished() {
        // Values reflect hooks called on this instance before now; for example, if no intro was
        // shown, intro_shown is false.
        trackFirstEvent(
            "First_onboarding_finished", mapOf(
                "intro_shown" to introShown,
                "paywall_shown" to paywallShown,
                "consent_shown" to consentShown,
                "splash_time_millis" to splashTimeMillis,
                "toto_success" to totoSuccess
            )
        )
    }

    @Deprecated("Raw event")
    fun onNetworkConnectivityFailure() { trackFirstEvent("Failure_from_network_connectivity") }
}
