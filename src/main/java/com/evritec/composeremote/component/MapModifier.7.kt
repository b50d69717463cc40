package com.evritec.composeremote.component

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import com.evritec.composeremote.utils.resolveLayoutVariable

private val layoutScopeLocal = compositionLocalOf<Any> { createDefaultObject() }

@Composable
fun Modifier.weightMap(map: Map<String, Any>): Modifier {
    val modifierRaw = runCatching { map["modifier"] }
        .onFailure { println("Error: ${it.message} - modifier") }
        .getOrNull()

    // A "{key}" value is looked up in the "variables" map
    val modifierMap = if (modifierRaw is String && modifierRaw.startsWith("{") && modifierRaw.endsWith("}")) {
        // For example, "{size}" becomes the key "size".
        val layoutKey = modifierRaw.substring(1, modifierRaw.lastIndex)
        val resolved = if (layoutKey.contains("#")) {
            // With "#" the "variables" map must be present, because this cast throws on null,
            // unlike the plain-key branch below.
            resolveNestedVariable(map["variables"] as Map<String, Any?>, layoutKey)
        } else {
            val v = map["variables"] as? Map<String, Any?>
            resolveLayoutVariable(v ?: emptyMap(), layoutKey)
        }
        resolved as? Map<String, Any?>
    } else {
        modifierRaw as? Map<String, Any?>
    }?.withVariables(map, "modifier".startsWith("gradient"))

    // Without a usable "modifier" map, "weight" is read from the top-level map.
    val modifierMapProcessed = modifierMap ?: map

    val weightRaw = runCatching { modifierMapProcessed["weight"] }
        .onFailure { println("Error: ${it.message} - weight") }
        .getOrNull()

    val weightValue = if (weightRaw is String && weightRaw.startsWith("{") && weightRaw.endsWith("}")) {
        val layoutKey = weightRaw.substring(1, weightRaw.lastIndex)
        val resolved = if (layoutKey.contains("#")) {
            resolveNestedVariable(modifierMapProcessed["variables"] as Map<String, Any?>, layoutKey)
        } else {
            val v = modifierMapProcessed["variables"] as? Map<String, Any?>
            resolveLayoutVariable(v ?: emptyMap(), layoutKey)
        }
        // Any numeric type becomes a Float, so an Int 2 gives 2f.
        if (resolved is Number) resolved.toFloat() else resolved as? Float
    } else {
        if (weightRaw is Number) weightRaw.toFloat() else weightRaw as? Float
    }?.withVariables(modifierMapProcessed, "weight".startsWith("gradient"))

    val weightModifier = if (weightValue == null) {
        null
    } else {
        // Weight applies only when this local holds a RowScope or ColumnScope; any other value
        // yields no weight.
        when (val layoutScope = layoutScopeLocal.current) {
            is RowScope -> with(layoutScope) { Modifier.weight(weightValue) }
            is ColumnScope -> with(layoutScope) { Modifier.weight(weightValue) }
            else -> null
        }
    }

    // With no weight, the receiver comes back unchanged.
    return this.then(weightModifier ?: Modifier)
}
