/*
 * Reports whether the proxy handles a given Ktor or OkHttp request by converting the builder to a
 * ProxyApiRequest and asking the ProxySetupProvider; when there is no provider, every request
 * counts as proxy-enabled.
 */
package com.telriro.proxysdk.domain.usecase

import com.telriro.proxysdk.ProxyApiRequest
import com.telriro.proxysdk.ProxySetupProvider
import com.telriro.proxysdk.domain.toProxyApiRequest
import io.ktor.client.request.HttpRequestBuilder
import okhttp3.Request

internal class CheckProxyEnabledUseCase(
    private val proxySetupProvider: ProxySetupProvider?
) {
    private fun checkProxyEnabled(apiRequest: ProxyApiRequest) : Boolean {

        // A null provider is treated as enabled, matching the early returns in the public methods.
        return if (proxySetupProvider != null) {
            proxySetupProvider.isProxyEnabled(apiRequest)
        } else {
            true
        }
    }

    fun isProxyEnabledFor(requestBuilder: HttpRequestBuilder) : Boolean {
        // Returning here skips building a ProxyApiRequest when no provider could use it.
        if (proxySetupProvider == null) {
            return true
        }

        val apiRequest = requestBuilder.toProxyApiRequest()
        return checkProxyEnabled(apiRequest)
    }

    fun isProxyEnabledForRequest(requestBuilder: Request.Builder) : Boolean {
        if (proxySetupProvider == null) {
            return true
        }

        val apiRequest = requestBuilder.toProxyApiRequest()
        return checkProxyEnabled(apiRequest)
    }
}
