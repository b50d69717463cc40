/*
 * Sealed set of pause, resume and disconnect states for the VPN service.
 */
package com.lorrovia.sdk.android.state

sealed class PauseVPNServiceState {
    data object Paused : PauseVPNServiceState()
    data class Resumed(val isAutoResume: Boolean) : PauseVPNServiceState()
    data object Disconnect : PauseVPNServiceState()
}
