/*
 * Holds a country. Gson maps isoCode to the JSON key iso_code, and the remaining fields have
 * Kotlin defaults of zero or empty lists.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName

data class Country(
    @SerializedName("iso_code")
    val isoCode: String,
    val name: String,
    val timestamp: Long = 0,
    val protocol: List<String> = arrayListOf(),
    val tag: List<String> = arrayListOf(),
    val baseSpeed: Double = 0.0
)
