package com.telriro.premiumhelper.configuration.appconfig

import android.app.Activity
import androidx.annotation.LayoutRes

/**
 * What the app tells the premium helper at start: its screens, its paywall layouts and its own
 * values of the helper's parameters (keys of [com.telriro.premiumhelper.BuildConfig]).
 */
class PremiumHelperConfiguration(
    val mainActivityClass: Class<out Activity>,
    val introActivityClass: Class<out Activity>? = null,
    val warmSplashActivityClass: Class<out Activity>? = null,
    @LayoutRes val startLikeProScreenLayout: Int,
    @LayoutRes val premiumScreenLayout: Int,
    @LayoutRes val oneTimeOfferScreenLayout: Int = premiumScreenLayout,
    val configMap: Map<String, String> = emptyMap(),
    val isDebugMode: Boolean = false,
)
