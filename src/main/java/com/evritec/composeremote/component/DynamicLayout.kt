/*
 * Renders a layout tree described by string-keyed maps, choosing a composable from each node's
 * "type" entry. DynamicLayoutWithVariables is the entry point. It merges a LayoutWithVariables'
 * variables and themes with extra theme data, provides them through LayoutVariables, sets the
 * dark-theme flag, then hands the root layout map to DynamicComponent. DynamicComponent merges
 * each node with LocalLayoutVariables and resolves a type written as "{name}" from the node's
 * "variables" map. It then dispatches to the matching renderer, and unknown types draw nothing.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import com.evritec.composeremote.component.features.FeaturesTable
import com.evritec.composeremote.utils.LayoutVariables
import com.evritec.composeremote.utils.resolveVariable
import com.evritec.composeremote.utils.LocalLayoutVariables

@Composable
fun DynamicComponent(
    map: Map<String, Any?>,
    modifier: Modifier = Modifier,
) {
    // On duplicate keys the values from LocalLayoutVariables replace this node's own, so a
    // variable named "type" would override the node's type.
    @Suppress("UNCHECKED_CAST")
    val themeDeque = (map + LocalLayoutVariables.current) as Map<String, Any>
    // A missing type falls back to "", which matches no branch below, so nothing is rendered.
    val typeLayout = runCatching {
        themeDeque["type"]
    }.onFailure {
        println("Error: ${it.message} - type")
    }.getOrNull() ?: ""

    val typeVariable = if (typeLayout is String && typeLayout.startsWith("{") && typeLayout.endsWith("}")) {
        // For "{accent#primary}" this yields "accent#primary", and the "#" sends it to the nested
        // resolver.
        val variableName = typeLayout.substring(1, typeLayout.length - 1)
        if (variableName.contains("#"))
            resolveNestedVariable(themeDeque["variables"] as Map<String, Any?>, variableName)
        else resolveVariable(themeDeque["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
    } else typeLayout

    // Names match exactly and case-sensitively, so "Box" renders but "box" does not.
    when (withVariables(typeVariable as? String ?: "", themeDeque, "type".startsWith("gradient")) as String) {
        "Box" -> {
            renderBox(themeDeque, modifier)
        }

        "Row" -> {
            Row(themeDeque, modifier)
        }

        "Column" -> {
            Column(themeDeque, modifier)
        }

        "Image" -> {
            Image(themeDeque, modifier)
        }

        "Text" -> {
            renderTextComponent(themeDeque, modifier)
        }

        "Button" -> {
            Button(themeDeque, modifier)
        }

        "HorizontalPager" -> {
            HorizontalPager(themeDeque, modifier)
        }

        "Spacer" -> {
            Spacer(themeDeque, modifier)
        }

        "GradientBox" -> {
            SimpleGradientBox(themeDeque, modifier)
        }

        "FeaturesTable" -> {
            FeaturesTable(themeDeque, modifier)
        }
    }
}

@Composable
fun DynamicLayoutWithVariables(
    layoutWithVariables: LayoutWithVariables,
    themeData: Map<String, Any?> = emptyMap(),
    modifier: Modifier = Modifier,
    doNothing: (String) -> Unit = {}
) {
    // On duplicate keys the later map wins, so themeData overrides themes, which override
    // variables.
    LayoutVariables.provide(layoutWithVariables.variables + layoutWithVariables.themes + themeData) {
        // A non-null darkThemeLocal value from an enclosing scope is kept, and only null falls
        // back to the system setting.
        CompositionLocalProvider(darkThemeLocal provides (darkThemeLocal.current ?: isSystemInDarkTheme())) {
            DynamicComponent(
                map = layoutWithVariables.layout + LocalLayoutVariables.current,
                modifier = modifier
            )
        }
    }
}
