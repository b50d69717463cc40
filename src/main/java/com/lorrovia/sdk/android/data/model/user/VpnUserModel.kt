/*
 * Holds VPN credentials parsed from JSON, mapped by both Gson and Moshi.
 */
package com.lorrovia.sdk.android.data.model.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

@Keep
class VpnUserModel {
    @SerializedName("vpnUsername")
    @Json(name = "vpnUsername")
    var vpnUsername: String? = null
        /**
         * Private setters leave both values read-only outside this class.
         */
        private set

    @SerializedName("vpnPassword")
    @Json(name = "vpnPassword")
    var vpnPassword: String? = null
        private set
}
