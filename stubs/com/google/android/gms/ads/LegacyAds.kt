// Stand-in for the older Google Mobile Ads API that the app's legacy ads code uses (AdListener,
// AdLoader, VideoController; AdView.java and InterstitialAd.java): no ad server here, so
// each load gives a plain placeholder at once and showing it reports opened and closed (see
// MobileAds.kt for the shared placeholder logic).
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
    open fun onAdClosed() {}
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = AdSize(320, 50)
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}

/** Placeholder native ads carry no video. */
class VideoController internal constructor() {
    abstract class VideoLifecycleCallbacks {
        open fun onVideoStart() {}
        open fun onVideoPlay() {}
        open fun onVideoPause() {}
        open fun onVideoEnd() {}
        open fun onVideoMute(muted: Boolean) {}
    }

    private var callbacks: VideoLifecycleCallbacks? = null

    fun hasVideoContent(): Boolean = false

    fun setVideoLifecycleCallbacks(callbacks: VideoLifecycleCallbacks?) {
        this.callbacks = callbacks
    }
}

class VideoOptions private constructor(val startMuted: Boolean) {
    class Builder {
        private var muted = true
        fun setStartMuted(muted: Boolean) = apply { this.muted = muted }
        fun build() = VideoOptions(muted)
    }
}

class MediaContent internal constructor() {
    val videoController = VideoController()
    fun hasVideoContent(): Boolean = false
}

/** Loads native ads: each load gives one placeholder ad with the ad unit id as its headline. */
class AdLoader private constructor(
    private val adUnitId: String,
    private val nativeListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener?,
    private val adListener: AdListener?,
) {
    var isLoading: Boolean = false
        private set

    fun loadAd(request: AdRequest) {
        isLoading = true
        StandInAds.main.post {
            isLoading = false
            nativeListener?.onUnifiedNativeAdLoaded(UnifiedNativeAd(adUnitId))
            adListener?.onAdLoaded()
        }
    }

    class Builder(private val context: Context, private val adUnitId: String) {
        private var nativeListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) = apply { nativeListener = listener }
        fun withAdListener(listener: AdListener) = apply { adListener = listener }
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun build() = AdLoader(adUnitId, nativeListener, adListener)
    }
}
