package com.lorrovia.sdk.android.common

import android.content.Context
import android.provider.Settings

import com.google.gson.Gson

fun logE(msg: String, tag: String = "") {
    // Logging is a no-op in this build.
}

fun logD(msg: String, tag: String = "") {
    // Logging is a no-op in this build.
}

fun isAirplaneModeOn(context: Context): Boolean {
    // A missing setting reads as 0, so it counts as off.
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
 * Null input returns null without creating a Gson instance.
 */
inline fun <reified T> mapToDataModel(data: String?): T? {
    return data?.let {
        val gson = Gson()
        gson.fromJson(data, T::class.java)
    }
}
