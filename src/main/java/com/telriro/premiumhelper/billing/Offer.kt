/*
 * Callers match on the subtype: Billing.purchase buys only Real, and Failure still carries the sku
 * that was asked for.
 */
package com.telriro.premiumhelper.billing

import com.android.billingclient.api.ProductDetails

/**
 * A product the paywall can sell: the store's details (Real), a priced test stand-in for the
 * helper's test mode (Debug), or a product the store could not give (Failure).
 */
sealed class Offer(val sku: String) {
    class Real(sku: String, val productDetails: ProductDetails) : Offer(sku)
    class Debug(sku: String, val productId: String, val price: String) : Offer(sku)
    class Failure(sku: String) : Offer(sku)
}
