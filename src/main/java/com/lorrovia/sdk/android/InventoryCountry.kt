/*
 * Fields of the inventory's country JSON, plus two transient fields that Gson and Moshi skip. The
 * country slug is the key other entries use: cities and data centers name it, and every lookup
 * compares it ignoring case. getSortedCountriesList orders countries by latency. toCountry copies
 * latency and uses dataCentersMapping in place of a slug lookup whenever it is set.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/** A country as the inventory lists it; country is its ISO slug. */
class InventoryCountry {
    @SerializedName("id")
    @Json(name = "id")
    var id: Int = 0

    @SerializedName("name")
    @Json(name = "name")
    var name: String? = null

    @SerializedName("country")
    @Json(name = "country")
    var country: String = ""

    @SerializedName("latitude")
    @Json(name = "latitude")
    var latitude: Double = 0.0

    @SerializedName("longitude")
    @Json(name = "longitude")
    var longitude: Double = 0.0

    /**
     * Copied unchanged into the Country model. The ordering used here comes from latency, not from
     * rank.
     */
    @SerializedName("rank")
    @Json(name = "rank")
    var rank: Int = 0

    @SerializedName("is_smart_dialing_supported")
    @Json(name = "is_smart_dialing_supported")
    var isSmartDialingSupported: Boolean = false

    @SerializedName("is_virtual")
    @Json(name = "is_virtual")
    var isVirtual: Boolean = false

    @SerializedName("is_freemium")
    @Json(name = "is_freemium")
    var isFreemium: Boolean = false

    /**
     * Inactive countries are filtered out before they become Country models, and they are never
     * picked as the default country.
     */
    @SerializedName("active")
    @Json(name = "active")
    var active: Boolean = true

    /**
     * A single host string here, unlike the list of server objects that InventoryBody carries
     * under the same key.
     */
    @SerializedName("acknowledgement_server")
    @Json(name = "acknowledgement_server")
    var acknowledgementServer: String? = null

    @SerializedName("protocols")
    @Json(name = "protocols")
    var protocols: List<InventoryProtocolDns> = ArrayList()

    @SerializedName("features")
    @Json(name = "features")
    var features: List<String> = ArrayList()

    /** Lowest ping time of its data centers in ms, 0 until they were pinged. */
    @Transient
    var latency: Int = 0

    /** The country's data centers, filled in from the data center list, not from the JSON. */
    @Transient
    var dataCentersMapping: List<InventoryDataCenter>? = null
}
