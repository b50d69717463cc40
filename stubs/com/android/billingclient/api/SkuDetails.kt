// Stand-in for Google Play Billing's SkuDetails (see BillingClient.kt): read from the product JSON.
package com.android.billingclient.api

import org.json.JSONObject

class SkuDetails(val originalJson: String) {
    /**
     * JSON with no productId or type is accepted here, unlike the library's SkuDetails, which
     * throws IllegalArgumentException.
     */
    private val json = JSONObject(originalJson)

    val sku: String get() = json.optString("productId")
    val type: String get() = json.optString("type")
    val title: String get() = json.optString("title")
    val description: String get() = json.optString("description")
    val price: String get() = json.optString("price")
    val priceAmountMicros: Long get() = json.optLong("price_amount_micros")
    val priceCurrencyCode: String get() = json.optString("price_currency_code")
    val originalPrice: String get() = json.optString("original_price", price)
    val subscriptionPeriod: String get() = json.optString("subscriptionPeriod")
    val freeTrialPeriod: String get() = json.optString("freeTrialPeriod")
    val introductoryPrice: String get() = json.optString("introductoryPrice")

    override fun toString() = "SkuDetails: $originalJson"
    override fun equals(other: Any?) = other is SkuDetails && other.originalJson == originalJson
    override fun hashCode() = originalJson.hashCode()
}
