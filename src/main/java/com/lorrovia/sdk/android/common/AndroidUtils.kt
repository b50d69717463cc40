/*
 * Shared helpers: a timed DNS lookup that answers through a callback, colour and drawable helpers
 * for views, domain and coordinate checks, and device-level helpers for the always-on VPN check
 * and WireGuard key generation.
 */
package com.lorrovia.sdk.android.common

import android.content.Context
import android.widget.Button
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import java.net.Inet4Address
import java.net.InetAddress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import okhttp3.internal.toHexString

suspend fun dnsLookupWithTimeout(
    host: String, isIPv4OnlySupportedDNS: Boolean, callback: (ip: String?) -> Unit
) {
    // Launches in a new IO scope, so the function returns at once and the callback later runs on
    // an IO thread.
    CoroutineScope(Dispatchers.IO).launch {
        val lookup = async {
            try {
                if (isIPv4OnlySupportedDNS) {
                    // In IPv4-only mode, the first non-loopback IPv4 result is reported; if there is
                    // none, null, just like a failed lookup.
                    InetAddress.getAllByName(host).firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress
                } else InetAddress.getByName(host).hostAddress
            } catch (e: Exception) {
                null
            }
        }
        // A lookup still running after 2000 ms, or one that threw, gives the callback null.
        val result = withTimeoutOrNull(2000) { lookup.await() }
        callback(result)
    }
}

fun Context.getStringHtmlColorNoAlpha(@ColorRes res: Int): String {
    return ContextCompat.getColor(this, res).toStringHtmlColorNoAlpha()
}

/**
 * Drops the alpha byte: 0xFF336699 becomes "ff336699" then "#336699"; padding keeps 0x00123456 as
 * "#123456".
 */
fun Int.toStringHtmlColorNoAlpha() = "#${toHexString().padStart(8, '0').drop(2)}"

/**
 * Needs two or more dot-separated labels of 1 to 63 letters, digits, hyphens or underscores, not
 * starting or ending with a hyphen: "example.com" passes, while "localhost" and "a..b" fail.
 */
fun isValidDomain(domain: String): Boolean {
    val regex = "^(?!-)[A-Za-z0-9-_]{1,63}(?<!-)$"
    if (domain.isEmpty()) return false
    // domain split with '.'
    val parts = domain.split(".")
    if (parts.size < 2) return false
    // Validate each domain part
    for (part in parts) {
        val pattern = regex.toPattern()
        if (!pattern.matcher(part).matches()) {
            return false
        }
    }
    return true
}

fun isValidLatLang(latitude: Double?, longitude: Double?): Boolean {
    // A null coordinate makes its range check false.
    return (latitude?.toInt() in -90..90) && (longitude?.toInt() in -180..180)

}

fun ImageView.setColorTint(colorRes: Int) {
    val color = ContextCompat.getColor(context, colorRes)
    // SRC_IN keeps the image's alpha but replaces its colour with the tint.
    colorFilter = BlendModeColorFilterCompat
        .createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
}

/**
 * The default id 0 clears the start drawable; the other three sides are always cleared.
 */
fun Button.setStartDrawable(@DrawableRes id: Int = 0) {
    setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0)
}

/** Device-level helpers the SDK calls as AndroidUtils.INSTANCE from Java. */
object AndroidUtils {
    /** True when this app is the system's always-on VPN. */
    fun isAlwaysOnActive(context: Context): Boolean =
        android.provider.Settings.Secure.getString(context.contentResolver, "always_on_vpn_app") == context.packageName

    /** A new Curve25519 key pair for WireGuard, as (private, public) in base64. */
    fun generateKeyPair(): Pair<String, String> {
        val pair = java.security.KeyPairGenerator.getInstance("X25519").generateKeyPair()
        val encoder = java.util.Base64.getEncoder()
        // For X25519 the encoded keys end with the raw 32 key bytes, which is the form WireGuard
        // uses.
        return Pair(
            encoder.encodeToString(pair.private.encoded.takeLast(32).toByteArray()),
            encoder.encodeToString(pair.public.encoded.takeLast(32).toByteArray()),
        )
    }
}
