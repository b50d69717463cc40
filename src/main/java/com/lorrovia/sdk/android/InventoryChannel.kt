/*
 * Fields map one to one from the inventory's channel JSON for both Gson and Moshi. Only channels
 * and protocol entries whose active flag is true become Channel models or queued servers. Because
 * active defaults to true, an entry without that key counts as active.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/** A streaming channel as the inventory lists it, with the country it is served from. */
class InventoryChannel {
    @SerializedName("id")
    @Json(name = "id")
    var id: Int = 0

    @SerializedName("name")
    @Json(name = "name")
    var name: String? = null

    /**
     * Copied into both the slug and the code of the Channel model.
     */
    @SerializedName("slug")
    @Json(name = "slug")
    var slug: String? = null

    /**
     * Set as the country of every server queued for this channel.
     */
    @SerializedName("country")
    @Json(name = "country")
    var country: String? = null

    @SerializedName("url")
    @Json(name = "url")
    var url: String? = null

    @SerializedName("icon_url")
    @Json(name = "icon_url")
    var iconUrl: String? = null

    @SerializedName("order")
    @Json(name = "order")
    var order: Int = 0

    @SerializedName("is_freemium")
    @Json(name = "is_freemium")
    var isFreemium: Boolean = false

    @SerializedName("active")
    @Json(name = "active")
    var active: Boolean = true

    @SerializedName("protocols")
    @Json(name = "protocols")
    var protocols: List<InventoryProtocolDns> = ArrayList()
}
