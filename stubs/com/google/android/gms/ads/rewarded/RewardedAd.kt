// Stand-in for Google Mobile Ads' rewarded ad (see gms/ads/MobileAds.kt): a placeholder that grants
// its reward when shown.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.StandInAds

class RewardItem(val type: String, val amount: Int)

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardedAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null
    val responseInfo: ResponseInfo get() = StandInAds.responseInfo

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        StandInAds.show(fullScreenContentCallback, onPaidEventListener) { listener.onUserEarnedReward(RewardItem("reward", 1)) }
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            StandInAds.main.post { callback.onAdLoaded(RewardedAd(adUnitId)) }
        }
    }
}
