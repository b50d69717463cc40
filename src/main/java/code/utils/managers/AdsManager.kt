/*
 * Manages the app's Google Mobile Ads. It decides from saved settings and install age whether ads
 * may appear, starts the SDK once, keeps small queues of prefetched native ads, and loads and
 * shows three interstitials. All state lives in a process-wide companion object, so every caller
 * shares it. The expected order is tryInit (which refreshes availability) before any load, and
 * load calls before the matching show calls. Native getters either hand out a queued ad at once or
 * request one and deliver it later through the callback, and they refill a queue when it empties.
 */
package code.utils.managers

import android.text.format.DateUtils
import code.network.api.GoogleAds
import code.utils.Preferences
import code.utils.Res
import code.utils.tools.Tools

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

@Suppress("SpellCheckingInspection")
class AdsManager {
    /**
     * Every member is on the companion, so callers use AdsManager.method() and all screens share
     * the same queues, interstitials and flags.
     */
    companion object Static : IAdsManager {
        /**
         * The load methods create these interstitials when first needed and then reuse them.
         * startAd is cleared on load failure or cancel, and release clears sectionsAd, so a later
         * load builds a fresh one.
         */
        private var trueActionAd: InterstitialAd? = null
        private var startAd: InterstitialAd? = null
        private var sectionsAd: InterstitialAd? = null

        /**
         * init sets this before calling the SDK, so an init that throws still counts, and tryInit
         * will not call init again.
         */
        private var isInitialized = false

        /**
         * Cached result of checkIsAdsAvailable. It changes only when that method runs (tryInit
         * calls it), so settings changes are not seen until then.
         */
        private var isAdsAvailable = false
        /**
         * Set by the start interstitial's onAdOpened, and nothing in this object sets it back to
         * false.
         */
        private var isStartAdOpened = false

        fun isAdsAvailable() = this.isAdsAvailable
        fun isStartAdOpened() = this.isStartAdOpened

        private fun setAdsAvailable(value: Boolean) {
            this.isAdsAvailable = value
        }

        private fun setStartAdOpened(value: Boolean) {
            this.isStartAdOpened = value
        }

        /**
         * Ads become available only when the user has not disabled them, the remote setting is not
         * -1, and enough whole days have passed since install. The day count uses integer
         * division: with getShowAdsAfterDays() = 3 and 2.9 days since install, 2 >= 3 fails. With
         * 0, any non-negative age passes.
         */
        fun checkIsAdsAvailable(googleAds: GoogleAds = Preferences.getGoogleAds()) {
            Tools.log(TAG, "checkIsAdsAvailable()")

            //set availableADs-settings
            setAdsAvailable(
                !Preferences.isAdsDisabled()
                    && googleAds.getShowAdsAfterDays() != -1
                    && Tools.getCountTimeAfterInstallApp() / DateUtils.DAY_IN_MILLIS >= googleAds.getShowAdsAfterDays()
            )
        }

        /**
         * A plain request with no extras, used by all interstitial loads; the native loaders build
         * their own identical request.
         */
        override fun createAdRequest(): AdRequest = AdRequest.Builder().build()

        /**
         * Queues are first-in first-out: removeAt(0) hands out the oldest ad. An empty queue gives
         * null instead of throwing.
         */
        private fun pickNativeAdAndRemove(nativeAds: MutableList<UnifiedNativeAd>) = if (nativeAds.isEmpty()) null else nativeAds.removeAt(0)

        /**
         * Prefetched native ads waiting to be shown. Loader callbacks fill these queues and the
         * banner getters drain them.
         */
        private val bottomNativeAds = mutableListOf<UnifiedNativeAd>()
        private val mediumNativeAds = mutableListOf<UnifiedNativeAd>()

        /**
         * Availability is refreshed on every call. The SDK is then started only once, only when
         * ads are available, and only in the main process, so other processes never start it.
         */
        override fun tryInit() {
            Tools.log(TAG, "tryInit()")
            checkIsAdsAvailable()

            if (!this.isInitialized)
                if (isAdsAvailable())
                    if (Tools.isMainProcess()) {
                        init()
                    }
        }

        /**
         * Errors are logged, not rethrown. The request configuration is the default one, built
         * with no options.
         */
        override fun init() {
            Tools.log(TAG, "init()")
            try {
                this.isInitialized = true
                MobileAds.initialize(Res.getAppContext()) { status -> Tools.log(TAG, "InitializationStatus: $status") }
                MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! init()", e)
            }
        }

        /**
         * Starts one bottom request and one medium request with no callback, so the results simply
         * wait in the queues.
         */
        override fun loadMoreAds() {
            Tools.log(TAG, "loadMoreAds()")
            loadNativeBottomAd()
            loadNativeMediumAd()
        }

        /**
         * Calls a() on each queued native ad before clearing both queues. It drops the sections
         * interstitial so tryLoadInterstitialSectionsAd will build a new one, and leaves the
         * true-action and start interstitials as they are.
         */
        override fun release() {
            Tools.log(TAG, "release()")
            try {
                for (ad in mediumNativeAds)
                    ad.a()
                mediumNativeAds.clear()
                for (ad in bottomNativeAds)
                    ad.a()
                bottomNativeAds.clear()
                sectionsAd = null
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! release()", e)
            }
        }

        /**
         * Builds and fires the loader on a new thread, so this returns at once; a failure to start
         * that thread is only logged. A failed load also only logs, so a pending callback is then
         * never called.
         */
        override fun loadNativeBottomAd(callback: ((ad: UnifiedNativeAd) -> Unit)?) {
            Tools.log(TAG, "loadNativeBottomAd(${if (callback != null) "callback" else "null"})")
            try {
                Tools.runInNewThread(Runnable {
                    // the callback receives only the first ad loaded after the request
                    var pendingCallback = callback

                    val onAdFailedToLoad = object : AdListener() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            Tools.logE(TAG, "onAdFailedToLoadBottomAd($loadAdError)")
                        }
                    }

                    val adLoader = AdLoader.Builder(Res.getAppContext(), "YOUR_BOTTOM_NATIVE_AD_UNIT_ID")
                        .forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                            override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd?) {
                                try {
                                    Tools.logI(TAG, "load bottom ad: \"${ad?.e()}\"")
                                    // A null ad is logged and dropped, and the pending callback
                                    // stays unused.
                                    if (ad == null) return

                                    // The new ad joins the queue first, and the callback gets the
                                    // head of the queue. That is the new ad only when the queue
                                    // was empty. If a prefetch already queued an older ad, the
                                    // caller gets the older one and the new ad stays queued.
                                    bottomNativeAds.add(ad)
                                    val bottomBannerCallback = pendingCallback
                                    if (bottomBannerCallback != null) {
                                        val nativeAd = pickNativeAdAndRemove(bottomNativeAds)
                                        if (nativeAd != null) {
                                            bottomBannerCallback(nativeAd)
                                            pendingCallback = null
                                        }
                                    }
                                } catch (e: Throwable) {
                                    Tools.logCrash(TAG, "ERROR!!! loadNativeBottomAd forUnifiedNativeAd()", e)
                                }
                            }
                        })
                        .withAdListener(onAdFailedToLoad)
                        .build()

                    // Each call makes a single loadAd request, so it adds at most one ad per
                    // successful load.
                    adLoader.loadAd(AdRequest.Builder().build())
                })
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! loadNativeBottomAd()", e)
            }
        }

        /**
         * Same flow as the bottom loader; only the ad unit, log text, target queue and the native
         * options built below differ.
         */
        override fun loadNativeMediumAd(callback: ((ad: UnifiedNativeAd) -> Unit)?) {
            Tools.log(TAG, "loadNativeMediumAd($callback)")
            try {
                Tools.runInNewThread(Runnable {
                    // the callback receives only the first ad loaded after the request
                    var pendingCallback = callback

                    val onAdFailedToLoad = object : AdListener() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            Tools.logE(TAG, "onAdFailedToLoadMediumAd($loadAdError)")
                        }
                    }

                    // The video options are built with a(true) and passed through NativeAdOptions
                    // to this medium loader only.
                    val videoOptions = VideoOptions.Builder()
                        .a(true)
                        .build()
                    val adOptions = NativeAdOptions.Builder().let {
                        it.setVideoOptions(videoOptions)
                        it.build()
                    }

                    val adLoader = AdLoader.Builder(Res.getAppContext(), "YOUR_MEDIUM_NATIVE_AD_UNIT_ID")
                        .forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                            override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd?) {
                                try {
                                    Tools.logI(TAG, "load medium ad: \"${ad?.e()}\"")
                                    if (ad == null) return

                                    // Same queue-then-pick order as the bottom loader, so a caller
                                    // may receive an older queued medium ad.
                                    mediumNativeAds.add(ad)
                                    val mediumBannerCallback = pendingCallback
                                    if (mediumBannerCallback != null) {
                                        val nativeAd = pickNativeAdAndRemove(mediumNativeAds)
                                        if (nativeAd != null) {
                                            mediumBannerCallback(nativeAd)
                                            pendingCallback = null
                                        }
                                    }
                                } catch (e: Throwable) {
                                    Tools.logCrash(TAG, "ERROR!!! loadNativeMediumAd forUnifiedNativeAd()", e)
                                }
                            }
                        })
                        .withNativeAdOptions(adOptions)
                        .withAdListener(onAdFailedToLoad)
                        .build()

                    adLoader.loadAd(AdRequest.Builder().build())
                })
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! loadNativeMediumAd()", e)
            }
        }

        /**
         * With two queued ads, the caller gets the oldest at once and no load starts. With one
         * queued ad, the caller gets it and, because the queue is now empty, one prefetch starts.
         * With none, the load itself delivers an ad to the callback later, or never if it fails.
         */
        override fun getBottomHorizontalBanner(callback: (ad: UnifiedNativeAd) -> Unit) {
            Tools.log(TAG, "getBottomHorizontalBanner(${bottomNativeAds.size})")

            if (bottomNativeAds.isEmpty())
                loadNativeBottomAd(callback)
            else {
                val nativeAd = pickNativeAdAndRemove(bottomNativeAds)
                if (nativeAd != null) {
                    callback(nativeAd)
                }
                // Refills only when the last ad was just taken, which keeps at most about one ad
                // prefetched per queue.
                if (bottomNativeAds.size < 1) {
                    loadNativeBottomAd()
                }
            }
        }

        /**
         * Mirrors getBottomHorizontalBanner for the medium queue, including the refill when the
         * last ad is taken.
         */
        override fun getMediumBanner(callback: (ad: UnifiedNativeAd) -> Unit) {
            Tools.log(TAG, "getMediumBanner(${mediumNativeAds.size})")
            if (mediumNativeAds.isEmpty())
                loadNativeMediumAd(callback)
            else {
                val nativeAd = pickNativeAdAndRemove(mediumNativeAds)
                if (nativeAd != null) {
                    callback(nativeAd)
                }
                if (mediumNativeAds.size < 1) {
                    loadNativeMediumAd()
                }
            }
        }

        /**
         * Loads only when ads are available, section interstitials are enabled and the ads-skip
         * preference is off. The ad object is reused, and each qualifying call issues a new
         * request.
         */
        override fun tryLoadInterstitialSectionsAd() {
            Tools.log(TAG, "tryLoadInterstitialSectionsAd()")
            if (isAdsAvailable()) {
                if (Preferences.getGoogleAds().isInterstitialSectionsEnabled()) {
                    if (!Preferences.isAdsSkip()) {
                        if (this.sectionsAd == null) {
                            this.sectionsAd = InterstitialAd(Res.getAppContext()).apply {
                                this.setAdUnitId("YOUR_SECTIONS_INTERSTITIAL_AD_UNIT_ID")
                            }
                        }
                        sectionsAd?.loadAd(createAdRequest())
                        return
                    }
                }
            }
        }

        /**
         * The callback runs once on every path. It runs right away when nothing is shown, or when
         * the ad closes. Section numbers 1, 2 and 3 map to the three section flags; any other
         * value counts as disabled and takes the immediate path. Opening the ad records the show
         * in Preferences.
         */
        override fun tryShowInterstitialSectionsAd(section: Int, callback: () -> Unit) {
            Tools.log(TAG, "tryShowInterstitialSectionsAd()")
            val isAdsSkip = Preferences.isAdsSkip()
            if (isAdsAvailable()) {
                // Only a sectionsAd whose b() is true continues; a null ad fails this check and
                // ends at the fallback below.
                if (this.sectionsAd?.b() == true) {
                    if (!isAdsSkip) {
                        val settings = Preferences.getGoogleAds().let { settings ->
                            when (section) {
                                1 -> settings.isInterstitialInFirstSection()
                                2 -> settings.isInterstitialInSecondSection()
                                3 -> settings.isInterstitialInThirdSection()
                                else -> false
                            }
                        }
                        if (settings) {
                            sectionsAd?.let { sectionsAd ->
                                sectionsAd.setAdListener(object : AdListener() {
                                    override fun onAdClosed() {
                                        Tools.log(TAG, "interstitial sections onAdClosed()")
                                        super.onAdClosed()
                                        callback()
                                    }

                                    override fun onAdOpened() {
                                        Tools.log(TAG, "interstitial sections onAdOpened()")
                                        super.onAdOpened()
                                        Preferences.saveInterstitialSectionsAdShown()
                                    }
                                })
                            }
                            sectionsAd?.c()
                            return
                        } else {
                            Tools.logE(TAG, "tryShowInterstitialSectionsAd(NOT IN THIS SECTION)")
                            callback()
                            return
                        }
                    }
                }
            }
            // Reached when ads are unavailable, no sections ad passes b(), or skipping is on; the
            // log records the skip flag to tell these apart.
            Tools.logE(TAG, "tryShowInterstitialSectionsAd(NOT, $isAdsSkip)")
            callback()
        }

        /**
         * Besides availability and the enabled flag, this loads only while the saved true-action
         * count is below the remote limit. For example, a count of 5 with a limit of 5 loads
         * nothing.
         */
        override fun tryLoadInterstitialTrueActionAd() {
            Tools.log(TAG, "tryLoadInterstitialTrueActionAd()")
            if (isAdsAvailable()) {
                if (Preferences.getGoogleAds().isInterstitialTrueActionEnabled()) {
                    if (Preferences.getCountTrueAction() < Preferences.getGoogleAds().getInterstitialTrueActionLimit()) {
                        if (this.trueActionAd == null) {
                            this.trueActionAd = InterstitialAd(Res.getAppContext()).apply {
                                this.setAdUnitId("YOUR_TRUE_ACTION_INTERSTITIAL_AD_UNIT_ID")
                            }
                        }

                        trueActionAd?.loadAd(createAdRequest())
                        return
                    }
                }
            }
        }

        /**
         * Does not check the true-action count or the enabled flag, only availability and b() of
         * an ad already created. A null trueActionAd falls through to the immediate callback.
         */
        override fun tryShowInterstitialTrueActionAd(callback: () -> Unit) {
            Tools.log(TAG, "tryShowInterstitialTrueActionAd()")
            if (isAdsAvailable()) {
                if (trueActionAd?.b() == true) {
                    trueActionAd?.setAdListener(object : AdListener() {
                        override fun onAdClosed() {
                            Tools.log(TAG, "interstitial onAdClosed()")
                            super.onAdClosed()
                            callback()
                        }

                        override fun onAdOpened() {
                            Tools.log(TAG, "interstitial onAdOpened()")
                            super.onAdOpened()
                            Preferences.saveInterstitialTrueActionAdShown()
                        }
                    })
                    trueActionAd?.c()
                    return
                }
            }
            Tools.logE(TAG, "tryShowInterstitialTrueActionAd(NOT)")
            callback()
        }

        /**
         * The return value tells the caller whether to wait. It is true when a start ad already
         * exists or a load has begun here, and false when ads are unavailable or the start
         * interstitial is disabled. The callback fires only for a load begun in this call, with
         * true on load and false on failure; an existing ad returns true without calling it.
         */
        override fun tryLoadInterstitialStartAd(callback: (Boolean) -> Unit): Boolean {
            Tools.log(TAG, "tryLoadInterstitialStartAd()")
            if (this.startAd != null) return true

            if (isAdsAvailable())
                if (Preferences.getGoogleAds().isInterstitialStartEnabled()) {
                    this.startAd = InterstitialAd(Res.getAppContext()).apply {
                        setAdUnitId("YOUR_START_INTERSTITIAL_AD_UNIT_ID")
                        setAdListener(object : AdListener() {
                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                Tools.log(TAG, "interstitial start onAdFailedToLoad($loadAdError)")
                                super.onAdFailedToLoad(loadAdError)
                                // Clearing the ad on failure lets the next call build a fresh one
                                // instead of returning true for an ad that failed.
                                startAd = null
                                callback(false)
                            }

                            override fun onAdLoaded() {
                                Tools.log(TAG, "interstitial start onAdLoaded()")
                                super.onAdLoaded()
                                callback(true)
                            }
                        })
                    }

                    startAd?.loadAd(createAdRequest())
                    return true
                }
            return false
        }

        /**
         * Removing the listener first means a load still in flight will not call the earlier
         * callback. Clearing the ad lets the next tryLoadInterstitialStartAd start over.
         */
        override fun cancelLoadInterstitialStartAd() {
            Tools.log(TAG, "cancelLoadInterstitialStartAd()")
            startAd?.setAdListener(null as AdListener?)
            startAd = null
        }

        /**
         * Replaces the load listener, so after this a load failure no longer clears startAd or
         * reports false. With no startAd nothing runs and the callback is never called, so use
         * this only after a successful load.
         */
        override fun showInterstitialStartAd(callback: () -> Unit) {
            Tools.log(TAG, "showInterstitialStartAd()")

            startAd?.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    Tools.log(TAG, "interstitial start onAdClosed()")
                    super.onAdClosed()
                    callback()
                }

                override fun onAdOpened() {
                    Tools.log(TAG, "interstitial start onAdOpened()")
                    super.onAdOpened()
                    setStartAdOpened(true)
                }
            })

            startAd?.c()
        }

        /**
         * A null view is ignored. When ads are unavailable every view is hidden; otherwise the
         * view's type picks a setting value, and the view shows ads unless that status is off.
         */
        override fun applyAdsVisibility(ads: IAdsView?) {
            ads ?: return

            val needShowAds = if (!AdsManager.isAdsAvailable()) false
            else {
                val value = getAdValueByType(ads.getType())
                !IAdsView.Status.fromValue(value).isOff()
            }

            ads.setNeedShowAds(needShowAds)
        }

        /**
         * Unlike applyAdsVisibility, this reads only the per-type setting and ignores
         * isAdsAvailable.
         */
        override fun getAdStatus(type: IAdsView.Type): IAdsView.Status {
            val value = getAdValueByType(type)
            return IAdsView.Status.fromValue(value)
        }

        /**
         * Maps each view type to its remote setting. A null type or any type not listed falls back
         * to the OFF value, so those views stay hidden.
         */
        private fun getAdValueByType(type: IAdsView.Type?) = with(Preferences.getGoogleAds()) {
            when (type) {
                IAdsView.Type.BOTTOM_BANNER_ACCELERATION -> getBottomBannerAcceleration()
                IAdsView.Type.BOTTOM_BANNER_ACCELERATION_PROCESS -> getBottomBannerAccelerationProcess()
                IAdsView.Type.BOTTOM_BANNER_CLEAR -> getBottomBannerClear()
                IAdsView.Type.BOTTOM_BANNER_CLEAR_PROCESS -> getBottomBannerClearProcess()
                IAdsView.Type.BOTTOM_BANNER_COOLER -> getBottomBannerCooler()
                IAdsView.Type.BOTTOM_BANNER_MULTIMEDIA -> getBottomBannerMultimedia()
                IAdsView.Type.BOTTOM_BANNER_FILE_PC -> getBottomBannerFilePc()
                IAdsView.Type.BOTTOM_BANNER_IMAGE_VIEWER -> getBottomBannerImageViewer()
                IAdsView.Type.BOTTOM_BANNER_WALLPAPER -> getBottomBannerWallpaper()
                IAdsView.Type.BOTTOM_BANNER_ACCELERATION_MAIN -> getBottomBannerAccelerationMain()
                IAdsView.Type.BOTTOM_BANNER_CLEAR_MAIN -> getBottomBannerClearMain()
                IAdsView.Type.BOTTOM_BANNER_COOLER_MAIN -> getBottomBannerCoolerMain()
                IAdsView.Type.MEDIUM_BANNER_ACCELERATION -> getMediumBannerAcceleration()
                IAdsView.Type.MEDIUM_BANNER_CLEAR -> getMediumBannerClear()
                IAdsView.Type.MEDIUM_BANNER_COOLER -> getMediumBannerCooler()
                IAdsView.Type.MEDIUM_BANNER_FILE_PC -> getMediumBannerFilePc()
                else -> IAdsView.Status.OFF.value
            }
        }
    }
}
