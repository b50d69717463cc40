package com.evritec.composeremote.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import com.evritec.composeremote.theme.resolveColor
import com.evritec.composeremote.utils.resolveVariable

private val LocalMapModifierFlag: ProvidableCompositionLocal<Boolean> = compositionLocalOf { createDefaultBoolean() }

// Resolves a "{name}" placeholder against the "variables" entry of the given map; other values pass through.
private fun resolveValue(value: Any?, variables: Map<String, Any?>): Any? {
    return if (value is String && value.startsWith("{") && value.endsWith("}")) {
        // Strips the braces: "{primary}" gives "primary".
        val variableName = value.substring(1, value.lastIndex)
        if (variableName.contains("#")) {
            resolveNestedVariable(variables["variables"] as Map<String, Any?>, variableName)
        } else {
            resolveVariable(variables["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
    } else {
        value
    }
}

@Composable
fun createLinearGradientBrush(gradientMap: Map<String, Any?>, darkMode: Boolean): Brush? {
    // Any exception, such as a stop that is not a map, makes the whole function return null.
    return runCatching {
        // The gradient map itself holds the "variables" entry used for top-level placeholders.
        val variables = gradientMap

        val colorStops = runCatching { gradientMap["colorStops"] }
            .onFailure { println("Error: ${it.message} - colorStops") }
            .getOrNull()
            .let { resolveValue(it, variables) as? List<*> }
            ?.let { withVariables(it, variables, "colorStops".startsWith("gradient")) }

        val start = runCatching { gradientMap["start"] }
            .onFailure { println("Error: ${it.message} - start") }
            .getOrNull()
            .let { resolveValue(it, variables) as? Map<String, Any?> }
            ?.let { withVariables(it, variables, "start".startsWith("gradient")) }

        val end = runCatching { gradientMap["end"] }
            .onFailure { println("Error: ${it.message} - end") }
            .getOrNull()
            .let { resolveValue(it, variables) as? Map<String, Any?> }
            ?.let { withVariables(it, variables, "end".startsWith("gradient")) }

        val colorStopsList = colorStops?.mapNotNull { stop ->
            val stopMap = stop as Map<String, Any?>

            val position = runCatching { stopMap["position"] }
                .onFailure { println("Error: ${it.message} - position") }
                .getOrNull()
                .let { resolveValue(it, stopMap) as? Number }
                ?.let { withVariables(it, stopMap, "position".startsWith("gradient")) }
            val colorName = runCatching { stopMap["color"] }
                .onFailure { println("Error: ${it.message} - color") }
                .getOrNull()
                .let { resolveValue(it, stopMap) as? String }
                ?.let { withVariables(it, stopMap, "color".startsWith("gradient")) }

            // A stop without a numeric position or a color string is dropped instead of failing
            // the whole brush.
            if (position == null || colorName == null) return@mapNotNull null
            val color = resolveColor(colorName, darkMode)
            // Compose reads the first value as a fraction along the line, e.g. 0.5 puts the color
            // midway between start and end.
            position.toFloat() to color
        }

        val startX = (start?.get("x") as? Number)?.toFloat() ?: 0f
        val startY = (start?.get("y") as? Number)?.toFloat() ?: 0f
        // A missing end defaults to infinity, which Compose treats as the far edge of the drawn
        // area, so the gradient spans the whole shape.
        val endX = (end?.get("x") as? Number)?.toFloat() ?: Float.POSITIVE_INFINITY
        val endY = (end?.get("y") as? Number)?.toFloat() ?: Float.POSITIVE_INFINITY
        // With no usable stops there is no brush, so callers get null.
        if (colorStopsList != null && colorStopsList.isNotEmpty()) {
            return@runCatching Brush.linearGradient(
                *colorStopsList.toTypedArray(),
                start = Offset(startX, startY),
                end = Offset(endX, endY)
            )
        } else {
            return@runCatching null
        }
    }.getOrNull()
}
