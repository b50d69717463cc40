package com.evritec.composeremote.component

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.evritec.composeremote.theme.resolveColor
import com.evritec.composeremote.utils.resolveLayoutVariable

data class TextStyleParams(
    val color: Color? = null,
    val fontSize: TextUnit? = null,
    val fontWeight: FontWeight? = null,
    val fontStyle: FontStyle? = null,
    val fontSynthesis: FontSynthesis? = null,
    val letterSpacing: TextUnit? = null,
    val baselineShift: BaselineShift? = null,
    val background: Color? = null,
    val textDecoration: TextDecoration? = null,
    val shadow: Shadow? = null,
    val textAlign: TextAlign? = null,
    val textDirection: TextDirection? = null,
    val lineHeight: TextUnit? = null,
    val fontFamily: String?
)

// Reads a style value, resolves "{name}" references through the "variables" map,
// converts numbers to the requested numeric type and applies variable substitution.
private inline fun <reified T> Map<String, Any?>.getWithVariables(key: String): T? {
    /**
     * An exception during lookup is printed and the key is treated as missing.
     */
    val raw = runCatching { this[key] }
        .onFailure { println("Error: ${it.message} - $key") }
        .getOrNull()
    if (raw == null && !containsKey(key)) return null
    /**
     * A value wrapped in braces is a reference, so "{primary}" is looked up under the name
     * "primary"; any other value is used as given.
     */
    val value = if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
        val extracted = raw.substring(1, raw.lastIndex)
        // A "#" in the name sends it to nested resolution. Unlike the other branch, this cast
        // throws if "variables" is missing or is not a map.
        if (extracted.contains("#")) {
            val varMap = this["variables"] as Map<String, Any?>
            resolveNestedVariable(varMap, extracted)
        } else {
            val varMap = this["variables"] as? Map<String, Any?> ?: emptyMap()
            resolveLayoutVariable(varMap, extracted)
        }
    } else raw
    /**
     * Parsed numbers may arrive as Int or Double, so they are converted to the requested type: 14
     * read as Float gives 14f. A non-number such as the string "14" fails the safe cast and gives
     * null.
     */
    val typed: T? = when (T::class) {
        Float::class -> if (value is Number) value.toFloat() as T else value as? T
        Double::class -> if (value is Number) value.toDouble() as T else value as? T
        Int::class -> if (value is Number) value.toInt() as T else value as? T
        Long::class -> if (value is Number) value.toLong() as T else value as? T
        else -> value as? T
    }
    /**
     * Substitution runs only on a value that survived typing; keys starting with "gradient" pass
     * true.
     */
    return typed?.let { withVariables(it, this, key.startsWith("gradient")) }
}

// Turns a raw text-style map into TextStyleParams.
private fun parseTextStyle(map: Map<String, Any?>, isDarkTheme: Boolean): TextStyleParams {
    val colorName = map.getWithVariables<String>("color")
    val fontSize = map.getWithVariables<Float>("fontSize")
    val fontWeightName = map.getWithVariables<String>("fontWeight")
    val fontStyleName = map.getWithVariables<String>("fontStyle")
    val fontSynthesisName = map.getWithVariables<String>("fontSynthesis")
    val letterSpacing = map.getWithVariables<Float>("letterSpacing")
    val baselineShift = map.getWithVariables<Float>("baselineShift")
    val bgColorName = map.getWithVariables<String>("background")
    val textDecorationName = map.getWithVariables<String>("textDecoration")
    val shadowMap = map.getWithVariables<Map<*, *>>("shadow")
    val textAlignName = map.getWithVariables<String>("textAlign")
    val textDirectionName = map.getWithVariables<String>("textDirection")
    val lineHeight = map.getWithVariables<Float>("lineHeight")
    val fontFamilyName = map.getWithVariables<String>("fontFamily")

    // Parse color
    val color = colorName?.let { resolveColor(it, isDarkTheme) }

    // Font size
    val fontSizeUnit = fontSize?.sp

    // Font style
    val fontWeight = toFontWeight(fontWeightName)
    val fontStyle = toFontStyle(fontStyleName)
    // Names must match exactly, case included; anything else leaves the field null.
    val fontSynthesis = when (fontSynthesisName) {
        "All" -> FontSynthesis.All
        "None" -> FontSynthesis.None
        "Weight" -> FontSynthesis.Weight
        "Style" -> FontSynthesis.Style
        else -> null
    }
    val letterSpacingUnit = letterSpacing?.sp
    val baselineShiftValue = baselineShift?.let { BaselineShift(it) }

    // Background
    val background = bgColorName?.let { resolveColor(it, isDarkTheme) }

    // Decoration
    val textDecoration = toTextDecoration(textDecorationName)

    // Shadow
    val shadow = shadowMap?.let {
        // Values go through toString, so numbers and numeric strings both parse. Missing or
        // unparsable values become 0f.
        val colorNameShadow = it["color"]?.toString()
        val offsetX = it["offsetX"]?.toString()?.toFloatOrNull() ?: 0f
        val offsetY = it["offsetY"]?.toString()?.toFloatOrNull() ?: 0f
        val radius = it["blurRadius"]?.toString()?.toFloatOrNull() ?: 0f
        // A shadow map without a color produces no shadow at all.
        if (colorNameShadow != null) {
            Shadow(
                color = resolveColor(colorNameShadow, isDarkTheme),
                blurRadius = radius,
                offset = Offset(offsetX, offsetY)
            )
        } else null
    }

    // Alignment & Direction
    val textAlign = toTextAlign(textAlignName)
    // Only "Ltr" and "Rtl" are recognised.
    val textDirection = when (textDirectionName) {
        "Ltr" -> TextDirection.Ltr
        "Rtl" -> TextDirection.Rtl
        else -> null
    }

    val lineHeightUnit = lineHeight?.sp

    return TextStyleParams(
        color = color,
        fontSize = fontSizeUnit,
        fontWeight = fontWeight,
        fontStyle = fontStyle,
        fontSynthesis = fontSynthesis,
        letterSpacing = letterSpacingUnit,
        baselineShift = baselineShiftValue,
        background = background,
        textDecoration = textDecoration,
        shadow = shadow,
        textAlign = textAlign,
        textDirection = textDirection,
        lineHeight = lineHeightUnit,
        fontFamily = fontFamilyName
    )
}
