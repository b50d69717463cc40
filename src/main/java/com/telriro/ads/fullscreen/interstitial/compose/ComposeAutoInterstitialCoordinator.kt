/*
 * Holds the configuration, the auto-interstitial state and a callback that shows an interstitial
 * for a given Activity, plus a per-NavController registry of destination listeners.
 */
package com.telriro.ads.fullscreen.interstitial.compose

import android.app.Activity
import androidx.navigation.NavController
import com.telriro.ads.fullscreen.interstitial.AutoInterstitialState
import com.telriro.premiumhelper.configuration.Configuration

class ComposeAutoInterstitialCoordinator(
    private val configuration: Configuration,
    private val autoInterstitialState: AutoInterstitialState,
    private val onShowInterstitial: (Activity) -> Unit
) {
    companion object {
        private val TAG = ComposeAutoInterstitialCoordinator::class.java.simpleName
    }

    /**
     * Keyed by NavController, so each controller has at most one entry; each listener is paired
     * with an extra nullable value.
     */
    private val destinationListeners =
        mutableMapOf<NavController, Pair<NavController.OnDestinationChangedListener, Any?>>()

}
