/*
 * Draws an empty Box filled with a gradient brush built from a string-keyed component map. Each
 * setting goes through readSetting, which applies a default, expands "{name}" references against
 * the map's "variables" entry and passes the result to withVariables. The color strings become at
 * least two stops, and "type" chooses the Brush factory and which positions it uses.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.evritec.composeremote.utils.resolveVariable

@Composable
fun SimpleGradientBox(
    componentMap: Map<String, Any>,
    modifier: Modifier = Modifier
) {
    val colorsList: List<String>? =
        readSetting(componentMap, "colors", default = null) { it as? List<String> } as List<String>?
    val type: String = readSetting(componentMap, "type", "Vertical") { it as? String } as String
    val startX = readSetting(componentMap, "startX", 0.0f) { (it as? Number)?.toFloat() } as Float
    val startY = readSetting(componentMap, "startY", 0.0f) { (it as? Number)?.toFloat() } as Float
    val endX = readSetting(componentMap, "endX", 0.0f) { (it as? Number)?.toFloat() } as Float
    // The infinite default makes a vertical gradient run to the bottom of the box, while start
    // defaults to the top-left corner.
    val endY = readSetting(componentMap, "endY", Float.POSITIVE_INFINITY) { (it as? Number)?.toFloat() } as Float
    val centerX = readSetting(componentMap, "centerX", Float.NaN) { (it as? Number)?.toFloat() } as Float
    val centerY = readSetting(componentMap, "centerY", Float.NaN) { (it as? Number)?.toFloat() } as Float
    val radius = readSetting(componentMap, "radius", 100.0f) { (it as? Number)?.toFloat() } as Float
    val start = Offset(x = startX, y = startY)
    val end = Offset(x = endX, y = endY)
    // If either coordinate is absent or not numeric, Offset.Unspecified lets the radial and sweep
    // brushes center on the box.
    val center = if (centerX.isNaN() || centerY.isNaN()) Offset.Unspecified else Offset(x = centerX, y = centerY)
    val modifierValue = modifier.map(componentMap)
    
    // Unparseable strings are dropped, one surviving color is doubled so the brush still has two
    // stops (["X"] becomes [X, X]), and an empty or absent list falls back to black-to-white.
    val actualColors = colorsList?.mapNotNull { parseColor(it) }
        ?.let { if (it.size == 1) it + it else it }
        ?.takeIf { it.size >= 2 } ?: listOf(Color.Black, Color.White)

    // Any unrecognized type gives a plain top-to-bottom gradient that ignores the start and end
    // settings.
    val brush = when (type) {
        "Vertical" -> Brush.verticalGradient(actualColors, start.y, end.y)
        "Horizontal" -> Brush.horizontalGradient(actualColors, start.x, end.x)
        "Linear" -> Brush.linearGradient(actualColors, start, end)
        "Radial" -> Brush.radialGradient(actualColors, center, radius)
        "Sweep" -> Brush.sweepGradient(actualColors, center)
        else -> Brush.verticalGradient(actualColors)
    }

    Box(modifier = modifierValue.background(brush))
}

/**
 * Reads a value from the component map, resolving "{...}" variable references,
 * falling back to [default] and finally passing the value through the variable processing.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> readSetting(
    componentMap: Map<String, Any?>,
    key: String,
    default: T?,
    parser: (Any?) -> T?
): T? {
    val raw = try {
        componentMap[key]
    } catch (e: Throwable) {
        println("Error: ${e.message} - $key")
        null
    }
    val value = if (raw != null) raw else if (componentMap.containsKey(key)) raw else default
    // Only a value wrapped entirely in braces counts as a reference; a name containing "#" is
    // resolved through resolveNestedVariable instead of resolveVariable.
    val parsed = if (value is String && value.startsWith("{") && value.endsWith("}")) {
        val reference = value.substring(1, value.length - 1)
        val resolved = if (reference.contains("#")) {
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, reference)
        } else {
            resolveVariable(
                variables = (componentMap["variables"] as? Map<String, Any?>) ?: emptyMap(),
                name = reference
            )
        }
        parser(resolved) ?: default
    } else {
        parser(value) ?: default
    }
    // No key read in this file starts with "gradient", so withVariables always gets false as its
    // last argument here.
    return parsed?.let { withVariables(it, componentMap, key.startsWith("gradient")) } as T?
}
