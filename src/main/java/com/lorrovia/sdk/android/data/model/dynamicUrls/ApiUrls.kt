/*
 * Holds the Atom API's endpoint table as one cached instance for the process, persisted as JSON in
 * private shared preferences. getInstance returns the cached copy, or else restores one from
 * preferences, or else falls back to the built-in defaults. setInstance replaces the cache and
 * writes it back. Both methods are synchronized, so a restore and a replace cannot interleave.
 */
package com.lorrovia.sdk.android.data.model.dynamicUrls

import android.content.Context
import com.google.gson.Gson
import com.lorrovia.core.models.IApiUrlModel

/**
 * The Atom API's base urls and the path of each call. The SDK fetches a fresh copy at start
 * (AtomVPNRepository.getApiUrls) and keeps the last one in the app's preferences; until then
 * these defaults apply. A base url set in AtomConfiguration wins over baseUrl (see getDomainUrl).
 */
class ApiUrls : IApiUrlModel {
    override var baseUrl: String = "https://api.atom.example/"
    var secondary_base_url: String = "https://api2.atom.example/"
    /**
     * Has no backing field of its own, so both names read and write secondary_base_url, and the
     * saved JSON carries the value under that key.
     */
    override var secondaryBaseUrl: String
        get() = secondary_base_url
        set(value) {
            secondary_base_url = value
        }
    override var authAccessToken: String = "auth/v1/accessToken"

    var inventory_getCountries: String = "inventory/v1/countries"
    var inventory_getCities: String = "inventory/v1/cities"
    var inventory_getChannels: String = "inventory/v1/channels"
    var inventory_getProtocols: String = "inventory/v1/protocols"
    var inventory_getAllDatacenters: String = "inventory/v1/datacenters"
    var inventory_getConfiguration: String = "inventory/v1/configurations"
    var inventory_getProtocolHostConfiguration: String = "inventory/v1/protocolHostConfiguration"
    var inventory_getAcknowledgementServer: String = "inventory/v1/acknowledgementServers"
    var inventory_getSmartConnect: String = "inventory/v1/smartConnect"
    var inventory_getResellerMixpanelEvent: String = "inventory/v1/mixpanelEvents"
    var inventoryValidateDedicatedIp: String = "inventory/v1/validateDedicatedIp"
    var speedtest_getServers: String = "speedtest/v1/servers"
    var delete_speedtest_wireguard_configuration: String = "speedtest/v1/wireguardConfiguration"
    var vam_generate: String = "vam/v1/generate"
    var ca_getLastConnectionDetails: String = "ca/v1/lastConnectionDetails"
    var ipmanagement_ip2location: String = "ipmanagement/v1/ip2location"
    var ipmanagement_getIPlocation: String = "ipmanagement/v1/iplocation"
    var telemetry_key: String = ""
    var internetAvailabilityPrimaryUrl: String = "https://connectivity.example/generate_204"
    var internetAvailabilitySecondaryUrl: String = "https://connectivity2.example/generate_204"
    var internetAvailabilityTertiaryUrl: String = "https://connectivity3.example/generate_204"
    var internetAvailabilityPublicDns: String = "dns.connectivity.example"

    companion object {
        private const val PREFS = "atom_api_urls"
        private const val KEY = "api_urls"
        private var instance: ApiUrls? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): ApiUrls {
            instance?.let { return it }
            // Without a context nothing is cached: each such call returns fresh defaults, and the
            // next call that has a context still reads preferences.
            if (context == null) return ApiUrls()
            val saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
            // A missing or unparsable saved entry falls back to defaults. Gson builds through the
            // no-arg constructor, so keys absent from the saved JSON keep their defaults. The
            // result is cached either way, so preferences are not read again.
            val urls = saved?.let { runCatching { Gson().fromJson(it, ApiUrls::class.java) }.getOrNull() } ?: ApiUrls()
            instance = urls
            return urls
        }

        @JvmStatic
        @Synchronized
        fun setInstance(context: Context, apiUrls: ApiUrls) {
            // The cache is updated before the asynchronous apply, so getInstance returns the new
            // urls at once, even before the write reaches disk.
            instance = apiUrls
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, Gson().toJson(apiUrls)).apply()
        }
    }
}
