/*
 * Mutable settings for one premium variant: display, background, layout, button, animation.
 */
package com.telriro.offerabtest

class PremiumVariant(
    var displayedVariant: String,
    var backgroundVariant: Int,
    var layoutVariant: Int,
    var ctaButtonType: CtaButtonType,
    var ctaAnimationVariant: Int?
)
