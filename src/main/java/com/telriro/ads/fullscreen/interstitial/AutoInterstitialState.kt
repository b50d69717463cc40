/*
 * Holds one flag that only suspend and resume can write, starting unsuspended. Calls do not nest:
 * two suspends are undone by a single resume.
 */
package com.telriro.ads.fullscreen.interstitial

/** Whether interstitials may be shown on screen changes; a screen can hold them off for a while. */
class AutoInterstitialState {
    var isSuspended: Boolean = false
        private set

    fun suspend() {
        isSuspended = true
    }

    fun resume() {
        isSuspended = false
    }
}
