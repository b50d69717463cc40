package com.telriro.premium

import android.content.Context
import android.content.Intent
import com.telriro.premium.delegate.PremiumScreenType

/**
 * Strategy interface for creating PremiumHelper screen intents.
 *
 * Implementations can customize routing behavior per [PremiumScreenType] behind the public API
 * entry points such as [PremiumRouteApi.createStartLikeProIntent] and [PremiumRouteApi.launchRelaunch].
 */
interface PremiumRouteStrategy {
    /**
     * Creates an intent for the given [screenType], or returns `null` to let the next strategy
     * in the chain handle the request.
     */
    fun createIntent(context: Context, screenType: PremiumScreenType, source: String?): Intent?
}
