/*
 * Adds a User-Agent header to each outgoing OkHttp request and logs the rewritten request. The
 * header is built from the module name and version, the host app's label and version name, and the
 * word Android.
 */
package com.lorrovia.core.authentication

import android.content.Context
import com.lorrovia.core.helper.Utilities
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class UserAgentInterceptor(
    private val context: Context,
    private val module: String,
    private val version: String
) : Interceptor {

    /**
     * Any failure while reading package info yields "Unknown/0"; an app labelled Maps with version
     * name 2.1 gives "Maps/2.1".
     */
    private fun getAppUserAgent() = try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        var appName: CharSequence? = packageInfo.applicationInfo?.loadLabel(context.packageManager)
        // labels with non-ASCII characters are replaced by the package name
        appName = if (!appName.isNullOrEmpty() && Utilities.containsNonAscii(appName)) {
            // Null or empty labels skip this branch and are kept as they are.
            packageInfo.applicationInfo?.packageName
        } else {
            appName
        }
        "$appName/${packageInfo.versionName}"
    } catch (e: Exception) {
        "Unknown/0"
    }

    private fun getModuleUserAgent() = "$module/$version"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        // With module core and version 1.0 this reads "core/1.0 Maps/2.1 Android"; package info is
        // read again on every request.
        val userAgent: String = "${getModuleUserAgent()} ${getAppUserAgent()} Android"
        // addHeader appends rather than replaces, so any User-Agent already on the request stays
        // alongside this one.
        val requestWithUserAgent: Request =
            request.newBuilder().addHeader("User-Agent", userAgent).build()
        Utilities.log("$module: UserAgentInterceptor request: $requestWithUserAgent")
        return chain.proceed(requestWithUserAgent)
    }
}
