/*
 * Adds a ProductDetails check that defers to BillingUtils, and a LiveData observe wrapper that
 * passes only non-null values to the caller and logs each null one.
 */
@file:JvmName("ExtensionsKt")

package com.belreren.billing_google_play_wrapper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.android.billingclient.api.ProductDetails

fun ProductDetails.isSubscription(): Boolean {
    return BillingUtils.isSubscriptionProductType(productType)
}

/**
 * Observes for the owner's lifecycle; on every null emission, methodName is logged under tag and
 * then function, if given, runs.
 */
fun <T : Any> LiveData<out T?>.nonNullObserve(
    tag: String,
    methodName: String,
    owner: LifecycleOwner,
    function: (() -> Unit)? = null,
    observer: (t: T) -> Unit
) = this.observe(owner) {
    dispatchNonNull(this, observer, tag, methodName, function, it)
}

// Forwards non-null values to the observer; null values are logged and reported through the optional callback.
private fun <T : Any> dispatchNonNull(
    data: LiveData<out T?>,
    observer: (t: T) -> Unit,
    tag: String,
    methodName: String,
    function: (() -> Unit)?,
    it: T?
) {
    if (it != null) {
        observer(it)
    } else {
        Tools.logDebug(tag, "$methodName()")
        function?.invoke()
    }
}
