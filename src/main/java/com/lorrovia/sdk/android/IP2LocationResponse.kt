/*
 * Coordinates arrive as strings, unlike Location's doubles, so they need parsing before use.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName

/** Where the device is, looked up from its public address before connecting. */
class IP2LocationResponse {
    var ip: String? = null
    /**
     * Pins the JSON key for Gson even if the field is renamed.
     */
    @SerializedName("iso2")
    var iso2: String? = null
    var country: String? = null
    var city: String? = null
    var latitude: String? = null
    var longitude: String? = null
}
