package com.telriro.premiumhelper.serverdriven.loading

import android.content.Context
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Factory for creating OkHttp clients with caching and interceptors.
 *
 * Provides:
 * - Disk caching for offline support
 * - Logging for debugging
 * - Configurable timeouts
 */
internal class OkHttpClientFactory {

    companion object {

        /**
         * 50 × 1024 × 1024 = 52,428,800 bytes. The L keeps the multiplication in Long.
         */
        private const val CACHE_SIZE_BYTES: Long = 50L * 1024 * 1024 // 50 MB
        private const val CACHE_DIR_NAME: String = "sdu_cache"
        /**
         * Each timeout bounds its own phase, such as connecting or a single read. None caps the
         * whole call.
         */
        private const val CONNECT_TIMEOUT_SECONDS: Long = 30
        private const val READ_TIMEOUT_SECONDS: Long = 30
        private const val WRITE_TIMEOUT_SECONDS: Long = 30

        /**
         * Creates an OkHttp client with caching and logging.
         *
         * @param context Android context for cache directory
         * @return Configured OkHttpClient
         */
        fun createClient(context: Context): OkHttpClient {
            val cache = Cache(
                directory = File(context.cacheDir, CACHE_DIR_NAME),
                maxSize = CACHE_SIZE_BYTES
            )

            return OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .cache(cache)
                .addInterceptor(createLoggingInterceptor())
                .build()
        }

        /**
         * Creates a logging interceptor for debugging network requests/responses.
         *
         * Log levels:
         * - BASIC: Request method, URL, response code (minimal)
         * - HEADERS: Above + headers
         * - BODY: Above + body content
         */
        private fun createLoggingInterceptor(
            level: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.HEADERS
        ): HttpLoggingInterceptor {
            return HttpLoggingInterceptor().apply {
                this.level = level
            }
        }

        /**
         * Creates an OkHttp client with custom configuration.
         *
         * @param context Android context for cache directory
         * @param interceptors List of custom interceptors (e.g., auth, metrics)
         * @param cacheSize Cache size in bytes (default: 50 MB)
         * @param cacheDirName Cache directory name (default: "sdu_cache")
         * @param connectTimeoutSeconds Connection timeout in seconds (default: 30)
         * @param readTimeoutSeconds Read timeout in seconds (default: 30)
         * @param writeTimeoutSeconds Write timeout in seconds (default: 30)
         * @return Configured OkHttpClient
         */
        fun buildClient(
            context: Context,
            interceptors: List<Interceptor>,
            cacheSize: Long = CACHE_SIZE_BYTES,
            cacheDirName: String = CACHE_DIR_NAME,
            connectTimeoutSeconds: Long = CONNECT_TIMEOUT_SECONDS,
            readTimeoutSeconds: Long = READ_TIMEOUT_SECONDS,
            writeTimeoutSeconds: Long = WRITE_TIMEOUT_SECONDS
        ): OkHttpClient {
            val cache = Cache(
                directory = File(context.cacheDir, cacheDirName),
                maxSize = cacheSize
            )

            // Unlike createClient, this adds no logging interceptor unless one is passed in.
            return OkHttpClient.Builder()
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
                .cache(cache)
                .apply {
                    // Interceptors run in list order, and all of them run before the cache is
                    // consulted.
                    interceptors.forEach { interceptor ->
                        addInterceptor(interceptor)
                    }
                }
                .build()
        }
    }
}
