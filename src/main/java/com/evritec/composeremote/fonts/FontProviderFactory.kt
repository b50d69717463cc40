/*
 * Maps a layout's font name to one of the platform font families. Outside this module, the factory
 * is the only way to build a provider, since the constructor is internal.
 */
package com.evritec.composeremote.fonts

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

/** Gives the font family a layout names; only the platform's families are available. */
class FontProvider internal constructor() {
    /**
     * Keys are lowercase and the name is lowercased before lookup, so "Serif" and "SERIF" both
     * match.
     */
    private val families = mapOf(
        "sans-serif" to FontFamily.SansSerif, "serif" to FontFamily.Serif,
        "monospace" to FontFamily.Monospace, "cursive" to FontFamily.Cursive, "default" to FontFamily.Default,
    )

    /** The family [name] (any other name gets the default family) for the [weights] needed. */
    suspend fun loadFontFamily(name: String, weights: List<FontWeight>): FontFamily =
        families[name.lowercase()] ?: FontFamily.Default
}

object FontProviderFactory {
    fun create(): FontProvider = FontProvider()
}
