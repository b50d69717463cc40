/*
 * Lets callers ask for an interstitial on an activity and learn its outcome through the callback.
 */
package com.telriro.ads.fullscreen.interstitial

import android.app.Activity
import com.telriro.ads.FullscreenAdRequestCallback

interface InterstitialsApi {
    fun showInterstitialAd(activity: Activity, requestCallback: FullscreenAdRequestCallback)
}
