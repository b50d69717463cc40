/*
 * getOvpnConfigurationFromLocal picks the entry whose version equals the requested one exactly,
 * including case, and then the matching protocol entry inside it.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/** The OpenVPN configuration templates of one configuration version. */
class InventoryOvpnConfiguration {
    @SerializedName("configuration_version")
    @Json(name = "configuration_version")
    var configurationVersion: String? = null

    /** The template for each protocol of this version. */
    @SerializedName("protocol")
    @Json(name = "protocol")
    var protocol: List<InventoryProtocolConfiguration>? = null
}
