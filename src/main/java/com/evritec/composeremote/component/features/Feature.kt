package com.evritec.composeremote.component.features

/**
 * Plain value holder. Equality compares name, isPro and iconUrl.
 */
data class Feature(
    val name: String,
    val isPro: Boolean,
    val iconUrl: String
)
