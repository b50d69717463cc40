/*
 * ActivePurchase wraps a store Purchase and reduces it through toInfo to the fields the helper
 * stores, and PurchaseResult carries the end of a purchase flow back to the caller.
 */
package com.telriro.premiumhelper.billing

import com.android.billingclient.api.Purchase

/** The purchase that makes the user premium, as stored by the helper. */
data class ActivePurchaseInfo(val sku: String, val purchaseToken: String, val purchaseTime: Long)

/** A purchase the store reports as owned, with the product it is for. */
class ActivePurchase(val purchase: Purchase) {
    val sku: String get() = purchase.sku
    fun toInfo() = ActivePurchaseInfo(sku, purchase.purchaseToken, purchase.purchaseTime)
}

/** The end of a purchase flow: the store's answer and, on success, the purchases now owned. */
class PurchaseResult(val billingResult: com.android.billingclient.api.BillingResult, val purchases: List<ActivePurchase>?) {
    /**
     * Success needs both an OK code and at least one purchase; Billing passes null when no
     * purchase was in PURCHASED state, so an OK answer carrying only pending purchases is not a
     * success.
     */
    val isSuccess: Boolean
        get() = billingResult.responseCode == com.android.billingclient.api.BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()
}
