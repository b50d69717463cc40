/*
 * Each entry becomes a Dns, a country, city or channel protocol DNS model, and a queued Server.
 * dns and protocol default to empty strings, so the case-insensitive comparisons on them never
 * meet null.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/** One protocol a country, city or channel offers: the host to dial it at and how. */
class InventoryProtocolDns {
    @SerializedName("protocol")
    @Json(name = "protocol")
    var protocol: String = ""

    @SerializedName("dns")
    @Json(name = "dns")
    var dns: String = ""

    @SerializedName("port_number")
    @Json(name = "port_number")
    var portNumber: Int = 0

    /**
     * An integer flag. Models count it as multiport only for the value 1, while Server receives
     * the raw number.
     */
    @SerializedName("is_multiport")
    @Json(name = "is_multiport")
    var isMultiPort: Int = 0

    @SerializedName("configuration_version")
    @Json(name = "configuration_version")
    var configurationVersion: String? = null

    @SerializedName("active")
    @Json(name = "active")
    var active: Boolean = true
}
