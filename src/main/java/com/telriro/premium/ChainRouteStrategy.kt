/*
 * Asks each wrapped strategy in list order for an intent and returns the first non-null one, so an
 * earlier strategy takes precedence over later ones.
 */
package com.telriro.premium

import android.content.Context
import android.content.Intent
import com.telriro.premium.delegate.PremiumScreenType

/**
 * Internal strategy that tries each strategy in order until one handles the request
 */
internal class ChainRouteStrategy(
    private val strategies: List<PremiumRouteStrategy>
) : PremiumRouteStrategy {

    override fun createIntent(
        context: Context,
        screenType: PremiumScreenType,
        source: String?
    ): Intent? {
        for (strategy in strategies) {
            val intent = strategy.createIntent(context, screenType, source)
            if (intent != null) {
                return intent
            }
        }
        // Reached when the list is empty or every strategy declined.
        return null
    }
}
