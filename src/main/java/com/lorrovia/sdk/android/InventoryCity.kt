/*
 * Fields of the inventory's city JSON. The country slug links the city to its country, compared
 * ignoring case, when a Country model is built. The id links the city to data centers through
 * cityId, and to the city selected in VPNProperties when servers are queued.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/** A city as the inventory lists it, with the ISO slug of its country. */
class InventoryCity {
    @SerializedName("id")
    @Json(name = "id")
    var id: Int = 0

    @SerializedName("name")
    @Json(name = "name")
    var name: String? = null

    /**
     * Non-null with an empty default, so the case-insensitive match against a country slug always
     * has a receiver.
     */
    @SerializedName("country")
    @Json(name = "country")
    var country: String = ""

    @SerializedName("latitude")
    @Json(name = "latitude")
    var latitude: Double = 0.0

    @SerializedName("longitude")
    @Json(name = "longitude")
    var longitude: Double = 0.0

    @SerializedName("is_freemium")
    @Json(name = "is_freemium")
    var isFreemium: Boolean = false

    @SerializedName("active")
    @Json(name = "active")
    var active: Boolean = true

    @SerializedName("protocols")
    @Json(name = "protocols")
    var protocols: List<InventoryProtocolDns> = ArrayList()

    @SerializedName("features")
    @Json(name = "features")
    var features: List<String> = ArrayList()
}
