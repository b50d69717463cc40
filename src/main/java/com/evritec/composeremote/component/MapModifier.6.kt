package com.evritec.composeremote.component

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evritec.composeremote.utils.resolveLayoutVariable

/**
 * Pads start and end by a percent of the screen width, and top and bottom by the same percent of
 * the height. For example, 360x640 at 5% gives 18dp sides and 32dp top and bottom.
 */
private fun resolvePaddingPercent(
    screenWidth: Int,
    screenHeight: Int,
    modifier: Modifier,
    percent: Float
): Modifier {
    val width = percentOfWidth(screenWidth, percent)
    val height = percentOfHeight(screenHeight, percent)
    return modifier.padding(
        start = width.dp, top = height.dp,
        end = width.dp, bottom = height.dp
    )
}

private fun resolvePaddingHorizontalPercent(screenWidth: Int, modifier: Modifier, percent: Float): Modifier {
    val width = percentOfWidth(screenWidth, percent)
    return modifier.padding(horizontal = width.dp)
}

private fun resolvePaddingVerticalPercent(screenHeight: Int, modifier: Modifier, percent: Float): Modifier {
    val height = percentOfHeight(screenHeight, percent)
    return modifier.padding(vertical = height.dp)
}

private fun resolvePaddingLeftPercent(screenWidth: Int, modifier: Modifier, percent: Float): Modifier {
    val width = percentOfWidth(screenWidth, percent)
    return modifier.padding(start = width.dp)
}

private fun resolvePaddingTopPercent(screenHeight: Int, modifier: Modifier, percent: Float): Modifier {
    val height = percentOfHeight(screenHeight, percent)
    return modifier.padding(top = height.dp)
}

private fun resolvePaddingRightPercent(screenWidth: Int, modifier: Modifier, percent: Float): Modifier {
    val width = percentOfWidth(screenWidth, percent)
    return modifier.padding(end = width.dp)
}

private fun resolvePaddingBottomPercent(screenHeight: Int, modifier: Modifier, percent: Float): Modifier {
    val height = percentOfHeight(screenHeight, percent)
    return modifier.padding(bottom = height.dp)
}

/**
 * The percent is divided as a Float, so small values keep their fraction. For example, 360 at 2.5
 * gives 9.0.
 */
private fun percentOfWidth(width: Int, percent: Float): Float {
    return (width * (percent / 100))
}

private fun percentOfHeight(height: Int, percent: Float): Float {
    return (height * (percent / 100))
}

fun Modifier.applyScrollModifiers(
    map: Map<String, Any?>,
    horizontalScrollState: () -> ScrollState,
    verticalScrollState: () -> ScrollState
): Modifier {
    // Resolve modifier map once
    val modifierMap = runCatching { map["modifier"] }
        .onFailure { println("Error: ${it.message} - modifier") }
        .getOrNull()
        ?.let { value ->
            // A "{name}" string refers to a variable
            if (value is String && value.startsWith("{") && value.endsWith("}")) {
                // Strips the surrounding braces, so "{title}" becomes "title".
                val varName = value.substring(1, value.lastIndex)
                if (varName.contains("#")) {
                    // A "#" name needs a "variables" map here. A missing or wrongly typed one
                    // throws, and runCatching does not cover this line.
                    val variablesMap = map["variables"] as Map<String, Any?>
                    resolveHashVariable(variablesMap, varName)
                } else {
                    val variablesMap = map["variables"] as? Map<String, Any?>
                    resolveLayoutVariable(variablesMap ?: emptyMap(), varName)
                }
            } else value
        }
        ?.let { it as? Map<String, Any?> }
        ?.withVariables(map, "modifier".startsWith("gradient"))
        ?: map

    // Helper to resolve and cast property
    fun resolveScrollProperty(key: String): Boolean? {
        // A failed lookup is printed and treated like an absent key, so the result is null.
        return runCatching { modifierMap[key] }
            .onFailure { println("Error: ${it.message} - $key") }
            .getOrNull()
            ?.let { value ->
                if (value is String && value.startsWith("{") && value.endsWith("}")) {
                    val varName = value.substring(1, value.lastIndex)
                    if (varName.contains("#")) {
                        val variablesMap = modifierMap["variables"] as Map<String, Any?>
                        resolveHashVariable(variablesMap, varName)
                    } else {
                        val variablesMap = modifierMap["variables"] as? Map<String, Any?>
                        resolveLayoutVariable(variablesMap ?: emptyMap(), varName)
                    }
                } else value
            }
            ?.let { it as? Boolean }
            ?.withVariables(modifierMap, key.startsWith("gradient"))
    }

    // Each value is null when its key is missing, unreadable or not a Boolean.
    val (
        verticalScroll,
        horizontalScroll
    ) = resolveScrollProperty("verticalScroll") to resolveScrollProperty("horizontalScroll")

    // Vertical scroll is chained before horizontal, and Compose applies modifiers in chain order.
    return this
        .applyIfNotNull(verticalScroll) { mod, condition ->
            verticalScrollIf(verticalScrollState, mod, condition)
        }
        .applyIfNotNull(horizontalScroll) { mod, condition ->
            horizontalScrollIf(horizontalScrollState, mod, condition)
        }
}

private fun verticalScrollIf(
    function: () -> ScrollState,
    modifier: Modifier,
    b: Boolean
): Modifier {
    // The scroll state is only obtained when scrolling is enabled.
    return if (b) {
        Modifier.verticalScroll(function.invoke())
    } else {
        modifier
    }
}

private fun horizontalScrollIf(
    function: () -> ScrollState,
    modifier: Modifier,
    b: Boolean
): Modifier {
    return if (b) {
        Modifier.horizontalScroll(function.invoke())
    } else {
        modifier
    }
}
