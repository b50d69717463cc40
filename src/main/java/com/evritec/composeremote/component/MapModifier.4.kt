package com.evritec.composeremote.component

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private fun Modifier.paddingAll(size: Int) = this.padding(size.dp)
private fun Modifier.paddingHorizontal(size: Int) = this.padding(horizontal = size.dp)
private fun Modifier.paddingVertical(size: Int) = this.padding(vertical = size.dp)
private fun Modifier.paddingStart(size: Int) = this.padding(start = size.dp)
private fun Modifier.paddingTop(size: Int) = this.padding(top = size.dp)
private fun Modifier.paddingEnd(size: Int) = this.padding(end = size.dp)
private fun Modifier.paddingBottom(size: Int) = this.padding(bottom = size.dp)

// Parses "#RGB", "#ARGB", "#RRGGBB" or "#AARRGGBB" (the "#" is optional); returns null on any other input.
fun parseColor(colorStr: String): Color? {
    try {
        var str = colorStr
        if (str.startsWith("#")) str = str.substring(1)
        return when (str.length) {
            // Each shorthand digit is doubled and opaque alpha is prepended, e.g. "F0A" becomes
            // "FFFF00AA".
            3 -> Color("FF${str[0]}${str[0]}${str[1]}${str[1]}${str[2]}${str[2]}".toLong(16))
            4 -> Color("${str[0]}${str[0]}${str[1]}${str[1]}${str[2]}${str[2]}${str[3]}${str[3]}".toLong(16))
            // Six digits carry no alpha, so the high byte is forced to FF, making the color fully
            // opaque.
            6 -> Color(str.toLong(16) or 0xff000000L)
            8 -> Color(str.toLong(16))
            else -> null
        }
    } catch (e: Exception) {
        // Non-hex characters make toLong throw, which is reported as null rather than propagated.
        return null
    }
}
