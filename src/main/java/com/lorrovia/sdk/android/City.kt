/*
 * Holds a city and its country, and every other field defaults to zero or an empty list.
 */
package com.lorrovia.sdk.android

data class City(
    val country: String,
    val name: String,
    val timestamp: Long = 0,
    val protocol: List<String> = arrayListOf(),
    val tag: List<String> = arrayListOf(),
    val baseSpeed: Double = 0.0

)
