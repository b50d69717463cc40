/*
 * Picks a price and an ISO-8601 billing period from an offer, then appends the period in words for
 * the LONG format. Debug and one-time offers carry no period, so they always show the bare price,
 * as SHORT always does.
 */
package com.telriro.premiumhelper.util

import android.content.Context
import com.telriro.premiumhelper.billing.Offer

/**
 * The price text of an offer: the store's formatted price, with the billing period in the LONG
 * format ("$4.99 / month").
 */
class PriceFormatter(private val context: Context) {
    enum class PriceFormat { SHORT, LONG }

    fun formatPrice(offer: Offer, format: PriceFormat): String? {
        val (price, period) = when (offer) {
            is Offer.Debug -> offer.price to ""
            is Offer.Failure -> return null
            is Offer.Real -> {
                val details = offer.productDetails
                // A one-time price wins; for a subscription the last pricing phase of the first
                // offer is used, so a trial or intro phase before it is passed over. With neither
                // kind of details the result is null.
                details.oneTimePurchaseOfferDetails?.let { it.formattedPrice to "" }
                    ?: details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList
                        ?.lastOrNull()?.let { it.formattedPrice to it.billingPeriod }
                    ?: return null
            }
        }
        val periodText = periodName(period)
        // A period with no name, e.g. P2W, also yields the bare price.
        return if (format == PriceFormat.LONG && periodText != null) "$price / $periodText" else price
    }

    /** ISO-8601 period (P1W, P1M, P3M, P6M, P1Y) in words; null for none. */
    private fun periodName(period: String): String? = when (period) {
        "P1W", "P7D" -> "week"
        "P1M" -> "month"
        "P3M" -> "3 months"
        "P6M" -> "6 months"
        "P1Y", "P12M" -> "year"
        else -> null
    }
}
