// Stand-in for AppLovin MAX's full-screen ads (see com/applovin/mediation/MaxAd.kt).
package com.applovin.mediation.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

private class PlaceholderAd(override val adUnitId: String, override val format: String) : MaxAd {
    override val networkName = "stand-in"
    override val revenue = 0.0
    override val revenuePrecision = "exact"
    override val placement: String? = null
}

abstract class StandInMaxFullscreenAd internal constructor(val adUnitId: String, private val format: String) {
    private val main = Handler(Looper.getMainLooper())
    private var listener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var loaded: MaxAd? = null

    val isReady: Boolean get() = loaded != null

    fun setListener(listener: MaxAdListener?) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    /**
     * Always succeeds one main-thread turn later and never calls onAdLoadFailed, unlike the SDK,
     * whose loads can fail, for example with no fill.
     */
    fun loadAd() {
        main.post {
            val ad = PlaceholderAd(adUnitId, format)
            loaded = ad
            listener?.onAdLoaded(ad)
        }
    }

    /**
     * Nothing is drawn and the activity is ignored: the callbacks fire back to back on the main
     * thread, whereas the SDK shows a full-screen ad and calls onAdHidden only when the user
     * closes it.
     */
    fun showAd(activity: Activity) {
        val ad = loaded ?: return
        loaded = null
        main.post {
            listener?.onAdDisplayed(ad)
            revenueListener?.onAdRevenuePaid(ad)
            onShown(ad)
            listener?.onAdHidden(ad)
        }
    }

    internal open fun onShown(ad: MaxAd) {}

    internal fun currentListener() = listener
}

class MaxRewardedAd private constructor(adUnitId: String) : StandInMaxFullscreenAd(adUnitId, "REWARDED") {
    override fun onShown(ad: MaxAd) {
        (currentListener() as? MaxRewardedAdListener)?.onUserRewarded(ad, object : MaxReward {
            override val label = "reward"
            override val amount = 1
        })
    }

    companion object {
        private val instances = mutableMapOf<String, MaxRewardedAd>()

        @JvmStatic
        fun getInstance(adUnitId: String): MaxRewardedAd = synchronized(instances) {
            instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
        }
    }
}

class MaxInterstitialAd(adUnitId: String, activity: Activity) : StandInMaxFullscreenAd(adUnitId, "INTER")
