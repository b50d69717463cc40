/*
 * The paywall screen is in one of three states: loading, no layout available, or a loaded layout
 * with price text and close and CTA handlers.
 */
package com.telriro.premiumhelper.serverdriven.ui

import android.app.Activity
import com.evritec.composeremote.component.LayoutWithVariables

sealed interface JsonViewState {

    object Loading : JsonViewState

    object NoLayout : JsonViewState

    data class PremiumJsonViewState(
        val layoutWithVariables: LayoutWithVariables,
        val priceText: String,
        val onCloseButtonClick: () -> Unit,
        val onCtaButtonClick: (Activity) -> Unit,
    ) : JsonViewState
}
