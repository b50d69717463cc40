/*
 * Turns Play Billing results into either a usable result or a posted error, and turns prices in
 * micros into two-decimal strings.
 */
package com.belreren.billing_google_play_wrapper

import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import java.math.BigDecimal
import java.math.RoundingMode

object BillingUtils {

    /**
     * Returns the result when it is OK; otherwise posts [error] (USER_CANCEL when the user
     * cancelled) with the result to [errors] and returns null.
     */
    fun checkResult(
        result: BillingResult,
        error: BillingError,
        errors: MutableLiveData<Pair<BillingError, Any?>?>
    ): BillingResult? {
        // Only OK passes through. A cancel posts USER_CANCEL and is not logged; any other code is
        // logged and posted with the given error. Because postValue is used, errors posted before
        // the main thread dispatches collapse to the last one.
        return when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> result
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                errors.postValue(Pair(BillingError.USER_CANCEL, result))
                null
            }
            else -> {
                Tools.logError("BillingUtils", "$error: ${result.responseCode} ${result.debugMessage}")
                errors.postValue(Pair(error, result))
                null
            }
        }
    }

    fun isSubscriptionProductType(productType: String): Boolean {
        return productType == BillingClient.ProductType.SUBS
    }

    /**
     * Micros to a price with two decimals: 990000 gives "0.99".
     */
    fun formatPrice(priceMicros: Long): String {
        // Dividing by exactly one million always terminates, so divide cannot throw. HALF_EVEN
        // then rounds ties to the even cent: 1005000 gives 1.005, then "1.00".
        return BigDecimal(priceMicros).divide(BigDecimal(1_000_000)).setScale(2, RoundingMode.HALF_EVEN).toPlainString()
    }
}
