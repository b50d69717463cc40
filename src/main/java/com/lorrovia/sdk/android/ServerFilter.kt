/*
 * Pairs a server's nasIdentifier with an include or exclude choice; the constructor copies both
 * arguments into the fields, which are serialized under the keys "nasidentifier" and "type".
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class ServerFilter(nasIdentifier: String, filterType: ServerFilterType) {
    @SerializedName("nasidentifier")
    @Json(name = "nasidentifier")
    var nasIdentifier: String = ""

    @SerializedName("type")
    @Json(name = "type")
    var filterType: ServerFilterType = ServerFilterType.INCLUDE

    init {
        this.nasIdentifier = nasIdentifier
        this.filterType = filterType
    }
}
