/*
 * Sealed set of status listener events; only disconnection and state-change events carry data.
 */
package com.lorrovia.sdk.android.state

sealed class StatusListenerState {
    data object OnConnected : StatusListenerState()
    data class OnDisconnected(val isCancelled: Boolean) : StatusListenerState()
    data object OnPausingFromNotification : StatusListenerState()
    /**
     * The new state arrives as a plain string.
     */
    data class  OnStateChange(val state: String ) : StatusListenerState()
}
