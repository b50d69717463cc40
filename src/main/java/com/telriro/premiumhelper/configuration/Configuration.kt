/*
 * Resolves each parameter from one raw string and converts it to the type of the parameter's
 * default, so a ConfigParam's default fixes the type of its result. Also decides which ad types
 * are allowed, from a comma-separated list parameter.
 */
package com.telriro.premiumhelper.configuration

import com.telriro.ads.AdType
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration

/**
 * One parameter of the helper: its key and the value used when neither the remote config nor the
 * app sets it.
 */
class ConfigParam<T : Any>(val key: String, val defaultValue: T)

/**
 * The helper's parameters. A value is looked up in the remote config (values fetched and kept in
 * the preferences), then in the app's configuration, then the parameter's default; a stored
 * string is converted to the default's type, and one that does not convert is skipped.
 */
class Configuration internal constructor(
    val appconfig: PremiumHelperConfiguration,
    private val preferences: Preferences,
) {
    enum class AdsProvider { ADMOB, APPLOVIN }

    /** GLOBAL: the interstitial pause survives restarts; SESSION: it starts over with each session. */
    enum class CappingType { GLOBAL, SESSION }

    val activitiesConfig: PremiumHelperConfiguration get() = appconfig

    val testMode: Boolean get() = appconfig.isDebugMode

    /**
     * Only a null remote value falls through to the app's configMap; a remote value that is
     * present always wins.
     */
    private fun rawValue(key: String): String? =
        preferences.getRemoteConfigValue(key) ?: appconfig.configMap[key]

    /**
     * Booleans are matched after lowercasing, so "TRUE" works but "1" gives null. A default of any
     * type other than the five listed always converts to null, so such a parameter always returns
     * its default.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> convert(raw: String?, default: T): T? = when (default) {
        is String -> raw
        is Boolean -> raw?.lowercase()?.toBooleanStrictOrNull()
        is Int -> raw?.toIntOrNull()
        is Long -> raw?.toLongOrNull()
        is Double -> raw?.toDoubleOrNull()
        else -> null
    } as T?

    operator fun <T : Any> get(param: ConfigParam<T>): T = get(param.key, param.defaultValue)

    /**
     * A failed conversion returns the default, not the app's value. Example: remote "abc" for an
     * Int with default 5 gives 5 even when the app's map holds "7", because the app's value is
     * read only when there is no remote value.
     */
    fun <T : Any> get(key: String, default: T): T = convert(rawValue(key), default) ?: default

    /** The raw lookup the ad managers use: the value of [key], or [default] when none is set. */
    fun getValue(configuration: Configuration, key: String, default: Any): Any =
        configuration.rawValue(key) ?: default

    fun getPremiumScreenLayout(): Int = appconfig.premiumScreenLayout
    fun getOneTimeOfferScreenLayout(): Int = appconfig.oneTimeOfferScreenLayout
    fun getStartLikeProScreenLayout(): Int = appconfig.startLikeProScreenLayout

    /** PH_ALLOWED_AD_TYPES lists the allowed types by name, comma separated; empty allows all. */
    fun areAdsAllowed(type: AdType): Boolean {
        // Example: " banner, Interstitial " gives two names, matched to type.name ignoring case;
        // ",," gives an empty list, which allows every type.
        val allowed = get(BuildConfig.PH_ALLOWED_AD_TYPES).split(',').map { it.trim() }.filter { it.isNotEmpty() }
        return allowed.isEmpty() || allowed.any { it.equals(type.name, ignoreCase = true) }
    }

    fun isAdTypeAllowed(type: AdType): Boolean = areAdsAllowed(type)
}
