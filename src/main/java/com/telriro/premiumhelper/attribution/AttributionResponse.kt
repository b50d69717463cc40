/*
 * Gson model of the attribution answer: whether the install was attributed and the ad events
 * behind it. SerializedName maps the JSON's snake_case keys, and the defaults give an unattributed
 * answer with no events when the object is built without arguments.
 */
package com.telriro.premiumhelper.attribution

import com.google.gson.annotations.SerializedName

/** The answer of the conversion (campaign attribution) API. */
internal data class AttributionResponse(
    @SerializedName("attributed") val attributed: Boolean = false,
    @SerializedName("ad_events") val adEvents: List<AdEvent> = emptyList(),
) {
    /**
     * One ad event; every field is nullable, so a key missing from the JSON leaves that field
     * null.
     */
    data class AdEvent(
        @SerializedName("ad_event_id") val adEventId: String? = null,
        @SerializedName("conversion_metric") val conversionMetric: String? = null,
        @SerializedName("campaign_type") val campaignType: String? = null,
        @SerializedName("campaign_id") val campaignId: Long? = null,
        @SerializedName("campaign_name") val campaignName: String? = null,
        @SerializedName("ad_type") val adType: String? = null,
        @SerializedName("external_customer_id") val externalCustomerId: Long? = null,
        @SerializedName("location") val location: Long? = null,
        @SerializedName("network_type") val networkType: String? = null,
        @SerializedName("network_subtype") val networkSubtype: String? = null,
        @SerializedName("ad_group_id") val adGroupId: Long? = null,
    )
}
