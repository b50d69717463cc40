/*
 * Holds one process-wide proxy service state, starting at UNINITIALIZED and exposed read-only,
 * plus a shared correlation ID string.
 */
package com.telriro.proxysdk

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The current [ProxyServiceState] exposed as a [StateFlow]
 */
internal object CurrentProxyServiceState {

    private val _state = MutableStateFlow(ProxyServiceState.UNINITIALIZED)
    val state: StateFlow<ProxyServiceState> = _state.asStateFlow()

    // Holds the correlation ID
    var correlationId = ""

    fun setState(
        newState: ProxyServiceState,
    ) {
        // Replaces the value atomically, and collectors are not notified again when the same state
        // is set twice.
        _state.update { newState }
    }
}
