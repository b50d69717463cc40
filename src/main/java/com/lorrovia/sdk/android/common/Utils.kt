/*
 * Collects stateless helpers used across the SDK: Gson-based JSON serialisation (in-line or off
 * the main thread with a main-thread callback), a snapshot of the active network's connectivity
 * and transports, process and API-host lookups, and masking of the last part of an IP address.
 * Nothing here keeps state between calls; each Gson call builds a fresh instance. Top-level
 * functions cover logging, which does nothing, the airplane-mode setting and generic JSON-to-model
 * parsing.
 */
package com.lorrovia.sdk.android.common

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.lorrovia.sdk.android.data.model.NetworkData
import com.lorrovia.sdk.android.data.model.NetworkType
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls
import com.lorrovia.sdk.android.shield.states.AtomShieldFeature
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object Utils {
    /**
     * Wraps each feature's string form in backticks and joins them with " and ", so [A, B] gives
     * "`A` and `B`"; an empty list gives "".
     */
    fun getAtomShieldFeatures(features: List<AtomShieldFeature>): String {
        if (features.isEmpty()) return ""

        val builder = StringBuilder()
        builder.append(features.joinToString(separator = " and ") { "`${it}`" })
        return builder.toString()
    }

    /**
     * Serialises on Dispatchers.Default, then hands the result to callback on Dispatchers.Main; a
     * serialisation exception prints its trace and the callback receives "" instead. The
     * callback's return value is discarded.
     */
    fun <T> objectToString(data: Any?, callback: (String) -> T) {
        CoroutineScope(Dispatchers.Default).launch {
            val jsonString = try {
                Gson().toJson(data)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

            withContext(Dispatchers.Main) {
                callback(jsonString)
            }
        }
    }

    /**
     * Same result as objectToString, but computed on the caller's thread and returned directly.
     */
    fun objectToStringSync(data: Any?): String {
        return try {
            Gson().toJson(data)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getInternetInfo(context: Context): NetworkData {
        return isConnectedOnPostMDevices(context)
    }

    /**
     * Prefers message, then localizedMessage, and returns "" for a null throwable or one with
     * neither.
     */
    fun getLocalizedMessage(t: Throwable?): String {
        return t?.message ?: t?.localizedMessage ?: ""
    }

    /**
     * True for Moshi data or encoding errors and Gson parse errors; any other throwable gives
     * false.
     */
    fun isJsonException(e: Throwable): Boolean {
        return e is JsonDataException || e is JsonEncodingException || e is JsonParseException
    }

    /**
     * Finds the running process whose pid matches this one; null when the process list is null or
     * has no match.
     */
    fun getCurrentProcessName(context: Context): String? {
        val pid = android.os.Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    /**
     * Returns "" when the configured base URL has no parsable host.
     */
    fun primaryHost(context: Context): String {
        return Uri.parse(ApiUrls.getInstance(context).baseUrl).host ?: ""
    }

    fun secondaryHost(context: Context): String {
        return Uri.parse(ApiUrls.getInstance(context).secondary_base_url).host ?: ""
    }

    private fun isConnectedOnPostMDevices(context: Context): NetworkData {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)

        // Counts as connected only when the network offers internet and the system has validated
        // it; with no active network the capabilities are null, giving false and an empty type
        // list.
        val isConnected = capabilities != null &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

        // Each transport is checked on its own, so the list may hold several types or none.
        val networkTypes = mutableListOf<NetworkType>()
        if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
            networkTypes.add(NetworkType.WIFI)
        }
        if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) {
            networkTypes.add(NetworkType.CELLULAR)
        }
        if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) {
            networkTypes.add(NetworkType.VPN)
        }

        return NetworkData(isConnected = isConnected, networkTypes = networkTypes)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private fun isConnectedOnPreMDevices(context: Context): NetworkData {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val currentNetwork = connectivityManager.activeNetworkInfo

        val isConnected = currentNetwork != null && currentNetwork.isConnectedOrConnecting

        val networkTypes = mutableListOf<NetworkType>()
        if (currentNetwork?.type == ConnectivityManager.TYPE_WIFI) {
            networkTypes.add(NetworkType.WIFI)
        }
        if (currentNetwork?.type == ConnectivityManager.TYPE_MOBILE) {
            networkTypes.add(NetworkType.CELLULAR)
        }
        if (currentNetwork?.type == ConnectivityManager.TYPE_VPN) {
            networkTypes.add(NetworkType.VPN)
        }

        return NetworkData(isConnected = isConnected, networkTypes = networkTypes)
    }
}

fun logE(msg: String, tag: String = "") {
    // Logging is a no-op in this build.
}

fun logD(msg: String, tag: String = "") {
    // Logging is a no-op in this build.
}

fun isAirplaneModeOn(context: Context): Boolean {
    // A missing setting reads as 0, i.e. off.
    return Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
}

fun replaceLastHostOfIPAddress(ip: String): String {
    val sb: StringBuilder = StringBuilder()
    if (Common.validateIPv4Address(ip)) {
        val index = ip.lastIndexOf(".")
        val prefix = ip.substring(0, index)
        sb.append(prefix)
        sb.append(".0")
    } else if (Common.validateIPv6Address(ip)) {
        val index = ip.lastIndexOf(":")
        val prefix = ip.substring(0, index)
        sb.append(prefix)
        sb.append(":0000")
    } else {
        sb.append(ip)
    }

    return sb.toString()
}

/**
 * Null input gives null; otherwise Gson parses into T's erased class, and any parse exception
 * reaches the caller.
 */
inline fun <reified T> mapToDataModel(data: String?): T? {
    return data?.let {
        val gson = Gson()
        gson.fromJson(data, T::class.java)
    }
}
