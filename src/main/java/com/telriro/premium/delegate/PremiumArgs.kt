/*
 * Turns two saved-state entries into one typed value that picks the premium screen variant and
 * carries an optional source.
 */
package com.telriro.premium.delegate

import androidx.lifecycle.SavedStateHandle

/**
 * Holds arguments required for premium delegates, extracted from SavedStateHandle.
 */
data class PremiumArgs(
    val screenType: PremiumScreenType,
    val source: String?
) {
    companion object {
        fun fromSavedState(handle: SavedStateHandle): PremiumArgs {
            // A missing screen type falls back to RELAUNCH, and a missing source stays null.
            return PremiumArgs(
                screenType = handle["premium_screen_type"] ?: PremiumScreenType.RELAUNCH,
                source = handle["source"]
            )
        }
    }
}
