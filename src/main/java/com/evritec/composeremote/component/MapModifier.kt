/*
 * Turns a loosely typed component description, a Map<String, Any?>, into Jetpack Compose
 * modifiers: a background color or linear gradient with rounded corners, fixed and fill sizes,
 * padding in dp or as a percentage of the screen, scrolling, and row or column weight. Most
 * readers first look for a nested "modifier" map and, if one resolves, read the remaining keys
 * from it instead of the outer map. Each value is read defensively, a "{name}" placeholder is
 * replaced from a "variables" entry, and the result is cast to the expected type and passed
 * through withVariables. A value that is absent or of the wrong type adds nothing, and read errors
 * are printed and swallowed. The surviving modifiers are appended in a fixed order, so later
 * entries sit inside earlier ones.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evritec.composeremote.theme.resolveColor
import com.evritec.composeremote.utils.resolveVariable
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope

/**
 * Adds a background to the receiver from the "background" entry, which is read from the resolved
 * "modifier" map when there is one. A "color" string wins over a "linearGradient" map, and both
 * use "cornerRadius" dp for a RoundedCornerShape. parentText is passed unchanged as the second
 * argument to resolveColor and to createLinearGradientBrush. If no background map resolves, or the
 * gradient yields no brush, the receiver comes back unchanged.
 */
@Composable
fun Modifier.backgroundMap(map: Map<String, Any?>, parentText: Boolean): Modifier {
    // Shadowed as a var so that each stage can narrow the source: first the outer map, then the
    // "modifier" map, then the "background" map. Later reads see only the latest one.
    var map = map

    // Anonymous extension function invoked once on map, and the same read pattern repeats for
    // every key below. A failed read or a missing key yields null, a "{name}" string is replaced
    // by its variable, and any other value is kept as it is.
    val modifier: Map<String, Any?>? = fun Map<String, Any?>.(): Map<String, Any?>? {
        val key = "modifier"
        val result = runCatching { get(key) }
        result.exceptionOrNull()?.let { println("Error: ${it.message} - $key") }

        val variableName = result.getOrNull()
        // A key that is present with a null value falls to the last branch and still gives null,
        // so an absent key and an explicit null behave alike.
        val resolvedValue = if (result.isFailure || (variableName == null && !containsKey(key))) {
            null
        } else if (variableName is String && variableName.startsWith("{") && variableName.endsWith("}")) {
            // Strips the braces, so "{card}" becomes "card". A name containing "#" needs a
            // "variables" map: the hard cast throws when it is missing, and only the get is inside
            // runCatching.
            val cleanName = variableName.substring(1, variableName.lastIndex)

            if (cleanName.contains("#")) {
                resolveNestedVariable(get("variables") as Map<String, Any?>, cleanName)
            } else {
                resolveVariable(get("variables") as? Map<String, Any?> ?: emptyMap(), cleanName)
            }
        } else {
            variableName
        }
        // The subject is the constant Map::class, so no numeric branch can match. The result is
        // always the plain safe cast, and a string or number here yields null.
        return when (Map::class) {
            Float::class -> if (resolvedValue is Number) resolvedValue.toFloat() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Double::class -> if (resolvedValue is Number) resolvedValue.toDouble() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Int::class -> if (resolvedValue is Number) resolvedValue.toInt() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Long::class -> if (resolvedValue is Number) resolvedValue.toLong() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            else -> resolvedValue as? Map<String, Any?>
        }
    }.invoke(map)?.withVariables(map, "modifier".startsWith("gradient"))
    // Once a modifier map resolves, every key below, including "variables" lookups, comes from it
    // rather than from the component map.
    modifier?.let { map = it }

    val background: Map<String, Any?>? = fun Map<String, Any?>.(): Map<String, Any?>? {
        val key = "background"
        val result = runCatching { get(key) }
        result.exceptionOrNull()?.let { println("Error: ${it.message} - $key") }

        val variableName = result.getOrNull()
        val resolvedValue = if (result.isFailure || (variableName == null && !containsKey(key))) {
            null
        } else if (variableName is String && variableName.startsWith("{") && variableName.endsWith("}")) {
            val cleanName = variableName.substring(1, variableName.lastIndex)

            if (cleanName.contains("#")) {
                resolveNestedVariable(get("variables") as Map<String, Any?>, cleanName)
            } else {
                resolveVariable(get("variables") as? Map<String, Any?> ?: emptyMap(), cleanName)
            }
        } else {
            variableName
        }
        return when (Map::class) {
            Float::class -> if (resolvedValue is Number) resolvedValue.toFloat() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Double::class -> if (resolvedValue is Number) resolvedValue.toDouble() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Int::class -> if (resolvedValue is Number) resolvedValue.toInt() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Long::class -> if (resolvedValue is Number) resolvedValue.toLong() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            else -> resolvedValue as? Map<String, Any?>
        }
    }.invoke(map)?.withVariables(map, "background".startsWith("gradient"))
    // Without a background map there is nothing to draw, so the function returns the receiver
    // before reading color or gradient.
    background?.let { map = it } ?: return this

    // Read from the background map, so a placeholder resolves against that map's own "variables"
    // entry. Only a String survives the final cast.
    val color: String? = fun Map<String, Any?>.(): String? {
        val key = "color"
        val result = runCatching { get(key) }
        result.exceptionOrNull()?.let { println("Error: ${it.message} - $key") }

        val variableName = result.getOrNull()
        val resolvedValue = if (result.isFailure || (variableName == null && !containsKey(key))) {
            null
        } else if (variableName is String && variableName.startsWith("{") && variableName.endsWith("}")) {
            val cleanName = variableName.substring(1, variableName.lastIndex)

            if (cleanName.contains("#")) {
                resolveNestedVariable(get("variables") as Map<String, Any?>, cleanName)
            } else {
                resolveVariable(get("variables") as? Map<String, Any?> ?: emptyMap(), cleanName)
            }
        } else {
            variableName
        }
        return when (String::class) {
            Float::class -> if (resolvedValue is Number) resolvedValue.toFloat() as String else resolvedValue as? String
            Double::class -> if (resolvedValue is Number) resolvedValue.toDouble() as String else resolvedValue as? String
            Int::class -> if (resolvedValue is Number) resolvedValue.toInt() as String else resolvedValue as? String
            Long::class -> if (resolvedValue is Number) resolvedValue.toLong() as String else resolvedValue as? String
            else -> resolvedValue as? String
        }
    }.invoke(map)?.withVariables(map, "color".startsWith("gradient"))

    // Consulted only when no color is given; a value that is not a map gives null and therefore no
    // background.
    val linearGradient: Map<String, Any?>? = fun Map<String, Any?>.(): Map<String, Any?>? {
        val key = "linearGradient"
        val result = runCatching { get(key) }
        result.exceptionOrNull()?.let { println("Error: ${it.message} - $key") }

        val variableName = result.getOrNull()
        val resolvedValue = if (result.isFailure || (variableName == null && !containsKey(key))) {
            null
        } else if (variableName is String && variableName.startsWith("{") && variableName.endsWith("}")) {
            val cleanName = variableName.substring(1, variableName.lastIndex)

            if (cleanName.contains("#")) {
                resolveNestedVariable(get("variables") as Map<String, Any?>, cleanName)
            } else {
                resolveVariable(get("variables") as? Map<String, Any?> ?: emptyMap(), cleanName)
            }
        } else {
            variableName
        }
        return when (Map::class) {
            Float::class -> if (resolvedValue is Number) resolvedValue.toFloat() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Double::class -> if (resolvedValue is Number) resolvedValue.toDouble() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Int::class -> if (resolvedValue is Number) resolvedValue.toInt() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            Long::class -> if (resolvedValue is Number) resolvedValue.toLong() as Map<String, Any?> else resolvedValue as? Map<String, Any?>
            else -> resolvedValue as? Map<String, Any?>
        }
    }.invoke(map)?.withVariables(map, "linearGradient".startsWith("gradient"))

    // Unlike the other reads, a missing key or a failed read gives 0 instead of null. The
    // Int::class branch truncates any Number, so 8.9 becomes 8. A string such as "8" fails the
    // cast and also falls back to 0.
    val cornerRadius: Int = fun Map<String, Any?>.(): Int? {
        val key = "cornerRadius"
        val result = runCatching { get(key) }
        result.exceptionOrNull()?.let { println("Error: ${it.message} - $key") }

        val variableName = result.getOrNull()
        val resolvedValue = if (result.isFailure || (variableName == null && !containsKey(key))) {
            0
        } else if (variableName is String && variableName.startsWith("{") && variableName.endsWith("}")) {
            val cleanName = variableName.substring(1, variableName.lastIndex)

            val response = if (cleanName.contains("#")) {
                resolveNestedVariable(get("variables") as Map<String, Any?>, cleanName)
            } else {
                resolveVariable(get("variables") as? Map<String, Any?> ?: emptyMap(), cleanName)
            }

            when (Int::class) {
                Float::class -> if (response is Number) response.toFloat() as Int else response as? Int
                Double::class -> if (response is Number) response.toDouble() as Int else response as? Int
                Int::class -> if (response is Number) response.toInt() else response as? Int
                Long::class -> if (response is Number) response.toLong() as Int else response as? Int
                else -> response as? Int
            } ?: 0
        } else {
            when (Int::class) {
                Float::class -> if (variableName is Number) variableName.toFloat() as Int else variableName as? Int
                Double::class -> if (variableName is Number) variableName.toDouble() as Int else variableName as? Int
                Int::class -> if (variableName is Number) variableName.toInt() else variableName as? Int
                Long::class -> if (variableName is Number) variableName.toLong() as Int else variableName as? Int
                else -> variableName as? Int
            } ?: 0
        }
        return resolvedValue
    }.invoke(map).withVariables(map, "cornerRadius".startsWith("gradient")) as Int

    // Color takes precedence: when both "color" and "linearGradient" are present, only the solid
    // color is drawn.
    return if (color != null) {
        then(Modifier.background(resolveColor(color, parentText), RoundedCornerShape(cornerRadius.dp)))
    } else if (linearGradient != null) {
        // A null brush, caused by missing stops or by any failure while building it, returns the
        // receiver without any background.
        val brush = createLinearGradientBrush(linearGradient, parentText) ?: return this
        then(Modifier.background(brush, RoundedCornerShape(cornerRadius.dp)))
    } else {
        this
    }
}

/**
 * Builds size, fill and padding modifiers from a component map. screenWidthDp and screenHeightDp
 * are used only to turn "percentPadding" percentages into dp. Every key goes through the same
 * steps: a guarded read, placeholder resolution through resolveTemplateValue, a type cast,
 * withVariables, and then conditional application in the return chain.
 */
internal fun Modifier.buildModifierFromMap(
    map: Map<String, Any?>,
    screenWidthDp: Int,
    screenHeightDp: Int
): Modifier {

    val modifierC = "modifier"
    // Both branches of the fallback give null, so a missing key and an explicit null are treated
    // alike; every key below follows this pattern.
    val maybeModifier = runCatching { map[modifierC] }
        .onFailure { error ->
            println("Error: ${error.message} - $modifierC")
        }
        .getOrNull() ?: run {
        if (map.containsKey(modifierC)) {
            null
        } else {
            null
        }
    }
    // A placeholder for "modifier" resolves against the outer map's "variables".
    val modifierValue = resolveTemplateValue(maybeModifier, map)
    // Map::class never equals the numeric classes, so only the else branch runs and the value is
    // kept only if it is already a map.
    val casterModifierC = when (Map::class) {
        Float::class -> if (modifierValue is Number) modifierValue.toFloat() as Map<String, Any?>? else modifierValue as? Map<String, Any?>
        Double::class -> if (modifierValue is Number) modifierValue.toDouble() as Map<String, Any?>? else modifierValue as? Map<String, Any?>
        Int::class -> if (modifierValue is Number) modifierValue.toInt() as Map<String, Any?>? else modifierValue as? Map<String, Any?>
        Long::class -> if (modifierValue is Number) modifierValue.toLong() as Map<String, Any?>? else modifierValue as? Map<String, Any?>
        else -> modifierValue as? Map<String, Any?>
    }
    // With a single element, firstNotNullOfOrNull returns that element or null, so this step only
    // passes the cast result on.
    val modifierCFinal = arrayOf(casterModifierC)
        .firstNotNullOfOrNull { it }
    val mapWithModifier = modifierCFinal?.withVariables(map, modifierC.contains("gradient"))

    // Falls back to the component map itself, so width, height and the other keys may sit either
    // at the top level or inside "modifier".
    val resolvedMap = mapWithModifier ?: map

    val widthC = "width"
    val maybeWidth = runCatching { resolvedMap[widthC] }
        .onFailure { error ->
            println("Error: ${error.message} - $widthC")
        }
        .getOrNull() ?: run {
        if (resolvedMap.containsKey(widthC)) {
            null
        } else {
            null
        }
    }
    val widthValue = resolveTemplateValue(maybeWidth, resolvedMap)
    // Here the Int::class branch matches, so any Number is truncated: 120.6 becomes 120 dp. A
    // string like "120" fails the cast and is ignored.
    val casterWidthC = when (Int::class) {
        Float::class -> if (widthValue is Number) widthValue.toFloat() as Int? else widthValue as? Int
        Double::class -> if (widthValue is Number) widthValue.toDouble() as Int? else widthValue as? Int
        Int::class -> if (widthValue is Number) widthValue.toInt() else widthValue as? Int
        Long::class -> if (widthValue is Number) widthValue.toLong() as Int? else widthValue as? Int
        else -> widthValue as? Int
    }
    val widthCFinal = arrayOf(casterWidthC)
        .firstNotNullOfOrNull { it }
    val widthCWithVariable = widthCFinal?.withVariables(resolvedMap, widthC.contains("gradient"))

    val heightC = "height"
    val maybeHeight = runCatching { resolvedMap[heightC] }
        .onFailure { error ->
            println("Error: ${error.message} - $heightC")
        }
        .getOrNull() ?: run {
        if (resolvedMap.containsKey(heightC)) {
            null
        } else {
            null
        }
    }
    val heightValue = resolveTemplateValue(maybeHeight, resolvedMap)
    val casterHeightC = when (Int::class) {
        Float::class -> if (heightValue is Number) heightValue.toFloat() as Int? else heightValue as? Int
        Double::class -> if (heightValue is Number) heightValue.toDouble() as Int? else heightValue as? Int
        Int::class -> if (heightValue is Number) heightValue.toInt() else heightValue as? Int
        Long::class -> if (heightValue is Number) heightValue.toLong() as Int? else heightValue as? Int
        else -> heightValue as? Int
    }
    val heightCFinal = arrayOf(casterHeightC)
        .firstNotNullOfOrNull { it }
    val heightCWithVariable = heightCFinal?.withVariables(resolvedMap, heightC.contains("gradient"))

    val sizeC = "size"
    val maybeSize = runCatching { resolvedMap[sizeC] }
        .onFailure { error ->
            println("Error: ${error.message} - $sizeC")
        }
        .getOrNull() ?: run {
        if (resolvedMap.containsKey(sizeC)) {
            null
        } else {
            null
        }
    }
    val sizeValue = resolveTemplateValue(maybeSize, resolvedMap)
    // "size" is later applied as one dp value for both width and height.
    val casterSizeC = when (Int::class) {
        Float::class -> if (sizeValue is Number) sizeValue.toFloat() as Int? else sizeValue as? Int
        Double::class -> if (sizeValue is Number) sizeValue.toDouble() as Int? else sizeValue as? Int
        Int::class -> if (sizeValue is Number) sizeValue.toInt() else sizeValue as? Int
        Long::class -> if (sizeValue is Number) sizeValue.toLong() as Int? else sizeValue as? Int
        else -> sizeValue as? Int
    }
    val sizeCFinal = arrayOf(casterSizeC)
        .firstNotNullOfOrNull { it }
    val sizeCWithVariable = sizeCFinal?.withVariables(resolvedMap, sizeC.contains("gradient"))

    val fillMaxWidthC = "fillMaxWidth"
    val maybeFillMaxWidth = runCatching { resolvedMap[fillMaxWidthC] }
        .onFailure { error ->
            println("Error: ${error.message} - $fillMaxWidthC")
        }
        .getOrNull() ?: run {
        if (resolvedMap.containsKey(fillMaxWidthC)) {
            null
        } else {
            null
        }
    }
    val fillMaxWidthValue = resolveTemplateValue(maybeFillMaxWidth, resolvedMap)
    // Boolean::class matches no branch, so only a real Boolean counts. Values such as 1, 0 or
    // "true" give null and leave the fill unapplied.
    val casterFillMaxWidthC = when (Boolean::class) {
        Float::class -> if (fillMaxWidthValue is Number) fillMaxWidthValue.toFloat() as Boolean? else fillMaxWidthValue as? Boolean
        Double::class -> if (fillMaxWidthValue is Number) fillMaxWidthValue.toDouble() as Boolean? else fillMaxWidthValue as? Boolean
        Int::class -> if (fillMaxWidthValue is Number) fillMaxWidthValue.toInt() as Boolean? else fillMaxWidthValue as? Boolean
        Long::class -> if (fillMaxWidthValue is Number) fillMaxWidthValue.toLong() as Boolean? else fillMaxWidthValue as? Boolean
        else -> fillMaxWidthValue as? Boolean
    }
    val fillMaxWidthCFinal = arrayOf(casterFillMaxWidthC)
        .firstNotNullOfOrNull { it }
    val fillMaxWidthCWithVariable = fillMaxWidthCFinal?.withVariables(resolvedMap, fillMaxWidthC.contains("gradient"))

    val fillMaxHeightC = "fillMaxHeight"
    val maybeFillMaxHeight = runCatching { resolvedMap[fillMaxHeightC] }
        .onFailure { error ->
            println("Error: ${error.message} - $fillMaxHeightC")
        }
        .getOrNull() ?: run {
        if (resolvedMap.containsKey(fillMaxHeightC)) {
            null
        } else {
            null
        }
    }
    val fillMaxHeightValue = resolveTemplateValue(maybeFillMaxHeight, resolvedMap)
    val casterFillMaxHeightC = when (Boolean::class) {
        Float::class -> if (fillMaxHeightValue is Number) fillMaxHeightValue.toFloat() as Boolean? else fillMaxHeightValue as? Boolean
        Double::class -> if (fillMaxHeightValue is Number) fillMaxHeightValue.toDouble() as Boolean? else fillMaxHeightValue as? Boolean
        Int::class -> if (fillMaxHeightValue is Number) fillMaxHeightValue.toInt() as Boolean? else fillMaxHeightValue as? Boolean
        Long::class -> if (fillMaxHeightValue is Number) fillMaxHeightValue.toLong() as Boolean? else fillMaxHeightValue as? Boolean
        else -> fillMaxHeightValue as? Boolean
    }
    val fillMaxHeightCFinal = arrayOf(casterFillMaxHeightC)
        .firstNotNullOfOrNull { it }
    val fillMaxHeightCWithVariable = fillMaxHeightCFinal?.withVariables(resolvedMap, fillMaxHeightC.contains("gradient"))

    val fillMaxSizeC = "fillMaxSize"
    val maybeFillMaxSize = runCatching { resolvedMap[fillMaxSizeC] }
        .onFailure { error ->
            println("Error: ${error.message} - $fillMaxSizeC")
        }
        .getOrNull() ?: run {
        if (resolvedMap.containsKey(fillMaxSizeC)) {
            null
        } else {
            null
        }
    }
    val fillMaxSizeValue = resolveTemplateValue(maybeFillMaxSize, resolvedMap)
    val casterFillMaxSizeC = when (Boolean::class) {
        Float::class -> if (fillMaxSizeValue is Number) fillMaxSizeValue.toFloat() as Boolean? else fillMaxSizeValue as? Boolean
        Double::class -> if (fillMaxSizeValue is Number) fillMaxSizeValue.toDouble() as Boolean? else fillMaxSizeValue as? Boolean
        Int::class -> if (fillMaxSizeValue is Number) fillMaxSizeValue.toInt() as Boolean? else fillMaxSizeValue as? Boolean
        Long::class -> if (fillMaxSizeValue is Number) fillMaxSizeValue.toLong() as Boolean? else fillMaxSizeValue as? Boolean
        else -> fillMaxSizeValue as? Boolean
    }
    val fillMaxSizeCFinal = arrayOf(casterFillMaxSizeC)
        .firstNotNullOfOrNull { it }
    val fillMaxSizeCWithVariable = fillMaxSizeCFinal?.withVariables(resolvedMap, fillMaxSizeC.contains("gradient"))

    val paddingC = "padding"
    val maybePadding = runCatching { resolvedMap[paddingC] }
        .onFailure { error ->
            println("Error: ${error.message} - $paddingC")
        }
        .getOrNull() ?: run {
        if (resolvedMap.containsKey(paddingC)) {
            null
        } else {
            null
        }
    }
    val paddingValue = resolveTemplateValue(maybePadding, resolvedMap)
    // Padding must be a map of sides, for example {"all": 8, "start": 4}, which is handed whole to
    // applyPaddingMap. A bare number is dropped by the cast.
    val casterPaddingC = when (Map::class) {
        Float::class -> if (paddingValue is Number) paddingValue.toFloat() as Map<String, Any?>? else paddingValue as? Map<String, Any?>
        Double::class -> if (paddingValue is Number) paddingValue.toDouble() as Map<String, Any?>? else paddingValue as? Map<String, Any?>
        Int::class -> if (paddingValue is Number) paddingValue.toInt() as Map<String, Any?>? else paddingValue as? Map<String, Any?>
        Long::class -> if (paddingValue is Number) paddingValue.toLong() as Map<String, Any?>? else paddingValue as? Map<String, Any?>
        else -> paddingValue as? Map<String, Any?>
    }
    val paddingCFinal = arrayOf(casterPaddingC)
        .firstNotNullOfOrNull { it }
    val paddingCWithVariable = paddingCFinal?.withVariables(resolvedMap, paddingC.contains("gradient"))

    val percentPaddingC = "percentPadding"
    val maybePercentPadding = runCatching { resolvedMap[percentPaddingC] }
        .onFailure { error ->
            println("Error: ${error.message} - $percentPaddingC")
        }
        .getOrNull() ?: run {
        if (resolvedMap.containsKey(percentPaddingC)) {
            null
        } else {
            null
        }
    }
    val percentPaddingValue = resolveTemplateValue(maybePercentPadding, resolvedMap)
    // Same shape as "padding", but its numbers are percentages of the screen size passed in, not
    // dp.
    val casterPercentPaddingC = when (Map::class) {
        Float::class -> if (percentPaddingValue is Number) percentPaddingValue.toFloat() as Map<String, Any?>? else percentPaddingValue as? Map<String, Any?>
        Double::class -> if (percentPaddingValue is Number) percentPaddingValue.toDouble() as Map<String, Any?>? else percentPaddingValue as? Map<String, Any?>
        Int::class -> if (percentPaddingValue is Number) percentPaddingValue.toInt() as Map<String, Any?>? else percentPaddingValue as? Map<String, Any?>
        Long::class -> if (percentPaddingValue is Number) percentPaddingValue.toLong() as Map<String, Any?>? else percentPaddingValue as? Map<String, Any?>
        else -> percentPaddingValue as? Map<String, Any?>
    }
    val percentPaddingCFinal = arrayOf(casterPercentPaddingC)
        .firstNotNullOfOrNull { it }
    val percentPaddingCWithVariable = percentPaddingCFinal?.withVariables(resolvedMap, percentPaddingC.contains("gradient"))

    // The order sets the modifier chain: size and fill constraints come first, then explicit
    // height and width, and both paddings last, so padding sits inside whatever size was set. A
    // missing value skips its step, and a false fill flag returns the modifier unchanged.
    return this
        .ifNotNull(sizeCWithVariable, ::applySize)
        .ifNotNull(fillMaxHeightCWithVariable, ::applyFillMaxHeight)
        .ifNotNull(fillMaxWidthCWithVariable, ::applyFillMaxWidth)
        .ifNotNull(fillMaxSizeCWithVariable, ::applyFillMaxSize)
        .ifNotNull(heightCWithVariable, ::applyHeight)
        .ifNotNull(widthCWithVariable, ::applyWidth)
        .ifNotNull(paddingCWithVariable) { value ->
            applyPadding(this, value)
        }
        .ifNotNull(percentPaddingCWithVariable) { value ->
            applyPercentPadding(screenWidthDp, screenHeightDp, this, value)
        }

}

// A "{name}" string is looked up in the source's "variables"; a name starting with "#" is resolved as nested.
private fun resolveTemplateValue(value: Any?, source: Map<String, Any?>): Any? {
    // For "{gap}" the name becomes "gap". The test accepts a "{" anywhere in the string, yet the
    // cut always drops exactly the first and last characters.
    if (value is String && value.contains("{") && value.endsWith("}")) {
        val realName = value.substring(1, value.lastIndex)
        // Here only names that begin with "#" go to nested resolution, whereas the other readers
        // in this file test for "#" anywhere in the name.
        return if (realName.startsWith("#")) {
            resolveNestedVariable(source["variables"] as Map<String, Any?>, realName)
        } else {
            ((source["variables"] as? Map<String, Any?>) ?: emptyMap()).resolveVariable(realName)
        }
    }
    return value
}

/**
 * Sets both dimensions to sizeDp dp, so 48 gives a 48 by 48 dp box.
 */
private fun applySize(modifier: Modifier, sizeDp: Int): Modifier {
    return modifier.size(sizeDp.dp)

}

/**
 * A false flag leaves the modifier untouched rather than adding any fill.
 */
private fun applyFillMaxHeight(modifier: Modifier, enabled: Boolean): Modifier {
    return if (enabled) modifier.fillMaxHeight() else modifier
}

private fun applyFillMaxWidth(modifier: Modifier, enabled: Boolean): Modifier {
    return if (enabled) modifier.fillMaxWidth() else modifier
}

private fun applyFillMaxSize(modifier: Modifier, enabled: Boolean): Modifier {
    return if (enabled) modifier.fillMaxSize() else modifier
}

private fun applyHeight(modifier: Modifier, heightDp: Int): Modifier {
    return modifier.height(heightDp.dp)
}

private fun applyWidth(modifier: Modifier, widthDp: Int): Modifier {
    return modifier.width(widthDp.dp)
}

private fun applyPadding(modifier: Modifier, paddingMap: Map<String, Any?>): Modifier {
    return modifier.applyPaddingMap(paddingMap)
}

/**
 * Reorders the arguments so that the screen size captured by buildModifierFromMap reaches
 * applyPercentPaddingMap alongside the padding map.
 */
private fun applyPercentPadding(
    screenWidthDp: Int,
    screenHeightDp: Int,
    modifier: Modifier,
    paddingMap: Map<String, Any?>
): Modifier {
    return modifier.applyPercentPaddingMap(paddingMap, screenWidthDp, screenHeightDp)
}

// Resolves a "{name}" placeholder against the "variables" entry of the given map; other values pass through.
private fun resolveValue(value: Any?, variables: Map<String, Any?>): Any? {
    // The variables parameter is the whole map whose "variables" entry is consulted, such as the
    // gradient map or a single color stop.
    return if (value is String && value.startsWith("{") && value.endsWith("}")) {
        val variableName = value.substring(1, value.lastIndex)
        if (variableName.contains("#")) {
            resolveNestedVariable(variables["variables"] as Map<String, Any?>, variableName)
        } else {
            resolveVariable(variables["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
    } else {
        value
    }
}

/**
 * Builds a linear gradient brush from "colorStops", "start" and "end". Everything runs inside
 * runCatching, so any exception becomes a null result instead of escaping to the caller; examples
 * are a stop that is not a map, or a "#" name with no variables map. darkMode is used only when
 * resolveColor is called for each stop.
 */
@Composable
fun createLinearGradientBrush(gradientMap: Map<String, Any?>, darkMode: Boolean): Brush? {
    return runCatching {
        // Alias, so that placeholders in the top-level gradient keys resolve against the gradient
        // map's own "variables".
        val variables = gradientMap

        // Must resolve to a List, and each element is then treated as a map with "position" and
        // "color".
        val colorStops = runCatching { gradientMap["colorStops"] }
            .onFailure { println("Error: ${it.message} - colorStops") }
            .getOrNull()
            .let { resolveValue(it, variables) as? List<*> }
            ?.let { withVariables(it, variables, "colorStops".startsWith("gradient")) }

        val start = runCatching { gradientMap["start"] }
            .onFailure { println("Error: ${it.message} - start") }
            .getOrNull()
            .let { resolveValue(it, variables) as? Map<String, Any?> }
            ?.let { withVariables(it, variables, "start".startsWith("gradient")) }

        val end = runCatching { gradientMap["end"] }
            .onFailure { println("Error: ${it.message} - end") }
            .getOrNull()
            .let { resolveValue(it, variables) as? Map<String, Any?> }
            ?.let { withVariables(it, variables, "end".startsWith("gradient")) }

        // Stops keep their list order and become (position, color) pairs for Brush.linearGradient,
        // which reads each position as a fraction along the gradient line. For example, 0.0 to
        // white and 1.0 to black.
        val colorStopsList = colorStops?.mapNotNull { stop ->
            val stopMap = stop as Map<String, Any?>

            // The position must resolve to a Number. Placeholders inside a stop resolve against
            // that stop's own "variables", not the gradient's.
            val position = runCatching { stopMap["position"] }
                .onFailure { println("Error: ${it.message} - position") }
                .getOrNull()
                .let { resolveValue(it, stopMap) as? Number }
                ?.let { withVariables(it, stopMap, "position".startsWith("gradient")) }
            val colorName = runCatching { stopMap["color"] }
                .onFailure { println("Error: ${it.message} - color") }
                .getOrNull()
                .let { resolveValue(it, stopMap) as? String }
                ?.let { withVariables(it, stopMap, "color".startsWith("gradient")) }

            // A stop missing either part is dropped rather than failing the whole gradient.
            if (position == null || colorName == null) return@mapNotNull null
            val color = resolveColor(colorName, darkMode)
            position.toFloat() to color
        }

        // Missing coordinates default to Compose's own linear gradient defaults: the start at (0,
        // 0) and the end at infinity, which reaches the bottom-right of the drawn area. Each axis
        // defaults on its own, so an end of {"x": 200} gives (200, infinity).
        val startX = (start?.get("x") as? Number)?.toFloat() ?: 0f
        val startY = (start?.get("y") as? Number)?.toFloat() ?: 0f
        val endX = (end?.get("x") as? Number)?.toFloat() ?: Float.POSITIVE_INFINITY
        val endY = (end?.get("y") as? Number)?.toFloat() ?: Float.POSITIVE_INFINITY
        // An empty or missing stop list yields null, and backgroundMap then draws no background.
        if (colorStopsList != null && colorStopsList.isNotEmpty()) {
            // A single stop is doubled, so [(0.5, red)] becomes two identical stops. The brush
            // always gets at least two stops, and this case paints one flat color.
            return@runCatching Brush.linearGradient(
                *(if (colorStopsList.size == 1) colorStopsList + colorStopsList else colorStopsList).toTypedArray(),
                start = Offset(startX, startY),
                end = Offset(endX, endY)
            )
        } else {
            return@runCatching null
        }
    }.getOrNull()
}

/**
 * Applies the dp padding entries of [paddingMap] ("all", "horizontal", "vertical", "start", "top",
 * "end", "bottom"), each a number or a "{name}" variable; fractions are truncated like sizes.
 */
fun Modifier.applyPaddingMap(paddingMap: Map<String, Any?>): Modifier {
    // Reads one side and returns it as an Int or null, so a string such as "8", or a variable that
    // is not numeric, skips that side.
    fun read(key: String): Int? {
        val value = runCatching { paddingMap[key] }.onFailure { println("Error: ${it.message} - $key") }.getOrNull()
        val resolved = if (value is String && value.startsWith("{") && value.endsWith("}")) {
            val name = value.substring(1, value.lastIndex)
            if (name.contains("#")) resolveNestedVariable(paddingMap["variables"] as Map<String, Any?>, name)
            else resolveVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
        } else value
        return (resolved as? Number)?.toInt()
    }
    // Padding modifiers stack, so the sides add up: {"all": 8, "start": 4} gives 12 dp at the
    // start and 8 dp on the other sides. Any key may be absent.
    return ifNotNull(read("all")) { paddingAll(it) }
        .ifNotNull(read("horizontal")) { paddingHorizontal(it) }
        .ifNotNull(read("vertical")) { paddingVertical(it) }
        .ifNotNull(read("start")) { paddingStart(it) }
        .ifNotNull(read("top")) { paddingTop(it) }
        .ifNotNull(read("end")) { paddingEnd(it) }
        .ifNotNull(read("bottom")) { paddingBottom(it) }
}

/**
 * Start and end follow the layout direction, so start is the right edge in right-to-left layouts.
 */
private fun Modifier.paddingAll(size: Int) = this.padding(size.dp)
private fun Modifier.paddingHorizontal(size: Int) = this.padding(horizontal = size.dp)
private fun Modifier.paddingVertical(size: Int) = this.padding(vertical = size.dp)
private fun Modifier.paddingStart(size: Int) = this.padding(start = size.dp)
private fun Modifier.paddingTop(size: Int) = this.padding(top = size.dp)
private fun Modifier.paddingEnd(size: Int) = this.padding(end = size.dp)
private fun Modifier.paddingBottom(size: Int) = this.padding(bottom = size.dp)

// Parses "#RGB", "#ARGB", "#RRGGBB" or "#AARRGGBB" (the "#" is optional); returns null on any other input.
fun parseColor(colorStr: String): Color? {
    try {
        var str = colorStr
        if (str.startsWith("#")) str = str.substring(1)
        return when (str.length) {
            // Short forms double each digit and add full alpha: "#F0A" becomes FFFF00AA, which is
            // opaque with red FF, green 00 and blue AA.
            3 -> Color("FF${str[0]}${str[0]}${str[1]}${str[1]}${str[2]}${str[2]}".toLong(16))
            // The four-digit form keeps its first digit as alpha, so "8F0A" becomes 88FF00AA.
            4 -> Color("${str[0]}${str[0]}${str[1]}${str[1]}${str[2]}${str[2]}${str[3]}${str[3]}".toLong(16))
            // Six digits get alpha forced to FF, so the color is always opaque.
            6 -> Color(str.toLong(16) or 0xff000000L)
            // Eight digits are read as AARRGGBB exactly as written.
            8 -> Color(str.toLong(16))
            else -> null
        }
    } catch (e: Exception) {
        return null
    }
}

/**
 * Applies the padding entries of [paddingMap] ("all", "horizontal", "vertical", "start", "top",
 * "end", "bottom"). Each value is either a number or a "{name}" reference that is resolved
 * from the "variables" entry of the map.
 */
fun Modifier.applyPercentPaddingMap(
    paddingMap: Map<String, Any?>,
    screenWidthDp: Int,
    screenHeightDp: Int,
): Modifier {

    // Each side is read into a Float percentage. A name containing "#" is still handed to
    // resolveVariable, but only after a hard cast of "variables", which throws when that entry is
    // missing because the cast sits outside the runCatching.
    val all = paddingMap.runCatching { get("all") }
        .onFailure { exception -> println("Error: ${exception.message} - all") }
        .getOrNull()
        ?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {              // check if value is variable syntax
                val nameCleaned = value.substring(1, value.lastIndex) // remove { and } value
                val nameValue = if (nameCleaned.contains("#")) {
                    (paddingMap["variables"] as Map<String, Any?>).resolveVariable(nameCleaned)
                } else {
                    (paddingMap["variables"] as? Map<String, Any?> ?: emptyMap())
                        .resolveVariable(nameCleaned)
                }
                // Any Number becomes a Float, so 5 gives 5f. A string such as "5" gives null, and
                // that side is skipped.
                if (nameValue is Number) nameValue.toFloat() else nameValue as? Float
            } else {
                if (value is Number) value.toFloat() else value as? Float
            }
        }
        ?.let { it.withVariables<Float>(paddingMap, "all".startsWith("gradient")) }

    // Same reading as "all". The one-letter values h, v, s, t, e and b hold horizontal, vertical,
    // start, top, end and bottom.
    val h = paddingMap.runCatching { get("horizontal") }
        .onFailure { exception -> println("Error: ${exception.message} - horizontal") }
        .getOrNull()
        ?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {                                 // check if value is variable syntax
                val nameCleaned = value.substring(1, value.lastIndex) // remove { and } value
                val nameValue = if (nameCleaned.contains("#")) {
                    (paddingMap["variables"] as Map<String, Any?>).resolveVariable(nameCleaned)
                } else {
                    (paddingMap["variables"] as? Map<String, Any?> ?: emptyMap())
                        .resolveVariable(nameCleaned)
                }
                if (nameValue is Number) nameValue.toFloat() else nameValue as? Float
            } else {
                if (value is Number) value.toFloat() else value as? Float
            }
        }
        ?.let { it.withVariables<Float>(paddingMap, "horizontal".startsWith("gradient")) }

    val v = paddingMap.runCatching { get("vertical") }
        .onFailure { exception -> println("Error: ${exception.message} - vertical") }
        .getOrNull()
        ?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {              // check if value is variable syntax
                val nameCleaned = value.substring(1, value.lastIndex) // remove { and } value
                val nameValue = if (nameCleaned.contains("#")) {
                    (paddingMap["variables"] as Map<String, Any?>).resolveVariable(nameCleaned)
                } else {
                    (paddingMap["variables"] as? Map<String, Any?> ?: emptyMap())
                        .resolveVariable(nameCleaned)
                }
                if (nameValue is Number) nameValue.toFloat() else nameValue as? Float
            } else {
                if (value is Number) value.toFloat() else value as? Float
            }
        }
        ?.let { it.withVariables<Float>(paddingMap, "vertical".startsWith("gradient")) }

    val s = paddingMap.runCatching { get("start") }
        .onFailure { exception -> println("Error: ${exception.message} - start") }
        .getOrNull()
        ?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {              // check if value is variable syntax
                val nameCleaned = value.substring(1, value.lastIndex) // remove { and } value
                val nameValue = if (nameCleaned.contains("#")) {
                    (paddingMap["variables"] as Map<String, Any?>).resolveVariable(nameCleaned)
                } else {
                    (paddingMap["variables"] as? Map<String, Any?> ?: emptyMap())
                        .resolveVariable(nameCleaned)
                }
                if (nameValue is Number) nameValue.toFloat() else nameValue as? Float
            } else {
                if (value is Number) value.toFloat() else value as? Float
            }
        }
        ?.let { it.withVariables<Float>(paddingMap, "start".startsWith("gradient")) }

    val t = paddingMap.runCatching { get("top") }
        .onFailure { exception -> println("Error: ${exception.message} - top") }
        .getOrNull()
        ?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {           // check if value is variable syntax
                val nameCleaned = value.substring(1, value.lastIndex) // remove { and } value
                val nameValue = if (nameCleaned.contains("#")) {
                    (paddingMap["variables"] as Map<String, Any?>).resolveVariable(nameCleaned)
                } else {
                    (paddingMap["variables"] as? Map<String, Any?> ?: emptyMap())
                        .resolveVariable(nameCleaned)
                }
                if (nameValue is Number) nameValue.toFloat() else nameValue as? Float
            } else {
                if (value is Number) value.toFloat() else value as? Float
            }
        }
        ?.let { it.withVariables<Float>(paddingMap, "top".startsWith("gradient")) }

    val e = paddingMap.runCatching { get("end") }
        .onFailure { exception -> println("Error: ${exception.message} - end") }
        .getOrNull()
        ?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {              // check if value is variable syntax
                val nameCleaned = value.substring(1, value.lastIndex) // remove { and } value
                val nameValue = if (nameCleaned.contains("#")) {
                    (paddingMap["variables"] as Map<String, Any?>).resolveVariable(nameCleaned)
                } else {
                    (paddingMap["variables"] as? Map<String, Any?> ?: emptyMap())
                        .resolveVariable(nameCleaned)
                }
                if (nameValue is Number) nameValue.toFloat() else nameValue as? Float
            } else {
                if (value is Number) value.toFloat() else value as? Float
            }
        }
        ?.let { it.withVariables<Float>(paddingMap, "end".startsWith("gradient")) }

    val b = paddingMap.runCatching { get("bottom") }
        .onFailure { exception -> println("Error: ${exception.message} - bottom") }
        .getOrNull()
        ?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {           // check if value is variable syntax
                val nameCleaned = value.substring(1, value.lastIndex) // remove { and } value
                val nameValue = if (nameCleaned.contains("#")) {
                    (paddingMap["variables"] as Map<String, Any?>).resolveVariable(nameCleaned)
                } else {
                    (paddingMap["variables"] as? Map<String, Any?> ?: emptyMap())
                        .resolveVariable(nameCleaned)
                }
                if (nameValue is Number) nameValue.toFloat() else nameValue as? Float
            } else {
                if (value is Number) value.toFloat() else value as? Float
            }
        }
        ?.let { it.withVariables<Float>(paddingMap, "bottom".startsWith("gradient")) }

    // Each percentage is turned into dp against the matching screen axis: horizontal, start and
    // end use the width, while vertical, top and bottom use the height. As with dp padding, the
    // entries stack, so "all" and "start" both add to the start edge.
    return ifNotNull(all) { value -> resolvePaddingPercent(screenWidthDp, screenHeightDp, this, value) }
        .ifNotNull(h) { value -> resolvePaddingHorizontalPercent(screenWidthDp, this, value) }
        .ifNotNull(v) { value -> resolvePaddingVerticalPercent(screenHeightDp, this, value) }
        .ifNotNull(s) { value -> resolvePaddingLeftPercent(screenWidthDp, this, value) }
        .ifNotNull(t) { value -> resolvePaddingTopPercent(screenHeightDp, this, value) }
        .ifNotNull(e) { value -> resolvePaddingRightPercent(screenWidthDp, this, value) }
        .ifNotNull(b) { value -> resolvePaddingBottomPercent(screenHeightDp, this, value) }
}

/**
 * On a 360 by 640 dp screen, 5 percent gives 18 dp at the start and end and 32 dp at the top and
 * bottom, so one percentage yields different insets per axis.
 */
private fun resolvePaddingPercent(
    screenWidth: Int,
    screenHeight: Int,
    modifier: Modifier,
    percent: Float
): Modifier {
    val width = percentOfWidth(screenWidth, percent)
    val height = percentOfHeight(screenHeight, percent)
    return modifier.padding(
        start = width.dp, top = height.dp,
        end = width.dp, bottom = height.dp
    )
}

private fun resolvePaddingHorizontalPercent(screenWidth: Int, modifier: Modifier, percent: Float): Modifier {
    val width = percentOfWidth(screenWidth, percent)
    return modifier.padding(horizontal = width.dp)
}

private fun resolvePaddingVerticalPercent(screenHeight: Int, modifier: Modifier, percent: Float): Modifier {
    val height = percentOfHeight(screenHeight, percent)
    return modifier.padding(vertical = height.dp)
}

private fun resolvePaddingLeftPercent(screenWidth: Int, modifier: Modifier, percent: Float): Modifier {
    val width = percentOfWidth(screenWidth, percent)
    return modifier.padding(start = width.dp)
}

private fun resolvePaddingTopPercent(screenHeight: Int, modifier: Modifier, percent: Float): Modifier {
    val height = percentOfHeight(screenHeight, percent)
    return modifier.padding(top = height.dp)
}

private fun resolvePaddingRightPercent(screenWidth: Int, modifier: Modifier, percent: Float): Modifier {
    val width = percentOfWidth(screenWidth, percent)
    return modifier.padding(end = width.dp)
}

private fun resolvePaddingBottomPercent(screenHeight: Int, modifier: Modifier, percent: Float): Modifier {
    val height = percentOfHeight(screenHeight, percent)
    return modifier.padding(bottom = height.dp)
}

/**
 * percent is a Float, so the division keeps fractions: 360 * (12.5 / 100) gives 45.0 dp. There is
 * no clamp, and Compose padding rejects negative values by throwing.
 */
private fun percentOfWidth(width: Int, percent: Float): Float {
    return (width * (percent / 100))
}

private fun percentOfHeight(height: Int, percent: Float): Float {
    return (height * (percent / 100))
}

/**
 * Adds vertical and horizontal scrolling when "verticalScroll" or "horizontalScroll" is true. The
 * scroll states come as lambdas that are invoked only when the matching flag is true, so no
 * ScrollState is obtained for a component that does not scroll.
 */
fun Modifier.applyScrollModifiers(
    componentMap: Map<String, Any?>,
    horizontalScrollState: () -> ScrollState,
    verticalScrollState: () -> ScrollState
): Modifier {
    // Resolve modifier map once
    val modifierMap = runCatching { componentMap["modifier"] }
        .onFailure { println("Error: ${it.message} - modifier") }
        .getOrNull()
        ?.let { value ->
            // A "{name}" string refers to a variable
            if (value is String && value.startsWith("{") && value.endsWith("}")) {
                // "{name}" is stripped to "name". A "#" name needs a "variables" map on
                // componentMap, and that hard cast is outside the runCatching.
                val varName = value.substring(1, value.lastIndex)
                if (varName.contains("#")) {
                    val variablesMap = componentMap["variables"] as Map<String, Any?>
                    resolveNestedVariable(variablesMap, varName)
                } else {
                    val variablesMap = componentMap["variables"] as? Map<String, Any?>
                    resolveVariable(variablesMap ?: emptyMap(), varName)
                }
            } else value
        }
        ?.let { it as? Map<String, Any?> }
        ?.withVariables(componentMap, "modifier".startsWith("gradient"))
        ?: componentMap

    // Helper to resolve and cast property
    fun resolveScrollProperty(key: String): Boolean? {
        // Reads from modifierMap, which is either the resolved "modifier" map or the component map
        // itself, and resolves placeholders against that same map's "variables". Only a real
        // Boolean survives, so "true" as a string is ignored.
        return runCatching { modifierMap[key] }
            .onFailure { println("Error: ${it.message} - $key") }
            .getOrNull()
            ?.let { value ->
                if (value is String && value.startsWith("{") && value.endsWith("}")) {
                    val varName = value.substring(1, value.lastIndex)
                    if (varName.contains("#")) {
                        val variablesMap = modifierMap["variables"] as Map<String, Any?>
                        resolveNestedVariable(variablesMap, varName)
                    } else {
                        val variablesMap = modifierMap["variables"] as? Map<String, Any?>
                        resolveVariable(variablesMap ?: emptyMap(), varName)
                    }
                } else value
            }
            ?.let { it as? Boolean }
            ?.withVariables(modifierMap, key.startsWith("gradient"))
    }

    // Both flags are read up front into a Pair and destructured; each is null when its key is
    // absent.
    val (
        verticalScroll,
        horizontalScroll
    ) = resolveScrollProperty("verticalScroll") to resolveScrollProperty("horizontalScroll")

    // Vertical scrolling is applied before horizontal, and a missing flag skips its step.
    return this
        .ifNotNull(verticalScroll) { condition ->
            verticalScrollIf(verticalScrollState, this, condition)
        }
        .ifNotNull(horizontalScroll) { condition ->
            horizontalScrollIf(horizontalScrollState, this, condition)
        }
}

private fun verticalScrollIf(
    function: () -> ScrollState,
    modifier: Modifier,
    b: Boolean
): Modifier {
    return if (b) {
        Modifier.verticalScroll(function.invoke())
    } else {
        modifier
    }
}

private fun horizontalScrollIf(
    function: () -> ScrollState,
    modifier: Modifier,
    b: Boolean
): Modifier {
    return if (b) {
        Modifier.horizontalScroll(function.invoke())
    } else {
        modifier
    }
}

/**
 * Gives a child a weight inside a Row or Column. The weight applies only when the value read from
 * objectLocal is a RowScope or ColumnScope; in any other case the receiver is returned unchanged.
 * The function is Composable because reading a CompositionLocal's current value needs composition.
 */
@Composable
fun Modifier.weightMap(map: Map<String, Any?>): Modifier {
    val modifierRaw = runCatching { map["modifier"] }
        .onFailure { println("Error: ${it.message} - modifier") }
        .getOrNull()

    // A "{key}" value is looked up in the "variables" map
    val modifierMap = if (modifierRaw is String && modifierRaw.startsWith("{") && modifierRaw.endsWith("}")) {
        // "{w}" becomes "w". As in the other readers, a "#" name is resolved as nested and needs a
        // "variables" map on the component.
        val layoutKey = modifierRaw.substring(1, modifierRaw.lastIndex)
        val resolved = if (layoutKey.contains("#")) {
            resolveNestedVariable(map["variables"] as Map<String, Any?>, layoutKey)
        } else {
            val v = map["variables"] as? Map<String, Any?>
            resolveVariable(v ?: emptyMap(), layoutKey)
        }
        resolved as? Map<String, Any?>
    } else {
        modifierRaw as? Map<String, Any?>
    }?.withVariables(map, "modifier".startsWith("gradient"))

    // With no modifier map, the weight is read from the component map directly.
    val modifierMapProcessed = modifierMap ?: map

    val weightRaw = runCatching { modifierMapProcessed["weight"] }
        .onFailure { println("Error: ${it.message} - weight") }
        .getOrNull()

    // A Number becomes a Float, so 1 gives 1f. Compose requires a weight greater than zero, so 0
    // or a negative value throws inside weight().
    val weightValue = if (weightRaw is String && weightRaw.startsWith("{") && weightRaw.endsWith("}")) {
        val layoutKey = weightRaw.substring(1, weightRaw.lastIndex)
        val resolved = if (layoutKey.contains("#")) {
            resolveNestedVariable(modifierMapProcessed["variables"] as Map<String, Any?>, layoutKey)
        } else {
            val v = modifierMapProcessed["variables"] as? Map<String, Any?>
            resolveVariable(v ?: emptyMap(), layoutKey)
        }
        if (resolved is Number) resolved.toFloat() else resolved as? Float
    } else {
        if (weightRaw is Number) weightRaw.toFloat() else weightRaw as? Float
    }?.withVariables(modifierMapProcessed, "weight".startsWith("gradient"))

    val weightModifier = if (weightValue == null) {
        null
    } else {
        // RowScope and ColumnScope each define their own weight extension, which is why there are
        // two branches with the same body.
        when (val layoutScope = objectLocal.current) {
            is RowScope -> with(layoutScope) { Modifier.weight(weightValue) }
            is ColumnScope -> with(layoutScope) { Modifier.weight(weightValue) }
            else -> null
        }
    }

    // then with the empty Modifier returns the receiver itself, so a missing weight adds nothing
    // to the chain.
    return this.then(weightModifier ?: Modifier)
}
