/*
 * Binds the shared fullscreen loading and showing logic to interstitials and their request
 * callback. The type parameter AdType is the network's ad object (InterstitialAd or
 * MaxInterstitialAd in the subclasses), not the ads package's AdType enum.
 */
package com.telriro.ads.fullscreen.interstitial

import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.fullscreen.FullscreenAdProvider
import kotlinx.coroutines.CoroutineScope

/** Loads and shows interstitials of one ad network. */
internal abstract class InterstitialProvider<AdType>(phScope: CoroutineScope) :
    FullscreenAdProvider<AdType, FullscreenAdRequestCallback>(phScope) {
    /**
     * Prefixes the subclasses' log lines.
     */
    override val adTag = "[InterstitialManager]"
}
