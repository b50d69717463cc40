/*
 * These are one-off navigation signals the paywall screen reacts to.
 */
package com.telriro.premium.base

import android.app.Activity

sealed interface PremiumUiEvent {
    data class OpenNewScreen(val activityClass: Class<out Activity>): PremiumUiEvent
    data object CloseScreen: PremiumUiEvent
}
