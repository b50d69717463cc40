/*
 * Gives parameter values the shared "variables" map and resolves two-level variable paths.
 * withVariables copies the caller's "variables" entry into each map, descending through lists;
 * resolveNestedVariable resolves a category, then a key inside it.
 */
package com.evritec.composeremote.component

import com.evritec.composeremote.utils.resolveVariable

// nestedPath has the form "category#key"
fun resolveNestedVariable(variablesMap: Map<String, Any?>, nestedPath: String): Any? {
    // Only one "#" passes: "colors#primary" splits into "colors" and "primary", while "a#b#c" or
    // "plain" throws.
    val parts = nestedPath.split("#")
    if (parts.size != 2) {
        throw IllegalArgumentException("Invalid path: $nestedPath")
    }

    val category = parts[0]
    val key = parts[1]

    // A category that resolves to null throws here rather than returning null.
    val categoryMap = variablesMap.resolveVariable(category) as Map<String, Any?>?
        ?: throw IllegalArgumentException("Unknown category: $category.")

    return categoryMap.resolveVariable(key)
}

fun <V> withVariables(v: V, mapWithVariables: Map<String, Any?>, debugging: Boolean): V {
    if (debugging) println("### withVariables -> $v")
    // Throws IllegalArgumentException unless there is a non-null "variables" entry.
    require(mapWithVariables.isNotEmpty() && mapWithVariables["variables"] != null)
    val retval = when (v) {
        is List<*> -> {
            if (debugging) println("### v is list")
            val list: MutableList<Any?> = ArrayList(v.size)
            // Recurses per element, so maps inside nested lists get the entry too; a null element
            // throws.
            for (e in v) list.add(withVariables(e!!, mapWithVariables, debugging))
            list
        }

        is Map<*, *> -> {
            if (debugging) println("### v is map")
            val variables = mapWithVariables["variables"] as Map<String, Any?>
            @Suppress("UNCHECKED_CAST") val map: Map<String, Any?> = v as Map<String, Any?>
            // Builds a new map, replacing any "variables" entry v already had; the map's own
            // values are not descended into.
            map + ("variables" to variables)
        }

        else -> {
            if (debugging) println("### v is not map")
            v
        }
    }

    if (debugging) println("### withVariables ${v is Map<*, *>}")
    if (debugging) println("### withVariables ${v?.let { it::class.simpleName }}")
    if (debugging) println("### withVariables returns -> $retval,")
    return retval as V
}

/** The same as withVariables(this, mapWithVariables, isWeightOrGradient), for call chains. */
@JvmName("withVariablesChained")
fun <T> T.withVariables(mapWithVariables: Map<String, Any?>, isWeightOrGradient: Boolean): T =
    withVariables(this, mapWithVariables, isWeightOrGradient)
