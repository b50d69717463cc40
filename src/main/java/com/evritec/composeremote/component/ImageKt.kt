/*
 * Renders an image component described by a property map, loading its "src" through Coil's
 * AsyncImage with a content scale, modifier and optional tint taken from the same map. Image reads
 * each property through readProperty, which resolves "{name}" references against the map's
 * "variables" entry and coerces numbers before falling back to a default. createTintFromMap turns
 * an optional "tint" sub-map into a ColorFilter, and parseBlendMode maps its blend-mode name to a
 * Compose BlendMode.
 */
package com.evritec.composeremote.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import com.composeunstyled.LocalContentColor
import com.evritec.composeremote.theme.resolveColor
import com.evritec.composeremote.utils.resolveVariable

@Composable
fun Image(componentMap: Map<String, Any?>, modifier: Modifier = Modifier) {
    val src = componentMap.readProperty<String>("src", null) as String?

    val contentDescription = componentMap.readProperty<String>("contentDescription", null) as String?

    val contentScaleType = componentMap.readProperty<String>("contentScale", "Fit") as String
    // Matching is exact and case-sensitive, so any unlisted name such as "fit" or "Stretch" falls
    // back to Fit.
    val contentScale = when(contentScaleType) {
        "Fit" -> ContentScale.Fit
        "FillWidth" -> ContentScale.FillWidth
        "FillHeight" -> ContentScale.FillHeight
        "FillBounds" -> ContentScale.FillBounds
        "Crop" -> ContentScale.Crop
        "Inside" -> ContentScale.Inside
        "None" -> ContentScale.None
        else -> ContentScale.Fit
    }

    // The tint is resolved against the current theme, so the same hex or variable can yield
    // different colors in light and dark mode.
    val colorFilter = createTintFromMap(componentMap, isDarkTheme())
    val finalModifier = modifier.map(componentMap)
    AsyncImage(
        model = src,
        contentDescription = contentDescription,
        modifier = finalModifier,
        contentScale = contentScale,
        colorFilter = colorFilter
    )
}

@Suppress("UNCHECKED_CAST")
@Composable
private fun createTintFromMap(componentMap: Map<String, Any?>, isDarkTheme: Boolean): ColorFilter? {
    // Tinting applies only when a "tint" map is present; without one the image is drawn with no
    // color filter at all.
    val tintData = componentMap.readProperty<Map<String, Any?>>("tint", null) as Map<String, Any?>?

    return if (tintData != null) {
        val colorHex = tintData.readProperty<String>("color", null) as String?

        val blendModeData = tintData.readProperty<String>("blendMode", "SrcIn") as String

        val contentColor = LocalContentColor.current
        // An explicit color wins; otherwise a non-transparent LocalContentColor is used, and a
        // transparent one leaves the image untinted.
        val colorFilter = if (colorHex != null) {
            val colorEach = resolveColor(colorHex, isDarkTheme)
            ColorFilter.tint(
                colorEach,
                parseBlendMode(blendModeData)
            )
        } else if (contentColor != Color.Transparent) {
            ColorFilter.tint(
                contentColor,
                parseBlendMode(blendModeData)
            )
        } else {
            null
        }
        colorFilter
    } else {
        null
    }
}

/**
 * Reads [key] from the map, resolving "{name}" variable references, converting the
 * value to [T] (falling back to [default]) and applying the map's variables to it.
 */
@Suppress("UNCHECKED_CAST")
private inline fun <reified T> Map<String, Any?>.readProperty(key: String, default: T?): Any? {
    // Any exception from the map lookup is caught and printed with the key, and the value is then
    // treated as missing.
    val result = runCatching { this[key] }
    result.exceptionOrNull()?.let { println("Error: ${it.message} - $key") }
    val raw = result.getOrNull() ?: if (containsKey(key)) null else default

    // A whole-string reference like "{primary}" becomes the name "primary"; strings with braces
    // elsewhere are left as they are.
    val resolved = if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
        val name = raw.substring(1, raw.lastIndex)
        // A name such as "#theme" goes to resolveNestedVariable, which reads the "variables" entry
        // directly. Other names use resolveVariable, with an empty map when "variables" is absent
        // or not a map.
        if (name.startsWith("#")) {
            resolveNestedVariable(this["variables"] as Map<String, Any?>, name)
        } else {
            resolveVariable(this["variables"] as? Map<String, Any?> ?: emptyMap(), name)
        }
    } else {
        raw
    }

    // Numbers are converted to the requested type, so an Int 2 read as Float gives 2.0f. A value
    // of any other wrong type becomes null, and then default.
    val value: T? = when (T::class) {
        Float::class -> if (resolved is Number) resolved.toFloat() as T else resolved as? T
        Double::class -> if (resolved is Number) resolved.toDouble() as T else resolved as? T
        Int::class -> if (resolved is Number) resolved.toInt() as T else resolved as? T
        Long::class -> if (resolved is Number) resolved.toLong() as T else resolved as? T
        else -> resolved as? T
    } ?: default

    // The flag passed to withVariables is true only for keys beginning with "gradient", such as
    // "gradientColors".
    return value?.withVariables(this, key.startsWith("gradient"))
}

/**
 * Names must match exactly, including case, so "HardLight" and "Softlight" are accepted as
 * written; any other name, including other casings, yields SrcIn.
 */
fun parseBlendMode(blendModeString: String): BlendMode {
    return when(blendModeString) {
        "Clear" -> BlendMode.Clear
        "Src" -> BlendMode.Src
        "Dst" -> BlendMode.Dst
        "SrcOver" -> BlendMode.SrcOver
        "DstOver" -> BlendMode.DstOver
        "SrcIn" -> BlendMode.SrcIn
        "DstIn" -> BlendMode.DstIn
        "SrcOut" -> BlendMode.SrcOut
        "DstOut" -> BlendMode.DstOut

        "SrcAtop" -> BlendMode.SrcAtop
        "DstAtop" -> BlendMode.DstAtop
        "Xor" -> BlendMode.Xor
        "Plus" -> BlendMode.Plus
        "Modulate" -> BlendMode.Modulate

        "Screen" -> BlendMode.Screen
        "Overlay" -> BlendMode.Overlay
        "Darken" -> BlendMode.Darken
        "Lighten" -> BlendMode.Lighten
        "ColorDodge" -> BlendMode.ColorDodge
        "ColorBurn" -> BlendMode.ColorBurn
        "HardLight" -> BlendMode.Hardlight
        "Softlight" -> BlendMode.Softlight
        "Difference" -> BlendMode.Difference
        "Exclusion" -> BlendMode.Exclusion

        "Multiply" -> BlendMode.Multiply
        "Hue" -> BlendMode.Hue
        "Saturation" -> BlendMode.Saturation
        "Color" -> BlendMode.Color
        "Luminosity" -> BlendMode.Luminosity

        else -> BlendMode.SrcIn
    }
}
