/*
 * Describes one protocol entry with snake_case JSON keys for both Gson and Moshi. Equality and
 * hashing use only the protocol string, so entries that differ just in port, multiport, range,
 * name or switch list count as duplicates in sets and map keys.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class InventoryProtocol {
    @SerializedName("port_number")
    @Json(name = "port_number")
    var defaultPortNumber: Int = 0

    @SerializedName("is_multiport")
    @Json(name = "is_multiport")
    var isMultiPort: Int = 0

    @SerializedName("multiport_range")
    @Json(name = "multiport_range")
    var multiportRange: String? = null

    @SerializedName("name")
    @Json(name = "name")
    var name: String? = null

    @SerializedName("protocol_switch")
    @Json(name = "protocol_switch")
    var protocolSwitch: List<InventoryProtocolSwitch>? = null

    /**
     * Has a non-null default, so a newly built instance compares and hashes on the empty string.
     */
    @SerializedName("protocol")
    @Json(name = "protocol")
    var protocol: String = ""

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (null == other || javaClass != other.javaClass) return false
        val that = other as InventoryProtocol
        if (protocol != that.protocol) return false
        return true
    }

    override fun hashCode(): Int {
        // Only protocol, as in equals.
        return protocol.hashCode()
    }
}
