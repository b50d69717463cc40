package com.evritec.composeremote.component

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * LayoutWithVariables is a data class that represents a Composable layout with variables.
 *
 * @property variables A map of variable names to their values
 * @property themes A map of theme-specific variable overrides
 * @property layout The layout configuration as a map of properties
 */
@Serializable
data class LayoutWithVariables(
    val variables: Map<String, @Contextual Any> = emptyMap(),
    val themes: Map<String, @Contextual Any> = emptyMap(),
    val layout: Map<String, @Contextual Any>
)
