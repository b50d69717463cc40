/*
 * Puts a layout's variables into the composition so any component below can look them up by name.
 */
package com.evritec.composeremote.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf

/**
 * The layout's variables as the components see them: every component map gets this map's
 * "variables" entry, so "{name}" values in it can be resolved.
 */
val LocalLayoutVariables = compositionLocalOf<Map<String, Any?>> { emptyMap() }

object LayoutVariables {
    @Composable
    fun provide(variables: Map<String, Any?>, content: @Composable () -> Unit) {
        // The map is nested under the "variables" key. Without a provider, the local holds an
        // empty map.
        CompositionLocalProvider(LocalLayoutVariables provides mapOf("variables" to variables)) {
            content()
        }
    }
}

/** The value of the variable [name] (null when the layout does not define it). */
fun resolveVariable(variables: Map<String, Any?>, name: String): Any? = variables[name]

/**
 * Renamed for the JVM because the extension and the plain function above would both compile to
 * resolveVariable(Map, String) in the same class.
 */
@JvmName("resolveVariableIn")
fun Map<String, Any?>.resolveVariable(name: String): Any? = resolveVariable(this, name)
