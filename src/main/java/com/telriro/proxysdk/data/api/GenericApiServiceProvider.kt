/*
 * Builds one OkHttp client per provider and gives it to each GenericApiService it creates, so
 * those services share connections and interception.
 */
package com.telriro.proxysdk.data.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

internal class GenericApiServiceProvider(proxySdkInterceptor: ProxySdkInterceptor) {

    /**
     * Logging is off. If it is turned on, only these two headers are masked.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
        redactHeader("Authorization")
        redactHeader("X-Reviewer-Key")
    }
    /**
     * Interceptors run in the order added, so logging sees the request after ProxySdkInterceptor
     * has changed it.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(proxySdkInterceptor)
        .addInterceptor(loggingInterceptor)
        .build()

    fun createGenericApiService(): GenericApiService {
        return GenericApiService(okHttpClient)
    }
}
