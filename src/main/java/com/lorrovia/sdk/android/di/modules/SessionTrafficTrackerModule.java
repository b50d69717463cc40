/*
 * Builds the singleton-scoped SessionTrafficTracker from the Context and a clock.
 */
package com.lorrovia.sdk.android.di.modules;

import android.content.Context;
import android.os.SystemClock;

import com.lorrovia.sdk.android.common.SessionTrafficTracker;
import com.lorrovia.sdk.android.di.scopes.Singleton;

/**
 * Provides the singleton {@link SessionTrafficTracker}, timed by {@link SystemClock#elapsedRealtime()}.
 */
public final class SessionTrafficTrackerModule {

    @Singleton
    SessionTrafficTracker sessionTrafficTracker(Context context) {
        // The clock is passed as a method reference, so the time is read whenever the tracker
        // calls it. elapsedRealtime counts from boot, including time spent asleep, and does not
        // change when the wall clock is changed.
        return new SessionTrafficTracker(context, SystemClock::elapsedRealtime);
    }
}
