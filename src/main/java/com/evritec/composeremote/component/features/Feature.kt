package com.evritec.composeremote.component.features

/**
 * Plain value holder. Equality compares name, isPro and iconUrl.
 */
data class Feature(
    val name: String,
    val isPro: Boolean,
    val iconUrl: String
)

/** The rows of a features table. */
data class FeatureList(val features: List<Feature>)

/** One feature's values as the table hands them to its row content ("name", "iconUrl", "isPro"). */
data class FeatureParam(val values: Map<String, String>)
