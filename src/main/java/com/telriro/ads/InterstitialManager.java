/*
 * Contract for loading and showing interstitial ads for an Activity. isAdLoaded reports readiness,
 * showAd takes an optional callback and an ignoreFrequencyCap flag, and waitForAd is a Kotlin
 * suspend function that yields its Boolean through the Continuation.
 */
package com.telriro.ads;

import android.app.Activity;
import android.app.Application;

import kotlin.coroutines.Continuation;

public interface InterstitialManager {
    boolean isAdLoaded();

    void loadAd(Activity activity, AdUnitIdProvider idProvider, boolean verboseLogging);

    void showAd(Activity activity, @org.jetbrains.annotations.Nullable PhFullScreenContentCallback callback, boolean verboseLogging, Application application, AdUnitIdProvider idProvider, boolean ignoreFrequencyCap);

    @org.jetbrains.annotations.Nullable
    Object waitForAd(long duration, Continuation<? super Boolean> continuation);
}
