package com.telriro.proxysdk.data.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

internal class GenericApiServiceProvider(proxySdkInterceptor: ProxySdkInterceptor) {

    /**
     * Full bodies are logged. Only these two headers are masked.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
        redactHeader("Authorization")
        redactHeader("X-Reviewer-Key")
    }
    /**
     * Interceptors run in the order added, so the logger sees each request after
     * proxySdkInterceptor has changed it.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(proxySdkInterceptor)
        .addInterceptor(loggingInterceptor)
        .build()

    fun createGenericApiService(): GenericApiService {
        return GenericApiService(okHttpClient)
    }
}
