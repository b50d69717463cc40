/*
 * Keeps the premium helper's state in one private SharedPreferences file. Generic getters and
 * writers sit beside typed accessors whose keys are kept in the companion. Every write goes
 * through apply, which updates the in-memory values at once and writes the file in the background.
 * Some accessors are aliases of others: readBoolean, launchCount, onboardingShown and
 * isAdsDisabledAfterPurchase.
 */
package com.telriro.premiumhelper

import android.content.Context
import android.content.SharedPreferences
import com.telriro.premiumhelper.billing.ActivePurchaseInfo

/**
 * The premium helper's stored state: app starts, onboarding/relaunch progress, the active
 * purchase, ad dates and the remote config values.
 */
class Preferences(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("premium_helper_data", Context.MODE_PRIVATE)

    /**
     * Returns default when the key is absent.
     */
    fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)
    fun readBoolean(key: String, default: Boolean) = getBoolean(key, default)
    fun write(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun getLong(key: String, default: Long) = prefs.getLong(key, default)
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    fun getString(key: String, default: String?): String? = prefs.getString(key, default)
    fun remove(key: String) = prefs.edit().remove(key).apply()

    /**
     * Chooses the typed put by the value's runtime type. Any other type is stored as its string,
     * so a Double 1.5 is saved as "1.5" and must be read with getString.
     */
    fun <T> putValue(key: String, value: T) {
        prefs.edit().apply {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                // A null value deletes the key instead of storing anything.
                null -> remove(key)
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    // App starts
    fun getAppStartCounter(): Int = prefs.getInt(KEY_APP_START_COUNTER, 0)
    /**
     * Reads the count, adds one, writes it and returns the new value, so the first call on a fresh
     * install gives 1.
     */
    fun incrementAppStartCounter(): Int = (getAppStartCounter() + 1).also { prefs.edit().putInt(KEY_APP_START_COUNTER, it).apply() }
    val launchCount: Int get() = getAppStartCounter()

    /** True until the helper has gone through its first app start. */
    fun isFirstStart(): Boolean = getAppStartCounter() <= 1
    /**
     * False when setNextAppStartIgnored has never written it.
     */
    fun isNextAppStartIgnored(): Boolean = prefs.getBoolean(KEY_IGNORE_NEXT_START, false)
    fun setNextAppStartIgnored(ignored: Boolean) = prefs.edit().putBoolean(KEY_IGNORE_NEXT_START, ignored).apply()
    fun isAfterFirstResume(): Boolean = prefs.getBoolean(KEY_AFTER_FIRST_RESUME, false)
    fun setAfterFirstResume(value: Boolean) = prefs.edit().putBoolean(KEY_AFTER_FIRST_RESUME, value).apply()

    // Onboarding and relaunch
    fun isOnboardingComplete(): Boolean = prefs.getBoolean(KEY_ONBOARDING_COMPLETE, false)
    fun markOnboardingComplete() = prefs.edit().putBoolean(KEY_ONBOARDING_COMPLETE, true).apply()
    fun onboardingShown() = markOnboardingComplete()
    fun isRelaunchComplete(): Boolean = prefs.getBoolean(KEY_RELAUNCH_COMPLETE, false)
    fun markRelaunchComplete() = prefs.edit().putBoolean(KEY_RELAUNCH_COMPLETE, true).apply()
    fun getLastRelaunchTime(): Long = prefs.getLong(KEY_LAST_RELAUNCH_TIME, 0)
    fun setLastRelaunchTime(time: Long) = prefs.edit().putLong(KEY_LAST_RELAUNCH_TIME, time).apply()

    // Rate dialog
    val rateCount: Int get() = prefs.getInt(KEY_RATE_COUNT, 0)
    /**
     * Reads the current count and writes it back plus one.
     */
    fun incrementRateCount() = prefs.edit().putInt(KEY_RATE_COUNT, rateCount + 1).apply()
    /**
     * True once any value has been written, even 0.
     */
    val isRelaunchCountInitialized: Boolean get() = prefs.contains(KEY_RELAUNCH_RATE_COUNT)
    fun setRelaunchRateCount(count: Int) = prefs.edit().putInt(KEY_RELAUNCH_RATE_COUNT, count).apply()

    // Purchases
    fun getActivePurchaseInfo(): ActivePurchaseInfo? {
        // The sku marks an active purchase; without it, the token and time are not read.
        val sku = prefs.getString(KEY_PURCHASE_SKU, null) ?: return null
        // A missing token becomes "" and a missing time becomes 0.
        return ActivePurchaseInfo(
            sku,
            prefs.getString(KEY_PURCHASE_TOKEN, null).orEmpty(),
            prefs.getLong(KEY_PURCHASE_TIME, 0),
        )
    }

    fun setActivePurchaseInfo(info: ActivePurchaseInfo?) {
        prefs.edit().apply {
            // Clearing removes all three keys in one edit, so hasActivePurchase turns false.
            if (info == null) {
                remove(KEY_PURCHASE_SKU); remove(KEY_PURCHASE_TOKEN); remove(KEY_PURCHASE_TIME)
            } else {
                putString(KEY_PURCHASE_SKU, info.sku)
                putString(KEY_PURCHASE_TOKEN, info.purchaseToken)
                putLong(KEY_PURCHASE_TIME, info.purchaseTime)
            }
        }.apply()
    }

    /**
     * Depends only on the stored sku.
     */
    fun hasActivePurchase(): Boolean = getActivePurchaseInfo() != null

    /** Ads stop once the user has bought premium. */
    fun isAdsDisabledAfterPurchase(): Boolean = hasActivePurchase()
    fun hasHistoryPurchases(): Boolean = prefs.getBoolean(KEY_HISTORY_PURCHASES, false)
    fun setHasHistoryPurchases(value: Boolean) = prefs.edit().putBoolean(KEY_HISTORY_PURCHASES, value).apply()

    // One-time offer
    fun getOneTimeOfferStartTime(): Long = prefs.getLong(KEY_ONE_TIME_OFFER_START, 0)
    fun setOneTimeOfferStartTime(time: Long) = prefs.edit().putLong(KEY_ONE_TIME_OFFER_START, time).apply()

    // Ad dates
    fun updateLastAdImpressionDate() = putLong("last_ad_impression_date", System.currentTimeMillis())
    /**
     * These dates are wall-clock milliseconds, so changing the device clock shifts them.
     */
    fun updateLastInterstitialImpressionDate() = putLong("last_interstitial_impression_date", System.currentTimeMillis())
    fun updateLastInterstitialLoadingDate() = putLong("last_interstitial_loading_date", System.currentTimeMillis())

    // Remote config values
    fun getRemoteConfigValue(key: String): String? = prefs.getString(REMOTE_PREFIX + key, null)
    /**
     * Keys get the "remote_" prefix, so "paywall" is stored as "remote_paywall". Keys missing from
     * the map keep their old stored values.
     */
    fun setRemoteConfigValues(values: Map<String, String>) {
        prefs.edit().apply { values.forEach { (k, v) -> putString(REMOTE_PREFIX + k, v) } }.apply()
    }

    private companion object {
        /**
         * Changing one of these keys strands any value already saved under the old name.
         */
        const val KEY_APP_START_COUNTER = "app_start_counter"
        const val KEY_IGNORE_NEXT_START = "ignore_next_app_start"
        const val KEY_AFTER_FIRST_RESUME = "after_first_resume"
        const val KEY_ONBOARDING_COMPLETE = "onboarding_complete"
        const val KEY_RELAUNCH_COMPLETE = "relaunch_complete"
        const val KEY_LAST_RELAUNCH_TIME = "last_relaunch_time"
        const val KEY_RATE_COUNT = "rate_count"
        const val KEY_RELAUNCH_RATE_COUNT = "relaunch_rate_count"
        const val KEY_PURCHASE_SKU = "active_purchase_sku"
        const val KEY_PURCHASE_TOKEN = "active_purchase_token"
        const val KEY_PURCHASE_TIME = "active_purchase_time"
        const val KEY_HISTORY_PURCHASES = "has_history_purchases"
        const val KEY_ONE_TIME_OFFER_START = "one_time_offer_start_time"
        const val REMOTE_PREFIX = "remote_"
    }
}
