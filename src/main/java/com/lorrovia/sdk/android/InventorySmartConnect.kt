/*
 * Holds smart-connect settings under snake_case JSON keys for Gson and Moshi. Version and tags
 * have private setters, and host is private, so callers reach it only through dns.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class InventorySmartConnect {
    @SerializedName("configuration_version")
    @Json(name = "configuration_version")
    var configurationVersion: String? = null
        private set

    @SerializedName("is_multiport")
    @Json(name = "is_multiport")
    var isMultiPort: Int = 0

    @SerializedName("tags")
    @Json(name = "tags")
    var tags: List<String>? = null
        private set

    @SerializedName("host")
    @Json(name = "host")
    private var host: String = ""

    // Falls back to the host when no DNS value has been set
    @SerializedName("dns")
    @Json(name = "dns")
    var dns: String = ""
        get() {
            // The getter writes host into the backing field, so with dns "" and host "a" the first
            // read returns "a" and later reads keep "a" until dns is set again.
            if (field == "" && host != "") {
                field = host
            }
            return field
        }

    @SerializedName("protocol")
    @Json(name = "protocol")
    val protocol: String = ""
}
