/*
 * Resolves the paywall's layout URLs from the configuration: an English fallback and a copy that
 * uses the device language. Static helpers derive the paywall's folder name from a URL, which
 * serves as the layout id.
 */
package com.telriro.premiumhelper.serverdriven.loading

import android.content.Context
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.configuration.Configuration
import java.util.Locale

internal class ServerDrivenUrlProvider(
    private val configuration: Configuration,
) {
    data class Result(
        val localizedUrl: String,
        val fallbackUrl: String,
    )

    fun resolveUrls(context: Context): Result {
        /**
         * A missing or non-String configuration value gives an empty base instead of throwing.
         */
        val rawUrl = runCatching { configuration.get(BuildConfig.PH_PAYWALL) as String }.getOrDefault("")
        val fallbackUrl = rawUrl + "/en.json"
        /**
         * For example, base ".../main" with device language "de" gives fallback ".../main/en.json"
         * and localized ".../main/de.json".
         */
        val localizedUrl = fallbackUrl.replace("/en.json", "/${getDeviceLanguage(context)}.json")
        return Result(localizedUrl = localizedUrl, fallbackUrl = fallbackUrl)
    }

    private fun getDeviceLanguage(context: Context): String {
        // Uses the first preferred locale and falls back to the JVM default locale if it is null.
        return context.resources.configuration.locales[0]?.language ?: Locale.getDefault().language
    }

    companion object {
        /**
         * The second call finds no '/' and returns its input unchanged, so ".../main/en.json"
         * yields "en.json".
         */
        fun extractLastSegment(url: String) = url.substringAfterLast('/').substringBeforeLast('/')

        /** The paywall's name: the URL's folder, e.g. "main" for ".../main/en.json". */
        fun urlKey(url: String) = extractLastSegment(url.substringBeforeLast('/'))

        /**
         * Uses the fallback URL, so the id does not depend on the device language.
         */
        fun getLayoutId(urls: Result) = urlKey(urls.fallbackUrl)

        /**
         * The prefix check is case-sensitive.
         */
        fun isRemoteUrl(url: String) = url.startsWith("http://") || url.startsWith("https://")
    }
}
