package com.evritec.composeremote.component

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evritec.composeremote.utils.resolveVariable

/**
 * Builds the modifier chain from an optional "modifier" sub-map. It reads size, width, height, the
 * three fill flags, padding and percentPadding. The screen sizes in dp are used only for
 * percentPadding.
 */
private fun Modifier.buildModifierFromMap(
    map: Map<String, Any?>,
    screenWidthDp: Int,
    screenHeightDp: Int
): Modifier {

    val modifierC = "modifier"
    // A missing key, an explicit null and a failed lookup all end as null. Only the failure is
    // printed.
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
    // The entry may be a "{name}" template, resolved against the "variables" of the outer map
    // before its type is checked.
    val modifierValue = resolveTemplateValue(maybeModifier, map)
    // The subject is the Map class itself, so only the else branch can match. A value that is not
    // a Map becomes null.
    val casterModifierC = when (Map::class) {
        Float::class -> if (modifierValue is Number) modifierValue.toFloat() as Map<String, Any?>? else modifierValue as? Map<String, Any?>
        Double::class -> if (modifierValue is Number) modifierValue.toDouble() as Map<String, Any?>? else modifierValue as? Map<String, Any?>
        Int::class -> if (modifierValue is Number) modifierValue.toInt() as Map<String, Any?>? else modifierValue as? Map<String, Any?>
        Long::class -> if (modifierValue is Number) modifierValue.toLong() as Map<String, Any?>? else modifierValue as? Map<String, Any?>
        else -> modifierValue as? Map<String, Any?>
    }
    val modifierCFinal = arrayOf(casterModifierC)
        .firstNotNullOfOrNull { it }
    // The flag is false because "modifier" does not contain "gradient".
    val mapWithModifier = modifierCFinal?.withVariables(map, modifierC.contains("gradient"))

    // Without a usable "modifier" map, the keys below are read from the top-level map itself.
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
    // Only the Int branch matches here, so any Number is truncated toward zero. For example, 12.7
    // becomes 12. A String such as "12" is neither a Number nor an Int, so it becomes null and no
    // width is applied.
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
    val casterSizeC = when (Int::class) {
        Float::class -> if (sizeValue is Number) sizeValue.toFloat() as Int? else sizeValue as? Int
        Double::class -> if (sizeValue is Number) sizeValue.toDouble() as Int? else sizeValue as? Int
        // Same Int truncation as width. Size sets both dimensions, and it is applied first in the
        // chain.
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
    // Only the else branch matches, so just a real Boolean is kept. Numbers such as 1 or 0 become
    // null and fill is left unapplied.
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
    // Padding must arrive as a map. A bare number becomes null and no padding is applied.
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
    // As with padding, only a map is kept. It is later scaled against the screen size.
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

    // Compose applies modifiers from outer to inner, so this order decides the result. Size and
    // fill constraints come before padding, so padding sits inside the measured box. Reordering
    // the chain changes the layout. A null entry skips its step.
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
    // The first and last characters are dropped, so "{title}" gives the name "title".
    if (value is String && value.contains("{") && value.endsWith("}")) {
        val realName = value.substring(1, value.lastIndex)
        // This branch casts "variables" without a fallback, so a "#" name needs "variables" to be
        // present as a map. Otherwise the cast throws. Other names fall back to an empty map.
        return if (realName.startsWith("#")) {
            (source["variables"] as Map<String, Any?>).resolveNestedVariable(realName)
        } else {
            ((source["variables"] as? Map<String, Any?>) ?: emptyMap()).resolveVariable(realName)
        }
    }
    // Non-template values, including non-strings, are returned unchanged.
    return value
}

private fun applySize(modifier: Modifier, sizeDp: Int): Modifier {
    return modifier.size(sizeDp.dp)

}

private fun applyFillMaxHeight(modifier: Modifier, enabled: Boolean): Modifier {
    // A false flag returns the modifier unchanged rather than adding a constraint.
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

private fun applyPercentPadding(
    screenWidthDp: Int,
    screenHeightDp: Int,
    modifier: Modifier,
    paddingMap: Map<String, Any?>
): Modifier {
    // The screen width and height are passed through so the map's values can be turned into dp
    // relative to the screen.
    return modifier.applyPercentPaddingMap(paddingMap, screenWidthDp, screenHeightDp)
}
