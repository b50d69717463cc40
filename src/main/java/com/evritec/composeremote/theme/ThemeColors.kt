/*
 * Resolves a layout's color string for the current light or dark theme.
 */
package com.evritec.composeremote.theme

import androidx.compose.ui.graphics.Color
import com.evritec.composeremote.component.parseColor

private val namedColors = mapOf(
    "black" to Color.Black, "white" to Color.White, "transparent" to Color.Transparent,
    "red" to Color.Red, "green" to Color.Green, "blue" to Color.Blue, "yellow" to Color.Yellow,
    "gray" to Color.Gray, "grey" to Color.Gray, "cyan" to Color.Cyan, "magenta" to Color.Magenta,
)

/**
 * The color a layout names: a hex value ("#RRGGBB", "#AARRGGBB", "#RGB", "#ARGB"), a basic color
 * name, or a "light|dark" pair of those, of which the one for the current theme is taken.
 */
fun resolveColor(color: String, isDarkTheme: Boolean): Color {
    // Only an exact two-part value switches with the theme: "#FFF|#000" in dark mode gives "#000",
    // while "a|b|c" always takes "a".
    val pair = color.split('|')
    val chosen = (if (pair.size == 2 && isDarkTheme) pair[1] else pair[0]).trim()
    // Hex parsing is tried first, then the lowercased name ("Grey" matches gray); anything else
    // gives Color.Unspecified.
    return parseColor(chosen) ?: namedColors[chosen.lowercase()] ?: Color.Unspecified
}
