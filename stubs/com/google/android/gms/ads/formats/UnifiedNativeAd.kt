// Stand-in for the native ads of the older Google Mobile Ads API (see gms/ads/LegacyAds.kt): a
// placeholder native ad whose only text is its headline (its views: MediaView.java, UnifiedNativeAdView.java).
package com.google.android.gms.ads.formats

import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions

class NativeAdOptions private constructor(val videoOptions: VideoOptions?) {
    class Builder {
        private var videoOptions: VideoOptions? = null
        fun setVideoOptions(options: VideoOptions) = apply { videoOptions = options }
        fun build() = NativeAdOptions(videoOptions)
    }
}

abstract class NativeAdImage {
    abstract val drawable: Drawable?
    abstract val uri: Uri?
}

class UnifiedNativeAd internal constructor(adUnitId: String) {
    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd?)
    }

    val headline: String? = adUnitId
    val body: String? = null
    val callToAction: String? = null
    val icon: NativeAdImage? = null
    val advertiser: String? = null
    val price: String? = null
    val store: String? = null
    val starRating: Double? = null
    val mediaContent: MediaContent = MediaContent()
    val videoController: VideoController get() = mediaContent.videoController

    fun destroy() {}
}
