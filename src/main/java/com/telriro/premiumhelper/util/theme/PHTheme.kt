/*
 * A value holder for ten optional color strings covering the splash screen, the premium screen and
 * the support send button, with equality, hashing and text form written by hand over all ten.
 * PHThemeHelper builds instances from JSON with Gson, which sets fields by name through
 * reflection, so the two private splash fields are filled as well even though nothing outside this
 * class can read them.
 */
package com.telriro.premiumhelper.util.theme

/**
 * Every color defaults to null, meaning the theme gives no value for that slot; PHThemeHelper
 * passes the non-null values to Color.parseColor.
 */
class PHTheme(
    private val splashBackgroundColor: String? = null,
    private val splashTitleColor: String? = null,

    val premiumBackgroundColor: String? = null,
    val premiumIconsColor: String? = null,
    val premiumCtaBackgroundColor: String? = null,
    val premiumCtaTextColor: String? = null,

    val premiumPrimaryTextColor: String? = null,
    val premiumSecondaryTextColor: String? = null,

    val supportSendBtnBgColor: String? = null,
    val supportSendBtnTextColor: String? = null,
) {
    /**
     * Two themes are equal when all ten fields match under ==, which treats two nulls as equal, so
     * an empty theme equals another empty theme.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PHTheme) return false

        if (splashBackgroundColor != other.splashBackgroundColor) return false
        if (splashTitleColor != other.splashTitleColor) return false
        if (premiumBackgroundColor != other.premiumBackgroundColor) return false
        if (premiumIconsColor != other.premiumIconsColor) return false
        if (premiumCtaBackgroundColor != other.premiumCtaBackgroundColor) return false
        if (premiumCtaTextColor != other.premiumCtaTextColor) return false
        if (premiumPrimaryTextColor != other.premiumPrimaryTextColor) return false
        if (premiumSecondaryTextColor != other.premiumSecondaryTextColor) return false
        if (supportSendBtnBgColor != other.supportSendBtnBgColor) return false
        if (supportSendBtnTextColor != other.supportSendBtnTextColor) return false

        return true
    }

    /**
     * Folds the same ten fields with the usual multiply-by-31 step, with null adding 0, so equal
     * themes always hash alike; a theme with every field null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = splashBackgroundColor?.hashCode() ?: 0
        result = 31 * result + (splashTitleColor?.hashCode() ?: 0)
        result = 31 * result + (premiumBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (premiumIconsColor?.hashCode() ?: 0)
        result = 31 * result + (premiumCtaBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (premiumCtaTextColor?.hashCode() ?: 0)
        result = 31 * result + (premiumPrimaryTextColor?.hashCode() ?: 0)
        result = 31 * result + (premiumSecondaryTextColor?.hashCode() ?: 0)
        result = 31 * result + (supportSendBtnBgColor?.hashCode() ?: 0)
        result = 31 * result + (supportSendBtnTextColor?.hashCode() ?: 0)
        return result
    }

    /**
     * Includes the private splash fields, so logs show the whole theme.
     */
    override fun toString(): String {
        return "PHTheme(splashBackgroundColor=$splashBackgroundColor, splashTitleColor=$splashTitleColor, premiumBackgroundColor=$premiumBackgroundColor, premiumIconsColor=$premiumIconsColor, premiumCtaBackgroundColor=$premiumCtaBackgroundColor, premiumCtaTextColor=$premiumCtaTextColor, premiumPrimaryTextColor=$premiumPrimaryTextColor, premiumSecondaryTextColor=$premiumSecondaryTextColor, supportSendBtnBgColor=$supportSendBtnBgColor, supportSendBtnTextColor=$supportSendBtnTextColor)"
    }
}
