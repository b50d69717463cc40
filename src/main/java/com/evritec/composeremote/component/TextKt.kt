/*
 * Renders one text element from a loosely typed map, turning each entry into a Compose value and
 * drawing it with the unstyled Text composable. Each top-level key takes the same path: a guarded
 * lookup that prints errors, resolution of a "{name}" string through the variables map, a type
 * check that yields null on mismatch, and then withVariables. A "textStyle" map is parsed by
 * parseTextStyle once per value and theme, then laid over the ambient LocalTextStyle. After that,
 * top-level weight, style, family, decoration and alignment override it, then size, then color.
 * Rich text comes either ready-made from "annotatedStringContent" or is built from an "annotated"
 * map through parseAnnotatedString. The font family loads in a coroutine, so text first draws with
 * the inherited family until the loaded one is written to state.
 */
package com.evritec.composeremote.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.composeunstyled.LocalTextStyle
import com.evritec.composeremote.fonts.FontProviderFactory
import com.evritec.composeremote.theme.resolveColor
import com.evritec.composeremote.utils.resolveVariable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextDecoration

/**
 * Reads every property of componentMap on each composition and emits exactly one Text. The
 * suppression covers generic casts that Kotlin checks only down to Map or List, so element types
 * are never verified at the cast itself.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun renderTextComponent(componentMap: Map<String, Any?>, modifier: Modifier = Modifier) {
    // Read once, so the remembered parseTextStyle result, the annotated spans and the top-level
    // color all resolve against the same theme.
    val isDarkTheme = isDarkTheme()
    // A lookup that throws is printed and treated as null.
    val contentRaw = try {
        componentMap["content"]
    } catch (e: Throwable) {
        println("Error: ${e.message} - content")
        null
    } ?: if (componentMap.containsKey("content")) null else ""
    // A value written as "{name}" is looked up in the component's variables
    val content = when (val raw = contentRaw) {
        is String -> raw.let {
            // Only a string wrapped in braces counts as a reference: "{title}" gives the name
            // "title", while "Hello" is used as written.
            if (it.startsWith("{") && it.endsWith("}")) {
                val name = it.substring(1, it.lastIndex)
                // A name containing "#" goes to resolveNestedVariable, and then the variables map
                // must be present, because this cast does not accept null; plain names fall back
                // to an empty map.
                val resolved = if (name.contains("#")) {
                    resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                } else {
                    resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                }
                // A resolved value that is not a String becomes null. The elvis below turns it
                // into the empty string, just as it does for a missing or null content entry.
                resolved as? String
            } else it
        }
        else -> null
    } ?: ""

    // The third argument evaluates to false, as it does for every key read in this function.
    val contentVal = withVariables(content, componentMap, "content".startsWith("gradient") == true) as String

    val maxLinesRaw = try {
        componentMap["maxLines"]
    } catch (e: Throwable) {
        println("Error: ${e.message} - maxLines")
        null
    }
    // Unlike content, a literal string such as "3" is not parsed. Only a number, or a reference
    // that resolves to a number, counts, and 2.9 truncates to 2 through toInt.
    val maxLines = when (val raw = maxLinesRaw) {
        is String -> raw.let {
            if (it.startsWith("{") && it.endsWith("}")) {
                val name = it.substring(1, it.lastIndex)
                val resolved = if (name.contains("#")) {
                    resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                } else {
                    resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                }
                when (resolved) {
                    is Number -> resolved.toInt()
                    else -> null
                }
            } else null
        }
        is Number -> raw.toInt()
        else -> null
    }

    // Null means no limit; both Text calls below substitute Int.MAX_VALUE.
    val maxLinesVal = maxLines?.let {
        withVariables(it, componentMap, "maxLines".startsWith("gradient") == true) as Int?
    }

    val annotatedContentRaw = try {
        componentMap["annotatedStringContent"]
    } catch (e: Throwable) {
        println("Error: ${e.message} - annotatedStringContent")
        null
    }
    // Only an AnnotatedString instance, or a reference that resolves to one, is accepted. Any
    // other string yields null, so plain text under this key is never drawn.
    val annotatedContent = when (val raw = annotatedContentRaw) {
        is String -> raw.let {
            if (it.startsWith("{") && it.endsWith("}")) {
                val name = it.substring(1, it.lastIndex)
                val resolved = if (name.contains("#")) {
                    resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                } else {
                    resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                }
                resolved as? AnnotatedString
            } else null
        }
        is AnnotatedString -> raw.let { it }
        else -> null
    }

    // Declared as var because the annotated branch may fill it. A ready-made AnnotatedString takes
    // precedence over one built from "annotated".
    var annotatedStringContent: AnnotatedString? = annotatedContent?.let {
        withVariables(it, componentMap, "annotatedStringContent".startsWith("gradient") == true) as AnnotatedString?
    }

    val annotatedRaw = try {
        componentMap["annotated"]
    } catch (e: Throwable) {
        println("Error: ${e.message} - annotated")
        null
    }
    // "annotated" must be a map, or a reference to a map in the component's variables.
    val annotated = when (val raw = annotatedRaw) {
        is String -> raw.let {
            if (it.startsWith("{") && it.endsWith("}")) {
                val name = it.substring(1, it.lastIndex)
                val resolved = if (name.contains("#")) {
                    resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                } else {
                    resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                }
                resolved as? Map<String, Any?>
            } else null
        }
        is Map<*, *> -> raw.let { it as Map<String, Any?> }
        else -> null
    }

    val annotatedVal = annotated?.let {
        withVariables(it, componentMap, "annotated".startsWith("gradient") == true) as Map<String, Any?>?
    }

    // Builds rich text only when no ready-made AnnotatedString was given. The lookups inside read
    // annotatedVal and its own "variables" entry, not componentMap's.
    if (annotatedStringContent == null && annotatedVal != null) {
        val itemContentRaw = try {
            annotatedVal["content"]
        } catch (e: Throwable) {
            println("Error: ${e.message} - content")
            null
        } ?: if (annotatedVal.containsKey("content")) null else ""
        val itemContent = when (val raw = itemContentRaw) {
            is String -> raw.let {
                if (it.startsWith("{") && it.endsWith("}")) {
                    val name = it.substring(1, it.lastIndex)
                    val resolved = if (name.contains("#")) {
                        resolveNestedVariable(annotatedVal["variables"] as Map<String, Any?>, name)
                    } else {
                        resolveVariable(annotatedVal["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                    }
                    resolved as? String
                } else it
            }
            else -> null
        } ?: ""

        val itemContentVal = withVariables(itemContent, annotatedVal, "content".startsWith("gradient") == true) as String

        // A missing "items" key, a present null, a value that is not a list, or a reference that
        // resolves to something else all end as this empty list, which leaves the content
        // unstyled.
        val itemsEmpty: List<Map<String, Any?>> = emptyList()
        val itemsRaw = try {
            annotatedVal["items"]
        } catch (e: Throwable) {
            println("Error: ${e.message} - items")
            null
        } ?: if (annotatedVal.containsKey("items")) null else itemsEmpty
        val items = when (val raw = itemsRaw) {
            is String -> raw.let {
                if (it.startsWith("{") && it.endsWith("}")) {
                    val name = it.substring(1, it.lastIndex)
                    val resolved = if (name.contains("#")) {
                        resolveNestedVariable(annotatedVal["variables"] as Map<String, Any?>, name)
                    } else {
                        resolveVariable(annotatedVal["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                    }
                    resolved as? List<Map<String, Any?>>
                } else null
            }
            is List<*> -> raw.let { it as List<Map<String, Any?>> }
            else -> null
        } ?: itemsEmpty
        // The element type is only asserted here; parseAnnotatedString reads each item's keys with
        // safe casts.
        val itemsEvaluated = withVariables(items, annotatedVal, "items".startsWith("gradient") == true) as List<Map<String, Any>>
        // Example: content "Sale 50% off" with one item {text: "50%", textStyle: {fontWeight:
        // "Bold"}} bolds characters 5 to 8.
        val parsedAnnotated = parseAnnotatedString(itemContentVal, itemsEvaluated, isDarkTheme)
        annotatedStringContent = parsedAnnotated
    }

    val textStyleRaw = try {
        componentMap["textStyle"]
    } catch (e: Throwable) {
        println("Error: ${e.message} - textStyle")
        null
    }
    // Like "annotated", textStyle must be a map or a reference to one; a literal string gives
    // null.
    val textStyle = when (val raw = textStyleRaw) {
        is String -> raw.let {
            if (it.startsWith("{") && it.endsWith("}")) {
                val name = it.substring(1, it.lastIndex)
                val resolved = if (name.contains("#")) {
                    resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                } else {
                    resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                }
                resolved as? Map<String, Any?>
            } else null
        }
        is Map<*, *> -> raw.let { it as Map<String, Any?> }
        else -> null
    }

    val textStyleVal = textStyle?.let {
        withVariables(it, componentMap, "textStyle".startsWith("gradient") == true) as Map<String, Any?>?
    }

    // Created once per call site and kept across recompositions. It loads font families by name in
    // the effect below.
    val family = remember { FontProviderFactory.create() }
    // Starts as null and is filled by the LaunchedEffect. Because it is state, the write
    // recomposes this function with the loaded family.
    var resolvedFontFamily by remember { mutableStateOf<FontFamily?>(null) }

    // Keyed on the map value and the theme, so parsing repeats only when either changes. Maps
    // compare by content, so an equal map rebuilt on each composition does not cause a reparse.
    val styleProps = remember(textStyleVal, isDarkTheme) {
        if (textStyleVal != null) {
            parseTextStyle(textStyleVal, isDarkTheme)
        } else {
            null
        }
    }

    val base = LocalTextStyle.current
    // When a textStyle map exists, every attribute passed here replaces the ambient one even if
    // the map omits it. A missing fontSize becomes TextUnit.Unspecified and a missing fontWeight
    // becomes null. The ambient font family is kept because it is not passed.
    val mergedStyle = if (styleProps != null) {
        base.copy(
            color = styleProps.color ?: Color.Unspecified,
            fontSize = styleProps.fontSize ?: TextUnit.Unspecified,
            fontWeight = styleProps.fontWeight,
            fontStyle = styleProps.fontStyle,
            fontSynthesis = styleProps.fontSynthesis,
            letterSpacing = styleProps.letterSpacing ?: TextUnit.Unspecified,
            baselineShift = styleProps.baselineShift,
            background = styleProps.background ?: Color.Unspecified,
            textDecoration = styleProps.textDecoration,
            shadow = styleProps.shadow,
            textAlign = styleProps.textAlign ?: TextAlign.Unspecified,
            textDirection = styleProps.textDirection ?: TextDirection.Unspecified,
            lineHeight = styleProps.lineHeight ?: TextUnit.Unspecified
        )
    } else {
        base
    }

    val textRaw = try {
        componentMap["color"]
    } catch (e: Throwable) {
        println("Error: ${e.message} - color")
        null
    }
    // The top-level "color" entry stays a color name until resolveColor turns it into a Color
    // below.
    val text = when (val raw = textRaw) {
        is String -> raw.let {
            if (it.startsWith("{") && it.endsWith("}")) {
                val name = it.substring(1, it.lastIndex)
                val resolved = if (name.contains("#")) {
                    resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                } else {
                    resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                }
                resolved as? String
            } else it
        }
        else -> null
    }

    val textVal = text?.let {
        withVariables(it, componentMap, "color".startsWith("gradient") == true) as String?
    }

    val fontSizeRaw = try {
        componentMap["fontSize"]
    } catch (e: Throwable) {
        println("Error: ${e.message} - fontSize")
        null
    }
    // Same numeric rule as maxLines: 16, or a reference to 16, gives 16f, while a literal "16"
    // gives null.
    val fontSize = when (val raw = fontSizeRaw) {
        is String -> raw.let {
            if (it.startsWith("{") && it.endsWith("}")) {
                val name = it.substring(1, it.lastIndex)
                val resolved = if (name.contains("#")) {
                    resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                } else {
                    resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                }
                when (resolved) {
                    is Number -> resolved.toFloat()
                    else -> null
                }
            } else null
        }
        is Number -> raw.toFloat()
        else -> null
    }

    val fontSizeVal = fontSize?.let {
        withVariables(it, componentMap, "fontSize".startsWith("gradient") == true) as Float?
    }

    val weightRaw = try {
        componentMap["fontWeight"]
    } catch (e: Throwable) {
        println("Error: ${e.message} - fontWeight")
        null
    }
    val weight = when (val raw = weightRaw) {
        is String -> raw.let {
            if (it.startsWith("{") && it.endsWith("}")) {
                val name = it.substring(1, it.lastIndex)
                val resolved = if (name.contains("#")) {
                    resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                } else {
                    resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                }
                resolved as? String
            } else it
        }
        else -> null
    }

    val weightVal = weight?.let {
        withVariables(it, componentMap, "fontWeight".startsWith("gradient") == true) as String?
    }

    // Takes a named weight or a numeric string; "500" becomes FontWeight(500), and FontWeight
    // rejects values outside 1 to 1000 with an exception. An unrecognised name gives null, which
    // leaves the textStyle weight in place.
    val weightParsed = toFontWeight(weightVal)

    val styleStrRaw = try {
        componentMap["fontStyle"]
    } catch (e: Throwable) {
        println("Error: ${e.message} - fontStyle")
        null
    }
    val styleStr = when (val raw = styleStrRaw) {
        is String -> raw.let {
            if (it.startsWith("{") && it.endsWith("}")) {
                val name = it.substring(1, it.lastIndex)
                val resolved = if (name.contains("#")) {
                    resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                } else {
                    resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                }
                resolved as? String
            } else it
        }
        else -> null
    }

    val styleVal = styleStr?.let {
        withVariables(it, componentMap, "fontStyle".startsWith("gradient") == true) as String?
    }

    // Only "Normal" and "Italic" give a value; anything else keeps the style already merged.
    val fontStyle = toFontStyle(styleVal)

    val alignStrRaw = try {
        componentMap["textAlign"]
    } catch (e: Throwable) {
        println("Error: ${e.message} - textAlign")
        null
    }
    val alignStr = when (val raw = alignStrRaw) {
        is String -> raw.let {
            if (it.startsWith("{") && it.endsWith("}")) {
                val name = it.substring(1, it.lastIndex)
                val resolved = if (name.contains("#")) {
                    resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                } else {
                    resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                }
                resolved as? String
            } else it
        }
        else -> null
    }

    val alignVal = alignStr?.let {
        withVariables(it, componentMap, "textAlign".startsWith("gradient") == true) as String?
    }

    // Null for unknown names, so textStyle's alignment, if any, survives.
    val textAlign = toTextAlign(alignVal)

    val decorationStrRaw = try {
        componentMap["textDecoration"]
    } catch (e: Throwable) {
        println("Error: ${e.message} - textDecoration")
        null
    }
    val decorationStr = when (val raw = decorationStrRaw) {
        is String -> raw.let {
            if (it.startsWith("{") && it.endsWith("}")) {
                val name = it.substring(1, it.lastIndex)
                val resolved = if (name.contains("#")) {
                    resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                } else {
                    resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                }
                resolved as? String
            } else it
        }
        else -> null
    }

    val decorationVal = decorationStr?.let {
        withVariables(it, componentMap, "textDecoration".startsWith("gradient") == true) as String?
    }

    val family2Raw = try {
        componentMap["fontFamily"]
    } catch (e: Throwable) {
        println("Error: ${e.message} - fontFamily")
        null
    }
    // A top-level fontFamily name beats textStyle's fontFamily when familyName is chosen below.
    val family2 = when (val raw = family2Raw) {
        is String -> raw.let {
            if (it.startsWith("{") && it.endsWith("}")) {
                val name = it.substring(1, it.lastIndex)
                val resolved = if (name.contains("#")) {
                    resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                } else {
                    resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                }
                resolved as? String
            } else it
        }
        else -> null
    }

    val familyVal = family2?.let {
        withVariables(it, componentMap, "fontFamily".startsWith("gradient") == true) as String?
    }

    // Null when no top-level color was given, so the textStyle or ambient color survives.
    val colorValue = textVal?.let { resolveColor(it, isDarkTheme) }
    val sizeValue = fontSizeVal?.sp
    val weightValue = weightParsed
    val styleValue = fontStyle
    val alignValue = textAlign
    val decorationValue = toTextDecoration(decorationVal)
    // Example: top-level fontFamily absent and textStyle fontFamily "Inter" gives "Inter"; both
    // absent gives null, and no load starts.
    val familyName = familyVal ?: styleProps?.fontFamily

    // Keyed only on the family name. A new name cancels any load in progress and starts another,
    // while a change of weight alone does not reload.
    LaunchedEffect(familyName) {
        if (familyName != null) {
            // Requests one weight, taken from the top-level weight, then textStyle's, then Normal.
            // Top-level "Bold" with textStyle "Light" loads Bold only.
            val list = listOf(weightValue ?: styleProps?.fontWeight ?: FontWeight.Normal)
            // Runs in the effect's coroutine; assigning the state triggers recomposition with the
            // new family.
            resolvedFontFamily = family.loadFontFamily(familyName, list)
        }
    }

    // Weight, style, family, decoration and alignment override only when the top-level values are
    // set, so textStyle's values and the ambient family survive otherwise.
    val base2 = mergedStyle.copy(
        fontWeight = weightValue ?: mergedStyle.fontWeight,
        fontStyle = styleValue ?: mergedStyle.fontStyle,
        fontFamily = resolvedFontFamily ?: mergedStyle.fontFamily,
        textDecoration = decorationValue ?: mergedStyle.textDecoration,
        textAlign = alignValue ?: mergedStyle.textAlign
    )

    // Size and color are applied last, so top-level values beat textStyle. A textStyle fontSize of
    // 12 with a top-level fontSize of 18 draws at 18.sp.
    val sized = if (sizeValue != null) base2.copy(fontSize = sizeValue) else base2
    // A null colorValue leaves the merged color, which is Color.Unspecified when textStyle was
    // given without a color.
    val colored = if (colorValue != null) sized.copy(color = colorValue) else sized

    if (annotatedStringContent != null) {
        // Alignment, color and line height go in both as style and as separate arguments, all
        // taken from the same merged style so they agree. Overflow is read from componentMap by
        // TextOverflowParser.
        com.composeunstyled.Text(
            text = annotatedStringContent!!,
            modifier = modifier.map(componentMap),
            style = colored,
            textAlign = colored.textAlign,
            color = colored.color,
            lineHeight = colored.lineHeight,
            maxLines = maxLinesVal ?: Int.MAX_VALUE,
            overflow = TextOverflowParser.parse(componentMap)
        )
    } else {
        // Same arguments as the annotated branch, but with the plain content string, which is ""
        // when nothing resolved.
        com.composeunstyled.Text(
            text = contentVal,
            modifier = modifier.map(componentMap),
            style = colored,
            textAlign = colored.textAlign,
            lineHeight = colored.lineHeight,
            color = colored.color,
            maxLines = maxLinesVal ?: Int.MAX_VALUE,
            overflow = TextOverflowParser.parse(componentMap)
        )
    }
}

// Reads a style value, resolves "{name}" references through the "variables" map,
// converts numbers to the requested numeric type and applies variable substitution.
private inline fun <reified T> Map<String, Any?>.getWithVariables(key: String): T? {
    // runCatching turns a failing lookup into null after printing its message with the key.
    val raw = runCatching { this[key] }
        .onFailure { println("Error: ${it.message} - $key") }
        .getOrNull()
    // Returns early only when the key is absent. A present null continues but also ends as null,
    // because typed is then null.
    if (raw == null && !containsKey(key)) return null
    // Uses the same brace-reference rule as renderTextComponent, resolving through this map's own
    // "variables" entry.
    val value = if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
        val extracted = raw.substring(1, raw.lastIndex)
        if (extracted.contains("#")) {
            // A "#" name requires a variables map here, because this cast does not accept null.
            val varMap = this["variables"] as Map<String, Any?>
            resolveNestedVariable(varMap, extracted)
        } else {
            val varMap = this["variables"] as? Map<String, Any?> ?: emptyMap()
            resolveVariable(varMap, extracted)
        }
    } else raw
    // T::class is readable because T is reified. For Map<*, *> it is Map::class, which falls
    // through to the plain safe cast.
    val typed: T? = when (T::class) {
        // Numbers convert across types: an Int 2 read as Float gives 2f. A string "2" gives null,
        // because strings are never parsed here.
        Float::class -> if (value is Number) value.toFloat() as T else value as? T
        Double::class -> if (value is Number) value.toDouble() as T else value as? T
        Int::class -> if (value is Number) value.toInt() as T else value as? T
        Long::class -> if (value is Number) value.toLong() as T else value as? T
        else -> value as? T
    }
    // The flag is true only for keys that begin with "gradient", which none of parseTextStyle's
    // keys do.
    return typed?.let { withVariables(it, this, key.startsWith("gradient")) }
}

// Turns a raw text-style map into TextStyleParams.
private fun parseTextStyle(map: Map<String, Any?>, isDarkTheme: Boolean): TextStyleParams {
    // Each key is read on its own, so one value of the wrong type becomes null without affecting
    // the others.
    val colorName = map.getWithVariables<String>("color")
    val fontSize = map.getWithVariables<Float>("fontSize")
    val fontWeightName = map.getWithVariables<String>("fontWeight")
    val fontStyleName = map.getWithVariables<String>("fontStyle")
    val fontSynthesisName = map.getWithVariables<String>("fontSynthesis")
    val letterSpacing = map.getWithVariables<Float>("letterSpacing")
    val baselineShift = map.getWithVariables<Float>("baselineShift")
    val bgColorName = map.getWithVariables<String>("background")
    val textDecorationName = map.getWithVariables<String>("textDecoration")
    // The shadow map's own entries are not resolved against variables; they are read raw below.
    val shadowMap = map.getWithVariables<Map<*, *>>("shadow")
    val textAlignName = map.getWithVariables<String>("textAlign")
    val textDirectionName = map.getWithVariables<String>("textDirection")
    val lineHeight = map.getWithVariables<Float>("lineHeight")
    val fontFamilyName = map.getWithVariables<String>("fontFamily")

    // Parse color
    val color = colorName?.let { resolveColor(it, isDarkTheme) }

    // Font size
    val fontSizeUnit = fontSize?.sp

    // Font style
    val fontWeight = toFontWeight(fontWeightName)
    val fontStyle = toFontStyle(fontStyleName)
    // Only these exact names match, so lowercase "all" gives null. A null here clears the ambient
    // synthesis in renderTextComponent's copy.
    val fontSynthesis = when (fontSynthesisName) {
        "All" -> FontSynthesis.All
        "None" -> FontSynthesis.None
        "Weight" -> FontSynthesis.Weight
        "Style" -> FontSynthesis.Style
        else -> null
    }
    val letterSpacingUnit = letterSpacing?.sp
    // The float is a multiple of the font size: 0.5 raises the text by half its size and -0.5
    // lowers it by the same amount.
    val baselineShiftValue = baselineShift?.let { BaselineShift(it) }

    // Background
    val background = bgColorName?.let { resolveColor(it, isDarkTheme) }

    // Decoration
    val textDecoration = toTextDecoration(textDecorationName)

    // Shadow
    val shadow = shadowMap?.let {
        val colorNameShadow = it["color"]?.toString()
        // Offsets and radius accept numbers or numeric strings through toString, and default to 0
        // when absent or unparsable; an offsetX of "2.5" gives 2.5f.
        val offsetX = it["offsetX"]?.toString()?.toFloatOrNull() ?: 0f
        val offsetY = it["offsetY"]?.toString()?.toFloatOrNull() ?: 0f
        val radius = it["blurRadius"]?.toString()?.toFloatOrNull() ?: 0f
        // A shadow without a color is dropped, whatever offsets it carries.
        if (colorNameShadow != null) {
            Shadow(
                color = resolveColor(colorNameShadow, isDarkTheme),
                blurRadius = radius,
                offset = Offset(offsetX, offsetY)
            )
        } else null
    }

    // Alignment & Direction
    val textAlign = toTextAlign(textAlignName)
    // Only "Ltr" and "Rtl" are recognised; any other value gives null.
    val textDirection = when (textDirectionName) {
        "Ltr" -> TextDirection.Ltr
        "Rtl" -> TextDirection.Rtl
        else -> null
    }

    // Converted as plain sp, so 20 gives 20.sp regardless of the font size.
    val lineHeightUnit = lineHeight?.sp

    // fontFamily stays a name; renderTextComponent's effect loads it, and parseAnnotatedString
    // ignores it.
    return TextStyleParams(
        color = color,
        fontSize = fontSizeUnit,
        fontWeight = fontWeight,
        fontStyle = fontStyle,
        fontSynthesis = fontSynthesis,
        letterSpacing = letterSpacingUnit,
        baselineShift = baselineShiftValue,
        background = background,
        textDecoration = textDecoration,
        shadow = shadow,
        textAlign = textAlign,
        textDirection = textDirection,
        lineHeight = lineHeightUnit,
        fontFamily = fontFamilyName
    )
}

// Names as the layouts write them; an unknown or missing name gives null (no override).
private fun toFontWeight(name: String?): FontWeight? = when (name) {
    "Thin" -> FontWeight.Thin
    "ExtraLight" -> FontWeight.ExtraLight
    "Light" -> FontWeight.Light
    "Normal" -> FontWeight.Normal
    "Medium" -> FontWeight.Medium
    "SemiBold" -> FontWeight.SemiBold
    "Bold" -> FontWeight.Bold
    "ExtraBold" -> FontWeight.ExtraBold
    "Black" -> FontWeight.Black
    else -> name?.toIntOrNull()?.let { FontWeight(it) }
}

/**
 * Maps the two exact names; anything else, including null, gives null, so the caller keeps the
 * inherited style.
 */
private fun toFontStyle(name: String?): FontStyle? = when (name) {
    "Normal" -> FontStyle.Normal
    "Italic" -> FontStyle.Italic
    else -> null
}

/**
 * Case-sensitive: "center" gives null and no alignment override.
 */
private fun toTextAlign(name: String?): TextAlign? = when (name) {
    "Left" -> TextAlign.Left
    "Right" -> TextAlign.Right
    "Center" -> TextAlign.Center
    "Justify" -> TextAlign.Justify
    "Start" -> TextAlign.Start
    "End" -> TextAlign.End
    else -> null
}

/**
 * "None" is a real value that removes an inherited decoration, unlike an unknown name, which gives
 * null.
 */
private fun toTextDecoration(name: String?): TextDecoration? = when (name) {
    "None" -> TextDecoration.None
    "Underline" -> TextDecoration.Underline
    "LineThrough" -> TextDecoration.LineThrough
    else -> null
}

/**
 * Styles the parts of [content] that the items name: each item's "text" (every occurrence) gets
 * the span style of its "textStyle" map.
 */
private fun parseAnnotatedString(content: String, items: List<Map<String, Any>>, isDarkTheme: Boolean): AnnotatedString =
    buildAnnotatedString {
        // The whole content is appended first, so each item's ranges index directly into it.
        append(content)
        // Items are applied in list order. An item without a string "text" or a "textStyle" map is
        // skipped.
        items.forEach { item ->
            val text = item["text"] as? String ?: return@forEach
            @Suppress("UNCHECKED_CAST")
            val style = (item["textStyle"] as? Map<String, Any?>)?.let { parseTextStyle(it, isDarkTheme) } ?: return@forEach
            // Only character-level attributes go into the span. Synthesis, baseline shift,
            // alignment, direction, line height and family are parsed but not used here.
            val span = SpanStyle(
                color = style.color ?: Color.Unspecified,
                fontSize = style.fontSize ?: TextUnit.Unspecified,
                fontWeight = style.fontWeight,
                fontStyle = style.fontStyle,
                letterSpacing = style.letterSpacing ?: TextUnit.Unspecified,
                background = style.background ?: Color.Unspecified,
                textDecoration = style.textDecoration,
                shadow = style.shadow,
            )
            var index = content.indexOf(text)
            // The isNotEmpty check prevents an endless loop, because indexOf of an empty string
            // returns the start index and would never advance.
            while (text.isNotEmpty() && index >= 0) {
                addStyle(span, index, index + text.length)
                // The search resumes after each match, so matches never overlap: "aa" in "aaaa"
                // styles 0 to 2 and 2 to 4, and in "aaa" only 0 to 2.
                index = content.indexOf(text, index + text.length)
            }
        }
    }
