/*
 * A single-method listener, so callers can pass a lambda; each state arrives as a
 * StatusListenerState.
 */
package com.lorrovia.sdk.android.delegete;

import com.lorrovia.sdk.android.state.StatusListenerState;

/** Receives the OpenVPN engine's state changes on AtomManager's behalf. */
public interface StatusListenerRegistry {
    void onStatusListenerState(StatusListenerState state);
}
