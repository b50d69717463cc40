/*
 * Turns loaded billing offers into the paywall's UI state. createUiSuccess picks the
 * call-to-action text and the price strings, and getConfiguredTexts returns the configuration
 * values that name which offers to load. Both use the same rule: a one-time offer is available and
 * the screen is not in start-like-pro mode. In that case the first two offers give the regular and
 * sale prices. Otherwise only the first offer is used, and its price is formatted.
 */
package com.telriro.premium.base

import android.content.Context
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.billing.Offer
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.util.PriceFormatter
import com.telriro.premiumhelper.util.SubscriptionUtils

class PremiumOffersCoordinator(
    private val context: Context,
    private val priceFormatter: PriceFormatter,
    private val configuration: Configuration
) {
    /**
     * Needs a non-empty list, because an empty one throws. Example: in one-time mode, offers [A,
     * B] give the one-time CTA text, priceText from A's one-time purchase price and oldPriceText
     * from B's. Outside that mode, priceText is A in long format and oldPriceText is null.
     */
    fun createUiSuccess(
        offers: List<Offer>,
        isOneTimeOfferAvailable: Boolean,
        isStartLikePro: Boolean
    ): PhPremiumUiSuccess {
        val mainOffer = offers.firstOrNull()
            ?: throw RuntimeException("Main Offer details not found")

        val ctaTextRes = if (isOneTimeOfferAvailable && !isStartLikePro) {
            R.string.premium_cta_one_time_offer
        } else {
            ctaTextResource(mainOffer)
        }

        val regularPrice = if (isOneTimeOfferAvailable && !isStartLikePro) {
            // A Real offer without one-time purchase details, or any other kind of offer, leaves
            // the price null.
            when (mainOffer) {
                is Offer.Debug -> mainOffer.price
                is Offer.Real -> mainOffer.productDetails.oneTimePurchaseOfferDetails?.formattedPrice
                else -> null
            }
        } else {
            priceFormatter.formatPrice(mainOffer, PriceFormatter.PriceFormat.LONG)
        }

        val salePrice = if (isOneTimeOfferAvailable && !isStartLikePro) {
            // getOrNull returns null when there is no second offer, so the sale price is then null
            // too.
            when (val secondOffer = offers.getOrNull(1)) {
                is Offer.Debug -> secondOffer.price
                is Offer.Real -> secondOffer.productDetails.oneTimePurchaseOfferDetails?.formattedPrice
                else -> null
            }
        } else {
            null
        }

        return PhPremiumUiSuccess(
            isOneTimeOfferAvailable = isOneTimeOfferAvailable,
            isStartLikeAPro = isStartLikePro,
            ctaButtonText = ctaTextRes,
            priceText = regularPrice,
            oldPriceText = salePrice
        )
    }

    /**
     * The default text goes to any offer that is neither Debug nor a Real offer with product
     * details. For other offers, the trial period is looked up by product id, and no trial maps to
     * the no-trial text.
     */
    fun ctaTextResource(offer: Offer): Int {
        if ((offer as? Offer.Real)?.productDetails == null &&
            offer !is Offer.Debug
            ) return R.string.premium_cta_default

        val freeTrialPeriod = when (offer) {
            is Offer.Real -> SubscriptionUtils.getFreeTrialPeriod(
                offer.productDetails.productId
            )
            is Offer.Debug -> SubscriptionUtils.getFreeTrialPeriod(
                offer.productId
            )
            is Offer.Failure -> SubscriptionUtils.FreeTrialPeriod.NONE
        }

        // A non-blank custom CTA text takes precedence over the trial-based texts
        return if (freeTrialPeriod == SubscriptionUtils.FreeTrialPeriod.NONE) {
            R.string.premium_cta_no_trial
        } else if (context.getString(R.string.premium_cta_custom).isNotBlank()) {
            R.string.premium_cta_custom
        } else if (configuration.get(BuildConfig.PH_SHOW_TRIAL_ON_CTA)) {
            when (freeTrialPeriod) {
                SubscriptionUtils.FreeTrialPeriod.NONE -> R.string.premium_cta_no_trial
                SubscriptionUtils.FreeTrialPeriod.THREE_DAYS -> R.string.premium_cta_trial_3_days
                SubscriptionUtils.FreeTrialPeriod.SEVEN_DAYS -> R.string.premium_cta_trial_7_days
                SubscriptionUtils.FreeTrialPeriod.THIRTY_DAYS -> R.string.premium_cta_trial_30_days
            }
        } else {
            R.string.premium_cta_default
        }
    }

    /**
     * Outside one-time mode this is one value, the main offer's. In one-time mode it is two
     * values, for the one-time offer and then for the second one-time offer.
     */
    fun getConfiguredTexts(isOneTimeOfferAvailable: Boolean, isStartLikeAPro: Boolean): List<String> {
        return listOfNotNull(
            if (isOneTimeOfferAvailable && !isStartLikeAPro) BuildConfig.ONE_TIME_OFFER_ID else BuildConfig.MAIN_OFFER_ID,
            if (isOneTimeOfferAvailable && !isStartLikeAPro) BuildConfig.SECOND_ONE_TIME_OFFER_ID else null,
        ).map(configuration::get)
    }
}
