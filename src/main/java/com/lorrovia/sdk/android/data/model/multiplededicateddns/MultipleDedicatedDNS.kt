/*
 * JSON model of one dedicated DNS host, with its server type, protocol, validation flag and
 * configuration list, mapped to the same key names for both Gson and Moshi.
 */
package com.lorrovia.sdk.android.data.model.multiplededicateddns

import androidx.annotation.Keep
import com.lorrovia.sdk.android.data.model.verifyhost.Configuration
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

@Keep
class MultipleDedicatedDNS {

    @SerializedName("host")
    @Json(name = "host")
    var host: String? = null

    @SerializedName("server_type")
    @Json(name = "server_type")
    var serverType: String? = null

    @SerializedName("protocol")
    @Json(name = "protocol")
    var protocol: String? = ""

    @SerializedName("validated")
    @Json(name = "validated")
    var isValidated: Boolean = false

    @SerializedName("configurations")
    @Json(name = "configurations")
    var configurations: List<Configuration>? = null

    @Transient
    var portNumber: Int = 0
}
