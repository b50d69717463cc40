/*
 * Holds a loaded premium screen's offer flags, button text resource and optional price strings.
 */
package com.telriro.premium.base

import androidx.annotation.StringRes

data class PhPremiumUiSuccess(
    val isOneTimeOfferAvailable: Boolean,
    val isStartLikeAPro: Boolean,
    @StringRes val ctaButtonText: Int,
    val priceText: String?,
    val oldPriceText: String?
)
