/*
 * One shared instance, returned by both get and getInstance, logs ad load times under the
 * AdsLoadingPerformance tag. The start methods record a timestamp, and the finish methods log an
 * elapsed time that the caller computes and passes in.
 */
package com.telriro.premiumhelper.performance

import timber.log.Timber

/** Measures how long ads take to load, for the debug logs. */
class AdsLoadingPerformance private constructor() {
    private var interstitialStart = 0L
    private var rewardedStart = 0L

    fun trackAdLoadingStart() {
        interstitialStart = System.currentTimeMillis()
    }

    fun trackAdLoadTime(elapsedMillis: Long) {
        Timber.tag(TAG).d("Interstitial loaded in ${elapsedMillis}ms")
    }

    fun onRewardedLoadingStarted() {
        rewardedStart = System.currentTimeMillis()
    }

    fun onRewardedLoadingFinished(elapsedMillis: Long) {
        Timber.tag(TAG).d("Rewarded loaded in ${elapsedMillis}ms")
    }

    companion object {
        private const val TAG = "AdsLoadingPerformance"
        /**
         * Created when the class is first used; get and getInstance return this same object.
         */
        private val instance = AdsLoadingPerformance()
        fun get() = instance
        fun getInstance() = instance
    }
}
