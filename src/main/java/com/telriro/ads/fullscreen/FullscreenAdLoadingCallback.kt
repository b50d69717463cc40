/*
 * Callback contract reporting when a fullscreen ad load starts, finishes or fails.
 */
package com.telriro.ads.fullscreen

import android.app.Activity
import com.telriro.ads.PhAdError

interface FullscreenAdLoadingCallback {
    fun onLoadingStarted()
    fun onLoadingFinished()
    fun onLoadingFailed(activity: Activity, error: PhAdError.LoadAdError)
}
