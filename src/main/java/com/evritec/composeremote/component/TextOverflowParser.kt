package com.evritec.composeremote.component

import androidx.compose.ui.text.style.TextOverflow

object TextOverflowParser {

    private val overflowsByName = listOf(
        TextOverflow.Clip,
        TextOverflow.Ellipsis,
        TextOverflow.Visible,
    ).associateBy { it.toString() }

    /**
     * Returns defaultId when name is null or is not one of the keys in overflowsByName.
     */
    private fun lookupOverflow(name: String?, defaultId: TextOverflow = TextOverflow.Clip): TextOverflow {
        if (name == null) {
            return defaultId
        }
        return overflowsByName[name] ?: defaultId
    }

    fun parse(map: Map<String, Any?>): TextOverflow {
        // A missing "overflow" key becomes the string "null" through toString(), so it takes the
        // map lookup and falls back to the default.
        val value = map["overflow"].toString()
        return lookupOverflow(value)
    }
}
