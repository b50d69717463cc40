/*
 * Sets out what a premium state holder exposes: the current UI state, typed by SS, and a stream of
 * one-off UI events.
 */
package com.telriro.premium.delegate

import com.telriro.premium.base.PremiumUiEvent
import com.telriro.premium.base.PremiumUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface PremiumStateOwner<SS> {
    val uiState: StateFlow<PremiumUiState<SS>>
    val uiEvents: Flow<PremiumUiEvent>
}
