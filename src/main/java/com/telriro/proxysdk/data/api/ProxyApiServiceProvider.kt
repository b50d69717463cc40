/*
 * Creates ProxyApiService instances for a given base URL. Every Retrofit built here shares one
 * OkHttp client that logs headers with the two credential headers redacted, and decodes bodies
 * with Gson.
 */
package com.telriro.proxysdk.data.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ProxyApiServiceProvider {
    // Response bodies carry the issued API token, so only headers are logged
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.HEADERS
        redactHeader("Authorization")
        redactHeader("X-Reviewer-Key")
    }

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .build()

    private fun createRetrofit(baseUrl: String): Retrofit {
        // baseUrl throws IllegalArgumentException when the URL's path does not end in "/", which
        // Util.addTrailingSlash can supply.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun createProxyApiService(baseUrl: String): ProxyApiService {
        val retrofit = createRetrofit(baseUrl)
        return retrofit.create(ProxyApiService::class.java)
    }
}
