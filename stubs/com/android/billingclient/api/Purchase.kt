// Stand-in for Google Play Billing's Purchase (see BillingClient.kt): read from the purchase JSON.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?) {
        val responseCode get() = billingResult.responseCode
    }

    val orderId: String? get() = json.optString("orderId").ifEmpty { null }
    val packageName: String get() = json.optString("packageName")
    val sku: String get() = json.optString("productId")
    /**
     * Always the single productId; the library's Purchase reads the "productIds" array when the
     * JSON has one.
     */
    val skus: ArrayList<String> get() = arrayListOf(sku)
    val products: List<String> get() = skus
    internal val type: String get() = json.optString("type", BillingClient.ProductType.INAPP)
    val purchaseTime: Long get() = json.optLong("purchaseTime")
    val purchaseToken: String get() = json.optString("token", json.optString("purchaseToken"))
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged", true)
    val isAutoRenewing: Boolean get() = json.optBoolean("autoRenewing")
    val quantity: Int get() = json.optInt("quantity", 1)

    /** The JSON's state 4 is a pending purchase, any other a completed one, as in the store's answer. */
    val purchaseState: Int
        get() = if (json.optInt("purchaseState", 1) == 4) PurchaseState.PENDING else PurchaseState.PURCHASED

    override fun toString() = "Purchase. Json: $originalJson"
    override fun equals(other: Any?) = other is Purchase && other.originalJson == originalJson && other.signature == signature
    override fun hashCode() = originalJson.hashCode()
}
