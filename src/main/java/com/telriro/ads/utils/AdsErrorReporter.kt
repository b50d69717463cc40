/*
 * Logs an ad error under the AdsError tag, for example "MainActivity: interstitial - No fill".
 */
package com.telriro.ads.utils

import android.app.Activity
import timber.log.Timber

/** Reports an ad error with the screen it happened on. */
object AdsErrorReporter {
    fun report(activity: Activity, adType: String, message: String) {
        Timber.tag("AdsError").e("${activity.javaClass.simpleName}: $adType - $message")
    }
}
