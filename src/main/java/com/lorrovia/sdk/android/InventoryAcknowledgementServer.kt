/*
 * One inventory entry with two optional JSON fields. Gson and Moshi read it the same way through
 * paired name annotations, and both fields stay null when their key is absent.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/** A server that answers UDP probes, used to find an open port before dialing. */
class InventoryAcknowledgementServer {
    @SerializedName("dns")
    @Json(name = "dns")
    var dns: String? = null

    @SerializedName("country")
    @Json(name = "country")
    var country: String? = null
}
