/*
 * Copies the fields the app uses from the billing library's purchase into a plain data class with
 * value equality.
 */
package com.belreren.billing_google_play_wrapper

/**
 * A Google Play purchase as the app sees it.
 */
data class Purchase(
    val productIds: List<String>,
    val purchaseToken: String,
    val isAcknowledged: Boolean,
    val originalJson: String,
) {

    /**
     * The parameter type is fully qualified because the library's type shares this class's name.
     */
    constructor(purchase: com.android.billingclient.api.Purchase) : this(
        productIds = purchase.products,
        purchaseToken = purchase.purchaseToken,
        isAcknowledged = purchase.isAcknowledged,
        originalJson = purchase.originalJson,
    )
}
