/*
 * Two separate channels: status changes and counter updates arrive through different methods, so a
 * listener can react to each one alone.
 */
package com.lorrovia.sdk.android.shield.delegate;

import com.lorrovia.sdk.android.shield.model.AtomShieldData;
import com.lorrovia.sdk.android.shield.states.AtomShieldStatus;

/** Told of AtomShield's (tracker and ad blocker) status and of each stats update. */
public interface AtomShieldListener {
    void onAtomShieldStatusChange(AtomShieldStatus status);

    void onAtomShieldDataReceived(AtomShieldData data);
}
