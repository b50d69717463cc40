/*
 * Gson model of the server configuration. Nested settings map to their own classes, while three
 * list settings stay raw strings until a parse function in the companion reads them. Every field
 * defaults to null, so a missing key leaves null.
 */
package code.network.api

import code.utils.tools.Tools
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * The app's configuration from the server. The list settings arrive as JSON strings, are stored as
 * such and are read with the parse functions below.
 */
data class AppParams(
    @SerializedName("type_app") val typeApp: String? = null,
    @SerializedName("update") val update: Update? = null,
    @SerializedName("google_ads") val googleAds: GoogleAds? = null,
    @SerializedName("google_ad") val googleAd: GoogleAd? = null,
    @SerializedName("facebook_ad") val facebookAd: FacebookAd? = null,
    @SerializedName("rating") val rating: Rating? = null,
    @SerializedName("notifications_config") val notificationsConfig: NotificationsConfig? = null,
    @SerializedName("retention_notification") val retentionNotification: RetentionNotification? = null,
    @SerializedName("packages_for_delete") val packagesForDelete: String? = null,
    @SerializedName("devices_supporting_overlay") val devicesSupportingOverlay: String? = null,
    @SerializedName("our_apps") val ourApps: String? = null
) {

    companion object {
        private const val TAG = "AppParams"

        /**
         * ["com.a","com.b"] gives [com.a, com.b]; a null or broken string gives an empty list.
         */
        fun parseOurApps(json: String?): List<String> = parseStrings(json, "parseOurApps")

        /**
         * Follows the same rules as parseOurApps: a null, empty or broken string gives an empty
         * list.
         */
        fun parseDevicesSupportingOverlay(json: String?): List<String> = parseStrings(json, "parseDevicesSupportingOverlay")

        /**
         * [{"packageApp":"com.a","name":"A"}] gives one AppInfoResponse; null on a null or broken
         * string.
         */
        fun parsePackagesForDelete(json: String?): List<AppInfoResponse>? {
            // Unlike parseStrings, an empty string yields null here, not an empty list.
            if (json.isNullOrEmpty()) return null
            return try {
                // The anonymous TypeToken subclass keeps the element type, which erasure would
                // otherwise lose at runtime.
                Gson().fromJson<List<AppInfoResponse>>(json, object : TypeToken<List<AppInfoResponse>>() {}.type)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! parsePackagesForDelete($json)", e)
                null
            }
        }

        private fun parseStrings(json: String?, method: String): List<String> {
            // Null or empty input returns before any Gson is created.
            if (json.isNullOrEmpty()) return emptyList()
            return try {
                // Gson returns null for the JSON literal null, which is mapped to an empty list.
                Gson().fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type) ?: emptyList()
            } catch (e: Throwable) {
                // The log line names the calling parse function and holds the raw string.
                Tools.logE(TAG, "ERROR!!! $method($json)", e)
                emptyList()
            }
        }
    }
}
