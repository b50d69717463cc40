/*
 * Fields of one data center JSON entry. country and cityId tie it to a country slug or a city id
 * for the lookups in OfflineInventoryProvider.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/** A data center the SDK pings to order servers; responseTime 0 means it did not answer. */
class InventoryDataCenter {
    @SerializedName("id")
    @Json(name = "id")
    var id: Int? = 0

    @SerializedName("name")
    @Json(name = "name")
    var name: String? = null

    @SerializedName("ping_ip_address")
    @Json(name = "ping_ip_address")
    var pingIpAddress: String? = null

    @SerializedName("country")
    @Json(name = "country")
    var country: String? = null

    @SerializedName("city_id")
    @Json(name = "city_id")
    var cityId: Int = 0

    /**
     * Transient, so it is never read from or written to JSON. toDataCenter copies it into
     * DataCenter widened to a Long.
     */
    @Transient
    var responseTime: Int = 0

    /**
     * Also transient and false by default, copied unchanged into DataCenter.
     */
    @Transient
    var isReachable: Boolean = false
}
