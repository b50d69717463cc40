/*
 * Ktor client plugin that, for requests the proxy check accepts, gets an API token and points the
 * request at proxyUrl, carrying the original URL, domain and client details in headers; other
 * requests get a legacy token attached instead. On responses it records success or error in
 * CurrentProxyServiceState and, for proxy responses, replaces a token rejected with 403 or logs
 * other failures. apiToken is state shared by both hooks.
 */
package com.telriro.proxysdk.data.api

import com.telriro.proxysdk.CurrentProxyServiceState
import com.telriro.proxysdk.ProxyServiceState
import com.telriro.proxysdk.data.Util
import com.telriro.proxysdk.domain.datamodel.SdkError
import com.telriro.proxysdk.domain.logger.ErrorLogger
import com.telriro.proxysdk.domain.usecase.AttachLegacyTokenUseCase
import com.telriro.proxysdk.domain.usecase.CheckProxyEnabledUseCase
import com.telriro.proxysdk.domain.usecase.RequestApiTokenUseCase
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.statement.request
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import io.ktor.http.takeFrom
import java.io.IOException

internal class ProxySdkClientPlugin(
    private val packageName: String,
    private val appVersion: String,
    private val proxyUrl: String,
    val requestApiTokenUseCase: RequestApiTokenUseCase,
    private val checkProxyEnabledUseCase: CheckProxyEnabledUseCase,
    private val attachLegacyTokenUseCase: AttachLegacyTokenUseCase,
    private val errorLogger: ErrorLogger
) {
    /**
     * Empty until the first proxied request; compared with the Authorization header on a 403 so
     * only the token still in use is replaced.
     */
    var apiToken = ""
    val plugin = createClientPlugin("ProxySdkClientPlugin") { configure() }

    private fun ClientPluginBuilder<Unit>.configure() {
        onRequest { request, content ->
            CurrentProxyServiceState.setState(ProxyServiceState.USE_API)
            if (checkProxyEnabledUseCase.isProxyEnabledFor(request)) {
                apiToken = getTokenOrThrow()
                request.headers.append(HttpHeaders.Authorization, apiToken)
                // Must run before takeFrom below, which overwrites request.url.
                request.headers.append("url", request.url.toString())
                request.headers.set(
                    "domain",
                    request.headers["domain"] ?: Util.extractBaseUrl(request.url.toString())
                )
                // Redirect the request to the proxy, the original target travels in the headers
                request.url.takeFrom(proxyUrl)
                request.headers.append("correlation-id", requestApiTokenUseCase.correlationId)
                request.headers.append("package", packageName)
                request.headers.append("X-Client-Version", appVersion)
            } else {
                attachLegacyTokenUseCase.attachTo(request)
            }
        }

        onResponse { response ->
            if (response.status.value != 200) {
                CurrentProxyServiceState.setState(ProxyServiceState.USE_API_ERROR)
            } else {
                CurrentProxyServiceState.setState(ProxyServiceState.USE_API_SUCCESS)
            }
            // Only requests this plugin rerouted match proxyUrl exactly.
            if (response.request.url.toString() == proxyUrl) {
                if (response.status.value == 403) {
                    // A 403 carrying an older, already replaced token leaves the newer one alone;
                    // the failed response is still returned, not retried.
                    if (apiToken == response.request.headers[HttpHeaders.Authorization]) {
                        // Token was rejected, issue a new one
                        requestApiTokenUseCase.clearToken()
                        apiToken = requestApiTokenUseCase.requestApiToken().getOrThrow()
                    }
                } else if (!response.status.isSuccess()) {
                    errorLogger.log(SdkError.ProxyError(response.status.value))
                }
            }
        }
    }

    /**
     * A failed Result becomes IOException with its cause kept, and a successful null does too, so
     * onRequest fails the call rather than sending no token.
     */
    private suspend fun getTokenOrThrow() = requestApiTokenUseCase.requestApiToken().run {
        if (isFailure) {
            throw IOException(exceptionOrNull())
        } else {
            getOrNull() ?: throw IOException("Error getting the API token")
        }
    }
}
