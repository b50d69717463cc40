// Stand-in for Google Mobile Ads' interstitial ad (see gms/ads/MobileAds.kt): a placeholder ad.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.StandInAds

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()

class InterstitialAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null
    val responseInfo: ResponseInfo get() = StandInAds.responseInfo

    fun show(activity: Activity) {
        StandInAds.show(fullScreenContentCallback, onPaidEventListener)
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            // Loading never fails here and ignores the request, whereas the library may report
            // onAdFailedToLoad, for example with no fill.
            StandInAds.main.post { callback.onAdLoaded(InterstitialAd(adUnitId)) }
        }
    }
}
