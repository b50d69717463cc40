package com.telriro.premiumhelper.serverdriven.loading

import com.evritec.composeremote.component.LayoutWithVariables
import com.telriro.premiumhelper.Analytics
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlin.time.measureTimedValue
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber

/**
 * Network-based implementation of [ServerDrivenUiLoader].
 *
 * Uses OkHttp with disk cache support:
 * - Cached-only mode: Forces OkHttp's cache, throws if no cache available
 * - Online mode: Uses normal cache behavior with 1-day max-stale for fallback
 *
 * @param okHttpClient OkHttp client with caching configured
 * @param dispatcher Coroutine dispatcher for IO operations
 * @param json Kotlinx serialization JSON instance
 * @param analytics Analytics for tracking events
 * @param params Loading parameters (URLs and cachedOnly flag)
 */
internal class NetworkServerDrivenUiLoader(
    private val okHttpClient: OkHttpClient,
    private val dispatcher: CoroutineDispatcher,
    private val json: Json,
    private val analytics: Analytics,
    private val params: Params
) : ServerDrivenUiLoader {

    /**
     * cachedOnly is a suspend lambda, evaluated lazily at each load attempt rather than fixed at
     * construction.
     */
    class Params(
        val url: String,
        val fallbackUrl: String,
        val cachedOnly: suspend () -> Boolean
    )

    private data class LoadResult(
        val jsonString: String,
        val usedUrl: String,
        val isFallback: Boolean
    )

    /**
     * Parses locale from server-driven UI URL as the file name without its extension.
     *
     * Example URLs:
     *  - "https://example.com/v1/sdu/en.json" → "en"
     *  - "https://example.com/v1/sdu/fr.json" → "fr"
     *
     * @param url The server-driven UI URL
     * @return Language code string for analytics (e.g., "en", "fr")
     */
    private fun parseLocaleFromUrl(url: String): String {
        return try {
            // Neither call throws. For ".../sdu/en.json?v=2" the result is "en". A segment with no
            // dot is returned whole, and a trailing "/" gives "".
            url.substringAfterLast('/').substringBeforeLast('.')
        } catch (e: Exception) {
            "en" // Fallback to English on error
        }
    }

    /**
     * Loads layout JSON using OkHttp cache policy.
     *
     * Cache behavior:
     * - Cached-only mode: Force cache, throw if no cache available
     * - Online mode: Normal cache (ETag, Last-Modified), 1-day max-stale fallback
     *
     * @param url The primary URL to load from
     * @return JSON string of the layout
     * @throws IOException if loading fails
     */
    private suspend fun loadWithCachePolicy(url: String): String {
        // The flag is read again on every call, so the primary and fallback attempts may run in
        // different modes.
        return if (params.cachedOnly()) {
            loadFromCache(url)
        } else {
            loadFromNetwork(url)
        }
    }

    /**
     * Loads layout from OkHttp cache (cached-only mode).
     *
     * Forces the request to use cached response or fail.
     * No network requests are made in this mode.
     *
     * @param url The URL to load
     * @return JSON string from cache
     * @throws IOException if no cached response is available
     */
    private fun loadFromCache(url: String): String {
        val request = Request.Builder()
            .url(url)
            .cacheControl(CacheControl.FORCE_CACHE)
            .build()

        // A blocking call; loadLayout runs it on the injected dispatcher. Under FORCE_CACHE,
        // OkHttp answers a cache miss with an unsuccessful 504, so control reaches the throw
        // below.
        val response = okHttpClient.newCall(request).execute()

        if (response.isSuccessful) {
            return response.body?.string()
                ?: throw IOException("Empty response body from cache for URL: $url")
        }

        throw IOException("No cached response available for URL: $url")
    }

    /**
     * Loads layout from network with OkHttp caching (online mode).
     *
     * Uses default cache behavior:
     * - Respects Cache-Control, ETag, Last-Modified headers
     * - Stores response in disk cache for offline fallback
     *
     * @param url The URL to load
     * @return JSON string from network or cache
     * @throws IOException if request fails
     */
    private suspend fun loadFromNetwork(url: String): String = suspendCancellableCoroutine { continuation ->
        val request = Request.Builder()
            .url(url)
            .cacheControl(
                CacheControl.Builder()
                    .maxStale(1, TimeUnit.DAYS) // Allow 1-day old cache as fallback
                    .build()
            )
            .build()
        val call: Call = okHttpClient.newCall(request)
        // Cancelling the coroutine cancels the HTTP call. Any later resume on the already
        // cancelled continuation is ignored.
        continuation.invokeOnCancellation { call.cancel() }

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                continuation.resumeWithException(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on both the error and success paths.
                response.use { resp ->
                    if (!resp.isSuccessful) {
                        continuation.resumeWithException(
                            IOException("HTTP ${resp.code}")
                        )
                        return
                    }
                    // A missing body becomes "", which then fails JSON decoding in loadLayout and
                    // is reported as a load failure.
                    val body = resp.body?.string().orEmpty()
                    continuation.resume(body)
                }
            }
        })
    }

    /**
     * Loads layout with fallback URL support.
     *
     * Flow:
     * 1. Try primary URL with cache policy (cached-only or online)
     * 2. If failed, try fallback URL with cache policy (cached-only or online)
     * 3. If both fail, throw exception
     *
     * @return LoadResult containing JSON string, used URL, and whether fallback was used
     * @throws IOException if both primary and fallback loading fail
     */
    private suspend fun loadWithFallback(
        url: String,
        fallbackUrl: String
    ): LoadResult {
        // Only IOException triggers the fallback. Other exceptions skip it and reach loadLayout's
        // catch.
        return try {
            val json = loadWithCachePolicy(url)
            LoadResult(json, url, false) // Primary URL succeeded
        } catch (e: IOException) {
            Timber.w(e, "Failed to load from primary URL: $url")

            // Try fallback URL
            try {
                Timber.i("Trying fallback URL: $fallbackUrl")
                val json = loadWithCachePolicy(fallbackUrl)
                LoadResult(json, fallbackUrl, true) // Fallback URL used
            } catch (fallbackException: IOException) {
                Timber.e(fallbackException, "Failed to load from fallback URL: $fallbackUrl")
                // The fallback's exception is the one propagated; the primary's is only logged.
                throw fallbackException
            }
        }
    }

    /**
     * Loads layout with caching and fallback support.
     *
     * Modes:
     * - Cached-only: Forces OkHttp cache, throws if unavailable
     * - Online: Normal cache behavior, 1-day max-stale fallback
     *
     * @return LayoutWithVariables or null if loading fails
     */
    override suspend fun loadLayout(): LayoutWithVariables? = withContext(dispatcher) {
        try {
            // The duration covers the primary and any fallback attempt, but not decoding.
            val (result, duration) = measureTimedValue {
                loadWithFallback(params.url, params.fallbackUrl)
            }
            // Destructuring is positional, so LoadResult's property order must stay jsonString,
            // usedUrl, isFallback.
            val (jsonString, usedUrl, isFallback) = result
            val layout = json.decodeFromString<LayoutWithVariables>(jsonString)

            // Track analytics with locale
            val locale = parseLocaleFromUrl(usedUrl)
            // Computed from the primary URL even when the fallback URL was used.
            val isRemote = ServerDrivenUrlProvider.isRemoteUrl(params.url)
            analytics.onServerDrivenUiLoaded(locale, duration.inWholeMilliseconds, isRemote, isFallback)

            layout
        } catch (e: Exception) {
            // Kotlin's coroutine CancellationException is this same JVM class, so cancellation is
            // rethrown instead of being reported as a load failure and turned into null.
            if (e is CancellationException) throw e
            analytics.onServerDrivenUiLoadFailed(e)
            null
        }
    }
}
