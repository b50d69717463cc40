/*
 * Renders a server-driven paywall layout with the offer's price and routes button actions through
 * a click handler; actions other than the two known ones are only logged.
 */
package com.telriro.premiumhelper.serverdriven

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.evritec.composeremote.component.DynamicLayoutWithVariables
import com.evritec.composeremote.component.LayoutWithVariables
import com.evritec.composeremote.component.ProvideClickHandler
import timber.log.Timber

/**
 * The server-driven paywall: renders the layout with the offer's price as the "price" variable;
 * a button whose onClick is "close" closes the paywall, "purchase" starts the purchase.
 */
@Composable
fun PremiumJsonView(
    layoutWithVariables: LayoutWithVariables,
    priceText: String,
    onCloseButtonClick: () -> Unit,
    onCtaButtonClick: (Activity) -> Unit,
) {
    // Null when the composition's context is not an Activity, for example a wrapped context; the
    // purchase action then does nothing.
    val activity = LocalContext.current as? Activity
    ProvideClickHandler({ action ->
        when (action) {
            ACTION_CLOSE -> onCloseButtonClick()
            ACTION_PURCHASE -> activity?.let(onCtaButtonClick)
            else -> Timber.w("[SERVER_DRIVEN] Unknown action: $action")
        }
    }) {
        // The price text goes in as themeData under the price key, which is how the layout reads
        // its price variable.
        DynamicLayoutWithVariables(layoutWithVariables, themeData = mapOf(VARIABLE_PRICE to priceText))
    }
}

private const val ACTION_CLOSE = "close"
private const val ACTION_PURCHASE = "purchase"
private const val VARIABLE_PRICE = "price"
