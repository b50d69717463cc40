/*
 * Only protocol is read. A null entry is dropped, and so is an entry equal to the protocol that
 * lists it.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/** A protocol the inventory allows switching to from the protocol that lists it. */
class InventoryProtocolSwitch {
    @SerializedName("protocol")
    @Json(name = "protocol")
    var protocol: String? = null
}
