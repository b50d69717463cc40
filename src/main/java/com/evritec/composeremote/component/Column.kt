/*
 * Renders a vertical layout from a map description. The keys "children", "verticalArrangement" and
 * "horizontalAlignment" each go through the same steps: read the key, apply a default if it is
 * absent, resolve a brace-wrapped variable reference, pass the result through withVariables, then
 * convert it to a Compose value. The resulting modifier, arrangement and alignment configure the
 * platform Column, and each child map is drawn with DynamicComponent.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.evritec.composeremote.utils.resolveVariable

@Composable
fun Column(componentMap: Map<String, Any?>, modifier: Modifier = Modifier) {
    // An absent key gives an empty list. A key present with a null value stays null until the cast
    // below, which turns it into an empty list. The gradient flag passed to withVariables is a
    // constant that evaluates to false.
    runCatching { componentMap["children"] }
        .onFailure { println("Error: " + it.message + " - " + "children") }
        .getOrNull()
        .let { it ?: if (componentMap.containsKey("children")) null else emptyList<Map<String, Any?>>() }
        .let { value ->
            when {
                // Only a whole string wrapped in braces counts as a variable reference. For
                // example, "{items}" is looked up as "items" in the component's "variables" map,
                // while "items" passes through unchanged.
                value is String && value.startsWith("{") && value.endsWith("}") -> {
                    // The outer braces are stripped, so "{row#cells}" becomes "row#cells". Because
                    // it contains "#", it takes the resolveNestedVariable path; names without "#"
                    // use resolveVariable with an empty map as fallback.
                    val inner = value.substring(1, value.length - 1)
                    if (inner.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, inner)
                    else resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), inner)
                }
                else -> value
            }
        }
        .let { (it as? List<Map<String, Any?>>) ?: emptyList() }
        .let { withVariables(it, componentMap, "children".startsWith("gradient")) }
        .let { it as List<Map<String, Any>> }
        .let { children ->

            val verticalArrangement = runCatching { componentMap["verticalArrangement"] }
                .onFailure { println("Error: " + it.message + " - " + "verticalArrangement") }
                .getOrNull()
                .let { it ?: if (componentMap.containsKey("verticalArrangement")) null else "Top" }
                .let { v ->
                    when {
                        // A resolved value that is not a String falls back to "Top", as does any
                        // name not in the when. For example, "Start" gives Arrangement.Top.
                        v is String && v.startsWith("{") && v.endsWith("}") -> {
                            val inner = v.substring(1, v.length - 1)
                            if (inner.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, inner)
                            else resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), inner)
                        }
                        else -> v
                    }
                }
                .let { it as? String ?: "Top" }
                .let { withVariables(it, componentMap, "verticalArrangement".startsWith("gradient")) as String }
                .let { raw ->
                    when (raw) {
                        "SpaceAround" -> Arrangement.SpaceAround
                        "SpaceBetween" -> Arrangement.SpaceBetween
                        "SpaceEvenly" -> Arrangement.SpaceEvenly
                        "Top" -> Arrangement.Top
                        "Bottom" -> Arrangement.Bottom
                        "Center" -> Arrangement.Center
                        else -> Arrangement.Top
                    }
                }

            // Only "Start", "CenterHorizontally" and "End" are recognised. "Center" is not among
            // them and resolves to Alignment.Start like any other unknown value.
            val horizontalAlignment = runCatching { componentMap["horizontalAlignment"] }
                .onFailure { println("Error: " + it.message + " - " + "horizontalAlignment") }
                .getOrNull()
                .let { it ?: if (componentMap.containsKey("horizontalAlignment")) null else "Start" }
                .let { v ->
                    when {
                        v is String && v.startsWith("{") && v.endsWith("}") -> {
                            val inner = v.substring(1, v.length - 1)
                            if (inner.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, inner)
                            else resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), inner)
                        }
                        else -> v
                    }
                }
                .let { it as? String ?: "Start" }
                .let { withVariables(it, componentMap, "horizontalAlignment".startsWith("gradient")) as String }
                .let { raw ->
                    when (raw) {
                        "Start" -> Alignment.Start
                        "CenterHorizontally" -> Alignment.CenterHorizontally
                        "End" -> Alignment.End
                        else -> Alignment.Start
                    }
                }

            // Both scroll states are remembered on every composition, whatever the map says, so
            // their positions survive recomposition.
            val vScrollState = rememberScrollState()
            val hScrollState = rememberScrollState()

            // The base modifier is built from the same component map before scrolling is layered
            // on top of it.
            val baseModifier = modifier.map(componentMap, false)
            val scrollModifier = baseModifier.applyScrollModifiers(
                componentMap,
                verticalScrollState = { vScrollState },
                horizontalScrollState = { hScrollState }
            )

            // The fully qualified name is required because this file's own function is also named
            // Column. An unqualified call would resolve to this function and recurse.
            androidx.compose.foundation.layout.Column(
                modifier = scrollModifier,
                verticalArrangement = verticalArrangement,
                horizontalAlignment = horizontalAlignment
            ) {
                // Children render inside this provider, so they can reach this ColumnScope through
                // objectLocal.
                CompositionLocalProvider(objectLocal provides this) {
                    // Children render in list order, and each child map is handed whole to
                    // DynamicComponent.
                    children.forEach { DynamicComponent(it) }
                }
            }
        }
}
