package com.evritec.composeremote.component

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evritec.composeremote.theme.resolveColor
import com.evritec.composeremote.utils.layoutVariable

/**
 * Adds a background from a layout map; the map is returned unchanged when no usable "background"
 * entry exists. Looks up "modifier" first, then reads "background" from that result.
 */
@Composable
fun Modifier.backgroundMap(map: Map<String, Any?>, parentText: Boolean): Modifier {
    var map = map

    // Reads "modifier". A lookup that throws is logged and treated like a missing key. A "{name}"
    // value is looked up in this map's "variables".
    val modifier: Map<String, Any?>? = fun Map<String, Any?>.(): Map<String, Any?>? {
        val key = "modifier"
        val result = runCatching { get(key) }
        result.exceptionOrNull()?.let { println("Error: ${it.message} - $key") }

        val variableName = result.getOrNull()
        val resolvedValue = if (result.isFailure || (variableName == null && !containsKey(key))) {
            null
        } else if (variableName is String && variableName.startsWith("{") && variableName.endsWith("}")) {
            // Strips the outer braces, so "{primary}" becomes "primary".
            val cleanName = variableName.substring(1, variableName.lastIndex)

            // A name with "#" goes to the nested lookup. On that path "variables" is cast without
            // a fallback, unlike the plain-name path, which uses an empty map.
            if (cleanName.contains("#")) {
                resolveNestedVariable(get("variables") as Map<String, Any?>, cleanName)
            } else {
                layoutVariable(get("variables") as? Map<String, Any?> ?: emptyMap(), cleanName)
            }
        } else {
            variableName
        }
        return when (Map::class) {
            Float::class -> if (resolvedValue is Number) resolvedValue.toFloat() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Double::class -> if (resolvedValue is Number) resolvedValue.toDouble() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Int::class -> if (resolvedValue is Number) resolvedValue.toInt() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Long::class -> if (resolvedValue is Number) resolvedValue.toLong() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            else -> resolvedValue as? Map<String, Any?>
        }
    }.invoke(map)?.withVariables(map, "modifier".startsWith("gradient"))
    // When "modifier" resolves to a map, it replaces the lookup scope, so "background" is read
    // from inside it. Otherwise the top-level map is used.
    modifier?.let { map = it }

    val background: Map<String, Any?>? = fun Map<String, Any?>.(): Map<String, Any?>? {
        val key = "background"
        val result = runCatching { get(key) }
        result.exceptionOrNull()?.let { println("Error: ${it.message} - $key") }

        val variableName = result.getOrNull()
        val resolvedValue = if (result.isFailure || (variableName == null && !containsKey(key))) {
            null
        } else if (variableName is String && variableName.startsWith("{") && variableName.endsWith("}")) {
            val cleanName = variableName.substring(1, variableName.lastIndex)

            if (cleanName.contains("#")) {
                resolveNestedVariable(get("variables") as Map<String, Any?>, cleanName)
            } else {
                layoutVariable(get("variables") as? Map<String, Any?> ?: emptyMap(), cleanName)
            }
        } else {
            variableName
        }
        return when (Map::class) {
            Float::class -> if (resolvedValue is Number) resolvedValue.toFloat() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Double::class -> if (resolvedValue is Number) resolvedValue.toDouble() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Int::class -> if (resolvedValue is Number) resolvedValue.toInt() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Long::class -> if (resolvedValue is Number) resolvedValue.toLong() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            else -> resolvedValue as? Map<String, Any?>
        }
    }.invoke(map)?.withVariables(map, "background".startsWith("gradient"))
    // "background" is required. Without it, or if it is not a map, no background is added. Every
    // later key is read from this background map.
    background?.let { map = it } ?: return this

    val color: String? = fun Map<String, Any?>.(): String? {
        val key = "color"
        val result = runCatching { get(key) }
        result.exceptionOrNull()?.let { println("Error: ${it.message} - $key") }

        val variableName = result.getOrNull()
        val resolvedValue = if (result.isFailure || (variableName == null && !containsKey(key))) {
            null
        } else if (variableName is String && variableName.startsWith("{") && variableName.endsWith("}")) {
            val cleanName = variableName.substring(1, variableName.lastIndex)

            if (cleanName.contains("#")) {
                resolveNestedVariable(get("variables") as Map<String, Any?>, cleanName)
            } else {
                layoutVariable(get("variables") as? Map<String, Any?> ?: emptyMap(), cleanName)
            }
        } else {
            variableName
        }
        return when (String::class) {
            Float::class -> if (resolvedValue is Number) resolvedValue.toFloat() as String else resolvedValue as? String
            Double::class -> if (resolvedValue is Number) resolvedValue.toDouble() as String else resolvedValue as? String
            Int::class -> if (resolvedValue is Number) resolvedValue.toInt() as String else resolvedValue as? String
            Long::class -> if (resolvedValue is Number) resolvedValue.toLong() as String else resolvedValue as? String
            else -> resolvedValue as? String
        }
    }.invoke(map)?.withVariables(map, "color".startsWith("gradient"))

    val linearGradient: Map<String, Any?>? = fun Map<String, Any?>.(): Map<String, Any?>? {
        val key = "linearGradient"
        val result = runCatching { get(key) }
        result.exceptionOrNull()?.let { println("Error: ${it.message} - $key") }

        val variableName = result.getOrNull()
        val resolvedValue = if (result.isFailure || (variableName == null && !containsKey(key))) {
            null
        } else if (variableName is String && variableName.startsWith("{") && variableName.endsWith("}")) {
            val cleanName = variableName.substring(1, variableName.lastIndex)

            if (cleanName.contains("#")) {
                resolveNestedVariable(get("variables") as Map<String, Any?>, cleanName)
            } else {
                layoutVariable(get("variables") as? Map<String, Any?> ?: emptyMap(), cleanName)
            }
        } else {
            variableName
        }
        return when (Map::class) {
            Float::class -> if (resolvedValue is Number) resolvedValue.toFloat() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Double::class -> if (resolvedValue is Number) resolvedValue.toDouble() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Int::class -> if (resolvedValue is Number) resolvedValue.toInt() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Long::class -> if (resolvedValue is Number) resolvedValue.toLong() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            else -> resolvedValue as? Map<String, Any?>
        }
    }.invoke(map)?.withVariables(map, "linearGradient".startsWith("gradient"))

    // A missing, null or unresolvable radius becomes 0, which draws square corners. The result is
    // cast to Int after withVariables.
    val cornerRadius: Int = fun Map<String, Any?>.(): Int? {
        val key = "cornerRadius"
        val result = runCatching { get(key) }
        result.exceptionOrNull()?.let { println("Error: ${it.message} - $key") }

        val variableName = result.getOrNull()
        val resolvedValue = if (result.isFailure || (variableName == null && !containsKey(key))) {
            0
        } else if (variableName is String && variableName.startsWith("{") && variableName.endsWith("}")) {
            val cleanName = variableName.substring(1, variableName.lastIndex)

            val response = if (cleanName.contains("#")) {
                resolveNestedVariable(get("variables") as Map<String, Any?>, cleanName)
            } else {
                layoutVariable(get("variables") as? Map<String, Any?> ?: emptyMap(), cleanName)
            }

            when (Int::class) {
                Float::class -> if (response is Number) response.toFloat() as Int else response as? Int
                Double::class -> if (response is Number) response.toDouble() as Int else response as? Int
                // Any Number is truncated, so 8.7 becomes 8 dp.
                Int::class -> if (response is Number) response.toInt() else response as? Int
                Long::class -> if (response is Number) response.toLong() as Int else response as? Int
                else -> response as? Int
            } ?: 0
        } else {
            when (Int::class) {
                Float::class -> if (variableName is Number) variableName.toFloat() as Int else variableName as? Int
                Double::class -> if (variableName is Number) variableName.toDouble() as Int else variableName as? Int
                Int::class -> if (variableName is Number) variableName.toInt() else variableName as? Int
                Long::class -> if (variableName is Number) variableName.toLong() as Int else variableName as? Int
                else -> variableName as? Int
            } ?: 0
        }
        return resolvedValue
    }.invoke(map).withVariables(map, "cornerRadius".startsWith("gradient")) as Int

    // "color" wins when both it and "linearGradient" are present. The same corner radius shapes
    // either fill. parentText is passed on to the colour lookup.
    return if (color != null) {
        then(Modifier.background(resolveColor(color, parentText), RoundedCornerShape(cornerRadius.dp)))
    } else if (linearGradient != null) {
        // If no brush can be built from the gradient map, nothing is drawn.
        val brush = createLinearGradientBrush(linearGradient, parentText) ?: return this
        then(Modifier.background(brush, RoundedCornerShape(cornerRadius.dp)))
    } else {
        this
    }
}
