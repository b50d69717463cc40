/*
 * Adds the provider's query and header auth parameters to a Ktor or OkHttp request builder, but
 * only for requests the ProxySetupProvider says the proxy does not handle. Each method turns the
 * builder into a ProxyApiRequest, asks isProxyEnabled, and changes and returns the same builder;
 * with no provider it comes back untouched.
 */
package com.telriro.proxysdk.domain.usecase

import com.telriro.proxysdk.ProxySetupProvider
import com.telriro.proxysdk.domain.toProxyApiRequest
import io.ktor.client.request.HttpRequestBuilder
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

internal class AttachLegacyTokenUseCase(
    private val proxySetupProvider: ProxySetupProvider?
) {
    fun attachTo(requestBuilder: HttpRequestBuilder): HttpRequestBuilder {
        // With no provider there is nothing to attach, so the builder is not even converted.
        if (proxySetupProvider == null) return requestBuilder

        val apiRequest = requestBuilder.toProxyApiRequest()

        return if (proxySetupProvider.isProxyEnabled(apiRequest)) {
            requestBuilder
        } else {
            proxySetupProvider.provideQueryAuthParam(apiRequest)?.let {
                // append adds alongside any existing value of the same name rather than replacing
                // it.
                it.forEach { (name, value) ->
                    requestBuilder.url.parameters.append(name, value)
                }
            }

            proxySetupProvider.provideHeaderAuthParam(apiRequest)?.let {
                it.forEach { (name, value) ->
                    requestBuilder.headers.append(name, value)
                }
            }

            requestBuilder
        }
    }

    fun attachToRequest(requestBuilder: Request.Builder) : Request.Builder {
        if (proxySetupProvider == null) return requestBuilder

        val apiRequest = requestBuilder.toProxyApiRequest()

        return if (proxySetupProvider.isProxyEnabled(apiRequest)) {
            requestBuilder
        } else {
            proxySetupProvider.provideQueryAuthParam(apiRequest)?.let {
                // The URL is rebuilt from the snapshot held in apiRequest and then set on the
                // builder, so each pair becomes an extra query parameter.
                val newUrl = it.fold(apiRequest.url.toHttpUrl().newBuilder()) { builder, (name, value) ->
                    builder.addQueryParameter(name, value)
                }.build()

                requestBuilder.url(newUrl)
            }

            proxySetupProvider.provideHeaderAuthParam(apiRequest)?.let {
                it.forEach { (name, value) ->
                    if (name.isNotBlank()) {
                        requestBuilder.addHeader(name, value)
                    }
                }
            }

            requestBuilder
        }
    }
}
