/*
 * Renders a Compose Row from a map description of the component. Each of the "children",
 * "horizontalArrangement" and "verticalAlignment" entries goes through the same steps: read the
 * raw value, resolve a "{...}" reference against "variables", apply withVariables, then fall back
 * to a default. The arrangement and alignment names become Compose objects. The modifier is built
 * from the map, and scroll modifiers are added on top. Each child map is then rendered through
 * DynamicComponent, with the RowScope made available via objectLocal.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.evritec.composeremote.utils.resolveVariable

@Composable
fun Row(
    componentMap: Map<String, Any>,
    modifier: Modifier = Modifier
) {
    // Values wrapped in "{...}" are looked up in the "variables" map; "#" marks an expression
    val childrenRaw = runCatching { componentMap["children"] }
        .onFailure { println("Error: ${it.message} - children") }
        .getOrNull()
        ?: if (!componentMap.containsKey("children")) emptyList<Map<String, Any>>() else null
    // A string like "{items}" is resolved from the "variables" map, and a "#" inside sends it to
    // resolveNestedVariable. If the key is absent, the result is an empty list. A null or non-list
    // value also ends up as an empty list.
    val childrenValue = if (childrenRaw is String && childrenRaw.startsWith("{") && childrenRaw.endsWith("}")) {
        // Strips only the outer braces, so "{items}" becomes the lookup expression "items".
        val expression = childrenRaw.substring(1, childrenRaw.lastIndex)
        val resolved = if (expression.contains("#")) {
            // Nested expressions get the whole text, including the "#", for resolveNestedVariable
            // to interpret.
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, expression)
        } else {
            resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), expression)
        }
        resolved as? List<Map<String, Any>> ?: emptyList()
    } else {
        childrenRaw as? List<Map<String, Any>> ?: emptyList()
    }
    // The flag passed here is always false, because "children" does not start with "gradient".
    val children: List<Map<String, Any>> = childrenValue
        .withVariables(componentMap, "children".startsWith("gradient")) as List<Map<String, Any>>

    // A missing key and an explicit null value both end up as "Start" once the next step runs.
    val hArrRaw = runCatching { componentMap["horizontalArrangement"] }
        .onFailure { println("Error: ${it.message} - horizontalArrangement") }
        .getOrNull()
        ?: if (!componentMap.containsKey("horizontalArrangement")) "Start" else null
    val hArrValue = if (hArrRaw is String && hArrRaw.startsWith("{") && hArrRaw.endsWith("}")) {
        val expression = hArrRaw.substring(1, hArrRaw.lastIndex)
        val resolved = if (expression.contains("#")) {
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, expression)
        } else {
            resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), expression)
        }
        // A reference that resolves to anything other than a String falls back to "Start" rather
        // than failing.
        resolved as? String ?: "Start"
    } else {
        hArrRaw as? String ?: "Start"
    }
    val hArrStr = hArrValue
        .withVariables(componentMap, "horizontalArrangement".startsWith("gradient")) as String

    val vAlignRaw = runCatching { componentMap["verticalAlignment"] }
        .onFailure { println("Error: ${it.message} - verticalAlignment") }
        .getOrNull()
        ?: if (!componentMap.containsKey("verticalAlignment")) "Top" else null
    val vAlignValue = if (vAlignRaw is String && vAlignRaw.startsWith("{") && vAlignRaw.endsWith("}")) {
        val expression = vAlignRaw.substring(1, vAlignRaw.lastIndex)
        val resolved = if (expression.contains("#")) {
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, expression)
        } else {
            resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), expression)
        }
        // A non-String result, for example a number, silently becomes "Top".
        resolved as? String ?: "Top"
    } else {
        vAlignRaw as? String ?: "Top"
    }
    val vAlignStr = vAlignValue
        .withVariables(componentMap, "verticalAlignment".startsWith("gradient")) as String
        
    // Names must match exactly; "Centre" or "center" both fall through to Arrangement.Start.
    val hArr = when (hArrStr) {
        "Start" -> Arrangement.Start
        "End" -> Arrangement.End
        "Center" -> Arrangement.Center
        "SpaceBetween" -> Arrangement.SpaceBetween
        "SpaceAround" -> Arrangement.SpaceAround
        "SpaceEvenly" -> Arrangement.SpaceEvenly
        else -> Arrangement.Start
    }

    // Only the vertical names are accepted, so a value of "Center" yields Alignment.Top.
    val vAlign = when (vAlignStr) {
        "Top" -> Alignment.Top
        "CenterVertically" -> Alignment.CenterVertically
        "Bottom" -> Alignment.Bottom
        else -> Alignment.Top
    }

    // Both states are remembered across recompositions, which keeps scroll positions when the map
    // re-renders the row.
    val scrollState = rememberScrollState()
    val scrollState2 = rememberScrollState()

    // Builds the map-derived modifier first, so the scroll modifiers are appended after it.
    val baseModifier = modifier.map(componentMap)
    
    // The states are passed as lambdas, which applyScrollModifiers can invoke for whichever scroll
    // directions the map requests.
    val finalModifier = baseModifier.applyScrollModifiers(
        componentMap = componentMap,
        verticalScrollState = { scrollState },
        horizontalScrollState = { scrollState2 }
    )

    Row(
        modifier = finalModifier,
        horizontalArrangement = hArr,
        verticalAlignment = vAlign
    ) {
        // Exposes this RowScope to every child composed below, through objectLocal.
        CompositionLocalProvider(objectLocal provides this) {
            children.forEach {
                // Children are rendered in list order, and each map is dispatched recursively.
                DynamicComponent(it)
            }
        }
    }
}
