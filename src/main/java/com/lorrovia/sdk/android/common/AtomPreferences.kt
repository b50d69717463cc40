/*
 * Persists SDK state in one SharedPreferences file: connection details, notification and VPN
 * properties as Gson JSON strings, plus a protocol timestamp and the last country as plain values.
 * init must run first; until then every save is silently skipped and every getter returns null or
 * 0.
 */
package com.lorrovia.sdk.android.common

import android.content.Context
import android.content.SharedPreferences

import com.lorrovia.core.models.AtomNotification
import com.lorrovia.sdk.android.ConnectionDetails
import com.lorrovia.sdk.android.VPNProperties
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object AtomPreferences {
    private const val ATOM_CONNECTION_DETAILS = "atom_connection_details"
    private const val ATOM_NOTIFICATION = "atom_notification"
    private const val ATOM_VPN_PROPERTIES = "atom_vpn_properties"
    private const val LAST_SUCCESSFUL_DIALED_PROTOCOL_TIMESTAMP =
        "last_successful_dialed_protocol_timestamp"
    private const val USER_LAST_COUNTRY = "user_last_country"
    private var preferences: SharedPreferences? = null
    private val gson = Gson()
    /**
     * The reified TypeToken keeps generic type arguments for Gson; serialisation errors are
     * swallowed, so a failed save leaves the old value in place.
     */
    private inline fun <reified T> save(key: String, data: T) {
        try {
            val type = object : TypeToken<T>() {}.type
            preferences?.edit()?.putString(key, gson.toJson(data, type))?.apply()
        } catch (ignored: Exception) {
        }
    }

    /**
     * A missing key yields a null string, which Gson parses to null; unreadable JSON also returns
     * null instead of throwing.
     */
    private inline fun <reified T> parse(key: String): T? {
        return try {
            val type = object : TypeToken<T>() {}.type
            gson.fromJson<T>(preferences?.getString(key, null), type).also { logD("$key: $it") }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The file name is built from the package name, so each app using the SDK gets its own file.
     */
    fun init(context: Context) {
        preferences =
            context.getSharedPreferences("${context.packageName}_atom_common_pref", 4)
    }

    fun saveConnectionDetails(connectionDetails: ConnectionDetails?) {
        save(ATOM_CONNECTION_DETAILS, connectionDetails)
    }

    fun getConnectionDetails(): ConnectionDetails? {
        return parse(ATOM_CONNECTION_DETAILS)
    }

    fun updateLastSuccessfulDialedProtocolTimestamp(timestamp: Long) {
        preferences?.edit()
            ?.apply {
                putLong(LAST_SUCCESSFUL_DIALED_PROTOCOL_TIMESTAMP, timestamp)
                apply()
            }
    }

    fun getLastSuccessfulDialedProtocolTimestamp(): Long {
        // 0 means no timestamp is recorded; clearUseLastSuccessfulDialedProtocol writes 0 to reset
        // it.
        return preferences?.getLong(LAST_SUCCESSFUL_DIALED_PROTOCOL_TIMESTAMP, 0) ?: 0
    }

    fun saveAtomNotification(notification: AtomNotification) {
        save(ATOM_NOTIFICATION, notification)
    }

    fun getAtomNotification(): AtomNotification? {
        return parse(ATOM_NOTIFICATION)
    }

    fun saveVPNProperties(vpnProperties: VPNProperties?) {
        save(ATOM_VPN_PROPERTIES, vpnProperties)
    }

    fun getVPNProperties(): VPNProperties? {
        return parse(ATOM_VPN_PROPERTIES)
    }

    /**
     * Passing null removes the stored country, so getUserLastCountry then returns null.
     */
    fun saveUserLastCountry(country: String?) {
        preferences?.edit()
            ?.apply {
                putString(USER_LAST_COUNTRY, country)
                apply()
            }
    }

    fun getUserLastCountry(): String? {
        return preferences?.getString(USER_LAST_COUNTRY, null)
    }
}
