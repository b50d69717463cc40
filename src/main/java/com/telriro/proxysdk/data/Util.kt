/*
 * Helpers for URL strings, the app's version name and the target domain of an OkHttp request;
 * resolveDomain builds on extractBaseUrl, and both version lookup and URL parsing fall back to a
 * value instead of throwing.
 */
package com.telriro.proxysdk.data

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.net.URL
import okhttp3.Request

internal object Util {
    fun addTrailingSlash(url: String): String {
        return if (url.endsWith("/")) url else "$url/"
    }

    fun getAppVersionName(context: Context): String {
        return try {
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            packageInfo.versionName ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }

    fun extractBaseUrl(url: String): String = try {
        val core = URL(url)
        core.protocol + "://" + core.host
    } catch (e: Exception) {
        url
    }

    fun resolveDomain(originalRequest: Request): String {
        // A "domain" header already set by the caller wins over the URL.
        return originalRequest.header("domain") ?: extractBaseUrl(originalRequest.url.toString())
    }
}
