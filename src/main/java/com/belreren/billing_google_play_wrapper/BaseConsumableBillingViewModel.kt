/*
 * Narrows the generic billing view model to one-time in-app products by turning away every product
 * detail that reports itself a subscription.
 */
package com.belreren.billing_google_play_wrapper

import android.app.Application
import com.android.billingclient.api.ProductDetails

/**
 * Billing view model for consumable in-app products (bought again and again, consumed after each
 * purchase is checked): the in-app products, not the subscriptions, reach onLoadPurchases.
 */
abstract class BaseConsumableBillingViewModel<Offer : Any, ProductType>(
    application: Application,
    billingRepository: BillingRepository
) : BaseBillingViewModel<Offer, ProductType>(application, billingRepository) {

    override fun acceptsProduct(productDetails: ProductDetails): Boolean {
        // Anything not flagged as a subscription is accepted.
        return !productDetails.isSubscription()
    }
}
