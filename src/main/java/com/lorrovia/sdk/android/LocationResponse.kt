/*
 * Only clientIP has a name annotation, so every other field must match its JSON key exactly. The
 * nested types hold the IP, country and city parts of the reply.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName

/** Where the tunnel comes out, as the API sees the caller once connected. */
class LocationResponse {
    var ip: Ip? = null
    var country: LocationCountry? = null
    var city: LocationCity? = null
    var server: String? = null

    class Ip {
        @SerializedName("client_ip")
        var clientIP: String? = null
    }

    class LocationCountry {
        var country: String? = null
        var name: String? = null
    }

    class LocationCity {
        var id: Int = 0
        var name: String? = null
    }
}
