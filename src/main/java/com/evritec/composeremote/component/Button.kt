/*
 * Renders a clickable button from a loosely typed property map, with a fallback default for each
 * property. Each property follows the same sequence: a guarded lookup, then resolution of a
 * "{name}" value against the map's "variables" entry, then a type check with a default, then
 * withVariables with the whole component map as context. Padding sides repeat that sequence one
 * level down, using the padding map itself as context. The resolved strings are then turned into
 * theme colors, a Shape, an Arrangement and an Alignment. All of these go to
 * com.composeunstyled.Button, whose content renders each child map through DynamicComponent.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.evritec.composeremote.theme.resolveColor
import com.evritec.composeremote.utils.resolveVariable

@Composable
fun Button(componentMap: Map<String, Any>, modifier: Modifier = Modifier) {
    // A lookup that throws is logged to standard output and treated as absent, so the later steps
    // see null and apply their own default.
    var onClick = runCatching { componentMap["onClick"] }
        .getOrElse { error ->
            println("Error: ${error.message} - onClick")
            null
        }
    // Only a String wrapped in braces is resolved. Any other String, and any non-String value such
    // as a number or a map, passes through unchanged. The same block repeats for every property
    // below.
    onClick = if (onClick is String) {
        if (onClick.startsWith("{") && onClick.endsWith("}")) {
            // Drops the first and last character, so "{primary}" becomes "primary", which is then
            // looked up as a variable name.
            val variableText = onClick.substring(1, onClick.lastIndex)
            // A name containing "#" goes to resolveNestedVariable. Without "#" it goes to
            // resolveVariable.
            if (variableText.contains("#")) {
                val variableMap = componentMap.get("variables") as Map<String, Any?>
                resolveNestedVariable(variableMap, variableText)
            } else {
                // A missing or non-map "variables" entry becomes an empty map before the flat
                // lookup.
                val variableMap = componentMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                resolveVariable(variableMap, variableText)
            }
        } else {
            onClick
        }
    } else {
        onClick
    }
    // Only a String survives as the click action; null or any other type leaves finalOnClick null,
    // which later makes the click do nothing. The third argument is
    // "onClick".startsWith("gradient"), which evaluates to false, as it does for every property
    // name passed this way in this function.
    val finalOnClick = (onClick as? String)?.let { withVariables(it, componentMap, "onClick".startsWith("gradient")) as String? }

    var enabled = runCatching { componentMap["enabled"] }
        .getOrElse { error ->
            println("Error: ${error.message} - enabled")
            null
        }
    enabled = if (enabled is String) {
        if (enabled.startsWith("{") && enabled.endsWith("}")) {
            val variableText = enabled.substring(1, enabled.lastIndex)
            if (variableText.contains("#")) {
                val variableMap = componentMap.get("variables") as Map<String, Any?>
                resolveNestedVariable(variableMap, variableText)
            } else {
                val variableMap = componentMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                resolveVariable(variableMap, variableText)
            }
        } else {
            enabled
        }
    } else {
        enabled
    }
    // Only an actual Boolean is honoured. Null, a number or any non-Boolean value such as the
    // string "false" leaves the button enabled.
    var finalEnabled = (enabled as? Boolean) ?: true
    // withVariables receives a non-null Boolean here, and its result is cast back to Boolean.
    finalEnabled = withVariables(finalEnabled, componentMap, "enabled".startsWith("gradient")) as Boolean

    var backgroundColor = runCatching { componentMap["backgroundColor"] }
        .getOrElse { error ->
            println("Error: ${error.message} - backgroundColor")
            null
        }
    backgroundColor = if (backgroundColor is String) {
        if (backgroundColor.startsWith("{") && backgroundColor.endsWith("}")) {
            val variableText = backgroundColor.substring(1, backgroundColor.lastIndex)
            if (variableText.contains("#")) {
                val variableMap = componentMap.get("variables") as Map<String, Any?>
                resolveNestedVariable(variableMap, variableText)
            } else {
                val variableMap = componentMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                resolveVariable(variableMap, variableText)
            }
        } else {
            backgroundColor
        }
    } else {
        backgroundColor
    }
    // Colors stay strings at this point; they become Color values only after the dark-theme check
    // further down.
    val finalBackgroundColor = (backgroundColor as? String)?.let { withVariables(it, componentMap, "backgroundColor".startsWith("gradient")) as String? }

    var contentColor = runCatching { componentMap["contentColor"] }
        .getOrElse { error ->
            println("Error: ${error.message} - contentColor")
            null
        }
    contentColor = if (contentColor is String) {
        if (contentColor.startsWith("{") && contentColor.endsWith("}")) {
            val variableText = contentColor.substring(1, contentColor.lastIndex)
            if (variableText.contains("#")) {
                val variableMap = componentMap.get("variables") as Map<String, Any?>
                resolveNestedVariable(variableMap, variableText)
            } else {
                val variableMap = componentMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                resolveVariable(variableMap, variableText)
            }
        } else {
            contentColor
        }
    } else {
        contentColor
    }
    val finalContentColor = (contentColor as? String)?.let { withVariables(it, componentMap, "contentColor".startsWith("gradient")) as String? }

    var borderColor = runCatching { componentMap["borderColor"] }
        .getOrElse { error ->
            println("Error: ${error.message} - borderColor")
            null
        }
    borderColor = if (borderColor is String) {
        if (borderColor.startsWith("{") && borderColor.endsWith("}")) {
            val variableText = borderColor.substring(1, borderColor.lastIndex)
            if (variableText.contains("#")) {
                val variableMap = componentMap.get("variables") as Map<String, Any?>
                resolveNestedVariable(variableMap, variableText)
            } else {
                val variableMap = componentMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                resolveVariable(variableMap, variableText)
            }
        } else {
            borderColor
        }
    } else {
        borderColor
    }
    val finalBorderColor = (borderColor as? String)?.let { withVariables(it, componentMap, "borderColor".startsWith("gradient")) as String? }

    var borderWidth = runCatching { componentMap["borderWidth"] }
        .getOrElse { error ->
            println("Error: ${error.message} - borderWidth")
            null
        }
    borderWidth = if (borderWidth is String) {
        if (borderWidth.startsWith("{") && borderWidth.endsWith("}")) {
            val variableText = borderWidth.substring(1, borderWidth.lastIndex)
            if (variableText.contains("#")) {
                val variableMap = componentMap.get("variables") as Map<String, Any?>
                resolveNestedVariable(variableMap, variableText)
            } else {
                val variableMap = componentMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                resolveVariable(variableMap, variableText)
            }
        } else {
            borderWidth
        }
    } else {
        borderWidth
    }
    // Any Number is accepted, so an Int 2 and a Double 2.0 both become 2f. A non-numeric value,
    // including an unbraced numeric string such as "2", falls back to 0f, which becomes a 0.dp
    // border width.
    val resolvedBorderWidth = (borderWidth as? Number)?.toFloat() ?: 0f
    val finalBorderWidth = withVariables(resolvedBorderWidth, componentMap, "borderWidth".startsWith("gradient")) as Float

    var shape = runCatching { componentMap["shape"] }
        .getOrElse { error ->
            println("Error: ${error.message} - shape")
            null
        }
    shape = if (shape is String) {
        if (shape.startsWith("{") && shape.endsWith("}")) {
            val variableText = shape.substring(1, shape.lastIndex)
            if (variableText.contains("#")) {
                val variableMap = componentMap.get("variables") as Map<String, Any?>
                resolveNestedVariable(variableMap, variableText)
            } else {
                val variableMap = componentMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                resolveVariable(variableMap, variableText)
            }
        } else {
            shape
        }
    } else {
        shape
    }
    // The default "Rectangle" is not matched by name later; it reaches the else branch of the
    // shape selection like any unrecognised shape name.
    val finalShape = withVariables((shape as? String) ?: "Rectangle", componentMap, "shape".startsWith("gradient")) as String

    var cornerRadius = runCatching { componentMap["cornerRadius"] }
        .getOrElse { error ->
            println("Error: ${error.message} - cornerRadius")
            null
        }
    cornerRadius = if (cornerRadius is String) {
        if (cornerRadius.startsWith("{") && cornerRadius.endsWith("}")) {
            val variableText = cornerRadius.substring(1, cornerRadius.lastIndex)
            if (variableText.contains("#")) {
                val variableMap = componentMap.get("variables") as Map<String, Any?>
                resolveNestedVariable(variableMap, variableText)
            } else {
                val variableMap = componentMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                resolveVariable(variableMap, variableText)
            }
        } else {
            cornerRadius
        }
    } else {
        cornerRadius
    }
    // The 8f default only matters when the shape is "RoundedCorner"; the other shapes ignore the
    // radius.
    val resolvedCornerRadius = (cornerRadius as? Number)?.toFloat() ?: 8f
    val finalCornerRadius = withVariables(resolvedCornerRadius, componentMap, "cornerRadius".startsWith("gradient")) as Float

    var horizontalArrangement = runCatching { componentMap["horizontalArrangement"] }
        .getOrElse { error ->
            println("Error: ${error.message} - horizontalArrangement")
            null
        }
    horizontalArrangement = if (horizontalArrangement is String) {
        if (horizontalArrangement.startsWith("{") && horizontalArrangement.endsWith("}")) {
            val variableText = horizontalArrangement.substring(1, horizontalArrangement.lastIndex)
            if (variableText.contains("#")) {
                val variableMap = componentMap.get("variables") as Map<String, Any?>
                resolveNestedVariable(variableMap, variableText)
            } else {
                val variableMap = componentMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                resolveVariable(variableMap, variableText)
            }
        } else {
            horizontalArrangement
        }
    } else {
        horizontalArrangement
    }
    // Defaults to "Center", the same as the fallback for unknown names below, so a missing value
    // and an unrecognised one lay out alike.
    val finalHorizontalArrangement = withVariables((horizontalArrangement as? String) ?: "Center", componentMap, "horizontalArrangement".startsWith("gradient")) as String

    var verticalAlignment = runCatching { componentMap["verticalAlignment"] }
        .getOrElse { error ->
            println("Error: ${error.message} - verticalAlignment")
            null
        }
    verticalAlignment = if (verticalAlignment is String) {
        if (verticalAlignment.startsWith("{") && verticalAlignment.endsWith("}")) {
            val variableText = verticalAlignment.substring(1, verticalAlignment.lastIndex)
            if (variableText.contains("#")) {
                val variableMap = componentMap.get("variables") as Map<String, Any?>
                resolveNestedVariable(variableMap, variableText)
            } else {
                val variableMap = componentMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                resolveVariable(variableMap, variableText)
            }
        } else {
            verticalAlignment
        }
    } else {
        verticalAlignment
    }
    // Defaults to "CenterVertically", matching the fallback in the alignment selection, so only
    // "Top" or "Bottom" change the result.
    val finalVerticalAlignment = withVariables((verticalAlignment as? String) ?: "CenterVertically", componentMap, "verticalAlignment".startsWith("gradient")) as String

    var children = runCatching { componentMap["children"] }
        .getOrElse { error ->
            println("Error: ${error.message} - children")
            null
        }
    children = if (children is String) {
        if (children.startsWith("{") && children.endsWith("}")) {
            val variableText = children.substring(1, children.lastIndex)
            if (variableText.contains("#")) {
                val variableMap = componentMap.get("variables") as Map<String, Any?>
                resolveNestedVariable(variableMap, variableText)
            } else {
                val variableMap = componentMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                resolveVariable(variableMap, variableText)
            }
        } else {
            children
        }
    } else {
        children
    }
    // Anything that is not a List, including null, yields an empty list, so the button renders
    // with no content.
    val resolvedChildren = (children as? List<Map<String, Any>>) ?: emptyList()
    val finalChildren = withVariables(resolvedChildren, componentMap, "children".startsWith("gradient")) as List<Map<String, Any>>

    var contentPadding = runCatching { componentMap["contentPadding"] }
        .getOrElse { error ->
            println("Error: ${error.message} - contentPadding")
            null
        }
    contentPadding = if (contentPadding is String) {
        if (contentPadding.startsWith("{") && contentPadding.endsWith("}")) {
            val variableText = contentPadding.substring(1, contentPadding.lastIndex)
            if (variableText.contains("#")) {
                val variableMap = componentMap.get("variables") as Map<String, Any?>
                resolveNestedVariable(variableMap, variableText)
            } else {
                val variableMap = componentMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                resolveVariable(variableMap, variableText)
            }
        } else {
            contentPadding
        }
    } else {
        contentPadding
    }
    // The padding map can be given inline or through a braced variable that resolves to a map.
    // withVariables runs on the whole map before its sides are read. Any other type leaves
    // paddingMap null and selects the default padding below.
    val paddingMap = (contentPadding as? Map<String, Any>)?.let { withVariables(it, componentMap, "contentPadding".startsWith("gradient")) } as Map<String, Any>?

    val finalContentPadding = if (paddingMap != null) {
        var start = runCatching { paddingMap["start"] }
            .getOrElse { error ->
                println("Error: ${error.message} - start")
                null
            }
        start = if (start is String) {
            if (start.startsWith("{") && start.endsWith("}")) {
                val variableText = start.substring(1, start.lastIndex)
                if (variableText.contains("#")) {
                    // Inside the padding block, braced side values are resolved against the
                    // padding map's own "variables" entry, not the component's.
                    val variableMap = paddingMap.get("variables") as Map<String, Any?>
                    resolveNestedVariable(variableMap, variableText)
                } else {
                    val variableMap = paddingMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                    resolveVariable(variableMap, variableText)
                }
            } else {
                start
            }
        } else {
            start
        }
        // A missing or non-numeric start or end falls back to 16f, and top or bottom to 12f. For
        // example, {"top": 4} yields start 16, top 4, end 16 and bottom 12 dp.
        val finalStart = (start as? Number)?.toFloat() ?: 16f
        // The padding map, not componentMap, is the context withVariables gets for each side.
        val startPadding = withVariables(finalStart, paddingMap, "start".startsWith("gradient")) as Float

        var top = runCatching { paddingMap["top"] }
            .getOrElse { error ->
                println("Error: ${error.message} - top")
                null
            }
        top = if (top is String) {
            if (top.startsWith("{") && top.endsWith("}")) {
                val variableText = top.substring(1, top.lastIndex)
                if (variableText.contains("#")) {
                    val variableMap = paddingMap.get("variables") as Map<String, Any?>
                    resolveNestedVariable(variableMap, variableText)
                } else {
                    val variableMap = paddingMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                    resolveVariable(variableMap, variableText)
                }
            } else {
                top
            }
        } else {
            top
        }
        val finalTop = (top as? Number)?.toFloat() ?: 12f
        val topPadding = withVariables(finalTop, paddingMap, "top".startsWith("gradient")) as Float

        var end = runCatching { paddingMap["end"] }
            .getOrElse { error ->
                println("Error: ${error.message} - end")
                null
            }
        end = if (end is String) {
            if (end.startsWith("{") && end.endsWith("}")) {
                val variableText = end.substring(1, end.lastIndex)
                if (variableText.contains("#")) {
                    val variableMap = paddingMap.get("variables") as Map<String, Any?>
                    resolveNestedVariable(variableMap, variableText)
                } else {
                    val variableMap = paddingMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                    resolveVariable(variableMap, variableText)
                }
            } else {
                end
            }
        } else {
            end
        }
        val finalEnd = (end as? Number)?.toFloat() ?: 16f
        val endPadding = withVariables(finalEnd, paddingMap, "end".startsWith("gradient")) as Float

        var bottom = runCatching { paddingMap["bottom"] }
            .getOrElse { error ->
                println("Error: ${error.message} - bottom")
                null
            }
        bottom = if (bottom is String) {
            if (bottom.startsWith("{") && bottom.endsWith("}")) {
                val variableText = bottom.substring(1, bottom.lastIndex)
                if (variableText.contains("#")) {
                    val variableMap = paddingMap.get("variables") as Map<String, Any?>
                    resolveNestedVariable(variableMap, variableText)
                } else {
                    val variableMap = paddingMap.get("variables") as? Map<String, Any?> ?: emptyMap()
                    resolveVariable(variableMap, variableText)
                }
            } else {
                bottom
            }
        } else {
            bottom
        }
        val finalBottom = (bottom as? Number)?.toFloat() ?: 12f
        val bottomPadding = withVariables(finalBottom, paddingMap, "bottom".startsWith("gradient")) as Float
        // Floats become Dp through .dp, so 16f maps to 16.dp.
        PaddingValues(start = startPadding.dp, top = topPadding.dp, end = endPadding.dp, bottom = bottomPadding.dp)
    } else {
        // Without a padding map the same 16 and 12 dp defaults apply, so omitting contentPadding
        // and passing an empty map give equal padding.
        PaddingValues(horizontal = 16.dp, vertical = 12.dp)
    }

    // Read once and shared by the three resolveColor calls, so the colors all follow the same
    // theme.
    val isInDarkTheme = isSystemInDarkTheme()
    // The resolved string, not a map, is what resolveColor receives; a missing color becomes
    // Color.Unspecified rather than a concrete color.
    val container = finalBackgroundColor?.let { colorMap -> resolveColor(colorMap, isInDarkTheme) } ?: Color.Unspecified
    val content = finalContentColor?.let { colorMap -> resolveColor(colorMap, isInDarkTheme) } ?: Color.Unspecified
    val border = finalBorderColor?.let { colorMap -> resolveColor(colorMap, isInDarkTheme) } ?: Color.Unspecified
    // Names are matched exactly and case-sensitively, so "circle" falls to RectangleShape just
    // like "Rectangle" does.
    val buttonShape: Shape = when (finalShape) {
        "Circle" -> CircleShape
        "RoundedCorner" -> RoundedCornerShape(finalCornerRadius.dp)
        else -> RectangleShape
    }

    // Unrecognised names fall back to Arrangement.Center, the same result as the explicit "Center"
    // case.
    val arrangement = when (finalHorizontalArrangement) {
        "Start" -> Arrangement.Start
        "End" -> Arrangement.End
        "Center" -> Arrangement.Center
        "SpaceEvenly" -> Arrangement.SpaceEvenly
        "SpaceBetween" -> Arrangement.SpaceBetween
        "SpaceAround" -> Arrangement.SpaceAround
        else -> Arrangement.Center
    }

    // Only "Top" and "Bottom" change the alignment; every other string centres the content
    // vertically.
    val alignment = when (finalVerticalAlignment) {
        "Top" -> Alignment.Top
        "Bottom" -> Alignment.Bottom
        "CenterVertically" -> Alignment.CenterVertically
        else -> Alignment.CenterVertically
    }
    // Remembered, so the same interaction source persists across recompositions instead of being
    // recreated each time.
    val interactionSource = remember { MutableInteractionSource() }
    val clickHandler = LocalClickHandler.current
    // The lambda is re-created only when the action string or the handler read from
    // LocalClickHandler changes, so recompositions with the same inputs keep one instance. With
    // finalOnClick null, a click does nothing.
    val onClickFinal = remember(finalOnClick, clickHandler) {
        { if (finalOnClick != null) clickHandler(finalOnClick) }
    }
    // The caller's modifier and componentMap go through the map extension, and the result is what
    // the button receives.
    val dynamicModifier = modifier.map(componentMap)

    // The arguments are positional, so their order must follow the parameter order of
    // com.composeunstyled.Button. Swapping the two Color arguments, for instance, would still
    // compile but exchange background and content colors.
    com.composeunstyled.Button(
        onClickFinal,
        finalEnabled,
        buttonShape,
        container,
        content,
        finalContentPadding,
        border,
        finalBorderWidth.dp,
        dynamicModifier,
        Role.Button,
        LocalIndication.current,
        interactionSource,
        arrangement,
        alignment,
    ) {
        // Each child map is rendered in list order through DynamicComponent, laid out with the
        // arrangement and alignment chosen above.
        finalChildren.forEach { DynamicComponent(it) }
    }
}
