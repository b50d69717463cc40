/*
 * Loads a server-driven layout under one time limit and publishes it through a state flow that
 * starts as null. loadLayout resolves localized and fallback URLs from the configuration and
 * builds a loader from them. On a non-null result it stores the layout, caches its images and
 * reports the caching time to analytics. Other failures are logged and leave the previous value in
 * place.
 */
package com.telriro.premiumhelper.serverdriven

import android.content.Context
import com.evritec.composeremote.component.LayoutWithVariables
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.serverdriven.loading.ImageCacher
import com.telriro.premiumhelper.serverdriven.loading.ServerDrivenUiLoaderFactory
import com.telriro.premiumhelper.serverdriven.loading.ServerDrivenUrlProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withTimeout
import timber.log.Timber
import kotlin.time.Duration
import kotlin.time.TimeSource
import kotlin.time.measureTime

/**
 * Manager for Server-Driven UI (SDU) layouts.
 * Handles URL resolution, layout state management, and observability.
 */
class ServerDrivenLayoutManager(
    private val configuration: Configuration,
    private val analytics: Analytics,
    private val cachedOnlyProvider: suspend (Context) -> Boolean
) {
    /**
     * Stays null until a load succeeds, and each later successful load replaces it.
     */
    private val _layout = MutableStateFlow<LayoutWithVariables?>(null)
    val layout: StateFlow<LayoutWithVariables?> = _layout.asStateFlow()

    /**
     * Loads the SDU layout.
     *
     * @param context Context used to resolve and load the layout
     * @param timeout Timeout in milliseconds for the whole load
     */
    suspend fun loadLayout(context: Context, timeout: Long) {
        try {
            // The limit covers URL resolution, loading and image caching together, so a timeout
            // during caching leaves the already published layout in place.
            withTimeout(timeout) {
                val urlProvider = ServerDrivenUrlProvider(configuration)
                val urls = urlProvider.resolveUrls(context)

                val loader = ServerDrivenUiLoaderFactory.createLoader(
                    context,
                    urls.localizedUrl,
                    urls.fallbackUrl,
                    analytics,
                    { cachedOnlyProvider(context) }
                )

                val result = loader.loadLayout()
                if (result != null) {
                    _layout.value = result

                    // Only image caching is timed, not the layout fetch.
                    val elapsed: Duration = TimeSource.Monotonic.measureTime {
                        val cacher = ImageCacher(context)
                        cacher.fetchAndCacheImages(result)
                    }
                    analytics.trackLoad(ServerDrivenUrlProvider.urlKey(urls.fallbackUrl), elapsed)
                }
            }
        } catch (e: Exception) {
            // Timeouts from withTimeout are CancellationException subclasses, so they reach the
            // caller along with cancellation instead of being logged.
            if (e is kotlinx.coroutines.CancellationException) throw e
            Timber.e(e, "Failed to load SDU layout")
        }
    }
}
