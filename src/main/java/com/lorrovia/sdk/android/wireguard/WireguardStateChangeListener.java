/*
 * Receives the WireGuard library's own Tunnel.State values, not an enum of the SDK's.
 */
package com.lorrovia.sdk.android.wireguard;

import com.wireguard.android.backend.Tunnel;

/** Told of every state the WireGuard tunnel reaches. */
public interface WireguardStateChangeListener {
    void onWireGuardStateChanged(Tunnel.State state);
}
