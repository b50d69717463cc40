/*
 * Renders a Box from a component description map, reading its "children" list and
 * "contentAlignment" name from the map. A value written as "{key}" is looked up in the map's
 * "variables" entry, and the result then passes through withVariables. The alignment name is
 * mapped to a Compose Alignment, and scroll modifiers are added on top of the mapped modifier.
 * Each child map is handed to DynamicComponent, in list order.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.evritec.composeremote.utils.resolveVariable

/**
 * Expects componentMap to hold optional "children", "contentAlignment" and "variables" entries;
 * any missing key falls back to a default rather than failing.
 */
@Composable
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
fun renderBox(
    componentMap: Map<String, Any?>,
    modifier: Modifier = Modifier
) {

    // Any exception from the lookup is printed together with the key name, and the value then
    // counts as null.
    val childrenResult = runCatching { componentMap["children"] }
    childrenResult.exceptionOrNull()?.let { error -> println("Error: " + error.message + " - " + "children") }
    // A missing key defaults to an empty list, but a key that is present with a null value stays
    // null and is turned into an empty list further down.
    val childrenRaw: Any? = childrenResult.getOrNull()
        ?: if ("children" in componentMap) null else emptyList<Map<String, Any?>>()
    val childrenResolved: List<Map<String, Any?>> = run {
        val str = childrenRaw as? String
        if (str != null && str.startsWith("{") && str.endsWith("}")) {
            // Strips the outer braces, so "{items}" yields the key "items".
            val varKey = str.substring(1, str.lastIndex)
            // Keys containing "#", such as "{list#0}", go to resolveNestedVariable; plain keys use
            // resolveVariable with an empty map when "variables" is absent.
            val resolved = if (varKey.contains("#")) {
                resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, varKey)
            } else {
                val vars = componentMap["variables"] as? Map<String, Any?> ?: emptyMap()
                resolveVariable(vars, varKey)
            }
            run {
                val conv = resolved
                // The target class here is List, so none of the numeric branches match and the
                // else branch runs: a resolved value that is not a List becomes null, and then an
                // empty list.
                when (List::class) {
                    Float::class -> if (conv is Number) conv.toFloat() as List<Map<String, Any?>> else conv as? List<Map<String, Any?>>
                    Double::class -> if (conv is Number) conv.toDouble() as List<Map<String, Any?>> else conv as? List<Map<String, Any?>>
                    Int::class -> if (conv is Number) conv.toInt() as List<Map<String, Any?>> else conv as? List<Map<String, Any?>>
                    Long::class -> if (conv is Number) conv.toLong() as List<Map<String, Any?>> else conv as? List<Map<String, Any?>>
                    else -> conv as? List<Map<String, Any?>>
                }
            } ?: emptyList()
        } else {
            val conv = childrenRaw
            when (List::class) {
                Float::class -> if (conv is Number) conv.toFloat() as List<Map<String, Any?>> else conv as? List<Map<String, Any?>>
                Double::class -> if (conv is Number) conv.toDouble() as List<Map<String, Any?>> else conv as? List<Map<String, Any?>>
                Int::class -> if (conv is Number) conv.toInt() as List<Map<String, Any?>> else conv as? List<Map<String, Any?>>
                Long::class -> if (conv is Number) conv.toLong() as List<Map<String, Any?>> else conv as? List<Map<String, Any?>>
                else -> conv as? List<Map<String, Any?>>
            }
        } ?: emptyList()
    }
    // The last argument is false, because "children" does not start with "gradient".
    val children = withVariables(childrenResolved, componentMap, "children".startsWith("gradient")) as List<Map<String, Any>>
    val contentAlignmentResult = runCatching { componentMap["contentAlignment"] }
    contentAlignmentResult.exceptionOrNull()?.let { error -> println("Error: " + error.message + " - " + "contentAlignment") }
    // A missing "contentAlignment" defaults to "Center"; an explicit null also ends up as "Center"
    // through the fallbacks below.
    val contentAlignmentRaw: Any? = contentAlignmentResult.getOrNull()
        ?: if ("contentAlignment" in componentMap) null else "Center"
    val contentAlignmentResolved: String = run {
        val str = contentAlignmentRaw as? String
        if (str != null && str.startsWith("{") && str.endsWith("}")) {
            val varKey = str.substring(1, str.lastIndex)
            val resolved = if (varKey.contains("#")) {
                resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, varKey)
            } else {
                val vars = componentMap["variables"] as? Map<String, Any?> ?: emptyMap()
                resolveVariable(vars, varKey)
            }
            run {
                val conv = resolved
                when (String::class) {
                    Float::class -> if (conv is Number) conv.toFloat() as String else conv as? String
                    Double::class -> if (conv is Number) conv.toDouble() as String else conv as? String
                    Int::class -> if (conv is Number) conv.toInt() as String else conv as? String
                    Long::class -> if (conv is Number) conv.toLong() as String else conv as? String
                    else -> conv as? String
                }
            } ?: "Center"
        } else {
            // Only the else branch runs, returning str, the raw value as a String; a non-string
            // value such as 5 gives null and so "Center".
            val conv = contentAlignmentRaw
            when (String::class) {
                Float::class -> if (conv is Number) conv.toFloat() as String else str
                Double::class -> if (conv is Number) conv.toDouble() as String else str
                Int::class -> if (conv is Number) conv.toInt() as String else str
                Long::class -> if (conv is Number) conv.toLong() as String else str
                else -> str
            }
        } ?: "Center"
    }
    // This is also called with false, for the same "gradient" prefix check.
    val contentAlignment = withVariables(contentAlignmentResolved, componentMap, "contentAlignment".startsWith("gradient")) as String

    // Names are matched exactly and are case-sensitive, so "center" or "Top" falls to
    // Alignment.Center.
    val alignment = when (contentAlignment) {
        "Center" -> Alignment.Center
        "TopStart" -> Alignment.TopStart
        "BottomEnd" -> Alignment.BottomEnd
        "BottomCenter" -> Alignment.BottomCenter
        "CenterEnd" -> Alignment.CenterEnd
        "TopEnd" -> Alignment.TopEnd
        "CenterStart" -> Alignment.CenterStart
        "BottomStart" -> Alignment.BottomStart
        "TopCenter" -> Alignment.TopCenter
        else -> Alignment.Center
    }

    // Both scroll states are remembered across recompositions and passed as lambdas, so
    // applyScrollModifiers receives the same state objects each time.
    val scrollState = rememberScrollState()
    val horizontalScrollState = rememberScrollState()
    // The map-based modifier is built first, and the scroll modifiers are chained after it.
    val modifiedModifier = modifier.map(componentMap)
        .applyScrollModifiers(componentMap, { scrollState }, { horizontalScrollState })

    Box(
        modifier = modifiedModifier,
        contentAlignment = alignment
    ) {
        // Each child map is rendered by DynamicComponent in list order; an empty list yields an
        // empty Box.
        children.forEach {
            DynamicComponent(it)
        }
    }
}
