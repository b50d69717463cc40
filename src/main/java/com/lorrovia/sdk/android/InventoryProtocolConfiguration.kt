/*
 * configuration is the template text handed back to callers. protocol is compared, ignoring case,
 * with the Protocol slug when the template is picked.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/** The configuration a protocol is dialed with on a given host. */
class InventoryProtocolConfiguration {
    @SerializedName("protocol")
    @Json(name = "protocol")
    var protocol: String? = null

    @SerializedName("configuration")
    @Json(name = "configuration")
    var configuration: String? = null
}
