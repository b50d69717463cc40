/*
 * Renders a swipeable pager from a component description map, drawing each entry of "children" as
 * one page through DynamicComponent, with an optional "indicator" map that can add a row of dots
 * below it. Every property is read the same way: it is looked up in a map, given a default when
 * its key is absent, resolved from a "variables" map when written as {name}, cast to the expected
 * type and then passed through withVariables. The pager state created here is shared with
 * HorizontalPagerIndicator, which reads the current page to pick the highlighted dot. IndicatorDot
 * then animates each dot's colour and scale as that page changes.
 */
package com.evritec.composeremote.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateValueAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evritec.composeremote.theme.resolveColor
import com.evritec.composeremote.utils.resolveVariable

/**
 * Builds a column with the pager on top and, when the indicator type is "Dots", a dot row
 * underneath. Both rows are driven by the same children list and pager state.
 */
@Composable
public fun HorizontalPager(componentMap: Map<String, Any?>, modifier: Modifier = Modifier) {
    val defaultChildren = emptyList<Map<String, Any?>>()
    
    // The lookup is wrapped so that any exception thrown by the map is printed and then treated
    // like a null value.
    val rawChildrenResult = runCatching { componentMap["children"] }
    rawChildrenResult.exceptionOrNull()?.let { println("Error: ${it.message} - children") }
    var rawChildrenValue: Any? = rawChildrenResult.getOrNull()

    // Only a missing key gets the default here. A key present with a null value skips this step,
    // but it still ends up as the empty list through the cast fallback below.
    if (rawChildrenValue == null && !componentMap.containsKey("children")) {
        rawChildrenValue = defaultChildren
    }

    // Values written as {name} are resolved from the component's variables
    val childrenList: List<Map<String, Any?>> = if (rawChildrenValue is String && rawChildrenValue.startsWith("{") && rawChildrenValue.endsWith("}")) {
        // Strips the braces, so "{pages}" becomes the variable name "pages".
        val varName = rawChildrenValue.substring(1, rawChildrenValue.length - 1)
        // Names containing '#' go to resolveNestedVariable. Plain names go to resolveVariable,
        // which receives an empty map when "variables" is missing or is not a map.
        val resolvedChildren = if (varName.contains("#")) {
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, varName)
        } else {
            resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varName)
        }
        // Because of generic erasure, this cast checks only that the value is a List and not the
        // types of its elements. Any non-list value falls back to the empty list, which gives a
        // pager with zero pages.
        @Suppress("UNCHECKED_CAST")
        resolvedChildren as? List<Map<String, Any?>> ?: defaultChildren
    } else {
        @Suppress("UNCHECKED_CAST")
        rawChildrenValue as? List<Map<String, Any?>> ?: defaultChildren
    }

    // This list sets both the pager's page count and the number of indicator dots, so the two
    // always agree.
    @Suppress("UNCHECKED_CAST")
    val childrenValue = withVariables(childrenList, componentMap, "children".startsWith("gradient")) as List<Map<String, Any>>
    
    val rawIndicatorResult = runCatching { componentMap["indicator"] }
    rawIndicatorResult.exceptionOrNull()?.let { println("Error: ${it.message} - indicator") }
    val rawIndicatorValue: Any? = rawIndicatorResult.getOrNull()
    
    // The indicator has no default. If it is absent or is not a map, indicatorMap is null and no
    // indicator is drawn.
    val indicatorMap: Map<String, Any?>? = if (rawIndicatorValue is String && rawIndicatorValue.startsWith("{") && rawIndicatorValue.endsWith("}")) {
        val varName = rawIndicatorValue.substring(1, rawIndicatorValue.length - 1)
        val resolvedIndicator = if (varName.contains("#")) {
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, varName)
        } else {
            resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varName)
        }
        @Suppress("UNCHECKED_CAST")
        resolvedIndicator as? Map<String, Any?>
    } else {
        @Suppress("UNCHECKED_CAST")
        rawIndicatorValue as? Map<String, Any?>
    }

    val indicatorValue = indicatorMap?.let { @Suppress("UNCHECKED_CAST") withVariables(it, componentMap, "indicator".startsWith("gradient")) as Map<String, Any?>? }


    // The page count is read from the children list, so three children give pages 0 to 2.
    val pagerState = rememberPagerState(
        pageCount = { childrenValue?.size ?: 0 }
    )

    // The incoming modifier is extended from componentMap and applied to the outer column only.
    // The pager itself gets no modifier.
    val boxModifier = modifier.map(componentMap)

    Column(
        modifier = boxModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The pager calls this with indices below the page count, which equals the list size, so
        // each lookup finds a child.
        HorizontalPager(state = pagerState) { idx ->
            childrenValue?.get(idx)?.let { child -> DynamicComponent(child) }
        }

        // From here on, {name} references resolve against the indicator map's own "variables"
        // entry, not the component's.
        indicatorValue?.let { indicatorItem ->
            val rawTypeResult = runCatching { indicatorItem["type"] }
            rawTypeResult.exceptionOrNull()?.let { println("Error: ${it.message} - type") }
            var rawTypeValue: Any? = rawTypeResult.getOrNull()

            // A missing type becomes an empty string, which never matches "Dots", so nothing is
            // drawn.
            if (rawTypeValue == null && !indicatorItem.containsKey("type")) {
                rawTypeValue = ""
            }

            val typeString = if (rawTypeValue is String && rawTypeValue.startsWith("{") && rawTypeValue.endsWith("}")) {
                val varName = rawTypeValue.substring(1, rawTypeValue.length - 1)
                val resolvedType = if (varName.contains("#")) {
                    resolveNestedVariable(indicatorItem["variables"] as Map<String, Any?>, varName)
                } else {
                    resolveVariable(indicatorItem["variables"] as? Map<String, Any?> ?: emptyMap(), varName)
                }
                resolvedType as? String ?: ""
            } else {
                rawTypeValue as? String ?: ""
            }
            // The type text is compared exactly, so only the string "Dots" in that case produces
            // dots.
            val typeValueText = withVariables(typeString, indicatorItem, "type".startsWith("gradient")) as String
            
            // Any other type value renders no indicator at all, even though the indicator map
            // exists.
            if (typeValueText == "Dots") {
                // This value is handed to resolveColor for both the active and the inactive colour
                // name.
                val isDebug = isDarkTheme()

                // Neither colour has a default. An unset name stays null and is replaced by a
                // fixed colour further down.
                val rawActiveColorResult = runCatching { indicatorItem["activeDotColor"] }
                rawActiveColorResult.exceptionOrNull()?.let { println("Error: ${it.message} - activeDotColor") }
                var rawActiveColorValue: Any? = rawActiveColorResult.getOrNull()

                if (rawActiveColorValue == null && !indicatorItem.containsKey("activeDotColor")) {
                    rawActiveColorValue = null
                }

                val activeColorStr = if (rawActiveColorValue is String && rawActiveColorValue.startsWith("{") && rawActiveColorValue.endsWith("}")) {
                    val varName = rawActiveColorValue.substring(1, rawActiveColorValue.length - 1)
                    val resolvedColor = if (varName.contains("#")) {
                        resolveNestedVariable(indicatorItem["variables"] as Map<String, Any?>, varName)
                    } else {
                        resolveVariable(indicatorItem["variables"] as? Map<String, Any?> ?: emptyMap(), varName)
                    }
                    resolvedColor as? String
                } else {
                    rawActiveColorValue as? String
                }
                // A colour name is only passed through withVariables when one was found. A null
                // name stays null.
                val activeColorName = activeColorStr?.let { withVariables(it, indicatorItem, "activeDotColor".startsWith("gradient")) as String? }

                val rawInactiveColorResult = runCatching { indicatorItem["inactiveDotColor"] }
                rawInactiveColorResult.exceptionOrNull()?.let { println("Error: ${it.message} - inactiveDotColor") }
                var rawInactiveColorValue: Any? = rawInactiveColorResult.getOrNull()

                if (rawInactiveColorValue == null && !indicatorItem.containsKey("inactiveDotColor")) {
                    rawInactiveColorValue = null
                }

                val inactiveColorStr = if (rawInactiveColorValue is String && rawInactiveColorValue.startsWith("{") && rawInactiveColorValue.endsWith("}")) {
                    val varName = rawInactiveColorValue.substring(1, rawInactiveColorValue.length - 1)
                    val resolvedColor = if (varName.contains("#")) {
                        resolveNestedVariable(indicatorItem["variables"] as Map<String, Any?>, varName)
                    } else {
                        resolveVariable(indicatorItem["variables"] as? Map<String, Any?> ?: emptyMap(), varName)
                    }
                    resolvedColor as? String
                } else {
                    rawInactiveColorValue as? String
                }
                val inactiveColorName = inactiveColorStr?.let { withVariables(it, indicatorItem, "inactiveDotColor".startsWith("gradient")) as String? }

                val rawDotSizeResult = runCatching { indicatorItem["dotSize"] }
                rawDotSizeResult.exceptionOrNull()?.let { println("Error: ${it.message} - dotSize") }
                var rawDotSizeValue: Any? = rawDotSizeResult.getOrNull()

                // The default of 8 applies when the key is absent. A null or non-numeric value
                // also falls back to 8 through the casts below.
                val defaultDotSize = 8
                if (rawDotSizeValue == null && !indicatorItem.containsKey("dotSize")) {
                    rawDotSizeValue = defaultDotSize
                }

                // Any Number type is accepted and truncated, so 10.7 becomes 10. A plain numeric
                // string such as "12" is not a Number, so it yields the default.
                val dotSizeInt = if (rawDotSizeValue is String && rawDotSizeValue.startsWith("{") && rawDotSizeValue.endsWith("}")) {
                    val varName = rawDotSizeValue.substring(1, rawDotSizeValue.length - 1)
                    val resolvedSize = if (varName.contains("#")) {
                        resolveNestedVariable(indicatorItem["variables"] as Map<String, Any?>, varName)
                    } else {
                        resolveVariable(indicatorItem["variables"] as? Map<String, Any?> ?: emptyMap(), varName)
                    }
                    (resolvedSize as? Number)?.toInt() ?: (resolvedSize as? Int) ?: defaultDotSize
                } else {
                    (rawDotSizeValue as? Number)?.toInt() ?: (rawDotSizeValue as? Int) ?: defaultDotSize
                }
                // The resulting integer is converted to dp when it is passed to the indicator.
                val dotSizeValue = withVariables(dotSizeInt, indicatorItem, "dotSize".startsWith("gradient")) as Int

                val rawSpacingResult = runCatching { indicatorItem["spacing"] }
                rawSpacingResult.exceptionOrNull()?.let { println("Error: ${it.message} - spacing") }
                var rawSpacingValue: Any? = rawSpacingResult.getOrNull()

                val defaultSpacing = 8
                if (rawSpacingValue == null && !indicatorItem.containsKey("spacing")) {
                    rawSpacingValue = defaultSpacing
                }

                // Spacing follows the same rules as the dot size: integer dp, truncated, and
                // defaulting to 8.
                val spacingInt = if (rawSpacingValue is String && rawSpacingValue.startsWith("{") && rawSpacingValue.endsWith("}")) {
                    val varName = rawSpacingValue.substring(1, rawSpacingValue.length - 1)
                    val resolvedSpacing = if (varName.contains("#")) {
                        resolveNestedVariable(indicatorItem["variables"] as Map<String, Any?>, varName)
                    } else {
                        resolveVariable(indicatorItem["variables"] as? Map<String, Any?> ?: emptyMap(), varName)
                    }
                    (resolvedSpacing as? Number)?.toInt() ?: (resolvedSpacing as? Int) ?: defaultSpacing
                } else {
                    (rawSpacingValue as? Number)?.toInt() ?: (rawSpacingValue as? Int) ?: defaultSpacing
                }
                val spacingValue = withVariables(spacingInt, indicatorItem, "spacing".startsWith("gradient")) as Int

                val rawActiveDotScaleResult = runCatching { indicatorItem["activeDotScale"] }
                rawActiveDotScaleResult.exceptionOrNull()?.let { println("Error: ${it.message} - activeDotScale") }
                var rawActiveDotScaleValue: Any? = rawActiveDotScaleResult.getOrNull()

                // This scale applies only to the selected dot. An unselected dot always animates
                // back to 1.
                val defaultActiveDotScale = 1.3f
                if (rawActiveDotScaleValue == null && !indicatorItem.containsKey("activeDotScale")) {
                    rawActiveDotScaleValue = defaultActiveDotScale
                }

                // A value that is neither a number nor a resolvable numeric variable becomes null
                // here. The default of 1.3 is then substituted just below, so a configured 2 gives
                // 2.0f.
                val activeDotScaleFloat: Float? = if (rawActiveDotScaleValue is String && rawActiveDotScaleValue.startsWith("{") && rawActiveDotScaleValue.endsWith("}")) {
                    val varName = rawActiveDotScaleValue.substring(1, rawActiveDotScaleValue.length - 1)
                    val resolvedScale = if (varName.contains("#")) {
                        resolveNestedVariable(indicatorItem["variables"] as Map<String, Any?>, varName)
                    } else {
                        resolveVariable(indicatorItem["variables"] as? Map<String, Any?> ?: emptyMap(), varName)
                    }
                    (resolvedScale as? Number)?.toFloat() ?: (resolvedScale as? Float)
                } else {
                    (rawActiveDotScaleValue as? Number)?.toFloat() ?: (rawActiveDotScaleValue as? Float)
                }
                
                val activeDotScaleValue = withVariables(activeDotScaleFloat ?: defaultActiveDotScale, indicatorItem, "activeDotScale".startsWith("gradient")) as Float

                // With no colour name, the active dot is transparent and the inactive dots are
                // white.
                val activeColor: Color = activeColorName?.let { resolveColor(it, isDebug) } ?: Color.Transparent
                val inactiveColor: Color = inactiveColorName?.let { resolveColor(it, isDebug) } ?: Color.White

                // The indicator receives its own modifier, built from the indicator map rather
                // than from the component map.
                HorizontalPagerIndicator(
                    pagerState = pagerState,
                    count = childrenValue.size,
                    activeColor = activeColor,
                    inactiveColor = inactiveColor,
                    spacing = spacingValue.dp,
                    dotSize = dotSizeValue.dp,
                    dotScale = activeDotScaleValue,
                    modifier = Modifier.map(indicatorItem),
                )
            }
        }
    }
}

/**
 * Draws count dots from left to right. The dot whose index equals pagerState.currentPage is marked
 * selected, and because currentPage is state, the row recomposes as the user swipes.
 */
@Composable
public fun HorizontalPagerIndicator(
    pagerState: PagerState,
    count: Int,
    activeColor: Color,
    inactiveColor: Color,
    spacing: Dp = 8.dp,
    dotSize: Dp = 8.dp,
    dotScale: Float = 1f,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a count of zero, the loop does not run and the row is empty.
        for (i in 0 until count) {
            val isSelected = pagerState.currentPage == i
            val firstOrLastPadding = i == 0 || i == count
            // The index i ranges from 0 to count minus one, so a spacer precedes every dot except
            // the first. N dots therefore get N−1 gaps: three dots with 8.dp spacing give 16.dp of
            // gaps.
            if (!firstOrLastPadding) {
                // The size modifier sets both width and height, and inside the Row it is the width
                // that forms the horizontal gap.
                Spacer(Modifier.size(spacing))
            }
            IndicatorDot(
                size = dotSize,
                selected = isSelected,
                activeColor = activeColor,
                inactiveColor = inactiveColor,
                dotScale = dotScale
            )
        }
    }
}

/**
 * Draws one circular dot and animates its colour and scale between the selected and unselected
 * targets.
 */
@Composable
private fun IndicatorDot(
    size: Dp,
    selected: Boolean,
    activeColor: Color,
    inactiveColor: Color,
    dotScale: Float,
) {
    // When the selected state changes, the colour animates from its previous target rather than
    // jumping to the new one.
    val backgroundColor by animateColorAsState(
        targetValue = if (selected) activeColor else inactiveColor,
    )

    // The scale moves between 1 and dotScale. Float.VectorConverter lets the generic value
    // animation handle a plain Float.
    val scale by animateValueAsState(
        targetValue = if (selected) dotScale else 1f,
        typeConverter = Float.VectorConverter,
    )

    // The scale modifier comes after size, so the dot's layout footprint stays at size and only
    // its drawing grows. An 8.dp dot at scale 1.3 draws about 10.4.dp across without pushing its
    // neighbours aside.
    Box(
        modifier = Modifier
            .size(size)
            .scale(scale)
            .background(
                color = backgroundColor,
                shape = CircleShape
            )
    )
}
