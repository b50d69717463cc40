package com.evritec.composeremote.component

import androidx.compose.ui.text.style.TextOverflow

object TextOverflowParser {

    private val overflowsByName = mapOf(
        TextOverflow.k(TextOverflow.a()) to TextOverflow.f(TextOverflow.a()),
        TextOverflow.k(TextOverflow.b()) to TextOverflow.f(TextOverflow.b()),
        TextOverflow.k(TextOverflow.c()) to TextOverflow.f(TextOverflow.c()),
        TextOverflow.k(TextOverflow.e()) to TextOverflow.f(TextOverflow.e()),
        TextOverflow.k(TextOverflow.d()) to TextOverflow.f(TextOverflow.d()),
    )

    /**
     * Returns defaultId when name is null or is not one of the five keys in overflowsByName.
     */
    private fun lookupOverflow(name: String?, defaultId: Int = TextOverflow.a()): Int {
        if (name == null) {
            return defaultId
        }
        return overflowsByName[name]?.l() ?: defaultId
    }

    fun parse(map: Map<String, Any>): Int {
        // A missing "overflow" key becomes the string "null" through toString(), so it takes the
        // map lookup and falls back to the default.
        val value = map["overflow"].toString()
        return lookupOverflow(value)
    }
}
