package com.telriro.proxysdk.domain

import com.telriro.proxysdk.ProxyApiRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.util.toMap
import okhttp3.Request

fun Request.Builder.toProxyApiRequest(): ProxyApiRequest {
    // The Request is built only to read its final URL and headers.
    val request = build()

    return ProxyApiRequest(
        request.url.toString(),
        // Each header keeps only its last value, wrapped in a single-element list
        request.headers.associate { (name, value) -> name to listOf(value) }
    )
}

/**
 * Unlike the OkHttp variant, every value of a repeated header is kept.
 */
fun HttpRequestBuilder.toProxyApiRequest(): ProxyApiRequest {
    return ProxyApiRequest(
        this.url.buildString(),
        this.headers.build().toMap()
    )
}
