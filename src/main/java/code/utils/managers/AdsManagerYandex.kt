/*
 * Runs Yandex interstitial ads through a companion object that holds the SDK ad objects, loading
 * flags and callbacks shared by every instance. initAds starts MobileAds and creates two
 * InterstitialAd objects. Each object has a listener that clears its loading flag, records or
 * clears the fail reason, updates shown counters in Preferences and fires the stored callbacks. On
 * the instance side, tryLoadInterstitialTrueActionAd2 decides whether to start a load.
 * tryShowInterstitial then runs the base canShowInterstitial gate, stores the placement and
 * callbacks, and shows the ad. Once shown, the listener starts preloading the next one.
 */
package code.utils.managers

import code.utils.interfaces.getTAG
import android.app.Activity
import code.utils.Preferences
import code.utils.Res
import code.utils.tools.Tools
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener

class AdsManagerYandex : BaseAdsManager() {

    /**
     * All state lives in the companion, so every AdsManagerYandex instance shares one ad, one
     * loading flag and one set of callbacks; a later caller's callback replaces an earlier one.
     */
    companion object Static : BaseAdsManagerStatic(true) {
        private var interstitialAd: InterstitialAd? = null

        /**
         * Set true when tryLoadInterstitialTrueActionAd2 starts a load and cleared by the listener
         * on both success and failure; while true, further load requests return early.
         */
        private var isLoading: Boolean = false
        /**
         * Fired on load success and on load failure alike, so the callback must check
         * isInterstitialLoaded or the fail reason to learn the outcome.
         */
        private var loadCallback: (() -> Unit)? = null
        /**
         * Gets true only when the ad is dismissed; refusals report false through
         * canShowInterstitial or the null-ad branch in tryShowInterstitial.
         */
        private var showCallback: ((Boolean) -> Unit)? = null
        private var shownCallback: (() -> Unit)? = null

        /**
         * A second InterstitialAd with its own listener, loading flag and callbacks, kept apart
         * from interstitialAd.
         */
        private var rewardedAd: InterstitialAd?=null
        private var isRewardedLoading = false
        private var rewardedLoadCallback: (() -> Unit)? = null
        private var rewardedCallback: (() -> Unit)? = null
        private var rewardedDismissCallback: ((Boolean, Boolean) -> Unit)? = null
        /**
         * Placement of the ad being shown, read in onAdShown to choose which Preferences update
         * runs.
         */
        private var currentPlacement: PlacementAds? = null

        fun onInitialized() {
            logInitialized()
        }

        private fun logInitialized() {
            Tools.log(getTAG(), "MobileAds.initialized")
        }

        private val trueActionAdListener = object :
            InterstitialAdEventListener {
            override fun onAdLoaded() {
                Tools.logInfo(getTAG(), "interstitialTrueActionAd onAdLoaded()")
                isLoading = false
                loadCallback?.invoke()
            }

            override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                Tools.logWarning(getTAG(), "interstitialTrueActionAd onAdFailedToLoad(" + adRequestError + ")")

                isLoading = false
                // The fail reason is recorded before loadCallback runs, so the callback can
                // already read it.
                setFailReason(AdFailReason(AdFailReason.Type.INTERSTITIAL_AD_ERROR_LOADING))

                loadCallback?.invoke()
            }

            override fun onAdShown() {
                Tools.log(getTAG(),"interstitialTrueActionAd onAdShown()")
                // Only VPN is marked unstoppable in PlacementAds, so only its shows update the
                // counter that isAdLimitReached compares against the config status.
                if (currentPlacement?.isUnstoppableAds == true) {
                    Preferences.setTrueActionInterstitialAdVpnCountShown()
                } else {
                    Preferences.createCacheIfNeed()
                }
                // A successful show clears any fail reason left over from an earlier load or
                // check.
                setFailReason(null)
                shownCallback?.invoke()
            }

            override fun onAdDismissed() {
                Tools.log(getTAG(), "interstitialTrueActionAd onAdDismissed()")
                // The show caller hears of success on dismissal, not when the ad appears.
                showCallback?.invoke(true)
            }

            override fun onAdClicked() {
                Tools.log(getTAG(), "interstitialTrueActionAd onAdClicked()")
            }

            override fun onImpression(impressionData: ImpressionData?) {
                Tools.log(getTAG(), "interstitialTrueActionAd onImpression(" + impressionData + ")")
            }

            override fun onLeftApplication() {
                Tools.log(getTAG(), "interstitialTrueActionAd onLeftApplication()")
            }

            override fun onReturnedToApplication() {
                Tools.log(getTAG(), "interstitialTrueActionAd onReturnedToApplication()")
            }
        }

        private val rewardedAdListener = object :
            InterstitialAdEventListener {
            override fun onAdLoaded() {
                Tools.logInfo(getTAG(), "rewardedAd onAdLoaded()")
                isRewardedLoading = false
                rewardedLoadCallback?.invoke()
            }

            override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                Tools.logWarning(getTAG(), "rewardedAd onAdFailedToLoad(" + adRequestError + ")")

                isRewardedLoading = false
                setFailReason(AdFailReason(AdFailReason.Type.REWARDED_VIDEO_AD_ERROR_LOADING))

                rewardedLoadCallback?.invoke()
            }

            override fun onAdShown() {
                Tools.log(getTAG(), "rewardedAd onAdShown()")
                // Shows of this ad update the same counter as unstoppable interstitials, so they
                // also count toward isAdLimitReached.
                Preferences.setTrueActionInterstitialAdVpnCountShown()

                setFailReason(null)
            }

            override fun onAdDismissed() {
                Tools.log(getTAG(), "rewardedAd onAdDismissed()")
                // rewardedCallback runs before rewardedDismissCallback, which always gets (true,
                // true).
                rewardedCallback?.invoke()
                rewardedDismissCallback?.invoke(true, true)
            }

            override fun onAdClicked() {
                Tools.log(getTAG(), "rewardedAd onAdClicked()")
            }

            override fun onImpression(impressionData: ImpressionData?) {
                Tools.log(getTAG(), "rewardedAd onImpression(" + impressionData + ")")
            }

            override fun onLeftApplication() {
                Tools.log(getTAG(), "rewardedAd onLeftApplication()")
            }

            override fun onReturnedToApplication() {
                Tools.log(getTAG(), "rewardedAd onReturnedToApplication()")
            }
        }

        /**
         * Falls back to the application context when activity is null. Both ad objects are created
         * right away, without waiting for the MobileAds initialization listener.
         */
        override fun initAds(activity: Activity?) {
            Tools.logInfo(getTAG(), "init($activity)")
            try {
                // Marked initialized before the SDK calls. Any throwable below resets this to
                // false and records INIT_ERROR.
                setInitialized(true)
                setFailReason(null)
                MobileAds.initialize(activity ?: Res.getAppContext()) {
                    AdsManagerYandex.onInitialized()
                }

                // Each ad object gets its ad unit id and listener before any load is requested.
                interstitialAd = InterstitialAd(activity ?: Res.getAppContext())
                interstitialAd?.setAdUnitId("YOUR_YANDEX_AD_UNIT_ID_1")
                interstitialAd?.setInterstitialAdEventListener(trueActionAdListener)

                rewardedAd = InterstitialAd(activity ?: Res.getAppContext())
                rewardedAd?.setAdUnitId("YOUR_YANDEX_AD_UNIT_ID_2")
                rewardedAd?.setInterstitialAdEventListener(rewardedAdListener)
            } catch (ex: Throwable) {
                setInitialized(false)
                setFailReason(AdFailReason(AdFailReason.Type.INIT_ERROR))
                Tools.logError(getTAG(), "ERROR!!! init()", ex)
            }
        }

        override fun getInstallerPackages(): List<String> {
            return emptyList()
        }

        override fun getBlockedCountries(): List<String> {
            return emptyList()
        }

        override fun getMinDays(): Int {
            // The minimum day count comes from the remote config's startDay.
            return Preferences.getRSConfig().startDay
        }
    }

    init {
        // Each new instance calls initAds, so the shared ad objects are rebuilt whenever a manager
        // is created.
        initAds()
    }

    private fun createAdRequest(): AdRequest {
        // A fresh default request without extra parameters is built for each load.
        val adRequest = AdRequest.Builder().build()

        return adRequest
    }

    override fun getFailReason(): AdFailReason? {
        return Static.getFailReason()
    }

    override fun isAdLimitReached(): Boolean {
        // For example, with a configured status of 2, a count of 1 gives false and a count of 2
        // gives true. A status of 0 is reached by any non-negative count.
        return Preferences.getTrueActionInterstitialAdVpnCountShown() >= Preferences.getRSConfig().trueActionInterstitialAdStatus
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    override fun isInterstitialLoaded(): Boolean {
        // Comparing with true makes a null ad count as not loaded.
        return interstitialAd?.isLoaded == true
    }

    override fun setFailReason(adFailReason: AdFailReason) {
        Static.setFailReason(adFailReason)
    }



    /**
     * The checks run in this order. If an ad is already loaded, it returns this without reloading.
     * If ads are off and not forced, it returns null without a fail reason. If a load is in
     * flight, it returns this and keeps the earlier callback. If the config disables the ad or the
     * limit is reached, it returns null with a reason. Otherwise it starts a load.
     */
    override fun tryLoadInterstitialTrueActionAd2(callback: (() -> Unit)?): AdsManagerYandex? {
      try {
            if (isInterstitialLoaded()) {
                Tools.logInfo(getTAG(), "tryLoadInterstitialTrueActionAd(READY)")
                return this
            }

            if (!getForceInit() && !Static.getAvailable()) {
                Tools.logWarning(getTAG(), "tryLoadInterstitialTrueActionAd(isAdsOn == false)")
                return null
            }

            if (isLoading) {
                Tools.logInfo(getTAG(), "tryLoadInterstitialTrueActionAd(LOADING)")
                return this
            }

            if (!Preferences.getRSConfig().isOnTrueActionInterstitialAd) {
                Tools.logWarning(getTAG(), "tryLoadInterstitialTrueActionAd(INTERSTITIAL_AD_OFF_ON_CONFIG)")
                setFailReason(AdFailReason(AdFailReason.Type.INTERSTITIAL_AD_OFF_ON_CONFIG))
                return null
            }

            if (isAdLimitReached()) {
                Tools.logWarning(getTAG(), "tryLoadInterstitialTrueActionAd(INTERSTITIAL_AD_CAN_NOT_SHOW_MORE)")
                setFailReason(AdFailReason(AdFailReason.Type.INTERSTITIAL_AD_CAN_NOT_SHOW_MORE))
                return null
            }

            isLoading = true
            Tools.logInfo(getTAG(), "tryLoadInterstitialTrueActionAd(START)")
            // The callback is stored before loadAd so the listener finds it whenever a load result
            // arrives.
            loadCallback = callback
            // loadAd returns Unit, so the elvis branch runs only when interstitialAd is null, and
            // then the callback fires at once.
            interstitialAd?.loadAd(createAdRequest()) ?: callback?.invoke()
            return this
        } catch (ex: Throwable) {
            Tools.logError(getTAG(), "ERROR!!! tryLoadInterstitialTrueActionAd()", ex)
            setFailReason(AdFailReason(AdFailReason.Type.INTERSTITIAL_AD_ERROR_TRY_LOAD))
        }
        return null
    }

    fun tryShowInterstitial(activity: Activity?, placement: PlacementAds, callback: (Boolean) -> Unit) {
        // canShowInterstitial already calls callback(false) on every refusal, so this method just
        // returns.
        val canShowAd = canShowInterstitial(activity, Static.getAvailable(), getForceInit(), placement, callback)
        if (!canShowAd) {
            return
        }

        // Placement and callbacks are stored before show() so the listener reads the values for
        // this show.
        currentPlacement = placement
        showCallback = callback
        // Preload the next ad once this one has been shown
        shownCallback = {
            Tools.log(getTAG(), "trueActionAdShownCallback()")
            tryLoadInterstitialTrueActionAd2()
        }

        // show() returns Unit, so callback(false) runs only when no ad object exists.
        interstitialAd?.show() ?: callback.invoke(false)
    }
}
