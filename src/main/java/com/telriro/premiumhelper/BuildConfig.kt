/*
 * Declares each premium helper setting as a ConfigParam that pairs its configuration key with a
 * default. The default's type is the value's type, so capping seconds are Long, rate_us_count is
 * Int and the flags are Boolean. Other code reads a setting by indexing a Configuration with one
 * of these fields. @JvmField exposes each field to Java as a plain static field.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.configuration.ConfigParam

/**
 * The premium helper's parameters, with their keys and defaults (see Configuration).
 */
object BuildConfig {
    @JvmField val PH_MAIN_SKU = ConfigParam("main_sku", "")
    @JvmField val MAIN_OFFER_ID = ConfigParam("main_offer_id", "")
    @JvmField val ONE_TIME_OFFER_ID = ConfigParam("onetime_offer_id", "")
    @JvmField val SECOND_ONE_TIME_OFFER_ID = ConfigParam("onetime_offer_strikethrough_id", "")
    /**
     * This is the default the interstitial factory falls back to. Uppercased, it must name an
     * AdsProvider value (ADMOB).
     */
    @JvmField val PH_ADS_PROVIDER = ConfigParam("ads_provider", "admob")
    @JvmField val PH_ALLOWED_AD_TYPES = ConfigParam("allowed_ad_types", "")
    /**
     * In seconds; 30 by default.
     */
    @JvmField val PH_INTERSTITIAL_CAPPING_SECONDS = ConfigParam("interstitial_capping_seconds", 30L)
    @JvmField val PH_INTERSTITIAL_CAPPING_TYPE = ConfigParam("interstitial_capping_type", "session")
    /**
     * In milliseconds, as its key says; 0 by default.
     */
    @JvmField val PH_BACKGROUND_INTERSTITIAL_THRESHOLD = ConfigParam("background_interstitial_threshold_ms", 0L)
    @JvmField val PH_PREVENT_AD_FRAUD = ConfigParam("prevent_ad_fraud", false)
    @JvmField val PH_REWARDED_AD_PRECACHE_ENABLED = ConfigParam("rewarded_ad_precache", true)
    /**
     * Empty by default, like the rewarded unit id below it.
     */
    @JvmField val PH_INTERSTITIAL_AD_UNIT_ID = ConfigParam("interstitial_ad_unit_id", "")
    @JvmField val PH_REWARDED_AD_UNIT_ID = ConfigParam("rewarded_ad_unit_id", "")
    @JvmField val PH_CAMPAIGN_ATTRIBUTION_ENABLED = ConfigParam("campaign_attribution_enabled", false)
    @JvmField val PH_CAMPAIGN_ATTRIBUTION_LINK = ConfigParam("campaign_attribution_link", "")
    @JvmField val PH_ENABLE_CONTRAST_CHECKER = ConfigParam("enable_contrast_checker", false)
    @JvmField val PH_IS_PAYWALL_FULLSCREEN = ConfigParam("is_paywall_fullscreen", false)
    @JvmField val PH_PAYWALL = ConfigParam("paywall", "")
    /**
     * Int, 3 by default.
     */
    @JvmField val PH_RATE_US_COUNT = ConfigParam("rate_us_count", 3)
    @JvmField val PH_SHOW_MANAGE_SUBSCRIPTIONS_SETTINGS_ITEM = ConfigParam("show_manage_subscriptions_item", true)
    @JvmField val PH_SHOW_TRIAL_ON_CTA = ConfigParam("show_trial_on_cta", false)
    @JvmField val PH_SINGULAR_ENABLED = ConfigParam("singular_enabled", false)
    @JvmField val PH_SUPPORT_EMAIL = ConfigParam("support_email", "")
    @JvmField val PH_SUPPORT_VIP_EMAIL = ConfigParam("support_vip_email", "")
    @JvmField val PH_TERMS_URL = ConfigParam("terms_url", "")
    @JvmField val PH_PRIVACY_URL = ConfigParam("privacy_url", "")
    /**
     * In hours; 24 by default.
     */
    @JvmField val PH_RELAUNCH_CAPPING_HOURS = ConfigParam("relaunch_capping_hours", 24L)
    @JvmField val PH_SHOW_RELAUNCH_ON_RESUME = ConfigParam("show_relaunch_on_resume", true)
}
