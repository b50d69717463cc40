package com.evritec.composeremote.component

import androidx.compose.ui.Modifier
import com.evritec.composeremote.utils.resolveLayoutVariable

/**
 * Applies the padding entries of [paddingMap] ("all", "horizontal", "vertical", "start", "top",
 * "end", "bottom"). Each value is either a number or a "{name}" reference that is resolved
 * from the "variables" entry of the map.
 */
fun Modifier.applyPaddingMap(
    paddingMap: Map<String, Any?>,
    screenWidthDp: Int,
    screenHeightDp: Int,
): Modifier {

    // Only the key lookup is inside runCatching. A failure there is printed and treated as an
    // absent key. The withVariables flag below is always false, since no padding key starts with
    // "gradient".
    val all = paddingMap.runCatching { get("all") }
        .onFailure { exception -> println("Error: ${exception.message} - all") }
        .getOrNull()
        ?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {              // check if value is variable syntax
                // Strips the surrounding braces, e.g. "{gap}" becomes "gap".
                val nameCleaned = value.substring(1, value.lastIndex) // remove { and } value
                // A name containing "#" goes to resolveVariable through a non-nullable cast, so
                // the map must then hold a "variables" map. Without one, the cast throws, and the
                // runCatching above guards only the lookup, not this step. Other names fall back
                // to an empty map when "variables" is absent or of another type.
                val nameValue = if (nameCleaned.contains("#")) {
                    (paddingMap["variables"] as Map<String, Any?>).resolveVariable(nameCleaned)
                } else {
                    (paddingMap["variables"] as? Map<String, Any?> ?: emptyMap())
                        .resolveLayoutVariable(nameCleaned)
                }
                // A numeric result of any type becomes Float, e.g. 16 becomes 16.0f. Anything else
                // yields null, so this side gets no padding.
                if (nameValue is Number) nameValue.toFloat() else nameValue as? Float
            } else {
                // A literal number is used directly. Strings not in "{...}" form and other types
                // give null.
                if (value is Number) value.toFloat() else value as? Float
            }
        }
        ?.let { it.withVariables<Float>(paddingMap, "all".startsWith("gradient")) }

    // The blocks for "horizontal", "vertical", "start", "top", "end" and "bottom" repeat the "all"
    // steps. A change to how values are resolved has to be made in all seven.
    val h = paddingMap.runCatching { get("horizontal") }
        .onFailure { exception -> println("Error: ${exception.message} - horizontal") }
        .getOrNull()
        ?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {                                 // check if value is variable syntax
                val nameCleaned = value.substring(1, value.lastIndex) // remove { and } value
                val nameValue = if (nameCleaned.contains("#")) {
                    (paddingMap["variables"] as Map<String, Any?>).resolveVariable(nameCleaned)
                } else {
                    (paddingMap["variables"] as? Map<String, Any?> ?: emptyMap())
                        .resolveLayoutVariable(nameCleaned)
                }
                if (nameValue is Number) nameValue.toFloat() else nameValue as? Float
            } else {
                if (value is Number) value.toFloat() else value as? Float
            }
        }
        ?.let { it.withVariables<Float>(paddingMap, "horizontal".startsWith("gradient")) }

    val v = paddingMap.runCatching { get("vertical") }
        .onFailure { exception -> println("Error: ${exception.message} - vertical") }
        .getOrNull()
        ?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {              // check if value is variable syntax
                val nameCleaned = value.substring(1, value.lastIndex) // remove { and } value
                val nameValue = if (nameCleaned.contains("#")) {
                    (paddingMap["variables"] as Map<String, Any?>).resolveVariable(nameCleaned)
                } else {
                    (paddingMap["variables"] as? Map<String, Any?> ?: emptyMap())
                        .resolveLayoutVariable(nameCleaned)
                }
                if (nameValue is Number) nameValue.toFloat() else nameValue as? Float
            } else {
                if (value is Number) value.toFloat() else value as? Float
            }
        }
        ?.let { it.withVariables<Float>(paddingMap, "vertical".startsWith("gradient")) }

    val s = paddingMap.runCatching { get("start") }
        .onFailure { exception -> println("Error: ${exception.message} - start") }
        .getOrNull()
        ?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {              // check if value is variable syntax
                val nameCleaned = value.substring(1, value.lastIndex) // remove { and } value
                val nameValue = if (nameCleaned.contains("#")) {
                    (paddingMap["variables"] as Map<String, Any?>).resolveVariable(nameCleaned)
                } else {
                    (paddingMap["variables"] as? Map<String, Any?> ?: emptyMap())
                        .resolveLayoutVariable(nameCleaned)
                }
                if (nameValue is Number) nameValue.toFloat() else nameValue as? Float
            } else {
                if (value is Number) value.toFloat() else value as? Float
            }
        }
        ?.let { it.withVariables<Float>(paddingMap, "start".startsWith("gradient")) }

    val t = paddingMap.runCatching { get("top") }
        .onFailure { exception -> println("Error: ${exception.message} - top") }
        .getOrNull()
        ?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {           // check if value is variable syntax
                val nameCleaned = value.substring(1, value.lastIndex) // remove { and } value
                val nameValue = if (nameCleaned.contains("#")) {
                    (paddingMap["variables"] as Map<String, Any?>).resolveVariable(nameCleaned)
                } else {
                    (paddingMap["variables"] as? Map<String, Any?> ?: emptyMap())
                        .resolveLayoutVariable(nameCleaned)
                }
                if (nameValue is Number) nameValue.toFloat() else nameValue as? Float
            } else {
                if (value is Number) value.toFloat() else value as? Float
            }
        }
        ?.let { it.withVariables<Float>(paddingMap, "top".startsWith("gradient")) }

    val e = paddingMap.runCatching { get("end") }
        .onFailure { exception -> println("Error: ${exception.message} - end") }
        .getOrNull()
        ?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {              // check if value is variable syntax
                val nameCleaned = value.substring(1, value.lastIndex) // remove { and } value
                val nameValue = if (nameCleaned.contains("#")) {
                    (paddingMap["variables"] as Map<String, Any?>).resolveVariable(nameCleaned)
                } else {
                    (paddingMap["variables"] as? Map<String, Any?> ?: emptyMap())
                        .resolveLayoutVariable(nameCleaned)
                }
                if (nameValue is Number) nameValue.toFloat() else nameValue as? Float
            } else {
                if (value is Number) value.toFloat() else value as? Float
            }
        }
        ?.let { it.withVariables<Float>(paddingMap, "end".startsWith("gradient")) }

    val b = paddingMap.runCatching { get("bottom") }
        .onFailure { exception -> println("Error: ${exception.message} - bottom") }
        .getOrNull()
        ?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {           // check if value is variable syntax
                val nameCleaned = value.substring(1, value.lastIndex) // remove { and } value
                val nameValue = if (nameCleaned.contains("#")) {
                    (paddingMap["variables"] as Map<String, Any?>).resolveVariable(nameCleaned)
                } else {
                    (paddingMap["variables"] as? Map<String, Any?> ?: emptyMap())
                        .resolveLayoutVariable(nameCleaned)
                }
                if (nameValue is Number) nameValue.toFloat() else nameValue as? Float
            } else {
                if (value is Number) value.toFloat() else value as? Float
            }
        }
        ?.let { it.withVariables<Float>(paddingMap, "bottom".startsWith("gradient")) }

    // Entries are chained in a fixed order, starting with "all", each call receiving the modifier
    // built so far. Horizontal, start and end receive the screen width, and vertical, top and
    // bottom the screen height. "all" gets both. "start" goes to the left variant and "end" to the
    // right one.
    return applyIfNotNull(all) { modifier, value -> paddingPercent(screenWidthDp, screenHeightDp, modifier, value) }
        .applyIfNotNull(h) { modifier, value -> paddingHorizontalPercent(screenWidthDp, modifier, value) }
        .applyIfNotNull(v) { modifier, value -> paddingVerticalPercent(screenHeightDp, modifier, value) }
        .applyIfNotNull(s) { modifier, value -> paddingLeftPercent(screenWidthDp, modifier, value) }
        .applyIfNotNull(t) { modifier, value -> paddingTopPercent(screenHeightDp, modifier, value) }
        .applyIfNotNull(e) { modifier, value -> paddingRightPercent(screenWidthDp, modifier, value) }
        .applyIfNotNull(b) { modifier, value -> paddingBottomPercent(screenHeightDp, modifier, value) }
}
