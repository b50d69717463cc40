/*
 * Turns a map-based description into a Compose modifier chain. Modifier.map reads the screen size
 * and runs buildModifierFromMap, weightMap, backgroundMap and insetsMap in that order. insetsMap
 * walks "modifier", then "insets", then "types". Each value may be a "{name}" template resolved
 * against that level's "variables" map, and every recognised inset type becomes padding. Two
 * composition locals hold an arbitrary object and a nullable flag, and isDarkTheme reads the flag
 * as false when it is unset.
 */
package com.evritec.composeremote.component

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import com.evritec.composeremote.utils.resolveVariable

/**
 * With no provider in scope, a read gets a new plain object from the default factory.
 */
private val layoutScopeLocal = compositionLocalOf<Any> {
    Any()
}

/**
 * Null means nothing was provided, and isDarkTheme turns that into false.
 */
val LocalMapModifierFlag = compositionLocalOf<Boolean?> { null }

/**
 * Returns the same local as layoutScopeLocal under a public name.
 */
val objectLocal get() = layoutScopeLocal

/**
 * Is the very same local as LocalMapModifierFlag, so a value provided through either name is what
 * isDarkTheme sees.
 */
val darkThemeLocal get() = LocalMapModifierFlag

// Appends the modifier built by block when value is not null
fun <T> Modifier.ifNotNull(
    value: T?,
    block: Modifier.(T) -> Modifier
): Modifier = if (value != null) this.then(Modifier.block(value)) else this

@Composable
fun Modifier.insetsMap(map: Map<String, Any?>): Modifier {
    // Starts as the source map and is swapped for the nested "modifier" map when one resolves, so
    // later "insets" and "variables" lookups read from that map.
    var modifierMap = map
    // Step 1: Retrieve "modifier", logging any failure
    val rawModifier = runCatching { map["modifier"] }
        .onFailure { e ->
            println("Error: ${e.message} - modifier")
        }
        .getOrNull()

    // Step 2: If the raw value is a template variable (e.g., "{name}"), resolve it
    val modifierValue = if (rawModifier is String && rawModifier.startsWith("{") && rawModifier.endsWith("}")) {
        // Strips the braces, so "{pad}" gives "pad" and "{}" gives an empty name.
        val name = rawModifier.substring(1, rawModifier.lastIndex)
        // A name containing "#" goes to resolveNestedVariable; any other name goes to
        // resolveVariable.
        val resolved = if (name.contains("#")) {
            resolveNestedVariable(map["variables"] as Map<String, Any?>, name)
        } else {
            resolveVariable((map["variables"] as? Map<String, Any?>) ?: emptyMap(), name)
        }
        // A resolved value that is not a map becomes null, and the source map then stays in use.
        resolved as? Map<String, Any?>
    } else {
        rawModifier as? Map<String, Any?>
    }

    // Step 3: A nested "modifier" map, with variables applied, replaces the source map
    val nestedModifier = modifierValue
        ?.withVariables(map, isWeightOrGradient = "modifier".startsWith("gradient")) as Map<String, Any?>?
    if (nestedModifier != null) {
        // For example, with {"modifier": {"insets": {...}}}, the insets are then read from the
        // inner map.
        modifierMap = nestedModifier
    }

    // Step 4: Retrieve "insets", logging any failure
    val rawInsets = runCatching { modifierMap["insets"] }
        .onFailure { e ->
            println("Error: ${e.message} - insets")
        }
        .getOrNull()

    // Step 5: Resolve and cast the "insets" value
    val insetsValue = if (rawInsets is String && rawInsets.startsWith("{") && rawInsets.endsWith("}")) {
        val name = rawInsets.substring(1, rawInsets.lastIndex)
        val resolved = if (name.contains("#")) {
            resolveNestedVariable(modifierMap["variables"] as Map<String, Any?>, name)
        } else {
            resolveVariable((modifierMap["variables"] as? Map<String, Any?>) ?: emptyMap(), name)
        }
        resolved as? Map<String, Any?>
    } else {
        rawInsets as? Map<String, Any?>
    }
    // The isWeightOrGradient argument is false here, as "insets" does not start with "gradient".
    val insetsConfig = insetsValue
        ?.withVariables(modifierMap, isWeightOrGradient = "insets".startsWith("gradient")) as Map<String, Any?>?

    // Step 6: Process "types" within "insets"
    val insetsModifier = insetsConfig?.let { insetMap ->
        val rawTypes = runCatching { insetMap["types"] }
            .onFailure { e ->
                println("Error: ${e.message} - types")
            }
            .getOrNull()

        // Types must end up as a list, so a plain string that is not a "{name}" template yields
        // null and no padding.
        val typesValue = if (rawTypes is String && rawTypes.startsWith("{") && rawTypes.endsWith("}")) {
            val name = rawTypes.substring(1, rawTypes.lastIndex)
            val resolved = if (name.contains("#")) {
                resolveNestedVariable(insetMap["variables"] as Map<String, Any?>, name)
            } else {
                resolveVariable((insetMap["variables"] as? Map<String, Any?>) ?: emptyMap(), name)
            }
            resolved as? List<Any?>
        } else {
            rawTypes as? List<Any?>
        }

        // An empty list is treated like a missing one, so the receiver is returned as it was.
        val variablesNameTypes = (typesValue
            ?.withVariables(insetMap, isWeightOrGradient = "types".startsWith("gradient")) as List<Any?>?)
            ?.takeIf { it.isNotEmpty() }

        // Apply each inset type as padding
        (variablesNameTypes as List<String>?)
            ?.fold(this) { acc, insetType ->
                val insets = when (insetType) {
                    "ime" -> WindowInsets.ime
                    "navigationBars" -> WindowInsets.navigationBars
                    "statusBars" -> WindowInsets.statusBars
                    "systemBars" -> WindowInsets.systemBars
                    "safeDrawing" -> WindowInsets.safeDrawing
                    "displayCutout" -> WindowInsets.displayCutout
                    else -> null
                }
                // Unknown names leave the chain unchanged. Known ones stack in list order, so
                // ["statusBars", "navigationBars"] adds two paddings, one after the other.
                insets?.let { acc.then(Modifier.padding(it.asPaddingValues())) } ?: acc
            } ?: this
    }
    // Without an insets config, the receiver comes back untouched.
    return insetsModifier ?: this
}

// Check if the dark theme flag is set
@Composable
fun isDarkTheme(): Boolean {
    // Falls back to false when no flag was provided.
    return LocalMapModifierFlag.current ?: false
}

/**
 * The isDarkMode default is read from the composition local at each call.
 */
@Composable
fun Modifier.map(map: Map<String, Any?>, isDarkMode: Boolean = isDarkTheme()) : Modifier {
    // The screen size in dp, which the percent paddings are measured against.
    val configuration = LocalConfiguration.current

    // Insets padding comes after the background, so the background fills the inset area while
    // content is pushed inside it.
    return this
        .buildModifierFromMap(map, screenWidthDp = configuration.screenWidthDp, screenHeightDp = configuration.screenHeightDp)
        .weightMap(map)
        .backgroundMap(map, isDarkMode)
        .insetsMap(map)
}
