package com.telriro.ads.fullscreen.interstitial

/** Screens on which no interstitial is shown by itself (paywalls). */
interface NoAutoInterstitialActivity
