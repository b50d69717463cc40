package com.telriro.premiumhelper.serverdriven

import android.content.Context
import android.content.Intent
import com.telriro.premium.PremiumRouteStrategy
import com.telriro.premium.delegate.PremiumScreenType
import com.telriro.premiumhelper.serverdriven.ui.ServerDrivenActivity

/**
 * PremiumRouteStrategy implementation for Server-Driven UI.
 * Returns an Intent to ServerDrivenActivity once a layout has been loaded, otherwise null.
 */
class ServerDrivenRouterStrategy(
    private val layoutManager: ServerDrivenLayoutManager
) : PremiumRouteStrategy {

    /**
     * Reads the layout at call time and ignores screenType and source. It returns null until a
     * load has succeeded.
     */
    override fun createIntent(context: Context, screenType: PremiumScreenType, source: String?): Intent? {
        // Route to the SDU screen only when a layout is available.
        // The ServerDrivenActivity will handle the UI display.
        return if (layoutManager.layout.value != null) {
            Intent(context, ServerDrivenActivity::class.java)
        } else {
            // Null means this strategy offers no route.
            null
        }
    }
}
