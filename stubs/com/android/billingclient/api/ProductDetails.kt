// Stand-in for Google Play Billing's ProductDetails (see BillingClient.kt), built from a catalog
// entry of BillingStandIn: one offer for in-app items, a base plan (after a free-trial phase if any) for subscriptions.
package com.android.billingclient.api

class ProductDetails internal constructor(private val product: BillingStandIn.StoreProduct) {
    class OneTimePurchaseOfferDetails internal constructor(
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String,
    )

    class PricingPhase internal constructor(
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String,
        val billingPeriod: String,
        val billingCycleCount: Int,
        val recurrenceMode: Int,
    )

    class PricingPhases internal constructor(val pricingPhaseList: List<PricingPhase>)

    class SubscriptionOfferDetails internal constructor(
        val basePlanId: String,
        val offerId: String?,
        val offerToken: String,
        val offerTags: List<String>,
        val pricingPhases: PricingPhases,
    )

    object RecurrenceMode {
        const val INFINITE_RECURRING = 1
        const val FINITE_RECURRING = 2
        const val NON_RECURRING = 3
    }

    val productId: String get() = product.id
    val productType: String get() = product.type
    val title: String get() = product.title
    /**
     * title and name are both the catalog title here; in the library, title has the app name
     * appended and name does not.
     */
    val name: String get() = product.title
    /**
     * Always empty, unlike the library, which returns the description the product is listed with.
     */
    val description: String get() = ""

    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?
        get() = if (product.type == BillingClient.ProductType.INAPP) {
            OneTimePurchaseOfferDetails(product.formattedPrice, product.priceMicros, product.currencyCode)
        } else null

    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?
        get() {
            if (product.type != BillingClient.ProductType.SUBS) return null
            val phases = mutableListOf<PricingPhase>()
            if (product.freeTrialPeriod.isNotEmpty()) {
                phases += PricingPhase("Free", 0, product.currencyCode, product.freeTrialPeriod, 1, RecurrenceMode.FINITE_RECURRING)
            }
            phases += PricingPhase(product.formattedPrice, product.priceMicros, product.currencyCode, product.period, 0, RecurrenceMode.INFINITE_RECURRING)
            val offerId = if (product.freeTrialPeriod.isNotEmpty()) "trial" else null
            return listOf(SubscriptionOfferDetails("base", offerId, "${product.id}:${offerId ?: "base"}", emptyList(), PricingPhases(phases)))
        }

    override fun toString() = "ProductDetails{productId='${product.id}', productType='${product.type}'}"
}
