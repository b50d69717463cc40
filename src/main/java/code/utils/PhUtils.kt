/*
 * Wraps the premium helper singleton in one object. init passes the helper the main activity, the
 * premium screen layout and a config map. Every other call reads premium state, shows paywalls or
 * interstitials, handles consent and support, or logs analytics through helper. Many members are
 * aliases that forward to one another, so a change to the target method changes all its aliases
 * too.
 */
package code.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import code.network.api.RestClient
import code.ui.main.MainActivity
import com.belreren.R
import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.PhAdError
import com.telriro.permissions.PermissionRequester
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.app_utils.ExternalUtilsImpl
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.support.ContactSupportActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The app's bridge to the premium helper: premium state, paywalls, interstitials, consent,
 * support and analytics. The checks stay in the helper: premium users see no ads or offers.
 */
object PhUtils {
    private const val PROMO_DELAY_MS = 1_000L

    /** The server-driven paywall's URL setting, its folder on its host (runs and tests point it at the stand-in on 127.0.0.1). */
    const val PAYWALL_URL_PROPERTY = "app.paywall.url"
    /**
     * Nothing here cancels this scope, so refresh launches outlive any screen. Launches run on the
     * main thread, and the SupervisorJob keeps one failing launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val externalUtils = ExternalUtilsImpl()

    /**
     * Read on every use rather than cached, so each call gets whatever PremiumHelper.getInstance()
     * returns at that moment; init must run before any other call here.
     */
    private val helper: PremiumHelper get() = PremiumHelper.getInstance()

    /** Starts the helper with this app's screens, paywall layout and parameters. */
    fun init(application: Application, configMap: Map<String, String> = defaultConfig()) {
        PremiumHelper.initialize(
            application,
            PremiumHelperConfiguration(
                mainActivityClass = MainActivity::class.java,
                startLikeProScreenLayout = R.layout.ph_activity_premium,
                premiumScreenLayout = R.layout.ph_activity_premium,
                configMap = configMap,
            )
        )
    }

    /**
     * The paywall entry is added only when the system property is set: listOfNotNull drops the
     * null pair, so the map has six entries with the property and five without it. The privacy and
     * terms paths are appended to the base URL with no separator, so the base URL is expected to
     * end with a slash.
     */
    private fun defaultConfig() = mapOf(
        "main_sku" to "com.belreren.pay.subscription_no_ads.offer_1",
        "main_offer_id" to "com.belreren.pay.subscription_no_ads.offer_1",
        "interstitial_ad_unit_id" to "YOUR_INTERSTITIAL_AD_UNIT_ID",
        "privacy_url" to RestClient.getBaseUrl() + "privacy",
        "terms_url" to RestClient.getBaseUrl() + "terms",
    ) + listOfNotNull(System.getProperty(PAYWALL_URL_PROPERTY)?.let { "paywall" to it })

    // Premium state
    fun isPremium(): Boolean = helper.isPremium()
    fun hasActivePurchase(): Boolean = helper.hasActivePurchase()

    /** The unlimited VPN comes with premium. */
    fun hasPremiumVpnAccess(): Boolean = helper.isPremium()

    /**
     * Returns before the purchases are refreshed, so isPremium() read right after may still give
     * the old state.
     */
    fun refreshPremiumStatus() {
        scope.launch { helper.refreshPurchases() }
    }

    /**
     * Each key falls back to the given default when the helper's configuration does not have it.
     */
    fun getSecretKey(): String = helper.configuration.get("secret_key", "")
    fun getAtomSecretKey(): String = helper.configuration.get("atom_secret_key", "")

    // Paywalls
    fun showPremiumOffering(activity: Activity, source: String) = helper.showPremiumOffering(activity, source)

    /** The premium offer screen; it is an activity of its own, so it opens over whatever is shown. */
    fun showPremiumOffer(fragmentManager: FragmentManager? = null) {
        // Opens the screen from the application context through the helper's route manager, under
        // the route premium_offer; premium users get nothing.
        if (!isPremium()) helper.routeManager.launchRelaunch(helper.application, "premium_offer")
    }

    fun showSupportDialog(activity: Activity, source: String) = showPremiumOffering(activity, source)
    fun showLaunchPromo(activity: Activity) = showPremiumOffering(activity, "launch_promo")

    fun showPromoWithDelay(activity: Activity) {
        // The activity is checked again when the post fires, because it may have finished during
        // the one-second delay; the posted lambda holds on to the activity until then.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!activity.isFinishing && !activity.isDestroyed) showPremiumOffering(activity, "promo")
        }, PROMO_DELAY_MS)
    }

    /** After a finished task: the premium offer for non-premium users; [callback] runs either way. */
    fun showOfferWithCallback(activity: Activity, callback: () -> Unit = {}) {
        // The callback runs right after the offer is requested, not when the offer closes, so it
        // cannot depend on what the user chose.
        if (!isPremium()) showPremiumOffering(activity, "task_finished")
        callback()
    }

    // Interstitials: [callback] runs when the ad is closed, or at once when none is shown
    fun showInterstitialAd(activity: Activity, callback: () -> Unit = {}) {
        // All three outcomes call callback, so the caller carries on whether the ad closed, failed
        // to load or failed to show; callback must not assume an ad was seen.
        helper.showInterstitialAd(activity, object : FullscreenAdRequestCallback() {
            override fun onAdClosed() = callback()
            override fun onAdLoadError(error: PhAdError) = callback()
            override fun onAdFailedToShow(error: PhAdError) = callback()
        })
    }

    fun onCancelScreen(activity: Activity, callback: () -> Unit) = showInterstitialAd(activity, callback)

    /** The helper shows no dialog of its own on these screens: nothing to close. */
    fun dismissRating() {}
    fun dismissDialog() {}

    fun handleAction() = helper.analytics.ftueManager.onFirstHappyMoment()

    // Screens of other apps or of the system: coming back is no new app start (no relaunch offer)
    fun ignoreNextAppStart() = helper.ignoreNextAppStart()
    /**
     * Each of these aliases only calls ignoreNextAppStart.
     */
    fun trackAction() = ignoreNextAppStart()
    fun onExternalActivityStarted() = ignoreNextAppStart()
    fun markSettingsOpened() = ignoreNextAppStart()
    fun refresh() = ignoreNextAppStart()
    fun clearAuthData() = ignoreNextAppStart()

    fun startChooser(context: Context, intent: Intent, @StringRes titleId: Int) =
        externalUtils.startChooserWithTitleRes(context, intent, titleId)

    fun startChooserWithResId(context: Context, intent: Intent, @StringRes titleId: Int) = startChooser(context, intent, titleId)
    fun openWithChooser(context: Context, intent: Intent, @StringRes titleId: Int) = startChooser(context, intent, titleId)

    // Permissions, consent, support
    fun requestPermission(activity: Activity, requester: PermissionRequester, onGranted: () -> Unit, onDenied: () -> Unit) {
        // A permanent denial also goes to onDenied, so callers cannot tell it from a one-time
        // refusal. request() starts the flow only after all three handlers are set.
        requester.onGranted { onGranted() }
            .onDenied { onDenied() }
            .onPermanentlyDenied { _, _ -> onDenied() }
            .request()
    }

    fun isConsentRequired(): Boolean = helper.consentManager.isConsentRequired()
    fun showConsentDialog(activity: AppCompatActivity) = helper.consentManager.showConsentDialog(activity)
    fun contactSupport(activity: Activity) = ContactSupportActivity.start(activity, "settings")
    fun showTermsAndConditions(activity: Activity) = helper.showTermsAndConditions(activity)
    fun showPrivacyPolicy(activity: Activity) = helper.showPrivacyPolicy(activity)

    // Analytics
    fun logEvent(name: String) = helper.analytics.logEvent(name)
    fun trackEvent(name: String) = logEvent(name)
    fun sendEvent(name: String) = logEvent(name)
    fun sendAnalyticsEvent(name: String) = logEvent(name)
    /**
     * Sends one Screen_view event with the name under the screen parameter; logEvent, by contrast,
     * sends the name as the event itself.
     */
    fun trackScreen(name: String) = helper.analytics.logEvent("Screen_view", mapOf("screen" to name))
}
