/*
 * Brings per-impression revenue from a Google Mobile Ads AdValue or an AppLovin MaxAd into one
 * shape, micros plus currency, and flattens it into a string-keyed map with toParams.
 */
package com.telriro.ads

import com.applovin.mediation.MaxAd
import com.google.android.gms.ads.AdValue

/** The revenue an ad network reports for one impression. */
class PaidImpressionData(
    val adUnitId: String,
    val adType: AdType,
    val valueMicros: Long,
    val currencyCode: String,
    val precision: String,
    val network: String?,
) {
    /**
     * ad_type is lower-cased, so REWARDED becomes "rewarded"; network may be null in the map.
     */
    fun toParams(): Map<String, Any?> = mapOf(
        "ad_unit_id" to adUnitId,
        "ad_type" to adType.name.lowercase(),
        "value_micros" to valueMicros,
        "currency" to currencyCode,
        "precision" to precision,
        "network" to network,
    )

    /**
     * create takes micros straight from AdValue. fromMaxAd turns dollars into micros by
     * truncation: 0.0123456789 becomes 12345.
     */
    companion object {
        fun create(adUnitId: String, adType: AdType, adValue: AdValue, network: String?) =
            PaidImpressionData(adUnitId, adType, adValue.valueMicros, adValue.currencyCode, adValue.precisionType.toString(), network)

        /** AppLovin reports revenue in USD. */
        fun fromMaxAd(adUnitId: String, adType: AdType, ad: MaxAd) =
            PaidImpressionData(adUnitId, adType, (ad.revenue * 1_000_000).toLong(), "USD", ad.revenuePrecision, ad.networkName)
    }
}
