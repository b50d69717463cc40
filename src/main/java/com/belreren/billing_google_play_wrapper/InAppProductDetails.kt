/*
 * Flattens a Play Billing ProductDetails into one price record, whether the product is a one-time
 * product or a subscription.
 */
package com.belreren.billing_google_play_wrapper

import com.android.billingclient.api.ProductDetails

/**
 * A product's price as the store lists it: price in micros, fullPrice as the store formats it. A
 * subscription takes the last pricing phase of its first offer (the base plan's price).
 */
data class InAppProductDetails(
    val storeId: String,
    val price: Long,
    val fullPrice: String,
    val priceCurrencyCode: String,
    val isSubscription: Boolean,
) {

    /**
     * Finds the phase once and hands it to the private constructor. The phase is null when there
     * is no subscription offer or its phase list is empty.
     */
    constructor(productDetails: ProductDetails) : this(
        productDetails,
        productDetails.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()
    )

    private constructor(productDetails: ProductDetails, phase: ProductDetails.PricingPhase?) : this(
        storeId = productDetails.productId,
        price = phase?.priceAmountMicros ?: productDetails.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L,
        fullPrice = phase?.formattedPrice ?: productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: "",
        priceCurrencyCode = phase?.priceCurrencyCode ?: productDetails.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: "USD",
        isSubscription = productDetails.isSubscription(),
    )
}
