/*
 * Holds a host-verification response, with a list of configurations plus the protocol and
 * username.
 */
package com.lorrovia.sdk.android.data.model.verifyhost

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

@Keep
class VerifyHost() {
    @SerializedName("configurations")
    @Json(name = "configurations")
    var configurations: List<Configuration>? = null

    @SerializedName("protocol")
    @Json(name = "protocol")
    var protocol: String? = ""

    @SerializedName("username")
    @Json(name = "username")
    var username: String? = null
}
