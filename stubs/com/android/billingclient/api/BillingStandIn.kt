// Stand-in for the Play Store's side of Google Play Billing: its product catalog and the user's
// purchases. Nothing is bought here; the store holds a purchase only when a test calls addPurchase.
package com.android.billingclient.api

import org.json.JSONObject
import java.util.UUID

object BillingStandIn {
    /** A product as the store lists it; period/freeTrialPeriod are ISO-8601 ("P1M", "P7D"), empty for in-app items. */
    data class StoreProduct(
        val id: String,
        val type: String,
        val title: String,
        val priceMicros: Long,
        val currencyCode: String,
        val period: String = "",
        val freeTrialPeriod: String = "",
    ) {
        val formattedPrice: String
            get() = java.text.NumberFormat.getCurrencyInstance(java.util.Locale.US).apply {
                currency = java.util.Currency.getInstance(currencyCode)
            }.format(priceMicros / 1_000_000.0)

        fun toSkuJson(): String = JSONObject()
            .put("productId", id).put("type", type).put("title", title)
            .put("price", formattedPrice).put("price_amount_micros", priceMicros)
            .put("price_currency_code", currencyCode)
            .put("subscriptionPeriod", period).put("freeTrialPeriod", freeTrialPeriod)
            .toString()
    }

    private val catalog = linkedMapOf<String, StoreProduct>()
    private val owned = mutableListOf<Purchase>()

    init {
        reset()
    }

    /** Back to the store's listing with no purchases (the app's no-ads subscription is listed). */
    @Synchronized
    fun reset() {
        catalog.clear()
        owned.clear()
        addProduct(StoreProduct("com.belreren.pay.subscription_no_ads.offer_1", BillingClient.ProductType.SUBS,
            "Remove ads", 4_990_000, "USD", period = "P1M", freeTrialPeriod = "P7D"))
    }

    @Synchronized
    fun addProduct(product: StoreProduct) {
        catalog[product.id] = product
    }

    @Synchronized
    fun product(id: String): StoreProduct? = catalog[id]

    /** Test hook: the user owns [productId] from now on. */
    @Synchronized
    fun addPurchase(productId: String, acknowledged: Boolean = true): Purchase {
        val product = requireNotNull(catalog[productId]) { "$productId is not in the store" }
        val json = JSONObject()
            .put("orderId", "GPA." + UUID.randomUUID())
            .put("packageName", "com.belreren")
            .put("productId", productId)
            .put("type", product.type)
            .put("purchaseTime", System.currentTimeMillis())
            .put("purchaseState", 0)
            .put("purchaseToken", UUID.randomUUID().toString())
            .put("acknowledged", acknowledged)
            .put("autoRenewing", product.type == BillingClient.ProductType.SUBS)
        // No PurchasesUpdatedListener hears of this purchase; the app sees it only through
        // queryPurchases or queryPurchasesAsync.
        return Purchase(json.toString(), "").also { owned += it }
    }

    @Synchronized
    internal fun purchases(type: String): List<Purchase> = owned.filter { it.type == type }

    /**
     * Removes any matching purchase, subscriptions included, while the real store consumes only
     * one-time products.
     */
    @Synchronized
    internal fun consume(token: String): Boolean = owned.removeAll { it.purchaseToken == token }

    @Synchronized
    internal fun acknowledge(token: String): Boolean {
        val index = owned.indexOfFirst { it.purchaseToken == token }
        if (index < 0) return false
        val json = JSONObject(owned[index].originalJson).put("acknowledged", true)
        owned[index] = Purchase(json.toString(), owned[index].signature)
        return true
    }
}
